package com.ibm.iseries.debug.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Utility for encrypting a password for password levels 2 and 3 (SHA-1 substitute).
 */
public class PassEncrypt2Util
{
   /**
    * Generates the SHA-1 substitute for a password.
    *
    * @param pwd            Password characters (case kept).
    * @param clientSeed     Client seed.
    * @param serverSeed     Server seed.
    * @param userName       User name, 10 EBCDIC bytes padded with blanks.
    * @return               Generated substitute
    */
   public static byte[] encryptPassword(char[] pwd, byte[] clientSeed, byte[] serverSeed, byte[] userName)
   {
      // The padded user name as 10 characters, encoded as UTF-16BE (20 bytes).
      byte[] user = new String(userName, Charset.forName("IBM037")).getBytes(Charset.forName("utf-16be"));

      // The password, not padded, encoded as UTF-16BE.
      ByteBuffer encodedPwd = Charset.forName("utf-16be").encode(CharBuffer.wrap(pwd));

      // Eight bytes fed into the second hash after the user name; changing their length or value
      // changes every substitute.
      byte[] count = { 0, 0, 0, 0, 0, 0, 0, 1 };

      try
      {
         MessageDigest md = MessageDigest.getInstance("SHA-1");

         // The user name goes in before the password, and the token depends on that order.
         md.update(user);
         md.update(encodedPwd);
         // digest() returns the token and resets md, so the same instance serves the second hash.
         byte[] token = md.digest();

         // Clear the buffer that holds password data.
         Arrays.fill(encodedPwd.array(), (byte)0x00);

         // The hash input order is fixed as token, server seed, client seed, user name, count.
         md.update(token);
         md.update(serverSeed);
         md.update(clientSeed);
         md.update(user);
         md.update(count);

         return md.digest();
      }
      catch (NoSuchAlgorithmException e)
      {
         // Without a SHA-1 provider the caller gets null instead of a substitute.
         return null;
      }
   }
}
