/*
 * Holds a memory address as a string of hex digits, one per nibble, and does arithmetic on it
 * through BigInteger. String input is left-padded with zeros to 4, 8 or 16 digits. Arithmetic
 * results are zero-padded to the operand's digit count and then go through that same padding. add
 * and subtract clamp at all-F or all-zero, while addWrap and subtractWrap wrap around the width
 * instead; canAdd and canSubtract report whether the clamping versions stay in range. align,
 * quadWordAlign, setZero and setMax change this object in place and return it, while add, subtract
 * and their variants return new instances.
 */
package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.DebugConstants;

import java.math.BigInteger;

public class MemoryAddress implements DebugConstants {

  /**
   * Digit selectors for the (digit, len) constructor: ZERO fills with '0' and MAX with 'F'; any
   * other value also gives zeros.
   */
  public static final int ZERO = 0;
  public static final int MAX = 15;

  /**
   * Hex digits of the address; its length is the width used by the bit, nibble and byte counts and
   * by the arithmetic limits. Case is kept as given, except where a value passes through
   * BigInteger, which yields upper case.
   */
  private String m_addr;

  public MemoryAddress(String addr) {
    init( addr );
  }

  public MemoryAddress(MemoryAddress addr) {
    init( addr.m_addr );
  }

  public MemoryAddress(int digit, int len) {
    // Clamps the width to the 64 digits in the fill strings so substring cannot run past them.
    if ( len > "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".length() ) {
      len = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".length();
    }
    switch ( digit ) {
      case ZERO:
        m_addr = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, len );
      break;
      case MAX:
        m_addr = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring( 0, len );
      break;
      default:
        m_addr = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, len );
    }
  }

  /**
   * Pads short input to the next of 4, 8 or 16 digits, e.g. "1A2" becomes "01A2" and "12345"
   * becomes "00012345"; input of exactly 4, 8 or 16 digits, or longer than 16, is kept unchanged.
   * The digits are not checked to be hex.
   */
  private void init(String addr) {
    int len = addr.length();

    if ( (len != 4) && (len != 8) && (len != 16) ) {
      if ( len < 4 ) {
        m_addr = prefixZeros( addr, 4 );
      }
      else if ( len < 8 ) {
        m_addr = prefixZeros( addr, 8 );
      }
      else {
        m_addr = prefixZeros( addr, 16 );
      }
    }
    else {
      m_addr = new String( addr );
    }
  }

  /**
   * Left-pads with zeros to tgtLen; longer input is returned as is.
   */
  private String prefixZeros(String in, int tgtLen) {
    if ( in.length() < tgtLen ) {
      in = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, tgtLen - in.length() ) + in;
    }
    return new String( in );
  }

  /**
   * Renders the value as upper-case hex and left-pads it to tgtLen, which is how arithmetic
   * results get back the operand's width.
   */
  private String prefixZeros(BigInteger in, int tgtLen) {
    String hex = in.toString( 16 ).toUpperCase();

    if ( hex.length() < tgtLen ) {
      hex = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, tgtLen - hex.length() ) + hex;
    }
    return hex;
  }

  public int getBitCount() {
    return m_addr.length() * 4;
  }

  public int getNibbleCount() {
    return m_addr.length();
  }

  public int getByteCount() {
    return m_addr.length() / 2;
  }

  public String toString() {
    return m_addr;
  }

  /**
   * Splits the digits with a space after the first size digits, e.g. "00001234" with size 4 gives
   * "0000 1234".
   */
  public String toString(int size) {
    return m_addr.substring( 0, size ) + " " + m_addr.substring( size );
  }

  public boolean equals(MemoryAddress addr) {
    return m_addr.equals( addr.m_addr );
  }

  /**
   * Exact string match, so case and digit count must agree; "0FFF" does not equal "fff".
   */
  public boolean equals(String addr) {
    return m_addr.equals( addr );
  }

  /**
   * Rounds the address down to a multiple of bytes in place: for 00001237 and 8, the remainder 7
   * is subtracted to give 00001230, rewritten in upper case at the current width.
   */
  public MemoryAddress align(int bytes) {
    BigInteger val = new BigInteger( m_addr, 16 );
    BigInteger alignVal = val.mod( new BigInteger( String.valueOf( bytes ) ) );

    if ( alignVal.intValue() != 0 ) {
      val = val.subtract( alignVal );
    }
    m_addr = prefixZeros( val, m_addr.length() );

    return this;
  }

  /**
   * Clears the last nibble in place, rounding down to a 16-byte boundary, e.g. 00001237 becomes
   * 00001230.
   */
  public MemoryAddress quadWordAlign() {
    StringBuffer addr = new StringBuffer( m_addr );

    addr.setCharAt( addr.length() - 1, '0' );
    m_addr = addr.toString();

    return this;
  }

  public boolean isZero() {
    for ( int i = 0, len = m_addr.length(); i < len; i++ ) {
      if ( m_addr.charAt( i ) != '0' ) {
        return false;
      }
    }
    return true;
  }

  public boolean isMax() {
    // Only upper-case 'F' counts, so a lower-case address does not read as max.
    for ( int i = 0, len = m_addr.length(); i < len; i++ ) {
      if ( m_addr.charAt( i ) != 'F' ) {
        return false;
      }
    }
    return true;
  }
  
  public MemoryAddress setZero() {
    m_addr = "0000000000000000000000000000000000000000000000000000000000000000".substring( 0, m_addr.length() );
    return this;
  }

  public MemoryAddress setMax() {
    m_addr = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring( 0, m_addr.length() );
    return this;
  }

  /**
   * Compare two addresses.
   * 
   * @param mAddr1
   * @return -1 if address is < param, 0 if equal, 1 if address is > param
   */

  public int compareTo(MemoryAddress mAddr1) {
    // The "00" prefix lets an empty address parse as zero instead of making BigInteger throw.
    BigInteger val1 = new BigInteger( "00" + m_addr, 16 );
    BigInteger val2 = new BigInteger( "00" + mAddr1.m_addr, 16 );
    return val1.compareTo( val2 );
  }

  /**
   * Adds a decimal offset, clamping at the all-F value of this width: with 8 digits, FFFFFFF0 plus
   * 32 passes FFFFFFFF and returns FFFFFFFF. An offset of zero returns a copy.
   */
  public MemoryAddress add(int offset) {
    BigInteger maxVal, mAddr, offsetVal;

    if ( offset == 0 ) {
      return new MemoryAddress( m_addr );
    }
    maxVal = new BigInteger( "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring( 0, m_addr.length() ), 16 );
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( String.valueOf( offset ) );

    if ( maxVal.subtract( offsetVal ).compareTo( mAddr ) >= 0 ) {
      return new MemoryAddress( prefixZeros( mAddr.add( offsetVal ), m_addr.length() ) );
    }
    return new MemoryAddress( MemoryAddress.MAX, m_addr.length() );
  }

  public MemoryAddress add(String offset) {
    BigInteger maxVal, mAddr, offsetVal;

    if ( (offset == null) || (offset.length() == 0) ) {
      return new MemoryAddress( m_addr );
    }
    maxVal = new BigInteger( "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring( 0, m_addr.length() ), 16 );
    mAddr = new BigInteger( m_addr, 16 );
    // Unlike add(int), the offset here is parsed as hex, so "10" means 16.
    offsetVal = new BigInteger( offset, 16 );

    if ( maxVal.subtract( offsetVal ).compareTo( mAddr ) >= 0 ) {
      return new MemoryAddress( prefixZeros( mAddr.add( offsetVal ), m_addr.length() ) );
    }
    return new MemoryAddress( MemoryAddress.MAX, m_addr.length() );
  }

  public MemoryAddress addWrap(String offset) {
    BigInteger maxVal, mAddr, offsetVal;

    if ( (offset == null) || (offset.length() == 0) ) {
      return new MemoryAddress( m_addr );
    }
    maxVal = new BigInteger( "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring( 0, m_addr.length() ), 16 );
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( offset, 16 );

    if ( maxVal.subtract( offsetVal ).compareTo( mAddr ) >= 0 ) {
      return new MemoryAddress( prefixZeros( mAddr.add( offsetVal ), m_addr.length() ) );
    }

    // On overflow, clears the bit just above the width: with 8 digits, FFFFFFFF plus "2" is
    // 100000001, and clearing bit 32 leaves 00000001.
    return new MemoryAddress( prefixZeros( mAddr.add( offsetVal ).clearBit( maxVal.bitLength() ), m_addr.length() ) );
  }

  /**
   * Subtracts a decimal offset, clamping at zero: 00000010 minus 32 returns 00000000.
   */
  public MemoryAddress subtract(int offset) {
    BigInteger mAddr, offsetVal;

    if ( offset == 0 ) {
      return new MemoryAddress( m_addr );
    }
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( String.valueOf( offset ) );

    if ( mAddr.compareTo( offsetVal ) >= 0 ) {
      return new MemoryAddress( prefixZeros( mAddr.subtract( offsetVal ), m_addr.length() ) );
    }
    return new MemoryAddress( MemoryAddress.ZERO, m_addr.length() );
  }

  public MemoryAddress subtract(String offset) {
    BigInteger mAddr, offsetVal;

    if ( (offset == null) || (offset.length() == 0) ) {
      return new MemoryAddress( m_addr );
    }
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( offset, 16 );

    if ( mAddr.compareTo( offsetVal ) >= 0 ) {
      return new MemoryAddress( prefixZeros( mAddr.subtract( offsetVal ), m_addr.length() ) );
    }
    return new MemoryAddress( MemoryAddress.ZERO, m_addr.length() );
  }
  
  public MemoryAddress subtractWrap(String offset) {
    BigInteger mAddr, offsetVal;

    if ( (offset == null) || (offset.length() == 0) ) {
      return new MemoryAddress( m_addr );
    }
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( offset, 16 );

    // When the result goes below zero at widths other than 16, the low 32 bits of the negative
    // difference are rendered in two's complement by Integer.toHexString, so 00000001 minus "2"
    // gives FFFFFFFF.
    if ( (m_addr.length() != 16) && (mAddr.subtract( offsetVal ).compareTo( BigInteger.ZERO ) < 0) ) {
      String hex = Integer.toHexString( mAddr.subtract( offsetVal ).intValue() ).toUpperCase();
      return new MemoryAddress( prefixZeros( hex, m_addr.length() ) );
    }

    // Otherwise the difference is reduced modulo 2 to the power of the width in bits, so with 16
    // digits 0000000000000001 minus "2" gives FFFFFFFFFFFFFFFF.
    return new MemoryAddress( prefixZeros( mAddr.subtract( offsetVal ).mod( BigInteger.ONE.shiftLeft( getBitCount() ) ), m_addr.length() ) );
  }

  public int difference(MemoryAddress other) {
    BigInteger mAddr = new BigInteger( m_addr, 16 );
    BigInteger otherVal = new BigInteger( other.m_addr, 16 );
    // The signed difference is narrowed by BigInteger.intValue, which keeps only its low 32 bits.
    return mAddr.subtract( otherVal ).intValue();
  }

  /**
   * Uses the same limit test as add(int), so true means add would not clamp.
   */
  public boolean canAdd(int offset) {
    BigInteger maxVal, mAddr, offsetVal;

    if ( offset == 0 ) {
      return true;
    }
    maxVal = new BigInteger( "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring( 0, m_addr.length() ), 16 );
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( String.valueOf( offset ) );

    return (maxVal.subtract( offsetVal ).compareTo( mAddr ) >= 0);
  }

  public boolean canAdd(String offset) {
    BigInteger maxVal, mAddr, offsetVal;

    // A null or empty offset gives false here, while add(String) treats it as zero and returns a
    // copy.
    if ( (offset == null) || (offset.length() == 0) ) {
      return false;
    }
    maxVal = new BigInteger( "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring( 0, m_addr.length() ), 16 );
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( offset, 16 );

    return (maxVal.subtract( offsetVal ).compareTo( mAddr ) >= 0);
  }

  /**
   * True when subtract(int) would not clamp, that is, when the offset does not exceed the address.
   */
  public boolean canSubtract(int offset) {
    BigInteger mAddr, offsetVal;

    if ( offset == 0 ) {
      return true;
    }
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( String.valueOf( offset ) );

    return (mAddr.compareTo( offsetVal ) >= 0);
  }

  public boolean canSubtract(String offset) {
    BigInteger mAddr, offsetVal;

    if ( (offset == null) || (offset.length() == 0) ) {
      return false;
    }
    mAddr = new BigInteger( m_addr, 16 );
    offsetVal = new BigInteger( offset, 16 );

    return (mAddr.compareTo( offsetVal ) >= 0);
  }

}
