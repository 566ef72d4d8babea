package utilities;

import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.packet.SourceViewPacket;

public class Debug {

	/**
	 * Starts the ILE debugger with the given command-line arguments.
	 */
	public static void main(String[] strArgs)
	{
		// The main() method is invoked via the Java command line.
		// Timing state is set up before the debugger is created.
		SourceViewPacket.initTimes();
		IleDebugContext.createIleDebugger(strArgs);
	}

}
