package utilities;

import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.packet.SourceViewPacket;

public class Debug {
  public static void main(String[] strArgs)
  {
    // The main() method is invoked via the Java command line.
    SourceViewPacket.initTimes();
    IleDebugContext.createIleDebugger(strArgs);
  }
}
