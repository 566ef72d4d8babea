package utilities;

import com.ibm.iseries.pase.PaseDebugContext;

/**
 * Thin launcher that passes all command-line arguments unchanged to PaseDebugContext.
 */
public class DebugPASE {
  public static void main(String[] strArgs)
  {
    // The main() method is invoked via the Java command line.
    PaseDebugContext.createPaseDebugger(strArgs);
  }
}
