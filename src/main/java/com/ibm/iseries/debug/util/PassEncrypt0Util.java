package com.ibm.iseries.debug.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility for encrypting a password for password levels 0 and 1 (DES substitute).
 */
public class PassEncrypt0Util
{
   /**
    * Encrypts one 8-byte block with DES.
    *
    * @param key            8-byte key.
    * @param data           8-byte data.
    * @return               Encrypted block
    */
   private static byte[] _des(byte[] key, byte[] data) throws GeneralSecurityException
   {
      // No padding: data must be exactly 8 bytes, else doFinal throws a GeneralSecurityException.
      Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
      return cipher.doFinal(data);
   }

   /**
    * Returns the length of a blank (0x40) padded EBCDIC value.
    *
    * @param value          Padded value.
    * @return               Number of bytes before the first blank
    */
   private static int _length(byte[] value)
   {
      int len = 0;
      // Stops at the first blank or at the end; an unpadded 10-byte value gives 10.
      while (len < value.length && value[len] != (byte)0x40)
      {
         len++;
      }
      return len;
   }

   /**
    * Generates the password token from 8 password bytes and the user data block.
    *
    * @param pwd            Password bytes.
    * @param offset         Offset of the first password byte to use.
    * @param count          Number of password bytes to use (at most 8).
    * @param userData       8-byte user data block.
    * @return               Generated token
    */
   private static byte[] _generateToken(byte[] pwd, int offset, int count, byte[] userData)
      throws GeneralSecurityException
   {
      byte[] key = new byte[8];

      // Pad with blanks, then XOR each byte with 0x55.
      for (int i = 0; i < 8; i++)
      {
         // With count 3, bytes offset to offset + 2 are used and the other 5 are blanks before the
         // XOR.
         key[i] = (byte)((i < count ? pwd[offset + i] : 0x40) ^ 0x55);
      }

      // Shift the 8 bytes left by one bit as one 64-bit value.
      for (int i = 0; i < 8; i++)
      {
         // The top bit of key[i + 1] becomes the low bit of key[i], which DES ignores as parity;
         // the top bit of key[0] is lost and key[7] gets 0.
         key[i] = (byte)((key[i] << 1) | (i < 7 ? (key[i + 1] & 0xFF) >>> 7 : 0));
      }

      // The 8-byte user data block is the data encrypted under this key.
      return _des(key, userData);
   }

   /**
    * Generates the DES substitute for a password.
    *
    * @param userName       User name, 10 EBCDIC bytes padded with blanks.
    * @param pwd            Password, 10 EBCDIC bytes padded with blanks.
    * @param clientSeed     Client seed.
    * @param serverSeed     Server seed.
    * @return               Generated substitute
    */
   public static byte[] encryptPassword(byte[] userName, byte[] pwd, byte[] clientSeed, byte[] serverSeed)
   {
      // The user data block is the first 8 bytes of the user name; a 9 or 10 character
      // name has its last two bytes folded into the top two bits of the first 8.
      byte[] userData = new byte[8];
      // userName must hold at least 8 bytes, else arraycopy throws.
      System.arraycopy(userName, 0, userData, 0, 8);
      if (_length(userName) > 8)
      {
         for (int j = 0; j < 4; j++)
         {
            // Two bits per pass: j = 0 moves bits 7-6 of userName[8] into the top of userData[0],
            // j = 3 moves bits 1-0 into userData[3].
            userData[j] ^= (byte)((userName[8] << (2 * j)) & 0xC0);
            userData[4 + j] ^= (byte)((userName[9] << (2 * j)) & 0xC0);
         }
      }

      try
      {
         // Count 8 takes bytes 0 to 7 as they are, so a shorter password brings its blank padding
         // along.
         byte[] token = _generateToken(pwd, 0, 8, userData);

         // A 9 or 10 character password XORs in the token of its last characters.
         int pwdLength = _length(pwd);
         if (pwdLength > 8)
         {
            // A 10 character password builds token2 from pwd[8], pwd[9] and 6 blanks.
            byte[] token2 = _generateToken(pwd, 8, pwdLength - 8, userData);
            for (int i = 0; i < 8; i++)
            {
               token[i] ^= token2[i];
            }
         }

         // The sequence is the server seed plus one (8-byte big-endian addition).
         byte[] sequence = new byte[8];
         // serverSeed needs at least 8 bytes, else arraycopy throws.
         System.arraycopy(serverSeed, 0, sequence, 0, 8);
         // The carry runs leftward: ...00 FF plus one gives ...01 00, and all FF wraps to all
         // zero.
         for (int i = 7; i >= 0; i--)
         {
            sequence[i]++;
            // A byte that did not wrap to zero ends the carry.
            if (sequence[i] != 0)
            {
               break;
            }
         }

         byte[] count = { 0, 0, 0, 0, 0, 0, 0, 1 };

         // The user name padded to 16 bytes.
         byte[] user16 = new byte[16];
         for (int i = 0; i < 16; i++)
         {
            // Positions past the name are blanks, so a 10-byte name gives 6 of them.
            user16[i] = (i < userName.length ? userName[i] : (byte)0x40);
         }

         // DES-CBC with a zero IV over: sequence, client seed, user name (two blocks, each
         // XORed with the sequence) and the count. The last block is the substitute.
         byte[] block = _des(token, sequence);
         block = _des(token, _xor(block, 0, clientSeed));
         // The sequence is XORed into each user name block before the chaining XOR.
         block = _des(token, _xor(block, 0, _xor(user16, 0, sequence)));
         block = _des(token, _xor(block, 0, _xor(user16, 8, sequence)));
         // The final block is the count block, 1 in its last byte.
         return _des(token, _xor(block, 0, count));
      }
      catch (GeneralSecurityException e)
      {
         // Any cipher failure, including a wrong block size, returns null instead of a substitute,
         // so callers must check for it.
         return null;
      }
   }

   /**
    * XORs 8 bytes of two arrays.
    *
    * @param a              First array.
    * @param offset         Offset of the 8 bytes of the first array.
    * @param b              Second array (bytes 0-7 are used).
    * @return               New array with the result
    */
   private static byte[] _xor(byte[] a, int offset, byte[] b)
   {
      byte[] result = new byte[8];
      for (int i = 0; i < 8; i++)
      {
         // a needs offset + 8 bytes and b at least 8, else this throws
         // ArrayIndexOutOfBoundsException.
         result[i] = (byte)(a[offset + i] ^ b[i]);
      }
      return result;
   }
}
