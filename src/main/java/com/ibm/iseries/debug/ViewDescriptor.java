package com.ibm.iseries.debug;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;

import java.io.IOException;

/**
 * One debug view of a module as sent by the engine: id, view kind, line count, whether it holds
 * main, description and compiler id.
 */
public class ViewDescriptor implements RequestPacketElement
{

   /**
    * View kinds held in m_viewType and tested by the is* methods.
    */
   public static final int SOURCE        = 1;
   public static final int LISTING       = 2;
   public static final int STATEMENT     = 3;
   public static final int OTHER         = 4;
   public static final int ASSEMBLER     = 5;

   /**
    * Compiler ids are compared against m_compilerId. ILE_CX has the top bit set, so as a Java int
    * it is negative.
    */
   public static final int ILE_C         = 0x00050000; // Compiler ID for ILE C
   public static final int ILE_CPP       = 0x00050001; // Compiler ID for ILE C++
   public static final int ILE_CL        = 0x00060000; // Compiler ID for ILE CL
   public static final int ILE_COBOL     = 0x00070001; // Compiler ID for ILE COBOL
   public static final int ILE_RPG       = 0x00170002; // Compiler ID for ILE RPG
   public static final int OPM_CL        = 0x00060001; // Compiler ID for OPM CL / System/3X CL
   public static final int OPM_COBOL     = 0x00070000; // Compiler ID for OPM COBOL
   public static final int OPM_RPG       = 0x00170001; // Compiler ID for OPM RPG
   public static final int _JAVA         = 0x001D0000; // Compiler ID for JAVA
   public static final int HLL_IPA       = 0x001E0000; // Compiler ID for HLL IPA
   public static final int ILE_CX        = 0xC3E40000; // Compiler ID for ILE C consolidated
   public static final int ILE_PLX       = 0x00140000; // Compiler ID for ILE PL/I optimized
   public static final int UNIX_C        = 0x00010000; // Compiler ID for Pase C
   public static final int UNIX_FORTRAN  = 0x00010001; // Compiler ID for Pase Fortran
   public static final int UNIX_PASCAL   = 0x00010002; // Compiler ID for Pase Pascal
   public static final int UNIX_COBOL    = 0x00010003; // Compiler ID for Pase COBOL
   public static final int UNIX_UNSUPPORTED = 0x00010004; // Compiler ID for unsupported Pase compiler excl of Java
   public static final int UNIX_CPP      = 0x00010005; // Compiler ID for Pase C++
   public static final int UNIX_JAVA     = 0x00010006; // Compiler ID for Pase Java

   /**
    * isSQLRoot recognizes the SQL root view only by an exact match on this description text.
    */
   public static final String SQL_ROOT_DESC = "SQL Object Processor Root View";

   private String m_viewId;
   private int    m_viewType;
   private int    m_lineCount;
   private boolean  m_hasMain;
   private String m_viewDesc;
   private int    m_compilerId;

   public String getViewId()
   {
      return( m_viewId );
   }

   public int getViewType()
   {
      return( m_viewType );
   }

   public boolean isSource()
   {
      return( m_viewType == SOURCE );
   }

   public boolean isListing()
   {
      return( m_viewType == LISTING );
   }

   public boolean isStatement()
   {
      return( m_viewType == STATEMENT );
   }

   public boolean isAssembler()
   {
      return( m_viewType == ASSEMBLER );
   }

   public int getCompilerId()
   {
      return( m_compilerId );
   }

   /**
    * True for C and C++ ids across ILE, consolidated ILE and Pase. Any other or unknown id gives
    * false.
    */
   public boolean isCorCPP()
   {
      switch ( m_compilerId )
      {
         case ILE_C:
         case ILE_CPP:
         case ILE_CX:
         case UNIX_C:
         case UNIX_CPP:
           {
             return( true );
           }
         default:
           {
             return( false );
           }
      }
   }

   /**
    * Java compiled on either ILE or Pase.
    */
   public boolean isJava()
   {
      switch ( m_compilerId )
      {
         case _JAVA:
         case UNIX_JAVA:
           {
              return( true );
           }
         default:
           {
              return( false );
           }
      }
   }

   public boolean isSQLRoot()
   {
     // m_viewDesc is null until read has run, so this must not be called earlier.
     return( m_viewDesc.equals( SQL_ROOT_DESC ) );
   }

   public String getViewDescription()
   {
      return( m_viewDesc );
   }

   public int getTotalLineCount()
   {
      return( m_lineCount );
   }

   public void setTotalLineCount( int lineCount )
   {
      m_lineCount = lineCount;
   }

   public boolean hasMain()
   {
      return( m_hasMain );
   }

   /**
    * Field order must match write. The main flag travels as an int: exactly 1 means true, and any
    * other value means false.
    */
   public void read( CommLink link ) throws IOException // For RequestPacketElement interface
   {
      m_viewId     = link.readString();
      m_viewType   = link.readInt();
      m_lineCount  = link.readInt();
      m_hasMain    = link.readInt() == 1;
      m_viewDesc   = link.readString();
      m_compilerId = link.readInt();
   }

   /**
    * Must mirror write: four 4-byte ints (view type, line count, main flag, compiler id) plus both
    * strings.
    */
   public int writeSize( CommLink link ) // For RequestPacketElement interface
   {
      int size = 0;
      size += link.writeSize( m_viewId );
      size += CommLink.INT_SIZE;
      size += CommLink.INT_SIZE;
      size += CommLink.INT_SIZE;
      size += link.writeSize( m_viewDesc );
      size += CommLink.INT_SIZE;
      return( size );
   }

   public void write( CommLink link ) throws IOException // For RequestPacketElement interface
   {
      link.writeString( m_viewId );
      link.writeInt(    m_viewType );
      link.writeInt(    m_lineCount );
      link.writeInt(    m_hasMain ? 1 : 0 );
      link.writeString( m_viewDesc );
      link.writeInt(    m_compilerId );
   }

}
