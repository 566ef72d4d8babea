// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ILE debug server session (requests 500..541). The program "runs" its
 * source a line at a time: the position is a stack of (module, line) frames; a line
 * "name = literal" (optional leading EVAL, trailing ;) assigns a variable of the module, a line
 * "CALL name" enters module name of the same program at its first line, a line "DLYJOB DLY(n)"
 * keeps the job running n seconds (a pause halts it there), a line "THREAD name" starts a thread
 * of the job running module name from its first line, a line "STDERR 'text'" writes the text as a
 * line on the job's standard error (when it is redirected), and a module's last line returns (a
 * thread other than the initial one ends there). Steps run the current thread; while the
 * program resumes, the other enabled (not held) threads run a line each in turn. Variables live
 * in a Storage image. Every answer is computed from the request, this state and the data.
 */
public class IleSession extends DebugSession
{
	private static final Pattern DELAY = Pattern.compile("DLYJOB\\s+DLY\\((\\d+)\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern CALL = Pattern.compile("CALL\\s+([\\w#$@]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern THREAD = Pattern.compile("THREAD\\s+([\\w#$@]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern STDERR = Pattern.compile("STDERR\\s+'((?:[^']|'')*)'", Pattern.CASE_INSENSITIVE);
	private static final String NAME = "[A-Za-z_#$@][\\w#$@]*(?:\\.[A-Za-z_#$@][\\w#$@]*)*(?:\\(\\d+\\))?";
	private static final Pattern ASSIGN = Pattern.compile("(" + NAME + ")\\s*=(?!=)\\s*('(?:[^']|'')*'|\"[^\"]*\"|[-+]?\\d+(?:\\.\\d+)?)");
	private static final Pattern CONDITION = Pattern.compile("\\s*(" + NAME + ")\\s*(<>|<=|>=|=|<|>)\\s*(.+?)\\s*");

	private static class Frame
	{
		Data.Module m_module;
		int m_line;
	}

	/** A thread of the job: its id, state (0 held, 1 enabled) and its own stack of frames. */
	private static class Thrd
	{
		String m_id;
		int m_state = 1;
		Vector m_stack;
	}

	private Data m_data;
	private Data.Pgm m_pgm;
	private Data.Job m_job;
	private String m_parms = "";
	private int m_options;
	private boolean m_waiting;
	/**
	 * While the job's thread is in its PASE process: the kind of the run here that waits for it. A
	 * pause (518) primes it as a step into, which takes the thread at that process's next run.
	 */
	private volatile int m_paseRun;
	private Vector m_pgms = new Vector();
	private Storage m_storage;
	private int m_mask = STEP;
	private int m_stopWatchNum = 0;
	private Hashtable m_breaks = new Hashtable();
	private String m_key = "";
	private Vector m_decrypted = new Vector();
	private Hashtable m_views = new Hashtable();
	/** The job's threads, the initial one first; m_stack is the stack of the current one. */
	private Vector m_threads = new Vector();
	private Thrd m_current;
	private Thrd m_stopped;
	private int m_threadNum = 0;
	private ServerSocket m_io;
	private Vector m_streams = new Vector();
	private Thread m_delay;

	public IleSession(StandinHost host, HubConnection conn)
	{
		super(host, conn);
		m_data = host.m_data;
		host.addSession(this);
	}

	public Data.Job getJob()
	{
		return m_job;
	}

	protected void answer(int type, Wire.In in) throws IOException
	{
		switch (type)
		{
			case 501:
				start(in.str(), in.str(), in.i32(), in.str(), in.str(), options(in));
				break;
			case 503:
				addPgm(in);
				break;
			case 504:
				rmvPgm(in);
				break;
			case 506:
				breakpoints(in.i32(), null, in);
				break;
			case 507:
				int action = in.i32();
				run(stepKind(action), honorsBreaks(action), null, 0);
				break;
			case 509:
				run(RESUME, true, null, 0);
				break;
			case 513:
				threads();
				break;
			case 517:
				modifyThread(in.i32(), in.str());
				break;
			case 518:
				if (isRunning())
				{
					// a job in DLYJOB halts at that line; one in its PASE process is primed and passes
					// into ILE code when the PASE part runs on (threadEntered), so a run until then waits
					cancelDelay();
					m_paseRun = m_paseRun != 0 ? INTO : 0;
					stop(HALT, 0);
				}
				break;
			case 520:
				if (isRunning())
				{
					cancelDelay();
					m_stack.clear();
					completed();
				}
				break;
			case 522:
				String target = in.str();
				breakpoints(1, target, in);
				break;
			case 523:
				listJobs(in.str(), in.str(), in.str());
				break;
			case 524:
			case 525:
				if (isRunning() && m_delay == null)
				{
					context(m_mask, m_stopWatchNum);
				}
				break;
			case 536:
				m_host.releaseServiceEntryPoint(this);
				break;
			case 537:
				m_conn.send(1531, m_conn.packet().i32(in.i32()).str(in.str()).i32(0));
				break;
			case 538:
				translatePid(in.i32());
				break;
			case 539:
				byte[] key = in.bytes();
				byte[] seed = in.bytes();
				for (int i = 0; i < key.length; i++)
				{
					key[i] ^= seed[i];
				}
				m_key = new String(key, StandardCharsets.UTF_8);
				break;
			case 541:
				m_conn.send(1534, m_conn.packet().i32(in.i32()));
				break;
			default:
				System.out.println("standin: request " + type + " not handled");
				break;
		}
	}

	public synchronized void closed()
	{
		endSession();
		m_host.removeSession(this);
	}

	private int options(Wire.In in) throws IOException
	{
		// jvm version, class path, source path, [command], [options]
		in.str();
		in.str();
		in.str();
		if (in.more())
		{
			in.str();
		}
		return in.more() ? in.i32() : 0;
	}

	//=============================================================
	// Start, end
	//=============================================================
	/** 500 after the relay: with a program path (or a class's PACKAGE.CLASS) and a job it starts debugging at once. */
	public synchronized void startServer(Wire.In in) throws IOException
	{
		String path = in.str().trim();
		String parms = in.str();
		String jobId = in.str().trim();
		in.str();	// user
		int options = options(in);
		Data.Pgm hostDebug = path.length() == 0 ? m_host.hostDebug(jobId) : null;
		if (hostDebug != null)
		{
			// debug started on the host (strdbg, ManagerSession): the debugger gets no program
			start(hostDebug.m_lib, hostDebug.m_name, hostDebug.m_type, parms, jobId, options);
		}
		else if (path.length() > 0 && jobId.length() > 0)
		{
			Matcher m = Pattern.compile("/QSYS\\.LIB/(?:([^/]+)\\.LIB/)?([^/]+)\\.(PGM|SRVPGM)", Pattern.CASE_INSENSITIVE).matcher(path);
			if (m.matches())
			{
				start(m.group(1) == null ? "QSYS" : m.group(1), m.group(2), m.group(3).equalsIgnoreCase("PGM") ? 0 : 1, parms, jobId, options);
			}
			else
			{
				int dot = path.lastIndexOf('.');
				start(path.substring(0, Math.max(dot, 0)), path.substring(dot + 1), 2, parms, jobId, options);
			}
		}
	}

	/** 501: 1500, then (once a held job or job queue is released) 1502 and the first stop. */
	private void start(String lib, String name, int type, String parms, String jobId, int options) throws IOException
	{
		Data.Pgm pgm = m_data.findPgm(lib, name, type);
		if (pgm == null)
		{
			startDebugPacket(lib, name, type, parms, "", 0, options, "CPF9801", new Object[] { name, lib });
			return;
		}
		Data.Job job = jobId.equalsIgnoreCase("*SUBMIT") ? m_host.submitJob(m_conn.getUser(), pgm.m_name.toUpperCase()) : m_host.findJob(jobId);
		if (job == null)
		{
			startDebugPacket(lib, name, type, parms, "", 0, options, "CPF3520", new Object[] { jobId });
			return;
		}
		endSession();
		m_pgm = pgm;
		m_job = job;
		m_parms = parms;
		m_options = options;
		m_pgms.add(pgm);
		m_storage = new Storage();
		startDebugPacket(pgm.m_lib, pgm.m_name, pgm.m_type, parms, job.id(), job.m_pid, options, null, null);
		if ((options & 8) != 0 && job.m_submitted)
		{
			redirectIO();
		}
		if (job.m_held)
		{
			m_waiting = true;
			m_conn.send(1521, m_conn.packet().i32(3).str(job.id()));
			return;
		}
		if (job.m_jobq != null && job.m_jobq.m_held)
		{
			// a submitted job waits in its held job queue
			m_waiting = true;
			m_conn.send(1521, m_conn.packet().i32(4).str(job.m_jobq.m_name));
			return;
		}
		begin();
	}

	/** A held job or job queue was released (RLSJOB, RLSJOBQ through the command port). */
	public synchronized void jobReleased() throws IOException
	{
		if (m_waiting && !m_job.m_held && !(m_job.m_jobq != null && m_job.m_jobq.m_held))
		{
			m_waiting = false;
			begin();
		}
	}

	public boolean takesThread(int pid)
	{
		return m_paseRun == INTO && m_job.m_pid == pid;
	}

	/** The job's thread passed into this program: it stops where it was left. */
	public synchronized void threadEntered() throws IOException
	{
		if (m_paseRun != 0 && isRunning())
		{
			m_paseRun = 0;
			stop(STEP, 0);
		}
	}

	private void begin() throws IOException
	{
		addPgmPacket(0, m_pgms, null, null);
		Frame frame = new Frame();
		frame.m_module = m_pgm.m_entry;
		frame.m_line = 1;
		m_threads.clear();
		m_threadNum = 0;
		m_stack = new Vector();
		m_stopped = m_current = newThread(m_stack);
		m_stack.add(frame);
		m_paseRun = PaseSession.holdsThread(m_host, m_job.m_pid) ? RESUME : 0;
		if (m_paseRun != 0)
		{
			// the job's thread is in its PASE process: it stops here once a pause (518) primed it and the process runs on
			return;
		}
		Object[] sep = (m_options & 1) != 0 ? m_host.serviceEntryPoint(m_pgm) : null;
		if (sep == null)
		{
			stop(STEP, 0);
		}
		else if (frame.m_module == sep[0] && frame.m_line == ((Integer)sep[1]).intValue())
		{
			stop(BREAK, 0);
		}
		else
		{
			run(RUN_TO, false, (Data.Module)sep[0], ((Integer)sep[1]).intValue());
		}
	}

	private void startDebugPacket(String lib, String name, int type, String parms, String jobId, int pid, int options,
		String msgId, Object[] args) throws IOException
	{
		Wire.Out out = m_conn.packet().str(lib).str(name).i32(type).str(parms).str(jobId).i32(pid).i32(options).i32(1).i32(1);
		m_conn.send(1500, message(out, msgId, args));
	}

	protected void endSession()
	{
		if (m_job != null && m_job.m_submitted)
		{
			m_host.removeJob(m_job);
		}
		if (m_io != null)
		{
			try
			{
				m_io.close();
			}
			catch (IOException e)
			{
			}
		}
		// the job's standard streams end with its debug session
		for (int i = 0; i < m_streams.size(); i++)
		{
			try
			{
				((Socket)m_streams.get(i)).close();
			}
			catch (IOException e)
			{
			}
		}
		m_streams.clear();
		m_host.removeServiceEntryPoints(this);
		cancelDelay();
		m_io = null;
		m_job = null;
		m_pgm = null;
		m_waiting = false;
		m_pgms.clear();
		m_stack.clear();
		m_threads.clear();
		m_current = null;
		m_breaks.clear();
		m_watches.clear();
		m_decrypted.clear();
		m_views.clear();
	}

	/** Running off the end of the entry module, or 520: 1516 (and 1520 for dropped watches). */
	protected void completed() throws IOException
	{
		boolean ended = m_job.m_submitted;
		completed(ended ? 1 : 0);
		if (ended)
		{
			m_host.removeJob(m_job);
		}
	}

	private void cancelDelay()
	{
		if (m_delay != null)
		{
			m_delay.interrupt();
			m_delay = null;
		}
	}

	private boolean isRunning()
	{
		return m_pgm != null && !m_waiting && m_stack.size() > 0;
	}

	/** Option 8: a port for the job's standard streams; what comes in on stdin goes out on stdout. */
	private void redirectIO() throws IOException
	{
		// on a TLS link the streams are TLS too, and each opens by sending its key (stdin, stdout, stderr)
		final byte[] keys = new byte[m_conn.isSecure() ? 3 * 128 : 0];
		new SecureRandom().nextBytes(keys);
		final ServerSocket server = m_conn.isSecure() ? m_host.secureServerSocket(0) : new ServerSocket(0, 3, InetAddress.getLoopbackAddress());
		m_io = server;
		new Thread()
		{
			public void run()
			{
				try
				{
					// the client opens stdin, stdout and stderr in that order
					Socket stdin = stream(server, keys, 0);
					Socket stdout = stream(server, keys, 1);
					m_streams.add(stdin);
					m_streams.add(stdout);
					m_streams.add(stream(server, keys, 2));
					InputStream in = stdin.getInputStream();
					OutputStream out = stdout.getOutputStream();
					byte[] buf = new byte[512];
					// Whatever the client writes on stdin comes straight back on stdout. On IBM i,
					// a job's stdout carries what its program writes, not an echo of its input.
					for (int n; (n = in.read(buf)) > 0; )
					{
						out.write(buf, 0, n);
						out.flush();
					}
				}
				catch (IOException e)
				{
				}
			}
		}.start();
		Wire.Out out = m_conn.packet().i32(server.getLocalPort()).i32(37);
		m_conn.send(1532, keys.length > 0 ? out.bytes(keys) : out);
	}

	/** The next stream the client opens; with keys, the n-th key must come first on it. */
	private static Socket stream(ServerSocket server, byte[] keys, int n) throws IOException
	{
		Socket socket = server.accept();
		if (keys.length > 0)
		{
			byte[] key = new byte[128];
			new DataInputStream(socket.getInputStream()).readFully(key);
			if (!Arrays.equals(key, Arrays.copyOfRange(keys, n * 128, n * 128 + 128)))
			{
				socket.close();
				throw new IOException("stream " + n + ": wrong key");
			}
		}
		return socket;
	}

	//=============================================================
	// Programs and views
	//=============================================================
	private void addPgm(Wire.In in) throws IOException
	{
		Vector found = new Vector();
		Data.Pgm missing = null;
		int n = in.i32();
		for (int i = 0; i < n; i++)
		{
			String[] id = readPgm(in);
			Data.Pgm pgm = m_data.findPgm(id[0], id[1], Integer.parseInt(id[2]));
			if (pgm == null)
			{
				addPgmPacket(1, new Vector(), "CPF9801", new Object[] { id[1], id[0] });
				return;
			}
			if (!m_pgms.contains(pgm))
			{
				m_pgms.add(pgm);
			}
			found.add(pgm);
		}
		addPgmPacket(1, found, null, null);
	}

	private void rmvPgm(Wire.In in) throws IOException
	{
		Vector removed = new Vector();
		int n = in.i32();
		for (int i = 0; i < n; i++)
		{
			String[] id = readPgm(in);
			Data.Pgm pgm = m_data.findPgm(id[0], id[1], Integer.parseInt(id[2]));
			if (pgm != null && m_pgms.remove(pgm))
			{
				removed.add(pgm);
				for (int m = 0; m < pgm.m_modules.size(); m++)
				{
					String viewId = ((Data.Module)pgm.m_modules.get(m)).m_viewId;
					Object[] keys = m_breaks.keySet().toArray();
					for (int k = 0; k < keys.length; k++)
					{
						if (((String)keys[k]).startsWith(viewId + "/"))
						{
							m_breaks.remove(keys[k]);
						}
					}
				}
			}
		}
		Wire.Out out = m_conn.packet().i32(removed.size());
		for (int i = 0; i < removed.size(); i++)
		{
			writePgm(out, (Data.Pgm)removed.get(i));
		}
		m_conn.send(1503, out.i32(0));
	}

	private void addPgmPacket(int initiatedFrom, Vector pgms, String msgId, Object[] args) throws IOException
	{
		Wire.Out out = m_conn.packet().i32(initiatedFrom).i32(pgms.size());
		for (int i = 0; i < pgms.size(); i++)
		{
			writePgm(out, (Data.Pgm)pgms.get(i));
		}
		m_conn.send(1502, message(out, msgId, args));
	}

	/** A program descriptor in packet form: every module with its source view (and listing view); a program's or class's entry is main. */
	private void writePgm(Wire.Out out, Data.Pgm pgm) throws IOException
	{
		out.str(pgm.m_lib).str(pgm.m_name).i32(pgm.m_type).i32(pgm.m_modules.size());
		for (int i = 0; i < pgm.m_modules.size(); i++)
		{
			Data.Module module = (Data.Module)pgm.m_modules.get(i);
			out.str(module.m_name).i32(module.m_listing == null ? 1 : 2);
			out.str(module.m_viewId).i32(1).i32(module.m_lines.length).i32(module == pgm.m_entry && pgm.m_type != 1 ? 1 : 0);
			out.str("Source view").i32(module.m_compilerId);
			if (module.m_listing != null)
			{
				out.str(module.m_listViewId).i32(2).i32(module.m_listing.length).i32(0).str("Listing view").i32(module.m_compilerId);
			}
		}
	}

	/**
	 * 505: the lines start..end (0: to the end), CPF957E for an encrypted view without its key, or
	 * CPF954A with the source file's name for a module whose source is on the client only.
	 */
	protected void sourceView(String viewId, int start, int end, int unicode) throws IOException
	{
		Data.Module module = m_data.view(viewId);
		Wire.Out out = m_conn.packet().str(viewId).i32(unicode == 1 ? 1 : 0);
		if (module == null)
		{
			m_conn.send(1504, message(out.str("").i32(0).i32(0).i32(0), "CPF7E0A", new Object[] { viewId }));
			return;
		}
		if (module.m_clientSrc != null)
		{
			m_conn.send(1504, message(out.str(module.m_clientSrc).i32(0).i32(0).i32(0), "CPF954A", new Object[] { module.m_clientSrc }));
			return;
		}
		if (module.m_key != null && !m_decrypted.contains(viewId))
		{
			if (!module.m_key.equals(m_key))
			{
				String member = pad(module.m_pgm.m_lib, 10) + pad(module.m_srcFile, 10) + pad(module.m_name, 10);
				out.str(member).i32(0).i32(0).i32(0);
				m_conn.send(1504, message(out, "CPF957E", new Object[] { module.m_name, module.m_pgm.m_lib, module.m_pgm.m_name }));
				return;
			}
			m_decrypted.add(viewId);
		}
		// the module's stops are shown in the view the client asked for last
		m_views.put(module, viewId);
		String[] lines = module.lines(viewId);
		int count = lines.length;
		start = Math.max(1, start);
		end = (end <= 0 || end > count) ? count : end;
		String text = String.join("\n", Arrays.asList(lines).subList(Math.min(start, end + 1) - 1, end));
		if (unicode == 1)
		{
			out.str(text);
		}
		else
		{
			out.astr(text);
		}
		m_conn.send(1504, out.i32(start).i32(end).i32(count).i32(0));
	}

	protected String[] lines(String viewId)
	{
		Data.Module module = m_data.view(viewId);
		return module == null ? null : module.lines(viewId);
	}

	//=============================================================
	// Breakpoints
	//=============================================================
	/**
	 * 506 (add 1, remove 2, enable 3, disable 4) and 522 (map to the target view, answered as
	 * added): 1505 with the resulting states; 3 (error) for a line outside the view or a
	 * condition that is not "name op literal" (with CPF7E13). Enable and disable also take the
	 * new condition and thread (*CURRENT: the current thread's id) of a breakpoint's properties.
	 * Breakpoints are kept by the module's source view; the module's views match line for line.
	 */
	private void breakpoints(int action, String target, Wire.In in) throws IOException
	{
		int n = in.i32();
		Wire.Out out = m_conn.packet().i32(action).i32(n);
		String badCond = null;
		for (int i = 0; i < n; i++)
		{
			Brk brk = readBrk(in);
			if (target != null)
			{
				Data.Module from = m_data.view(brk.m_viewId);
				brk.m_viewId = target;
				if (from != m_data.view(target))
				{
					brk.m_line = 0;
				}
			}
			Data.Module module = m_data.view(brk.m_viewId);
			String key = (module == null ? brk.m_viewId : module.m_viewId) + "/" + brk.m_line;
			Brk old = (Brk)m_breaks.get(key);
			boolean bad = action != 2 && brk.m_cond.trim().length() > 0 && compare(module, brk.m_cond) == null;
			badCond = bad && badCond == null ? brk.m_cond : badCond;
			brk.m_thread = brk.m_thread.equals("*CURRENT") ? (m_current == null ? String.format("%016X", 1) : m_current.m_id) : brk.m_thread;
			switch (action)
			{
				case 1:
					if (module == null || brk.m_line < 1 || brk.m_line > module.m_lines.length || bad)
					{
						brk.m_state = 3;
						break;
					}
					brk.m_state = brk.m_state == 2 ? 2 : 1;
					m_breaks.put(key, brk);
					if (brk.m_thread.startsWith("SBREAK "))
					{
						m_host.addServiceEntryPoint(this, module, brk.m_line, brk.m_thread.substring(7));
					}
					break;
				case 2:
					m_breaks.remove(key);
					m_host.removeServiceEntryPoint(this, module, brk.m_line);
					brk.m_state = 0;
					break;
				default:
					brk.m_state = old == null || bad ? 3 : (action == 3 ? 1 : 2);
					if (brk.m_state != 3)
					{
						m_host.removeServiceEntryPoint(this, module, brk.m_line);
						if (brk.m_thread.startsWith("SBREAK "))
						{
							m_host.addServiceEntryPoint(this, module, brk.m_line, brk.m_thread.substring(7));
						}
						old.m_state = brk.m_state;
						old.m_cond = brk.m_cond;
						old.m_thread = brk.m_thread;
					}
					break;
			}
			writeBrk(out, brk);
		}
		m_conn.send(1505, message(out, badCond == null ? null : "CPF7E13", new Object[] { badCond }));
	}

	/** BREAK for an enabled breakpoint (not a service entry point) with a true condition at the current line, else 0. */
	protected int breakAt()
	{
		Frame frame = top();
		Brk brk = (Brk)m_breaks.get(frame.m_module.m_viewId + "/" + frame.m_line);
		if (brk == null || brk.m_state != 1 || brk.m_thread.startsWith("SBREAK ")
			|| (brk.m_thread.length() > 0 && !brk.m_thread.equals(m_current.m_id)))
		{
			return 0;
		}
		if (brk.m_cond.trim().length() == 0)
		{
			return BREAK;
		}
		Matcher m = CONDITION.matcher(brk.m_cond);
		Integer c = compare(frame.m_module, brk.m_cond);
		return c != null && m.matches() && holds(m.group(2), c.intValue()) ? BREAK : 0;
	}

	/** The comparison of "name op literal": the variable's value against the literal, or null. */
	private Integer compare(Data.Module module, String condition)
	{
		Matcher m = CONDITION.matcher(condition);
		Storage.Node node = m.matches() ? node(module, m.group(1)) : null;
		if (node == null || node.m_children != null)
		{
			return null;
		}
		String value = m_storage.value(node, 2);
		String literal = m.group(3);
		if (node.m_type.m_kind == Storage.CHAR)
		{
			literal = literal.replaceAll("^'(.*)'$", "$1");
			return Integer.valueOf(Storage.stripRight(value.substring(1, value.length() - 1)).compareTo(Storage.stripRight(literal)));
		}
		try
		{
			return Integer.valueOf(new BigDecimal(value).compareTo(new BigDecimal(literal)));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	//=============================================================
	// Execution
	//=============================================================
	/**
	 * Step over, into, out, resume and run to cursor: lines execute until the kind of run is done,
	 * a watched variable changes, an enabled breakpoint is reached (unless skipped) or the
	 * program ends.
	 */
	private void run(int kind, boolean honorBreaks, Data.Module toModule, int toLine) throws IOException
	{
		if (!isRunning() || m_delay != null || m_paseRun != 0)
		{
			return;
		}
		if (m_host.enterPase(m_job.m_pid))
		{
			// the PASE part takes the job's thread; this run waits for it
			m_paseRun = kind;
			return;
		}
		go(kind, honorBreaks, toModule, toLine, m_stack.size(), false);
	}

	/** The run goes on from the current line; a line "DLYJOB DLY(seconds)" keeps the job running that long. */
	private void go(final int kind, final boolean honorBreaks, final Data.Module toModule, final int toLine, final int depth,
		boolean delayed) throws IOException
	{
		while (true)
		{
			Matcher delay = DELAY.matcher(top().m_module.m_lines[top().m_line - 1].trim());
			if (!delayed && delay.lookingAt())
			{
				final long millis = Long.parseLong(delay.group(1)) * 1000;
				m_delay = new Thread()
				{
					public void run()
					{
						try
						{
							Thread.sleep(millis);
							synchronized (IleSession.this)
							{
								if (m_delay == this)
								{
									m_delay = null;
									go(kind, honorBreaks, toModule, toLine, depth, true);
								}
							}
						}
						catch (InterruptedException | IOException e)
						{
							// paused, ended or the connection is gone
						}
					}
				};
				m_delay.setDaemon(true);
				m_delay.start();
				return;
			}
			delayed = false;
			if (ran(kind, honorBreaks, toModule, toLine, depth, STEP) || ((kind == RESUME || kind == RUN_TO) && others(honorBreaks)))
			{
				return;
			}
		}
	}

	protected void runTo(String viewId, int line, boolean honorBreaks) throws IOException
	{
		run(RUN_TO, honorBreaks, m_data.view(viewId), line);
	}

	/**
	 * While the program resumes, each other enabled thread runs a line. True when one of them
	 * reached a breakpoint (it stops there and becomes current) or the program ended.
	 */
	private boolean others(boolean honorBreaks) throws IOException
	{
		Thrd current = m_current;
		Object[] threads = m_threads.toArray();
		for (int i = 0; i < threads.length; i++)
		{
			Thrd thread = (Thrd)threads[i];
			if (thread == current || thread.m_state != 1)
			{
				continue;
			}
			m_current = thread;
			m_stack = thread.m_stack;
			if (runLine())
			{
				return true;
			}
			if (m_current == thread && honorBreaks && breakAt() != 0)
			{
				stop(BREAK, 0);
				return true;
			}
			m_current = current;
			m_stack = current.m_stack;
		}
		return false;
	}

	private Thrd newThread(Vector stack)
	{
		Thrd thread = new Thrd();
		thread.m_id = String.format("%016X", ++m_threadNum);
		thread.m_stack = stack;
		m_threads.add(thread);
		return thread;
	}

	/** Executes the current line and moves to the next one (into a CALLed module, out of a finished one). */
	protected void execute()
	{
		Frame frame = top();
		String line = frame.m_module.m_lines[frame.m_line - 1].trim();
		line = line.endsWith(";") ? line.substring(0, line.length() - 1).trim() : line;
		line = line.toUpperCase().startsWith("EVAL ") ? line.substring(5).trim() : line;
		Matcher call = CALL.matcher(line);
		Matcher thread = THREAD.matcher(line);
		Matcher assign = ASSIGN.matcher(line);
		Matcher stderr = STDERR.matcher(line);
		if (call.matches())
		{
			Data.Module module = m_data.module(frame.m_module.m_pgm, call.group(1));
			if (module != null)
			{
				Frame callee = new Frame();
				callee.m_module = module;
				callee.m_line = 1;
				m_stack.add(callee);
				return;
			}
		}
		else if (thread.matches() && m_data.module(frame.m_module.m_pgm, thread.group(1)) != null)
		{
			Frame start = new Frame();
			start.m_module = m_data.module(frame.m_module.m_pgm, thread.group(1));
			start.m_line = 1;
			newThread(new Vector()).m_stack.add(start);
		}
		else if (stderr.matches() && m_streams.size() > 2)
		{
			try
			{
				((Socket)m_streams.get(2)).getOutputStream().write((stderr.group(1).replace("''", "'") + "\n").getBytes(Storage.EBCDIC));
			}
			catch (IOException e)
			{
				// the client closed its standard error
			}
		}
		else if (assign.matches())
		{
			Storage.Node node = m_storage.find(frame.m_module, assign.group(1));
			if (node != null)
			{
				m_storage.assign(node, assign.group(2));
			}
		}
		while (!m_stack.isEmpty())
		{
			frame = top();
			if (++frame.m_line <= frame.m_module.m_lines.length)
			{
				return;
			}
			m_stack.remove(m_stack.size() - 1);
		}
		if (m_current != m_threads.get(0))
		{
			// a thread other than the initial one ends; the initial thread is current again
			m_threads.remove(m_current);
			m_current = (Thrd)m_threads.get(0);
			m_stack = m_current.m_stack;
		}
	}

	private Frame top()
	{
		return (Frame)m_stack.lastElement();
	}

	protected boolean at(Object module, int line)
	{
		return top().m_module == module && top().m_line == line;
	}

	/** The module's view its stops are shown in: the one last asked for (505), else the source view. */
	private String view(Data.Module module)
	{
		String viewId = (String)m_views.get(module);
		return viewId == null ? module.m_viewId : viewId;
	}

	protected void stop(int mask, int watchNum) throws IOException
	{
		m_mask = mask;
		m_stopWatchNum = watchNum;
		m_stopped = m_current;
		context(mask, watchNum);
	}

	/** 1506: view, line, why, watch number, program type, name and module, no message. */
	private void context(int mask, int watchNum) throws IOException
	{
		Frame frame = top();
		Wire.Out out = m_conn.packet().str(view(frame.m_module)).i32(frame.m_line).i32(mask).i32(watchNum);
		out.i32(1).i32(m_pgm.m_type).i32(1).str(m_pgm.m_name).i32(1).str(frame.m_module.m_name).i32(0);
		m_conn.send(1506, out);
	}

	protected void callStack() throws IOException
	{
		Wire.Out out = m_conn.packet().i32(m_stack.size());
		for (int i = m_stack.size() - 1; i >= 0; i--)
		{
			Frame frame = (Frame)m_stack.get(i);
			out.str(view(frame.m_module)).str(m_pgm.m_lib).str(m_pgm.m_name).i32(m_pgm.m_type);
			out.str(frame.m_module.m_name).str(frame.m_module.m_name).i32(frame.m_line).i32(frame.m_line);
		}
		m_conn.send(1509, out);
	}

	private void threads() throws IOException
	{
		Wire.Out out = m_conn.packet().i32(isRunning() ? m_threads.size() : 0);
		for (int i = 0; isRunning() && i < m_threads.size(); i++)
		{
			writeThread(out, (Thrd)m_threads.get(i));
		}
		m_conn.send(1510, out);
	}

	/** 517: hold (0), release (1) or make current (2) the thread with the id. */
	private void modifyThread(int action, String id) throws IOException
	{
		Thrd thread = null;
		for (int i = 0; i < m_threads.size(); i++)
		{
			thread = id.equals(((Thrd)m_threads.get(i)).m_id) ? (Thrd)m_threads.get(i) : thread;
		}
		if (!isRunning() || thread == null)
		{
			return;
		}
		if (action == 2)
		{
			m_current = thread;
			m_stack = thread.m_stack;
		}
		else
		{
			thread.m_state = action;
		}
		Wire.Out out = m_conn.packet().i32(action);
		writeThread(out, thread);
		m_conn.send(1515, out.i32(0));
	}

	private void writeThread(Wire.Out out, Thrd thread) throws IOException
	{
		Frame frame = (Frame)thread.m_stack.lastElement();
		out.str(thread.m_id).i32(thread.m_state).i32(thread == m_threads.get(0) ? 1 : 0).i32(thread == m_current ? 1 : 0);
		out.i32(thread == m_stopped ? 1 : 0).str(view(frame.m_module));
		out.str(m_pgm.m_lib).str(m_pgm.m_name).i32(m_pgm.m_type).str(frame.m_module.m_name).i32(frame.m_line).i32(frame.m_line);
	}

	//=============================================================
	// Console
	//=============================================================
	/** 510: EVAL name, EVAL name = value, BREAK n [WHEN cond], CLEAR n, STEP; 1507 answers. */
	protected void command(String viewId, int line, String cmd) throws IOException
	{
		String text = cmd.trim();
		String upper = text.toUpperCase();
		Data.Module module = module(viewId);
		if (upper.startsWith("__EXPBASECLS"))
		{
			return;
		}
		Matcher m;
		if (m_storage != null && module != null && (m = Pattern.compile("EVAL\\s+(.+?)(?:\\s*=\\s*(.+))?", Pattern.CASE_INSENSITIVE).matcher(text)).matches())
		{
			Storage.Node node = m_storage.find(module, m.group(1));
			if (node == null)
			{
				console(text, "CPF7E12", new Object[] { m.group(1) });
			}
			else if (m.group(2) != null && !m_storage.assign(node, m.group(2)))
			{
				console(text, "CPF7E21", new Object[] { m.group(2), node.m_evalName });
			}
			else
			{
				StringBuffer buf = new StringBuffer(text);
				evalLines(node, buf);
				console(buf.toString(), null, null);
			}
		}
		else if (module != null && (m = Pattern.compile("(BREAK|CLEAR)\\s+(\\d+)(?:\\s+WHEN\\s+(.+))?", Pattern.CASE_INSENSITIVE).matcher(text)).matches())
		{
			boolean add = m.group(1).equalsIgnoreCase("BREAK");
			Wire.Out out = new Wire.Out(true).i32(1).str(view(module)).i32(Integer.parseInt(m.group(2))).i32(-1).i32(-1);
			out.str(m.group(3) == null ? "" : m.group(3)).str("");
			console(text, null, null);
			breakpoints(add ? 1 : 2, null, new Wire.In(out.toByteArray(), true));
		}
		else if (upper.equals("STEP") && isRunning())
		{
			console(text, null, null);
			run(OVER, true, null, 0);
		}
		else
		{
			console(text, "CPF7E40", new Object[] { text });
		}
	}

	private void evalLines(Storage.Node node, StringBuffer buf)
	{
		if (node.m_children == null)
		{
			buf.append("\n" + node.m_evalName + " = " + m_storage.value(node, 2));
		}
		for (int i = 0; node.m_children != null && i < node.m_children.size(); i++)
		{
			evalLines((Storage.Node)node.m_children.get(i), buf);
		}
	}

	//=============================================================
	// Variables
	//=============================================================
	/** The module of a view, or the current one. */
	private Data.Module module(String viewId)
	{
		Data.Module module = m_data.view(viewId);
		return module != null ? module : (isRunning() ? top().m_module : null);
	}

	private Storage.Node node(Data.Module module, String evalName)
	{
		return m_storage == null || module == null ? null : m_storage.find(module, evalName);
	}

	protected Object lookup(String viewId, int line, String name)
	{
		return node(module(viewId), name);
	}

	protected boolean assign(Object var, String literal)
	{
		return m_storage.assign((Storage.Node)var, literal);
	}

	protected String name(Object var)
	{
		return ((Storage.Node)var).m_evalName;
	}

	protected byte[] bytes(Object var)
	{
		return m_storage.read((Storage.Node)var);
	}

	protected Wire.Out place(Wire.Out out, Object var) throws IOException
	{
		return out.str(String.format("%016X", Storage.address((Storage.Node)var))).i32(((Storage.Node)var).m_len);
	}

	protected void locals(String viewId, int line, int mask) throws IOException
	{
		Data.Module module = module(viewId);
		Vector nodes = m_storage == null || module == null ? new Vector() : m_storage.nodes(module);
		Wire.Out out = m_conn.packet().str(viewId).i32(line).i32(mask).i32(module == null ? 0 : module.m_id);
		out.i32(nodes.size());
		for (int i = 0; i < nodes.size(); i++)
		{
			describe(out, (Storage.Node)nodes.get(i), viewId, line, mask, "");
		}
		m_conn.send(1508, out);
	}

	private void describe(Wire.Out out, Storage.Node node, String viewId, int line, int mask, String bounds) throws IOException
	{
		describe(out, node, viewId, line, mask, bounds, false);
	}

	/**
	 * A variable descriptor with its members. An array has elements only for bounds lo..hi
	 * (positions from 0, cut to the array) and echoes them; a pointer has what it points to, and a
	 * Java object its fields, only when dereferenced (evaluated).
	 */
	protected void describe(Wire.Out out, Object var, String viewId, int line, int mask, String bounds, boolean deref) throws IOException
	{
		Storage.Node node = (Storage.Node)var;
		out.str(viewId).i32(line).str(node.m_name).str(node.m_evalName).i32(node.m_code).str(m_storage.value(node, mask));
		java.util.List children = node.m_children == null || (node.m_code == 101 && !deref) ? new Vector() : node.m_children;
		Matcher m = Pattern.compile("(\\d+)\\.\\.(\\d+)").matcher(bounds);
		if (node.m_code == 14)
		{
			int count = children.size();
			int lo = m.matches() ? Math.min(Integer.parseInt(m.group(1)), count - 1) : 0;
			int hi = m.matches() ? Math.max(lo, Math.min(Integer.parseInt(m.group(2)), count - 1)) : -1;
			bounds = m.matches() ? lo + ".." + hi : bounds;
			children = children.subList(lo, hi + 1);
		}
		Storage.Node target = deref ? m_storage.deref(node) : null;
		children = target != null ? Arrays.asList(new Storage.Node[] { target }) : children;
		out.str(node.m_code == 14 ? bounds : "").i32(children.size());
		for (int i = 0; i < children.size(); i++)
		{
			describe(out, (Storage.Node)children.get(i), viewId, line, mask, "");
		}
	}

	protected void monitors(Wire.In in) throws IOException
	{
		int action = in.i32();
		int mask = in.i32();
		int n = in.i32();
		Wire.Out list = m_conn.packet();
		int count = 0;
		String missing = null;
		for (int i = 0; i < n && missing == null; i++)
		{
			String name = in.str();
			String viewId = in.str();
			int line = in.i32();
			Storage.Node node = node(module(viewId), name);
			if (node != null)
			{
				describe(list, node, viewId, line, mask, "");
			}
			else
			{
				// not evaluable: no type, so the panel keeps the monitor's own
				echo(list, named(viewId, line, name, -1));
				missing = action == 0 ? name : null;
			}
			count++;
		}
		Wire.Out out = m_conn.packet().i32(action).i32(mask).i32(count);
		out.raw(list);
		m_conn.send(1511, message(out, missing == null ? null : "CPF7E12", new Object[] { missing }));
	}

	//=============================================================
	// Memory
	//=============================================================
	/** 529/530 by address (1525), 533/534 by expression, a variable or an address (1528). */
	protected void memory(Mem mem) throws IOException
	{
		Storage.Node node = mem.m_byExp ? node(module(mem.m_viewId), mem.m_exp) : null;
		if (mem.m_byExp)
		{
			mem.m_addr = node != null ? String.format("%016X", Storage.address(node)) : mem.m_exp;
		}
		String msgId = null;
		Object[] args = new Object[] { mem.m_addr };
		long address = mem.m_addr.matches("[0-9A-Fa-f]{1,16}") ? Long.parseUnsignedLong(mem.m_addr, 16) : -1;
		byte[] data = mem.m_read ? null : Storage.unhex(mem.m_hex);
		if (m_storage == null || address == -1)
		{
			msgId = mem.m_byExp ? "CPF7E12" : "CPF7E30";
			args = new Object[] { mem.m_byExp ? mem.m_exp : mem.m_addr };
		}
		else if (mem.m_read)
		{
			// "size of" (-1): the variable's length
			data = m_storage.read(address, mem.m_count < 0 ? (node != null ? node.m_len : 16) : mem.m_count);
			mem.m_hex = data == null ? "" : Storage.hex(data);
			msgId = data == null ? "CPF7E30" : null;
		}
		else if (node != null && data != null && data.length > node.m_len)
		{
			msgId = "HEXBOUNDS";
		}
		else if (data == null || !m_storage.write(address, data))
		{
			msgId = "CPF7E30";
		}
		// the expression panel takes only an answer for its own expression (addr = exp)
		mem.m_addr = mem.m_byExp ? mem.m_exp : mem.m_addr;
		memoryAnswer(mem, msgId, args);
	}

	//=============================================================
	// Jobs, host events
	//=============================================================
	private void listJobs(String name, String user, String number) throws IOException
	{
		Vector jobs = m_host.jobs();
		Wire.Out list = m_conn.packet();
		int count = 0;
		for (int i = 0; i < jobs.size(); i++)
		{
			Data.Job job = (Data.Job)jobs.get(i);
			if (matches(name, job.m_name) && matches(user, job.m_user) && matches(number, job.m_number))
			{
				list.str(job.m_name).str(job.m_user).str(job.m_number);
				count++;
			}
		}
		Wire.Out out = m_conn.packet().i32(count);
		out.raw(list);
		m_conn.send(1522, out.i32(0));
	}

	/** A job list filter: empty or *ALL matches all, a trailing * is generic. */
	private static boolean matches(String filter, String value)
	{
		filter = filter.trim().toUpperCase();
		if (filter.length() == 0 || filter.equals("*ALL"))
		{
			return true;
		}
		return filter.endsWith("*") ? value.startsWith(filter.substring(0, filter.length() - 1)) : value.equals(filter);
	}

	private void translatePid(int pid) throws IOException
	{
		Vector jobs = m_host.jobs();
		Wire.Out out = m_conn.packet().i32(pid);
		for (int i = 0; i < jobs.size(); i++)
		{
			Data.Job job = (Data.Job)jobs.get(i);
			if (job.m_pid == pid && pid != 0)
			{
				m_conn.send(1533, out.str(job.m_name).str(job.m_user).str(job.m_number));
				return;
			}
		}
		m_conn.send(1533, out.str("").str("").str(""));
	}

	/** 1529: another job reached a service entry point set in this session. */
	public synchronized void remoteAttach(Data.Pgm pgm, Data.Job job) throws IOException
	{
		m_conn.send(1529, m_conn.packet().i32(0).str("").str(pgm.m_lib).str(pgm.m_name).i32(pgm.m_type).str(job.id()));
	}

	//=============================================================
	// Helpers
	//=============================================================
	private static String pad(String text, int len)
	{
		return String.format("%-" + len + "s", text);
	}
}
