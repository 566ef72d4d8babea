package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in IBM i host: a small program that plays the host on this machine so the three
 * programs can run without one. It is no part of the product and adds nothing to it.
 * <p>
 * Start (after the README's build):
 * <pre>
 *   java -cp target/debugger.jar standin.StandinHost [-pwType 0|1|2] [-stopped] stubs/data
 * </pre>
 * and point a program at it with <code>-s localhost</code> (any user and password sign on).
 * <ul>
 * <li>4026 (loopback): the debug hub and ILE debug server (HubConnection, IleSession), the
 *     PASE debug server (PaseSession) and a forked PASE process's server (-svrPort).
 *     <code>-stopped</code> leaves it closed until STRTCPSVR SERVER(*DBG) (or CALL QTESSTRSVR)
 *     comes in on the command port; ENDTCPSVR SERVER(*DBG) closes it again. <code>-pwType</code>
 *     is the password level the hub asks the client for (default 2).</li>
 * <li>4027 (loopback): the same hub over TLS, opened with 4026. Its self-signed
 *     certificate is stubs/data/standin.p12 (password standin); stubs/data/standin.cer is the
 *     certificate a user adds to the programs (Preferences > Security).</li>
 * <li>4028 (loopback): the command port (CommandServer) for the replacement client library.</li>
 * </ul>
 * Host events, one command a line on standard input:
 * <pre>
 *   end JOB    end debug from the host for the session debugging JOB (number/user/name): 1501
 *   sep JOB    JOB reaches a service entry point set for its user in a session: 1529 to that session
 *   strdbg USER JOB LIB/PGM
 *              debug of program LIB/PGM started on the host in job JOB for USER: 1001 to each
 *              Debug Manager that registered USER; the debugger it opens gets that program
 *   strdbg USER PID
 *              the same for the PASE process PID
 *   log TEXT   a line for the log of every Debug Manager: 1000
 * </pre>
 * The data folder's layout is in stubs/data/README.txt.
 */
public class StandinHost
{
	public static final int HUB_PORT = 4026;
	public static final int SECURE_HUB_PORT = 4027;

	public Data m_data;
	public int m_pwType = 2;

	private ServerSocket m_hub;
	private ServerSocket m_secureHub;
	private Vector m_sessions = new Vector();
	private Vector m_entryPoints = new Vector();
	private Vector m_entryPointHits = new Vector();
	/** The connected Debug Managers (ManagerSession); host-started debug: job to program. */
	public Vector m_managers = new Vector();
	public Hashtable m_hostDebug = new Hashtable();

	public static void main(String[] args) throws IOException
	{
		StandinHost host = new StandinHost();
		boolean stopped = false;
		for (int i = 0; i < args.length - 1; i++)
		{
			if (args[i].equals("-pwType"))
			{
				host.m_pwType = Integer.parseInt(args[++i]);
			}
			else if (args[i].equals("-stopped"))
			{
				stopped = true;
			}
		}
		host.m_data = new Data(new File(args.length > 0 ? args[args.length - 1] : "stubs/data"));
		new CommandServer(host).start();
		if (!stopped)
		{
			host.startHub();
		}
		System.out.println("standin: command port " + CommandServer.PORT + (stopped ? ", hub stopped" : ", hub " + HUB_PORT + ", TLS " + SECURE_HUB_PORT));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
		{
			host.hostCommand(line.trim());
		}
		// without standard input the host keeps serving
	}

	/** Opens the hub port; false when it is open already. */
	public synchronized boolean startHub() throws IOException
	{
		if (m_hub != null)
		{
			return false;
		}
		m_hub = new ServerSocket(HUB_PORT, 50, InetAddress.getLoopbackAddress());
		m_secureHub = secureServerSocket(SECURE_HUB_PORT);
		accept(m_hub);
		accept(m_secureHub);
		return true;
	}

	/** Closes the hub ports (sessions already open go on); false when they are closed already. */
	public synchronized boolean stopHub() throws IOException
	{
		if (m_hub == null)
		{
			return false;
		}
		m_hub.close();
		m_secureHub.close();
		m_hub = null;
		return true;
	}

	private void accept(final ServerSocket hub)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						new Thread(new HubConnection(StandinHost.this, hub.accept())).start();
					}
				}
				catch (IOException e)
				{
					if (!hub.isClosed())
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/** A loopback TLS port (4027, or 0 for any) with the key and self-signed certificate of standin.p12. */
	public ServerSocket secureServerSocket(int port) throws IOException
	{
		char[] password = "standin".toCharArray();
		try (FileInputStream in = new FileInputStream(new File(m_data.m_root, "standin.p12")))
		{
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
			factory.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
			return tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	//=============================================================
	// Host events (standard input)
	//=============================================================
	public void hostCommand(String line) throws IOException
	{
		String[] f = line.split("\\s+");
		Data.Job job = f.length > 1 ? findJob(f[1]) : null;
		if (f[0].equals("end") && session(job) != null)
		{
			session(job).endDebug(0);
		}
		else if (f[0].equals("sep") && job != null && serviceEntryPoint(job.m_user) != null)
		{
			Object[] sep = serviceEntryPoint(job.m_user);
			m_entryPointHits.add(new Object[] { sep[0], job });
			((IleSession)sep[0]).remoteAttach(((Data.Module)sep[1]).m_pgm, job);
		}
		else if ((f[0].equals("strdbg") && f.length > 2) || (f[0].equals("log") && f.length > 1))
		{
			ManagerSession.hostCommand(this, f, line);
		}
		else if (line.length() > 0)
		{
			System.out.println("standin: end JOB (a debugged job), sep JOB (a job; needs a service entry point set for its user),"
				+ " strdbg USER JOB LIB/PGM or strdbg USER PID (a registered user), log TEXT");
		}
	}

	private IleSession session(Data.Job job)
	{
		Object[] sessions = m_sessions.toArray();
		for (int i = 0; i < sessions.length; i++)
		{
			if (job != null && ((IleSession)sessions[i]).getJob() == job)
			{
				return (IleSession)sessions[i];
			}
		}
		return null;
	}

	public void addSession(IleSession session)
	{
		m_sessions.add(session);
	}

	public void removeSession(IleSession session)
	{
		m_sessions.remove(session);
	}

	//=============================================================
	// Service entry points
	//=============================================================
	/** A service entry point stops the jobs of one user when they reach the line. */
	public synchronized void addServiceEntryPoint(IleSession owner, Data.Module module, int line, String user)
	{
		m_entryPoints.add(new Object[] { owner, module, Integer.valueOf(line), user });
	}

	/** The first service entry point set for the user's jobs: { owner, module, line, user }, or null. */
	private synchronized Object[] serviceEntryPoint(String user)
	{
		for (int i = 0; i < m_entryPoints.size(); i++)
		{
			Object[] sep = (Object[])m_entryPoints.get(i);
			if (((String)sep[3]).equalsIgnoreCase(user))
			{
				return sep;
			}
		}
		return null;
	}

	public synchronized void removeServiceEntryPoint(IleSession owner, Data.Module module, int line)
	{
		for (int i = m_entryPoints.size() - 1; i >= 0; i--)
		{
			Object[] sep = (Object[])m_entryPoints.get(i);
			if (sep[0] == owner && (module == null || (sep[1] == module && ((Integer)sep[2]).intValue() == line)))
			{
				m_entryPoints.remove(i);
			}
		}
	}

	public void removeServiceEntryPoints(IleSession owner)
	{
		removeServiceEntryPoint(owner, null, 0);
	}

	/** Where a service entry point is set in the program: { module, line }, or null. */
	public synchronized Object[] serviceEntryPoint(Data.Pgm pgm)
	{
		for (int i = 0; i < m_entryPoints.size(); i++)
		{
			Object[] sep = (Object[])m_entryPoints.get(i);
			if (((Data.Module)sep[1]).m_pgm == pgm)
			{
				return new Object[] { sep[1], sep[2] };
			}
		}
		return null;
	}

	/** 536: the jobs stopped at the session's service entry points go on without a debugger. */
	public synchronized void releaseServiceEntryPoint(IleSession owner)
	{
		for (int i = m_entryPointHits.size() - 1; i >= 0; i--)
		{
			Object[] hit = (Object[])m_entryPointHits.get(i);
			if (hit[0] == owner)
			{
				m_entryPointHits.remove(i);
				System.out.println("standin: job " + ((Data.Job)hit[1]).id() + " released from the service entry point");
			}
		}
	}

	//=============================================================
	// Jobs
	//=============================================================
	public Vector jobs()
	{
		synchronized (m_data.m_jobs)
		{
			return new Vector(m_data.m_jobs);
		}
	}

	/** A job by its id number/user/name, any case. */
	public Data.Job findJob(String id)
	{
		Vector jobs = jobs();
		for (int i = 0; i < jobs.size(); i++)
		{
			if (((Data.Job)jobs.get(i)).id().equalsIgnoreCase(id.trim()))
			{
				return (Data.Job)jobs.get(i);
			}
		}
		return null;
	}

	/** The program of the debug session started on the host for the job (strdbg), taken once; or null. */
	public Data.Pgm hostDebug(String jobId)
	{
		Data.Job job = findJob(jobId);
		return job == null ? null : (Data.Pgm)m_hostDebug.remove(job);
	}

	/** *SUBMIT: a new job with the next job number in the user's job queue, ended when its program ends. */
	public Data.Job submitJob(String user, String name)
	{
		synchronized (m_data.m_jobs)
		{
			int number = 0;
			for (int i = 0; i < m_data.m_jobs.size(); i++)
			{
				number = Math.max(number, Integer.parseInt(((Data.Job)m_data.m_jobs.get(i)).m_number));
			}
			Data.Job job = new Data.Job();
			job.m_number = String.format("%06d", number + 1);
			job.m_user = user;
			job.m_name = name;
			job.m_submitted = true;
			job.m_jobq = (Data.JobQ)m_data.m_jobqs.get(user.toUpperCase());
			m_data.m_jobs.add(job);
			return job;
		}
	}

	public void removeJob(Data.Job job)
	{
		synchronized (m_data.m_jobs)
		{
			m_data.m_jobs.remove(job);
		}
	}

	//=============================================================
	// PASE processes (PaseSession)
	//=============================================================
	private PaseData m_pase;
	private Vector m_paseSessions = new Vector();
	private Vector m_forks = new Vector();

	/** The PASE programs and processes of the data folder's pase/, read on first use. */
	public synchronized PaseData paseData() throws IOException
	{
		if (m_pase == null)
		{
			m_pase = new PaseData(new File(m_data.m_root, "pase"));
		}
		return m_pase;
	}

	/** The processes being debugged (their sessions), for the process list. */
	public Object[] paseSessions()
	{
		return m_paseSessions.toArray();
	}

	public void addPaseSession(PaseSession session)
	{
		m_paseSessions.add(session);
	}

	public void removePaseSession(PaseSession session)
	{
		m_paseSessions.remove(session);
	}

	/** A forked process waiting for its debugger (-multiproc both), and the next one to take it. */
	public synchronized void addFork(PaseSession child)
	{
		m_forks.add(child);
	}

	public synchronized PaseSession takeFork()
	{
		return m_forks.isEmpty() ? null : (PaseSession)m_forks.remove(0);
	}

	//=============================================================
	// Commands (command port)
	//=============================================================
	/**
	 * Runs a command: STRTCPSVR SERVER(*DBG) or CALL PGM(QSYS/QTESSTRSVR) open the hub,
	 * ENDTCPSVR SERVER(*DBG) closes it,
	 * RLSJOB JOB(...) releases a held job and RLSJOBQ JOBQ(LIB/NAME) a held job queue (and the
	 * debug sessions waiting for them). Adds the messages { id, text, help } and tells whether it succeeded.
	 */
	public boolean runCommand(String command, Vector msgs) throws IOException
	{
		String cmd = command.trim().toUpperCase();
		cmd = cmd.startsWith("QSYS/") ? cmd.substring(5) : cmd;
		String name = cmd.split("[\\s(]")[0];
		if ((name.equals("STRTCPSVR") && param(cmd, "SERVER").equals("*DBG"))
			|| (name.equals("CALL") && param(cmd, "PGM").replace("QSYS/", "").equals("QTESSTRSVR")))
		{
			return message(msgs, startHub() ? "TCP1A10" : "TCP1A11", new Object[0], true);
		}
		if (name.equals("ENDTCPSVR") && param(cmd, "SERVER").equals("*DBG"))
		{
			return message(msgs, stopHub() ? "TCP1A12" : "TCP1A13", new Object[0], true);
		}
		if (name.equals("RLSJOB"))
		{
			Data.Job job = findJob(param(cmd, "JOB"));
			if (job == null || !job.m_held)
			{
				return message(msgs, job == null ? "CPF1321" : "CPF1344", new Object[] { param(cmd, "JOB") }, false);
			}
			job.m_held = false;
			released();
			return message(msgs, "CPC1008", new Object[] { job.id() }, true);
		}
		if (name.equals("RLSJOBQ"))
		{
			Data.JobQ jobq = null;
			Object[] jobqs = m_data.m_jobqs.values().toArray();
			for (int i = 0; i < jobqs.length; i++)
			{
				if (((Data.JobQ)jobqs[i]).m_name.equals(param(cmd, "JOBQ")))
				{
					jobq = (Data.JobQ)jobqs[i];
				}
			}
			if (jobq == null || !jobq.m_held)
			{
				return message(msgs, jobq == null ? "CPF3307" : "CPF3330", new Object[] { param(cmd, "JOBQ") }, false);
			}
			jobq.m_held = false;
			released();
			return message(msgs, "CPC3303", new Object[] { jobq.m_name }, true);
		}
		return message(msgs, "CPD0030", new Object[] { command.trim() }, false);
	}

	/** The debug sessions waiting for a job or job queue just released begin. */
	private void released() throws IOException
	{
		Object[] sessions = m_sessions.toArray();
		for (int i = 0; i < sessions.length; i++)
		{
			((IleSession)sessions[i]).jobReleased();
		}
	}

	/** The PASE process of the pid runs on: true when an ILE session takes the job's thread. */
	public boolean passThread(int pid)
	{
		return passThread(m_sessions.toArray(), pid);
	}

	/** The ILE program of the pid's job runs on: true when its PASE part takes the job's thread. */
	public boolean enterPase(int pid)
	{
		return passThread(paseSessions(), pid);
	}

	/**
	 * True when one of the sessions takes the job's thread (DebugSession.takesThread). It stops
	 * there on a thread of its own, since the caller holds the lock of the session the thread leaves.
	 */
	private boolean passThread(Object[] sessions, int pid)
	{
		for (int i = 0; i < sessions.length; i++)
		{
			final DebugSession session = (DebugSession)sessions[i];
			if (session.takesThread(pid))
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							session.threadEntered();
						}
						catch (IOException e)
						{
							// the connection is gone
						}
					}
				}.start();
				return true;
			}
		}
		return false;
	}

	private static String param(String cmd, String keyword)
	{
		Matcher m = Pattern.compile(keyword + "\\(([^)]*)\\)").matcher(cmd);
		return m.find() ? m.group(1).trim() : "";
	}

	private boolean message(Vector msgs, String id, Object[] args, boolean ok) throws IOException
	{
		Messages.Msg msg = m_data.m_messages.get(id);
		String[] text = Messages.substitute(msg, Messages.data(msg, args));
		msgs.add(new String[] { id, text[0], text[1] });
		return ok;
	}
}
