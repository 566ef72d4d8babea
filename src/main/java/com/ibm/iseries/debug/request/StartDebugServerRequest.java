package com.ibm.iseries.debug.request;

import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;

/**
 This request asks the server to start debugging a program in a server job.
 */
public class StartDebugServerRequest extends DebuggerRequest
{
  /**
   * Compared against the upper-cased path, so the prefix match ignores case.
   */
  private static final String UPPER_SLASH_QSYS_LIB_SLASH = "/QSYS.LIB/";

  // The program path
  private String m_pgmPath;
  // The program parameters
  private String m_pgmParms;
  // The command string
  private String m_cmd;
  // The job ID
  private String m_jobId;
  // The user
  private String m_user;
  // The JVM version
  private String m_jvmVersion;
  // The classpath
  private String m_classPath;
  // The sourcepath
  private String m_sourcePath;
  // The options (bits to set)
  private int    m_options;


  /**
   Constructs the Start Debug Request for a Server Job.  If the program path or job id is empty,
   an empty request is built.
   @param pgmPath The program path including library and program, ex /QSYS.LIB/QGPL.LIB/HELLO.PGM.
   @param parms the program parameter string
   @param cmdString the application command string.
   @param jobId, the debuggers job id.
   @param user, the user.
   @param jvmVersion, the debuggers jvm version.
   @param classPath, the debuggers classpath.
   @param sourcePath, the debuggers source path.
   @param options Options bit field.
   */
  public StartDebugServerRequest( String pgmPath, String parms, String cmdString, String jobId,
                                  String user, String jvmVersion, String classPath,
                                  String sourcePath, int options )
  {
    // pgmPath and jobId must not be null. If either is empty, every string but user is blanked and
    // parms, cmdString and the other strings are never read, so they may be null.
    super( START_DEBUG_SERVER ) ;

    if ( pgmPath.length() == 0 || jobId.length() == 0 )
    {
      // Init empty request
      m_pgmPath = "";
      m_pgmParms = "";
      m_cmd = "";
      m_jobId = "";
      // The user is kept even for an empty request and is upper cased when written.
      m_user = user;
      m_jvmVersion = "";
      m_classPath = "";
      m_sourcePath = "";
      m_options = options;
    }
    else
    {
      // Init start request
      m_user = user;
      m_pgmPath = pgmPath;
      // Trimmed, then quoted so that each quote becomes four, e.g. it's becomes it''''s.
      m_pgmParms = quoteIt( parms.trim() );
      m_cmd = quoteIt( cmdString.trim() );
      m_jobId = jobId;
      m_jvmVersion = jvmVersion.trim();
      m_classPath = classPath.trim();
      m_sourcePath = sourcePath.trim();
      m_options = options;
    }
  }


  /**
   * Must match write field for field, in the same order and under the same version checks. Unlike
   * StartDebugRequest, there is no program type here.
   */
  public int writeSize( CommLink remote )
  {
    int size = 0;

    // Program path
    size += remote.writeSize( m_pgmPath );

    // Program parameters
    size += remote.writeSize( m_pgmParms );

    // Job id
    size += remote.writeSize( m_jobId );

    // User
    size += remote.writeSize( m_user );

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
    // Write the program path
    String programPath = Util.upper( m_pgmPath );
    // Only paths under /QSYS.LIB/ are upper cased, e.g. /qsys.lib/qgpl.lib/hello.pgm is sent as
    // /QSYS.LIB/QGPL.LIB/HELLO.PGM. Other paths keep their case.
    if ( programPath.startsWith( UPPER_SLASH_QSYS_LIB_SLASH ) )
    {
      remote.writeString( programPath );
    }
    else
    {
      remote.writeString( m_pgmPath ); // Other paths are written as given.
    }

    // Write the parms
    remote.writeString( m_pgmParms );

    // Write the job id
    remote.writeString( Util.upper( m_jobId ) ); // Convert to upper case when sending.
    // Write the user
    remote.writeString( Util.upper( m_user ) );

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
      // The optional trailing fields follow the same context and version checks as writeSize. With
      // no context, neither the command nor the options are sent.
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

    m_pgmPath = null;
    m_pgmParms = null;
    m_jobId = null;
    m_user = null;
    m_jvmVersion = null;
    m_classPath = null;
    m_sourcePath = null;
  }


  /**
   * The buffer starts at twice the length, and StringBuffer grows as needed when a string has many
   * quotes.
   */
  private String quoteIt( String str )
  {
    // Each single quote becomes four single quotes.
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
          b.append( c );
          b.append( c );
        }
      }
      str = b.toString();
    }
    return str;
  }
}
