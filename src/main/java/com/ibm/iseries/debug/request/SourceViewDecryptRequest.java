package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 This class represents a request to send the source view decryption key.
 */
public class SourceViewDecryptRequest extends DebuggerRequest
{
  // The encrypted decryption key.  See the XOR'ing documentation below.
  private byte[]  m_decryptionKey;
  // The seed used to encrypt the key
  private byte[]  m_seed;


  /**
   XOR's the decryption key with randomly generated seed.  The decryption key and the seed are then
   sent to the server, where the seed is used to XOR the key back into the original string.
   */
  public SourceViewDecryptRequest( String decryptionKey )
  {
    super( SOURCE_VIEW_DEC ) ;

    try
    {
      // Create the seed
      KeyGenerator generator = KeyGenerator.getInstance( "AES" );
      // A 128-bit AES key encodes to 16 bytes. Only those bytes are used, as the XOR seed.
      generator.init( 128 );
      SecretKey secKey = generator.generateKey();
      // Get the bytes of the seed
      m_seed = secKey.getEncoded();

      // Get the bytes of the decryption key
      int sz = decryptionKey.length();
      // Each masked byte is key byte XOR seed byte, and XOR with the same seed byte restores it,
      // e.g. 0x41 ^ 0x0F = 0x4E and 0x4E ^ 0x0F = 0x41.
      byte[] map = decryptionKey.getBytes();

      // Initialize the destination buffer
      m_decryptionKey = new byte[sz];

      // Encrypt the decryption key by XOR'ing it with the seed.  The seed is sent to the server
      // so that it can be used to XOR the encrypted decryption key back to the original.
      for ( int i = 0; i < sz; i++ )
      {
        m_decryptionKey[i] = (byte)(map[i] ^ m_seed[i]);
      }
    }
    catch ( NoSuchAlgorithmException n )
    {
      // If AES is unavailable, both byte arrays stay null.
      System.out.println("SourceViewDecryptRequest.SourceViewDecryptRequest caught exception: " +
                         n.toString());
    }
  }


  /**
   * The masked key goes first, then the seed. The server needs both to undo the XOR.
   */
  public void write( CommLink remote ) throws IOException
  {
    // Write the encrypted decryption key
    remote.writeBytes( m_decryptionKey );

    // Write the XOR seed
    remote.writeBytes( m_seed );
  }


  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Size of the encrypted decryption key
    size += remote.writeSize( m_decryptionKey );

    // Size of the XOR seed
    size += remote.writeSize( m_seed );

    return size;
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_decryptionKey = null;
  }
}
