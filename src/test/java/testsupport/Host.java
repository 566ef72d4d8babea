package testsupport;

import java.io.File;

import standin.CommandServer;
import standin.Data;
import standin.StandinHost;

/**
 * The stand-in host for the job tests: started once per test JVM, in-process, on its usual
 * loopback ports and with the data folder stubs/data.
 */
public class Host
{
	private static StandinHost s_host = null;

	public static synchronized StandinHost start() throws Exception
	{
		if (s_host == null)
		{
			StandinHost host = new StandinHost();
			host.m_data = new Data(new File("stubs/data"));
			new CommandServer(host).start();
			host.startHub();
			// Stored only once the hub has started, so a start that throws leaves null and the
			// next call tries again.
			s_host = host;
		}
		return s_host;
	}
}
