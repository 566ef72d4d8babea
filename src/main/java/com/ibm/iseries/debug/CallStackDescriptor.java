/*
 * Holds one call-stack frame's program, module, procedure and position data as it is exchanged
 * over a CommLink. read decodes the fields in a fixed order and adjusts the names by program type.
 * write encodes the same fields in the same order, and writeSize adds up the byte count of that
 * encoding. The address is kept only locally and is never read from or written to the link.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.RequestPacketElement;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

/**
  * CallStackDescriptor.
  *
  * Object to hold debug data for a single frame in the current call stack.
  *
  */

public class CallStackDescriptor implements RequestPacketElement, DebugConstants
{
    private String  m_viewId;
    private String  m_pgmLib;
    private String  m_pgmName;
    private int     m_pgmType;
    private String  m_moduleName;
    private String  m_procedure;
    private int     m_lineNum;
    private int     m_statement;

    /**
     * Stored as text. It is not part of the link encoding, so it must be set separately after
     * read.
     */
    private String  m_address;


    public CallStackDescriptor()
    {
    }


    public String getViewId()
    {
        return m_viewId;
    }


    public String getPgmLibrary()
    {
        return m_pgmLib;
    }


    public String getPgmName()
    {
        return m_pgmName;
    }


    public int getPgmType()
    {
        return m_pgmType;
    }


    public String getModuleName()
    {
        return m_moduleName;
    }


    public String getProcedure()
    {
        return m_procedure;
    }


    public int getLineNum()
    {
        return m_lineNum;
    }


    public int getStatement()
    {
        return m_statement;
    }


    public void setAddress( MemoryAddress address )
    {
        // Keeps the MemoryAddress's string form, or null when no address is given.
        m_address = ( address != null ) ? address.toString() : null;
    }


    public void setAddress( String address )
    {
        m_address = address;
    }


    public String getAddress()
    {
        return m_address;
    }


    /**
     * The field order here must match write and writeSize exactly, or every later field in the
     * packet would be decoded from the wrong bytes.
     */
    @Override
    public void read( CommLink lnk )
       throws IOException
    {
       m_viewId     = lnk.readString();
       m_pgmLib     = lnk.readString();
       m_pgmName    = lnk.readString();
       m_pgmType    = lnk.readInt();
       m_moduleName = lnk.readString();
       m_procedure  = lnk.readString();
       m_lineNum    = lnk.readInt();
       m_statement  = lnk.readInt();

       // The adjustment happens after reading, so a later write sends the adjusted names rather
       // than the ones received. Program types other than 0, 1 and 2 keep their names unchanged.
       switch ( m_pgmType )
       {
          case 0 :
          case 1 :
          {
             m_pgmLib     = Util.firstUpper( m_pgmLib     );
             m_pgmName    = Util.firstUpper( m_pgmName    );
             m_moduleName = Util.firstUpper( m_moduleName );
             break;
          }

          case 2 :
          {
             /*-----------------------------------------------------*/
             /* No module name for this type, so force it to empty  */
             /*-----------------------------------------------------*/
             m_moduleName = "";
             break;
          }

       }
    }


    @Override
    public int writeSize( CommLink lnk )
    {
       // Each string is sized by the link itself, and the three ints (type, line, statement) add
       // INT_SIZE each. This must stay in step with write, field for field.
       int nBytes = 0;

       nBytes += lnk.writeSize( m_viewId     );
       nBytes += lnk.writeSize( m_pgmLib     );
       nBytes += lnk.writeSize( m_pgmName    );
       nBytes += CommLink.INT_SIZE;                                        /* m_pgmType         */
       nBytes += lnk.writeSize( m_moduleName );
       nBytes += lnk.writeSize( m_procedure  );
       nBytes += CommLink.INT_SIZE;                                        /* m_lineNum         */
       nBytes += CommLink.INT_SIZE;                                        /* m_statement       */

       return nBytes;
    }


    @Override
    public void write( CommLink lnk )
       throws IOException
    {
       lnk.writeString( m_viewId     );
       lnk.writeString( m_pgmLib     );
       lnk.writeString( m_pgmName    );
       lnk.writeInt   ( m_pgmType    );
       lnk.writeString( m_moduleName );
       lnk.writeString( m_procedure  );
       lnk.writeInt   ( m_lineNum    );
       lnk.writeInt   ( m_statement  );
    }

}
