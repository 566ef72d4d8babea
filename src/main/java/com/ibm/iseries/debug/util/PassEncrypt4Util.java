package com.ibm.iseries.debug.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Utility for encrypting a password for password level 4.
 */
public class PassEncrypt4Util
{
   /**
    * Internal routine for generating token for password level 4.
    *
    * @param userName       User name.
    * @param pwd            Password characters.
    * @return               Generated token
    */
   private static byte[] _generatePwdTokenForPasswordLevel4(
         String userName, char[] pwd)
   {
      byte[] saltValue = _generateSaltForPasswordLevel4(userName, pwd);

      // PBKDF2 over the password with 10022 iterations and a 512-bit (64-byte) result.
      PBEKeySpec spec = new PBEKeySpec(pwd, saltValue, 10022, 512);

      SecretKeyFactory keyFactory;

      try
      {
         keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");

         SecretKey key = keyFactory.generateSecret(spec);

         return key.getEncoded();
      }
      catch (NoSuchAlgorithmException e)
      {
         // Returns null if the provider lacks the algorithm or rejects the spec.
         return null;
      }
      catch (InvalidKeySpecException e)
      {
         return null;
      }
   }

   /**
    * Generates the salt for the PBKDF2 password token from the user name
    * and the last characters of the password.
    *
    * @param userName       User name.
    * @param pwd            Password characters.
    * @return               Generated salt
    */
   private static byte[] _generateSaltForPasswordLevel4(String userName, char[] pwd)
   {
      // The salt input is exactly 14 characters: 10 from the user name, then 4 from the password.
      char[] pwdString = new char[14];

      CharBuffer cb = CharBuffer.wrap(pwdString);

      // The user name is space-padded, then cut to 10. For example, "bob" becomes "bob" followed
      // by seven spaces.
      cb.put((userName + "          ").substring(0, 10));

      int pwdLength = pwd.length;
      // Only the last 4 password characters are used. For example, a length of 6 starts at index
      // 2.
      int startIndex = Math.max(pwdLength - 4, 0);

      for (int i = startIndex; i < pwdLength; i++)
      {
         cb.put(pwd[i]);
      }

      // Pads short passwords to 4 characters. A length of 3 gives startIndex 0 and one space,
      // while a length of 4 or more adds none.
      cb.put("    ".substring(0, 4 - pwdLength + startIndex));
      cb.flip();

      // UTF-16BE encodes each character as two bytes.
      ByteBuffer encodedPwd =
         Charset.forName("utf-16be").encode(cb);

      byte[] token = null;

      try
      {
         MessageDigest md = MessageDigest.getInstance("SHA-256");

         md.update(encodedPwd.array());

         token = md.digest();

         // Clear the buffers that hold password data.

         Arrays.fill(pwdString, ' ');
         Arrays.fill(encodedPwd.array(), (byte)0x00);
      }
      catch (NoSuchAlgorithmException e)
      {
         return null;
      }
      return token;
   }

   /**
    * Generates the token for the SHA-512 substitute as required by the hashing
    * algorithm.
    *
    * @param userName       User name.
    * @param token          Generated password token
    * @param seedValue      Seed value.
    * @param saltValue      Salt value.
    * @param countValue     Count value.
    * @return               Generated token
    */
   private static byte[] _generateSha512Substitute(
         String userName, byte[] token, byte[] seedValue, byte[] saltValue, byte[] countValue)
   {
      try
      {
         MessageDigest md = MessageDigest.getInstance("SHA-512");

         // The hash input order is fixed as token, seed, salt, user name, count. Changing it
         // changes the result.
         md.update(token);
         md.update(seedValue);
         md.update(saltValue);
         // This is the same 10-character padded user name used in the salt, encoded as UTF-16BE.
         md.update(((userName + "          ").substring(0, 10)).getBytes("utf-16be"));
         md.update(countValue);

         return md.digest();
      }
      catch (NoSuchAlgorithmException e)
      {
         return null;
      }
      catch (UnsupportedEncodingException e)
      {
         return null;
      }
   }

   /**
    * Generates the SHA-512 substitute as required by the hashing algorithm.
    *
    * @param userName       User name.
    * @param pwd            Password characters.
    * @param saltValue      Salt value.
    * @param seedValue      Seed value.
    * @return               Generated token
    */
   public static byte[] encryptPassword(String userName, char[] pwd, byte[] saltValue, byte[] seedValue)
   {
      // The count is the 8-byte big-endian value 1.
      byte countValue[] = new byte[8];
      countValue[0] = 0;
      countValue[1] = 0;
      countValue[2] = 0;
      countValue[3] = 0;
      countValue[4] = 0;
      countValue[5] = 0;
      countValue[6] = 0;
      countValue[7] = 1;

      byte[] token = _generatePwdTokenForPasswordLevel4(userName, pwd);
      return _generateSha512Substitute(userName, token, seedValue, saltValue, countValue);
   }
}
