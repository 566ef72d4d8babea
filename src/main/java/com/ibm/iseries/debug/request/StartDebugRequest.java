package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

/**
 This debugger request allows the server to start debugging a program.
 */
public class StartDebugRequest extends DebuggerRequest implements DebugConstants
{
  // The program library
  private String  m_pgmLib;
  // The program name
  private String  m_pgmName;
  // The program type
  private int     m_pgmType;
  // The program parameters
  private String  m_pgmParms;
  // The command string
  private String  m_cmd;
  // The job ID
  private String  m_jobId;
  // The JVM version
  private String  m_jvmVersion;
  // The classpath
  private String  m_classPath;
  // The sourcepath
  private String  m_sourcePath;
  // The options (bits to set)
  private int     m_options;


  /**
   Constructs the Start Debug Request.
   The program name and library are upper cased when written for program types 0 and 1.
   @param pgmLibrary The program library name
   @param pgmName the program name
   @param pgmType the program type
   @param parms the program parameter string
   @param cmdString the application command string.
   @param jvmVersion the jvm version.
   @param classPath is the java application classpath.
   @param sourcePath the source path.
   @param jobId, the current job id.
   @param options Options bit field.
   */
  public StartDebugRequest( String pgmLibrary, String pgmName, int pgmType, String parms,
                            String cmdString, String jvmVersion, String classPath,
                            String sourcePath, String jobId, int options )
  {
    // parms, cmdString, jvmVersion, classPath and sourcePath must not be null, since each is
    // trimmed here. Library, name and job id are stored untouched.
    super( START_DEBUG ) ;

    m_pgmLib = pgmLibrary;
    m_pgmName = pgmName;
    m_pgmType = pgmType;
    // Trimmed before quoting, so outer blanks go and inner quotes are doubled, e.g. " it's "
    // becomes "it''s".
    m_pgmParms = quoteIt( parms.trim() );
    m_cmd = quoteIt( cmdString.trim() );
    m_jvmVersion = jvmVersion.trim();
    m_classPath = classPath.trim();
    m_sourcePath = sourcePath.trim();
    m_jobId = jobId;
    m_options = options;
  }


  /**
   * Must add the same fields, in the same order and under the same version checks, as write.
   * Otherwise the size sent will not match the bytes that follow.
   */
  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Program library
    size += remote.writeSize( m_pgmLib );
    // Program name
    size += remote.writeSize( m_pgmName );
    // Program type
    size += CommLink.INT_SIZE;
    // Program parameters
    size += remote.writeSize( m_pgmParms );
    // Job id
    size += remote.writeSize( m_jobId );

    // JVM version
    size += remote.writeSize( m_jvmVersion );
    // Classpath
    size += remote.writeSize( m_classPath );
    // Sourcepath
    size += remote.writeSize( m_sourcePath );

    // The correct ClientImpl context is sent. Check the version
    // and if it is supported write it to the message.
    if ( m_ctxt != null )
    {
      // The command string and options are counted only if the context reports them supported for
      // the connected system version. With no context both are left out.
      double version = remote.getSystemVersion();

      // Command string
      if ( m_ctxt.isSupported( DebugContext.STRDBG_INIT_CMD, version ) )
      {
        size += remote.writeSize( m_cmd );
      }
      // Options
      if ( m_ctxt.isSupported( DebugContext.STRDBG_OPTIONS, version ) )
      {
        size += CommLink.INT_SIZE;
      }
    }

    return size;
  }


  public void write( CommLink remote ) throws IOException
  {
    String programName = null;
    String programLibrary = null;
    // Only types 0 and 1 have their name and library upper cased. Other types are sent as given.
    boolean forceUpperCase =
            ( m_pgmType == 0 ) || ( m_pgmType == 1 );

    // The program library
    if ( forceUpperCase )
    {
      programName = Util.upper( m_pgmName );
      programLibrary = Util.upper( m_pgmLib );
    }
    else
    {
      programName = m_pgmName;
      programLibrary = m_pgmLib;
    }

    // Write the library
    remote.writeString( programLibrary );

    // Write the program name
    remote.writeString( programName );

    // Write the program type
    remote.writeInt( m_pgmType );

    // Write the parms
    remote.writeString( m_pgmParms );

    // Write the job id
    remote.writeString( Util.upper( m_jobId ) );  // Convert to upper case when sending.

    // Write the jvm version
    remote.writeString( m_jvmVersion );

    // Write the classPath
    remote.writeString( m_classPath );

    // Write the sourcePath
    remote.writeString( m_sourcePath );

    // The correct ClientImpl context is sent. Check the version
    // and if it is supported write it to the message.
    if ( m_ctxt != null )
    {
      // Uses the same checks as writeSize, so each optional trailing field is either both counted
      // and written or neither.
      double version = remote.getSystemVersion();

      // Write the command string
      if ( m_ctxt.isSupported( DebugContext.STRDBG_INIT_CMD, version ) )
      {
        remote.writeString( m_cmd );
      }
      // Write the options
      if ( m_ctxt.isSupported( DebugContext.STRDBG_OPTIONS, version ) )
      {
        remote.writeInt( m_options );
      }
    }
  }


  public void cleanUp()
  {
    super.cleanUp();

    m_pgmLib = null;
    m_pgmName = null;
    m_pgmParms = null;
    m_cmd = null;
    m_jobId = null;
    m_jvmVersion = null;
    m_classPath = null;
    m_sourcePath = null;
  }


  /**
   * Doubles each single quote, e.g. a'b becomes a''b. A string with no quote is returned
   * unchanged. The buffer starts at twice the length, the most the result can reach.
   */
  private String quoteIt( String str )
  {
    // Double every single quote.
    if ( str.length() > 0 && str.indexOf( '\'' ) >= 0 )
    {
      final int bLen = str.length() * 2;
      final StringBuffer b = new StringBuffer( bLen );
      final int len = str.length();
      for ( int i = 0; i < len; ++i )
      {
        final char c = str.charAt( i );

        b.append( c );
        if ( c == '\'' )
        {
          b.append( c );
        }
      }
      str = b.toString();
    }
    return str;
  }
}
