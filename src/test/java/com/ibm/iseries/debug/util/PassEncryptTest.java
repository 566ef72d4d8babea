/*
 * Checks the two password substitute routines against fixed known-answer vectors. User ids and
 * passwords go in as 10-byte blank-padded EBCDIC and seeds as hex bytes. Each result must match
 * the expected bytes exactly: 8 bytes from PassEncrypt0Util and 20 bytes from PassEncrypt2Util,
 * which takes the password as characters before its seeds and the user.
 */
package com.ibm.iseries.debug.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

/**
 * Checks the password substitutes against the known answers published in RFC 4777.
 */
public class PassEncryptTest
{
   private static byte[] _hex(String hex)
   {
      // Two hex digits make one byte, so "08BEF662D851F4B1" (16 digits) gives 8 bytes; integer
      // division drops an odd trailing digit.
      byte[] bytes = new byte[hex.length() / 2];
      for (int i = 0; i < bytes.length; i++)
      {
         // Radix 16 gives 0..255 and the cast keeps the low 8 bits, so "BD" is 189 and is stored
         // as -67.
         bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      }
      return bytes;
   }

   // EBCDIC (CCSID 37), padded with blanks to 10 bytes.
   private static byte[] _ebcdic10(String str)
   {
      // Appending ten blanks and cutting to ten pads "USER123" with three blanks and truncates
      // longer text; the single-byte code page turns 10 characters into 10 bytes.
      return (str + "          ").substring(0, 10).getBytes(Charset.forName("IBM037"));
   }

   @Test
   public void testDes()
   {
      // RFC 4777 section 5.1 step 9.
      assertArrayEquals(_hex("5A338040BA7BEFF4"), PassEncrypt0Util.encryptPassword(
         _ebcdic10("USER123"), _ebcdic10("ABCDEFG"), _hex("08BEF662D851F4B1"), _hex("7D4C2319F28004B2")));

      // RFC 4777 section 5 trace.
      assertArrayEquals(_hex("DFA6D2FBF030379F"), PassEncrypt0Util.encryptPassword(
         _ebcdic10("DUMMYUSR"), _ebcdic10("DUMMYPW"), _hex("4E4142334E414233"), _hex("7D3E488F18080404")));
   }

   @Test
   public void testSha()
   {
      // RFC 4777 section 5.2 step 6.
      assertArrayEquals(_hex("E794E87564D83C3746BB50BBF5FD9D6AAEAF7B3A"), PassEncrypt2Util.encryptPassword(
         "AbCdEfGh123?+".toCharArray(), _hex("B1C806D5D377D994"), _hex("3E3A71C78795E5F5"), _ebcdic10("USER123")));
   }
}
