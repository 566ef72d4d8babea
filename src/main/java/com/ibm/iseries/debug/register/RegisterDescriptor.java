/*
 * Holds a register's id and its value as a hex string; the comm link sends them as an int followed
 * by a string. Sub-fields are read and written by bit range: the hex value is expanded into a
 * cached bit string, the range is cut out or replaced, and the result is turned back into hex. A
 * value whose first character is '.' is treated as not accessible: reads return dots and writes
 * are ignored.
 */
package com.ibm.iseries.debug.register;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;

import java.io.IOException;
import java.math.BigInteger;

public class RegisterDescriptor
   implements RequestPacketElement, DebugConstants
{
   private int m_id;
   private String m_value;

   /**
    * Cache of m_value as bits. getBitValue builds it on first use, setValue clears it, and
    * setChildBitValue keeps it in step with m_value.
    */
   private String m_bits;

   public RegisterDescriptor()
   {
      m_id = -1;
      m_value = "";
   }

   public RegisterDescriptor( int id, String value )
   {
      m_id = id;
      m_value = value;
   }

   public int getId()
   {
      return m_id;
   }

   public String getValue()
   {
      return m_value;
   }

   public void setValue( String value )
   {
      m_bits = null;

      m_value = value;
   }

   public String getBitValue()
   {
      if ( m_bits == null )
         m_bits = hexToBits( m_value );

      return m_bits;
   }

   /**
    * Restores the leading zeros that BigInteger drops, giving four bits per hex digit: '0A'
    * becomes '1010', padded to '00001010'.
    */
   protected String hexToBits( String value )
   {
      BigInteger bv = new BigInteger( value, 16 );
      String bits = bv.toString(2);
      
      if ( bits.length() < value.length() * 4 )
      {
         bits = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0,
                value.length() * 4 - bits.length() ) + bits;
      }

      return bits;
   }

   /**
    * Pads the result to bits.length / 4 upper-case digits, so the bit count is expected to be a
    * multiple of four: '00001010' gives 'A', padded to '0A'.
    */
   protected String bitsToHex( String bits )
   {
      BigInteger hv = new BigInteger( bits, 2 );
      String hex = hv.toString(16).toUpperCase();

      if ( hex.length() < bits.length() / 4 )
      {
         hex = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0,
                bits.length() / 4 - hex.length() ) + hex;
      }

      return hex;
   }

   /**
    * Both start and end are inclusive, which is why end + 1 is used as the exclusive bound.
    */
   protected String replaceBits( String bits,
                                 String value,
                                 int start,
                                 int end )
   {
      StringBuffer buf = new StringBuffer( bits );

      buf.replace( start, end + 1, value );

      return buf.toString();
   }

   /**
    * Returns bits start through end inclusive, counted from the left, with the most significant
    * bit first. Any failure, such as a range past the value, returns an empty string.
    */
   public String getChildBitValue( int start, int end )
   {
      // a leading '.' marks a value that is not accessible
      if ( m_value.charAt(0) == '.' )
      {
        return "................................................................".substring( 0, end - start + 1);
      }

      try
      {
         return getBitValue().substring( start, end + 1 );
      }

      catch (Throwable e)
      {
        return "";
      }
   }

   public String getChildHexValue( int start, int end, int endianness )
   {
      if ( m_value.charAt(0) == '.' )
      {
         int len = end - start + 1;
         // The dot count is the number of hex digits the range needs, rounded up: 6 bits give 2.
         len = (len % 4 == 0) ? len / 4 : len / 4 + 1;

         return "................................................................".substring( 0, len );
      }

      String bValue = getBitValue().substring( start, end + 1 );
      int length = bValue.length();

      // Example: bits 101 become 0101 (5) for endianness 0 or 1, and 1010 (A) for endianness 2.
      // Any other endianness adds no padding.
      switch ( endianness )
      {
         case 0:
         case 1:
              // pad in front
              if ( length % 4 != 0 )
                 bValue = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, 4 - length % 4 ) + bValue;
              break;

         case 2:
              // pad at the end
              if ( length % 4 != 0 )
                 bValue = bValue + 
                          "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, 4 - length % 4 );
              break;
      }

      return bitsToHex( bValue );
   }

   /**
    * The value must be end - start + 1 bits long for the register to keep its width; the hex form
    * is then rebuilt from the new bits.
    */
   public void setChildBitValue( String value, int start, int end )
   {
      if ( m_value.charAt(0) == '.' )
      {
         return;
      }

      m_bits = replaceBits( getBitValue(), value, start, end );
      m_value = bitsToHex( m_bits );
   }

   public void setChildHexValue( String value, int start, int end,
                                 int endianness )
   {
      if ( m_value.charAt(0) == '.' )
      {
         return;
      }

      // Example: a 3-bit range with value '5' expands to 0101 and is cut to 101 for endianness 0
      // or 1, or to 010 for endianness 2.
      String bValue = hexToBits( value );
      int length = bValue.length();
      int reqSize = end - start + 1;

      switch ( endianness )
      {
         case 0:
         case 1:
              // Extra high bits are dropped for 0 and 1, extra low bits for 2. A shorter value is
              // padded with zeros on the same side, so replaceBits keeps the register width.
              if ( length > reqSize )
                 bValue = bValue.substring( length - reqSize );
              while ( bValue.length() < reqSize )
                 bValue = "0" + bValue;
              break;

         case 2:
              if ( length > reqSize )
                 bValue = bValue.substring( 0, reqSize );
              while ( bValue.length() < reqSize )
                 bValue = bValue + "0";
              break;
      }

      setChildBitValue( bValue, start, end );
   }

   /**
    * Reads the id and the value in the same order that write sends them.
    */
   public void read( CommLink commLink )
      throws IOException
   {
      m_id = commLink.readInt();
      m_value = commLink.readString();
   }

   /**
    * The size must match what write sends: one int plus the link's encoded length of the value
    * string.
    */
   public int writeSize( CommLink commLink )
   {
      int length = 0;
      length += CommLink.INT_SIZE; // id
      length += commLink.writeSize( m_value );

      return length;
   }

   public void write( CommLink commLink )
      throws IOException
   {
      commLink.writeInt( m_id );
      commLink.writeString( m_value );
   }
}
