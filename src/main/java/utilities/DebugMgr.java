package utilities;

import com.ibm.iseries.debugmanager.DebugManager;

/**
 * Thin launcher that passes all command-line arguments unchanged to DebugManager.
 */
public class DebugMgr {
  public static void main(String[] strArgs)
  {
    // The main() method is invoked via the Java command line.
    DebugManager.main(strArgs);
  }
}
