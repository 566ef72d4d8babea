/*
 * Describes one program variable as exchanged with the debug engine: its view and line, display
 * and evaluation names, a numeric type code, its formatted value, bounds text and an optional tree
 * of child descriptors. read, writeSize and write all walk the same fields in the same fixed order
 * through a CommLink, ending with a child count and then each child in turn, so the three must
 * change together. The type predicates and bound parsers interpret m_type and m_bounds, and
 * compareTo orders descriptors by display name.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;

import java.io.IOException;

public class VariableDescriptor implements RequestPacketElement, Comparable
{
   /**
    * Type codes kept in m_type and sent as a plain int, so a code's number matters on the wire as
    * well as here; only PTR, STRUCT, ARRAY, STRING, the three STRINGx codes and JAVACLASS are
    * tested by the predicates below.
    */
   public static final int NOTYPE   =  0;
   public static final int CHAR     =  1; 
   public static final int CHAR16   =  2;   // length = 16 bits
   public static final int BOOL32   =  3;   // length = 32 bits
   public static final int CARD16   =  4;
   public static final int CARD32   =  5;
   public static final int INT16    =  6;
   public static final int INT32    =  7;
   public static final int FLOAT    =  8;
   public static final int DOUBLE   =  9;
   public static final int PTR      = 10;
   public static final int FCNPTR   = 11;
   public static final int MCHADR   = 12;
   public static final int STRUCT   = 13;
   public static final int ARRAY    = 14;
   public static final int ENUM     = 15;
   public static final int STRING   = 16;
   public static final int PACKED   = 17;
   public static final int ZONEDTE  = 18;
   public static final int ZONEDTS  = 19;
   public static final int ZONEDLE  = 20;
   public static final int ZONEDLS  = 21;
   public static final int BIND16   = 22;
   public static final int BIND32   = 23;
   public static final int BIND64   = 24;
   public static final int TABLE    = 25;
   public static final int IND      = 26;
   public static final int DATE     = 27;
   public static final int TIME     = 28;
   public static final int TSTAMP   = 29;
   public static final int FIXEDL   = 30;
   public static final int STRINGF  = 31;
   public static final int STRINGU  = 32;
   public static final int STRINGA  = 33;
   public static final int INT64    = 34;
   public static final int SCHAR8   = 35;
   public static final int CARD64   = 36;
   public static final int CARD8    = 37;
 
   /**
    * These two codes sit apart from the 0 to 37 run above.
    */
   public static final int HEX      = 100;
   public static final int JAVACLASS = 101;
 
   /**
    * isValidPtr treats a value equal to either of these strings as not pointing anywhere.
    */
   public static final String NULL_PTR = "SPP:*NULL";
   public static final String NILL_PTR = "(nil)";

   private String m_viewId;
   private int    m_lineNum;
   private String m_name;
   private String m_evalName;
   private int    m_type;
   private String m_value;
   private String m_bounds;
   /**
    * Null means no children: read leaves it null when the count sent is 0, write sends 0 for null,
    * and every constructor leaves it null.
    */
   private VariableDescriptor[] m_children;
   

   /**
    * Used by read when building children; every field stays null until read fills it.
    */
   public VariableDescriptor()
   {
   }
   
   /**
    * Value and bounds start as empty strings so getBounds().length(), trim() and isValidPtr's
    * length check work before any value arrives.
    */
   public VariableDescriptor( String viewId, int lineNum, String name, 
                              String evalName, int type )
   {
       m_viewId     = viewId;
       m_lineNum    = lineNum;
       m_name       = name;
       m_evalName   = evalName;
       m_type       = type;
       m_value      = "";
       m_bounds     = "";
   }

   /**
    * Copies the scalar fields only, so the new descriptor has no children even when the source has
    * some.
    */
   public VariableDescriptor( VariableDescriptor that )
   {
       m_viewId     = that.m_viewId;
       m_lineNum    = that.m_lineNum;
       m_name       = that.m_name;
       m_evalName   = that.m_evalName;
       m_type       = that.m_type;
       m_value      = that.m_value;
       m_bounds     = that.m_bounds;
   }

   public String toString() 
   { 
      // A name longer than 32 characters is cut to its first 33 characters plus "...", so a
      // 40-character name shows as 36 characters.
      if ( m_name.length() > 32 ) 
        return( m_name.substring(0,(32+1)) + "..." );
      return( m_name ); 
   }


   public String getName()
   {
      return( m_name );
   }

   public void setName( String name )
   {
      m_name = name;
   }

   public String getViewId()
   {
      return( m_viewId );
   }

   public int getLineNum()
   {
      return( m_lineNum );
   }

   public String getEvalName()
   {
      return( m_evalName );
   }
   
   public int getType()
   {
      return( m_type );
   }

   public void setType( int type )
   {
      m_type = type;
   }

   public String getValue()
   {
      return( m_value );
   }

   public void setValue( String value )
   {
      m_value = value;
   }

   public String getBounds()
   {
      return( m_bounds );
   }
   
   public void setBounds( String buf )
   {
      m_bounds = buf;
   }

   /**
    * For bounds "3..7" the first '.' is at index 1, giving 3; returns -1 when there is no dot or
    * the text starts with one, and a non-numeric prefix throws NumberFormatException.
    */
   public int getLowBound()
   {
      int low = -1;
      String bounds = m_bounds.trim();
      int pos1 = bounds.indexOf('.');
      if ( pos1 > 0 ) low = Integer.parseInt( bounds.substring(0, pos1) );
      return( low );
   }
   
   /**
    * For bounds "3..7" the last '.' is at index 2, so the text after it gives 7; returns -1 when
    * no dot is found past index 0.
    */
   public int getHiBound()
   {
      int hi = -1;
      String bounds = m_bounds.trim();
      int pos2= bounds.lastIndexOf('.');
      if ( pos2 > 0 ) hi = Integer.parseInt( bounds.substring(pos2+1) );
      return( hi );
   }
   
   public boolean isPtr()
   {
      return( m_type == PTR );
   }
   
   public boolean isValidPtr()
   {
      // Simple check to see if the ptr is valid or not
      // -- Type is PTR and value is not NULL_PTR and NILL_PTR
      return( m_type == PTR && m_value.length()>0 && 
              !( m_value.equals(NULL_PTR) || m_value.equals(NILL_PTR) ) );
   }

   public boolean isJavaClass()
   {
      return( m_type == JAVACLASS );
   }
   
   public boolean isArray()
   {
      return( m_type == ARRAY );
   }
   
   public boolean isStruct()
   {
      return( m_type == STRUCT );
   }
 
   /**
    * True for the STRINGF, STRINGU and STRINGA codes only; plain STRING is covered by isString.
    */
   public boolean isStringPtr()
   {
      switch ( m_type )
      {
         case STRINGF: 
         case STRINGU:
         case STRINGA:
           {
              return( true );
           }
         default:
           {
             return( false );
           }
      }
   }

   public boolean isString()
   {
      return( m_type == STRING );
   }

   public boolean hasChildren()
   {
      return( m_children != null );
   }
   
   public int getChildCount()
   {
      return( m_children != null ? m_children.length : 0 );
   }

   public VariableDescriptor[] getChildren()
   {
       return( m_children );
   }
   
   /**
    * Throws NullPointerException when there are no children and ArrayIndexOutOfBoundsException for
    * an index outside 0 to getChildCount()-1.
    */
   public VariableDescriptor getChild( int idx )
   {
       return( m_children[ idx ] );
   }

   public void removeChildren()
   {
       m_children = null;
   }

   /**
    * Matches by reference, replaces only the first match, and does nothing when there are no
    * children or no match.
    */
   public void replaceChild( VariableDescriptor child, VariableDescriptor newChild )
   {
      if ( m_children == null ) return;
      for( int i = 0; i < m_children.length; i++ )
      {
         if ( m_children[ i ] == child )
         {
             m_children[ i ] = newChild;
             break;
         }
      }
   }

   /**
    * Overloads rather than overrides Object.equals, so it runs only when the argument's static
    * type is VariableDescriptor; name, value and bounds are ignored, children are compared
    * pairwise and recursively, and a null eval name or view id throws NullPointerException.
    */
   public boolean equals( VariableDescriptor that )
   {
      if ( m_type != that.m_type ) 
          return false;
      if ( !m_evalName.equals(that.m_evalName) )        
          return false;
      if ( !m_viewId.equals(that.m_viewId) )       
          return false;
      if ( m_lineNum != that.m_lineNum )
          return false;
      // Check this variables children VariableDescriptor[]
      if ( m_children == null && that.m_children != null ||
           m_children != null && that.m_children == null )
          return false;
      if ( m_children != null )
      {
         if ( m_children.length != that.m_children.length ) 
             return false;
         for( int i = 0; i < m_children.length; i++ )
         {
             if ( !m_children[i].equals(that.m_children[i]) )
             {
                return( false );
             }
         }
      }
      return( true );
   }
   
   /**
    * Field order must match write exactly; a count of 0 or less leaves m_children as it was, which
    * is null for a descriptor made by the empty constructor.
    */
   public void read( CommLink link ) throws IOException // For RequestPacketElement interface
   {
      m_viewId     = link.readString();
      m_lineNum    = link.readInt();
      m_name       = link.readString();
      m_evalName   = link.readString();
      m_type       = link.readInt();
      m_value      = link.readString();
      m_bounds     = link.readString();
      int count    = link.readInt();
      if ( count > 0 ) 
      {
         m_children = new VariableDescriptor[count];
         for( int i = 0; i < count; i++ )
         {
            m_children[i] = new VariableDescriptor();
            m_children[i].read( link );
         }
      }
   }

   /**
    * The three INT_SIZE terms cover line number, type and child count, and each child adds its own
    * full size, matching what write emits.
    */
   public int writeSize( CommLink link ) // For RequestPacketElement interface
   {
      int size = 0;
      size += link.writeSize( m_viewId );
      size +=      CommLink.INT_SIZE;
      size += link.writeSize( m_name );
      size += link.writeSize( m_evalName );
      size +=      CommLink.INT_SIZE;
      size += link.writeSize( m_value );
      size += link.writeSize( m_bounds );
      size +=      CommLink.INT_SIZE;
      if ( m_children != null ) 
      {
         for( int i = 0; i < m_children.length; i++ )
         {
            size += m_children[i].writeSize(link);
         }
      }
      return( size );
   }

   public void write( CommLink link ) throws IOException // For RequestPacketElement interface
   {
      link.writeString( m_viewId );
      link.writeInt(    m_lineNum );
      link.writeString( m_name );
      link.writeString( m_evalName );
      link.writeInt(    m_type );
      link.writeString( m_value );
      link.writeString( m_bounds );
      // Writing 0 for no children is what makes read leave m_children null on the other side.
      if ( m_children != null )
      {
         link.writeInt(    m_children.length );
         for( int i = 0; i < m_children.length; i++ )
         {
            m_children[i].write( link );
         }
      }
      else
      {
         link.writeInt(    0 );
      }
   }

   /**
    * Non-descriptor objects are compared by their toString text; a null argument throws
    * NullPointerException.
    */
   public int compareTo( Object obj )
   {
      if ( obj instanceof VariableDescriptor )
         return( m_name.compareTo( ((VariableDescriptor)obj).m_name ) );
      return( m_name.compareTo( obj.toString() ) );
   }   

}
