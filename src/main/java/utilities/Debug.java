package utilities;

public class Debug {

	/**
	 * Starts the ILE debugger with the given command-line arguments.
	 */
	public static void main(String args[]) {
		// Timing state is set up before the debugger is created.
		com.ibm.iseries.debug.packet.SourceViewPacket.initTimes();
		com.ibm.iseries.debug.IleDebugContext.createIleDebugger(args);
	}

}
