// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PASE debug server session (527 relayed, then 2500..2512 and the ILE requests the PASE
 * debugger shares). It debugs one process of a program in stubs/data/pase:
 * the process "runs" its C-like source a line at a time inside its functions. A line
 * "name = literal;" (also a declaration with an initial value) assigns the variable, a line
 * calling a function of the program enters it, "return" or the function's closing brace
 * returns, and "fork()" makes a child process (followed as -multiproc asks). Every source line
 * is one 4-byte instruction, so the disassembly, the instruction address and the source line
 * go together. Memory is the program's text, its data (the variables) and a stack; the
 * registers are held per process. Strings are ASCII after the relay (3001 says so first).
 */
public class PaseSession extends DebugSession
{
	private static final int ASM_BREAK = 0x20000;
	private static final int ASM_STEP = 0x40000;

	private static final int STACK_TOP = 0x2FF22000;
	private static final int STACK_SIZE = 0x2000;
	private static final int REGS = 73;
	private static final int IAR = 64;
	private static final int LR = 67;

	private static final Pattern CALL = Pattern.compile("\\b(\\w+)\\s*\\(");
	private static final Pattern ASSIGN = Pattern.compile("\\s*(?:(?:static\\s+)?(?:int|long|char)\\s+)?(\\w+)\\s*(?:\\[\\d+\\])?\\s*=\\s*(\"[^\"]*\"|'[^']'|[-+]?\\d+|0x[0-9A-Fa-f]+)\\s*;.*");
	private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(==|!=|<=|>=|=|<|>)\\s*(.+?)\\s*");

	private static int s_lastPid = 0;

	private static class Frame
	{
		PaseData.Module m_module;
		PaseData.Function m_function;
		int m_line;
	}

	private PaseData m_pase;
	private PaseData.Pgm m_pgm;
	private int m_pid;
	private int m_ppid;
	private String m_user = "";
	private String m_parms = "";
	private String m_srcPath = "";
	private int m_multiProc = 3;
	private int m_options;
	private Vector m_sent = new Vector();
	private byte[] m_text;
	private byte[] m_data;
	private byte[] m_stackMem;
	private String[] m_regs = new String[REGS];
	private Hashtable m_breaks = new Hashtable();
	private int m_mask = STEP;
	private int m_threadState = 1;
	/**
	 * The ILE partner holds the job's thread; m_partnerRun is the kind of the run here that waits
	 * for it. A prime (2512) makes it a step into, which takes the thread at the ILE part's next run.
	 */
	private volatile boolean m_partnerHasControl;
	private volatile int m_partnerRun;
	/** Attached with a negative pid: announced when the thread first enters PASE code. */
	private boolean m_delayed;

	public PaseSession(StandinHost host, HubConnection conn) throws IOException
	{
		super(host, conn);
		m_pase = host.paseData();
	}

	protected void answer(int type, Wire.In in) throws IOException
	{
		switch (type)
		{
			case 2500:
				start(in.str(), in.str(), in.str(), in.str(), in.str(), in.i32(), in.str(), in.i32(), false);
				break;
			case 2501:
				int action = in.i32();
				run(stepKind(action), honorsBreaks(action), null, 0, action == 6);
				break;
			case 2502:
				if (isRunning())
				{
					m_stack.clear();
					completed();
				}
				break;
			case 2503:
				restart();
				break;
			case 2504:
				m_srcPath = in.str();
				m_multiProc = in.i32();
				m_options = in.i32();
				m_conn.send(3005, m_conn.packet().str(m_srcPath).i32(m_multiProc).i32(m_options).i32(0));
				break;
			case 2505:
				in.str();
				run(RESUME, true, null, 0, false);
				break;
			case 2506:
				resolveSource(in);
				break;
			case 2507:
				resolveLoadmap(in);
				break;
			case 2508:
				syncSource(in.str(), in.i32());
				break;
			case 2509:
				extendBreakpoints(in.str(), in.i32() == 1);
				break;
			case 2510:
				resolveMethod(in.i32(), in.str());
				break;
			case 2511:
				reposition(in.str(), in.i32(), in.i32());
				break;
			case 2512:
				// pause at the next PASE transition: the job's thread, held by the ILE partner, passes
				// into this process at the ILE part's next run (threadEntered) and stops
				m_partnerRun = INTO;
				break;
			case 506:
				breakpoints(in.i32(), in);
				break;
			case 513:
				Wire.Out threads = m_conn.packet().i32(isRunning() ? 1 : 0);
				m_conn.send(1510, isRunning() ? writeThread(threads) : threads);
				break;
			case 517:
				modifyThread(in.i32());
				break;
			case 518:
			case 524:
			case 525:
				if (isRunning() && !m_partnerHasControl)
				{
					context(type == 518 ? HALT : m_mask, 0, top());
				}
				break;
			case 528:
				listProcesses(m_host, m_conn, in.str(), in.str());
				break;
			case 531:
				registers(null, null);
				break;
			case 532:
				registers(Integer.valueOf(in.i32()), in.str());
				break;
			default:
				System.out.println("standin: PASE request " + type + " not handled");
				break;
		}
	}

	public synchronized void closed()
	{
		endSession();
	}

	//=============================================================
	// Start, restart, fork, end
	//=============================================================
	/** 527 after the relay: strings turn ASCII; with a program or a pid debugging starts at once. */
	public synchronized void startServer(Wire.In in) throws IOException
	{
		String path = in.str();
		String parms = in.str();
		String env = in.str();
		String srcPath = in.str();
		String pid = in.str();
		int multiProc = in.i32();
		String command = in.str();
		int options = in.i32();
		m_conn.setUnicode(false);
		m_conn.send(3001, m_conn.packet().i32(2));
		if (path.trim().length() > 0 || pid.trim().length() > 0)
		{
			start(path, parms, env, srcPath, pid, multiProc, command, options, true);
		}
	}

	/**
	 * 2500 (and 527): attach to the process of a pid (a negative pid is the PASE part of the job
	 * with that pid) or run the program in a new process. 3000, then the program and the first stop.
	 */
	private void start(String path, String parms, String env, String srcPath, String pid, int multiProc,
		String command, int options, boolean quoted) throws IOException
	{
		// 527 writes each quote of the parameters four times; 3000 carries them doubled
		String given = quoted ? parms.replace("''''", "'") : parms;
		srcPath = srcPath.startsWith("-A:") ? srcPath.substring(3) : srcPath;
		srcPath = srcPath.indexOf(":@") >= 0 ? srcPath.substring(0, srcPath.indexOf(":@")) : srcPath;
		PaseData.Process process = null;
		PaseData.Pgm pgm;
		if (pid.trim().length() > 0)
		{
			process = m_pase.findProcess(Math.abs(Integer.parseInt(pid.trim())));
			if (process == null)
			{
				startDebugPacket(path, given, pid, multiProc, "DBG9002", new Object[] { pid.trim() });
				return;
			}
			pgm = process.m_pgm;
			given = process.m_parms;
		}
		else
		{
			pgm = m_pase.findPgm(path);
			if (pgm == null)
			{
				startDebugPacket(path, given, pid, multiProc, "DBG9001", new Object[] { path.trim() });
				return;
			}
		}
		endSession();
		m_pgm = pgm;
		m_parms = given;
		m_srcPath = srcPath;
		m_multiProc = multiProc;
		m_options = options;
		m_user = process != null ? process.m_user : m_conn.getUser();
		m_ppid = process != null ? process.m_ppid : 1;
		m_pid = process != null ? process.m_pid : nextPid();
		m_host.addPaseSession(this);
		load();
		// a negative pid: the job is debugged in the ILE debugger and stopped in ILE code; the
		// attach is delayed (3004) until the job enters PASE code (threadEntered)
		m_partnerHasControl = m_delayed = pid.trim().startsWith("-");
		if (m_partnerHasControl)
		{
			m_conn.send(3004, m_conn.packet().i32(4));
			return;
		}
		announce(process != null ? HALT : STEP);
	}

	/** A new process image: text, data with the initial values, stack, registers; stopped in main. */
	private void load()
	{
		// whole 4K pages of text and data
		m_text = new byte[(m_pgm.m_textSize * 4 + 0xFFF) & ~0xFFF];
		m_data = new byte[(m_pgm.m_dataSize * 4 + 0xFFF) & ~0xFFF];
		m_stackMem = new byte[STACK_SIZE];
		m_sent.clear();
		m_stack.clear();
		for (int m = 0; m < m_pgm.m_modules.size(); m++)
		{
			PaseData.Module module = (PaseData.Module)m_pgm.m_modules.get(m);
			for (int i = 0; i < module.m_lines.length; i++)
			{
				write(module.m_text + i * 4, Storage.binary(((Long)instruction(module, i + 1)[0]).longValue(), 4));
			}
			// globals start with their initial values, locals get theirs when the declaration runs
			for (int v = 0; v < module.m_globals.size(); v++)
			{
				PaseData.Var var = (PaseData.Var)module.m_globals.get(v);
				if (var.m_init != null)
				{
					assign(var, var.m_init);
				}
			}
		}
		// Unlike a real process, where main receives argc in r3 and argv in r4, every register
		// starts at zero except r2. r1, IAR and LR are set only at each stop.
		for (int i = 0; i < REGS; i++)
		{
			m_regs[i] = zeros(width(i));
		}
		m_regs[2] = PaseData.hex(m_pgm.m_data);
		PaseData.Function main = PaseData.function(m_pgm, "main");
		Frame frame = new Frame();
		frame.m_function = main != null ? main : (PaseData.Function)((PaseData.Module)m_pgm.m_modules.get(0)).m_functions.get(0);
		frame.m_module = frame.m_function.m_module;
		frame.m_line = next(frame.m_function, frame.m_function.m_line);
		m_stack.add(frame);
	}

	/**
	 * 3000, the loaded program (1502), its files (3006) and functions (3012), the ILE part (3003)
	 * and the first stop (none for mask 0: the run goes on).
	 */
	private void announce(int mask) throws IOException
	{
		startDebugPacket(m_pgm.m_path, m_parms, String.valueOf(m_pid), m_multiProc, null, null);
		boolean resolve = (m_options & 0x2) != 0;
		Wire.Out out = m_conn.packet().i32(0).i32(1);
		writePgm(out, resolve ? m_pgm.m_modules : new Vector());
		m_conn.send(1502, out.i32(0));
		Vector files = new Vector();
		Vector methods = new Vector();
		for (int m = 0; m < m_pgm.m_modules.size(); m++)
		{
			PaseData.Module module = (PaseData.Module)m_pgm.m_modules.get(m);
			files.add(module.m_file);
			for (int f = 0; f < module.m_functions.size(); f++)
			{
				methods.add(((PaseData.Function)module.m_functions.get(f)).m_name);
			}
		}
		m_conn.send(3006, strings(files).i32(0));
		if ((m_options & 0x20) != 0)
		{
			m_conn.send(3012, strings(methods).i32(0));
		}
		// ILE + PASE: the ILE part of the process's job is debugged in a partner tab
		Vector jobs = m_host.jobs();
		for (int i = 0; (m_options & 0x400) != 0 && i < jobs.size(); i++)
		{
			if (((Data.Job)jobs.get(i)).m_pid == m_pid)
			{
				m_conn.send(3003, m_conn.packet().i32(2).i32(0).str(String.valueOf(m_pid)));
			}
		}
		if (mask != 0)
		{
			stop(mask, 0);
		}
	}

	private void startDebugPacket(String path, String parms, String pid, int multiProc, String msgId, Object[] args) throws IOException
	{
		Wire.Out out = m_conn.packet().str(path).str(parms.replace("'", "''")).str(pid).i32(multiProc).i32(32);
		m_conn.send(3000, message(out, msgId, args));
	}

	/**
	 * 2503: the program starts again in a new process (3004 restart). For each view that had
	 * breakpoints the reloaded module is a duplicate, handled as the break behaviour option says:
	 * synchronize (0x40) or extend (0x4) keeps them, extend with prompt (0x100) asks with 3010,
	 * otherwise (ignore) they are dropped.
	 */
	private void restart() throws IOException
	{
		if (m_pgm == null)
		{
			return;
		}
		Hashtable breaks = new Hashtable(m_breaks);
		endSession();
		m_partnerHasControl = false;
		m_pid = nextPid();
		m_host.addPaseSession(this);
		load();
		m_breaks = breaks;
		m_conn.send(3004, m_conn.packet().i32(3));
		announce(STEP);
		Vector asked = new Vector();
		Object[] brks = breaks.values().toArray();
		for (int i = 0; i < brks.length; i++)
		{
			String viewId = ((Brk)brks[i]).m_viewId;
			if (!asked.contains(viewId) && (m_options & 0x100) != 0)
			{
				m_conn.send(3010, m_conn.packet().str(viewId));
			}
			else if (!asked.contains(viewId))
			{
				extendBreakpoints(viewId, (m_options & 0x44) != 0);
			}
			asked.add(viewId);
		}
	}

	/** 2509: keep the view's breakpoints for the reloaded module (shown again with 1505) or drop them. */
	private void extendBreakpoints(String viewId, boolean extend) throws IOException
	{
		Vector kept = new Vector();
		Object[] keys = m_breaks.keySet().toArray();
		for (int i = 0; i < keys.length; i++)
		{
			Brk brk = (Brk)m_breaks.get(keys[i]);
			if (brk.m_viewId.equals(viewId))
			{
				if (extend)
				{
					kept.add(brk);
				}
				else
				{
					m_breaks.remove(keys[i]);
				}
			}
		}
		if (kept.size() > 0)
		{
			Wire.Out out = m_conn.packet().i32(1).i32(kept.size());
			for (int i = 0; i < kept.size(); i++)
			{
				writeBrk(out, (Brk)kept.get(i));
			}
			m_conn.send(1505, out.i32(0));
		}
	}

	/**
	 * fork(): a child process with a copy of the image. -multiproc 2 follows the child in this
	 * window (3004 fork); 3 (both) leaves the child stopped for a new window (3003 with the port
	 * its debugger connects to); otherwise only the parent is debugged.
	 */
	private int fork() throws IOException
	{
		int child = nextPid();
		if (m_multiProc == 2)
		{
			// This session becomes the child, and the parent is not continued anywhere, whereas a
			// real fork leaves both processes running.
			m_host.removePaseSession(this);
			m_ppid = m_pid;
			m_pid = child;
			m_host.addPaseSession(this);
			m_sent.clear();
			m_conn.send(3004, m_conn.packet().i32(2));
			announce(0);
			return 0;
		}
		if (m_multiProc == 3)
		{
			PaseSession copy = new PaseSession(m_host, null);
			copy.m_pgm = m_pgm;
			copy.m_pid = child;
			copy.m_ppid = m_pid;
			copy.m_user = m_user;
			copy.m_parms = m_parms;
			copy.m_srcPath = m_srcPath;
			copy.m_multiProc = m_multiProc;
			copy.m_options = m_options;
			copy.m_text = m_text.clone();
			copy.m_data = m_data.clone();
			copy.m_stackMem = m_stackMem.clone();
			copy.m_regs = m_regs.clone();
			for (int i = 0; i < m_stack.size(); i++)
			{
				Frame frame = (Frame)m_stack.get(i);
				Frame same = new Frame();
				same.m_module = frame.m_module;
				same.m_function = frame.m_function;
				same.m_line = frame.m_line;
				copy.m_stack.add(same);
			}
			m_host.addPaseSession(copy);
			m_host.addFork(copy);
			m_conn.send(3003, m_conn.packet().i32(1).i32(m_conn.getLocalPort()).str(String.valueOf(child)));
		}
		// With -multiproc other than 2 or 3 no child exists at all, yet the parent still receives
		// a pid.
		return child;
	}

	/** A debugger connected straight to the forked child's server: it is shown stopped after the fork. */
	public synchronized void attachForked(HubConnection conn) throws IOException
	{
		m_conn = conn;
		Frame frame = top();
		assignFork(frame, 0);
		advance();
		announce(STEP);
	}

	private boolean isRunning()
	{
		return m_pgm != null && m_stack.size() > 0;
	}

	/**
	 * While the process of the pid, debugged with its ILE part (option 0x400), holds the job's
	 * thread in PASE code: true. A pause at the next ILE transition (518 there) primes the thread;
	 * the next run of this process passes it into the ILE partner's program, which stops there,
	 * and this one waits as for a negative pid.
	 */
	public static boolean holdsThread(StandinHost host, int pid)
	{
		Object[] sessions = host.paseSessions();
		for (int i = 0; i < sessions.length; i++)
		{
			PaseSession s = (PaseSession)sessions[i];
			if (s.m_pid == pid && (s.m_options & 0x400) != 0 && s.isRunning() && !s.m_partnerHasControl)
			{
				return true;
			}
		}
		return false;
	}

	public boolean takesThread(int pid)
	{
		return m_partnerHasControl && m_partnerRun == INTO && m_pid == pid;
	}

	/** The job's thread passed into this process: it stops where it was left (announced first after a delayed attach). */
	public synchronized void threadEntered() throws IOException
	{
		if (m_partnerHasControl && isRunning())
		{
			m_partnerHasControl = false;
			if (m_delayed)
			{
				m_delayed = false;
				announce(HALT);
			}
			else
			{
				stop(HALT, 0);
			}
		}
	}

	/** The process ended (main returned, or 2502): 1516; the session keeps the program for a restart. */
	protected void completed() throws IOException
	{
		m_host.removePaseSession(this);
		completed(1);
	}

	protected void endSession()
	{
		m_host.removePaseSession(this);
		m_stack.clear();
		m_breaks.clear();
		m_watches.clear();
	}

	private static synchronized int nextPid()
	{
		s_lastPid = Math.max(s_lastPid, 6000);
		return ++s_lastPid;
	}

	//=============================================================
	// Program, files, methods, loadmap
	//=============================================================
	/**
	 * A program descriptor in packet form (type 10, text and data in 4-byte words) with the
	 * modules given; each module has its source view and, unless its source is on the client only,
	 * its assembler view ("0x" + address).
	 */
	private void writePgm(Wire.Out out, Vector modules) throws IOException
	{
		int slash = m_pgm.m_path.lastIndexOf('/');
		out.str(m_pgm.m_path.substring(0, slash)).str(m_pgm.m_path.substring(slash + 1)).i32(10);
		out.str(PaseData.hex(m_pgm.m_text)).i32(m_pgm.m_textSize).str(PaseData.hex(m_pgm.m_data)).i32(m_pgm.m_dataSize);
		out.i32(modules.size());
		for (int i = 0; i < modules.size(); i++)
		{
			PaseData.Module module = (PaseData.Module)modules.get(i);
			boolean main = PaseData.function(m_pgm, "main") != null && PaseData.function(m_pgm, "main").m_module == module;
			out.str(module.m_file).str(PaseData.hex(module.m_text)).i32(module.m_lines.length);
			out.str(PaseData.hex(module.m_data)).i32(module.m_dataSize).str("").i32(module.m_clientSrc == null ? 2 : 1);
			out.str(module.m_viewId).i32(1).i32(module.m_lines.length).i32(main ? 1 : 0).str("Source view").i32(0x00010000);
			if (module.m_clientSrc == null)
			{
				out.str(module.m_asmViewId).i32(5).i32(module.m_lines.length).i32(0).str("Disassembly").i32(0x00010000);
			}
			if (!m_sent.contains(module))
			{
				m_sent.add(module);
			}
		}
	}

	private Wire.Out strings(Vector list) throws IOException
	{
		Wire.Out out = m_conn.packet().i32(list.size());
		for (int i = 0; i < list.size(); i++)
		{
			out.str((String)list.get(i));
		}
		return out;
	}

	/** 2507: the modules of the programs asked for that the client has not had yet (3008), then 3013. */
	private void resolveLoadmap(Wire.In in) throws IOException
	{
		int n = in.i32();
		Vector pgms = new Vector();
		for (int i = 0; i < n; i++)
		{
			String[] id = readPgm(in);
			if (m_pgm != null && m_pgm.m_path.equals(id[0] + "/" + id[1]))
			{
				pgms.add(m_pgm);
			}
		}
		Wire.Out out = m_conn.packet().i32(pgms.size());
		for (int i = 0; i < pgms.size(); i++)
		{
			Vector missing = new Vector(m_pgm.m_modules);
			missing.removeAll(m_sent);
			writePgm(out, missing);
		}
		m_conn.send(3008, out.i32(0));
		m_conn.send(3013, m_conn.packet());
	}

	/** 2506: per file name, the source views of the modules built from that file (3007). */
	private void resolveSource(Wire.In in) throws IOException
	{
		int n = in.i32();
		for (int i = 0; i < n; i++)
		{
			String file = in.str();
			Vector views = new Vector();
			for (int m = 0; m_pgm != null && m < m_pgm.m_modules.size(); m++)
			{
				PaseData.Module module = (PaseData.Module)m_pgm.m_modules.get(m);
				if (file.equals(module.m_file) || file.endsWith("/" + module.m_file))
				{
					views.add(module.m_viewId);
				}
			}
			Wire.Out out = m_conn.packet().str(file);
			out.raw(strings(views));
			m_conn.send(3007, message(out, views.isEmpty() ? "DBG9004" : null, new Object[] { file }));
		}
	}

	/**
	 * 2510: the functions of that name (3011): where they are defined to go to (1), where their
	 * first line is to break (2); all digits (3) names a view, gone to at its first line.
	 */
	private void resolveMethod(int action, String name) throws IOException
	{
		Wire.Out list = m_conn.packet();
		int count = 0;
		for (int m = 0; m_pgm != null && m < m_pgm.m_modules.size(); m++)
		{
			PaseData.Module module = (PaseData.Module)m_pgm.m_modules.get(m);
			if (action == 3 && module.m_viewId.equals(name))
			{
				list.str(module.m_file);
				writeBrk(list, brk(module.m_viewId, 1));
				count++;
			}
			for (int f = 0; action != 3 && f < module.m_functions.size(); f++)
			{
				PaseData.Function function = (PaseData.Function)module.m_functions.get(f);
				if (function.m_name.equals(name.trim()))
				{
					list.str(function.m_name);
					writeBrk(list, brk(module.m_viewId, action == 2 ? next(function, function.m_line) : function.m_line));
					count++;
				}
			}
		}
		Wire.Out out = m_conn.packet().i32(action).str(name).i32(count);
		out.raw(list);
		m_conn.send(3011, message(out, count == 0 ? "DBG9003" : null, new Object[] { name }));
	}

	private Brk brk(String viewId, int line)
	{
		Brk brk = new Brk();
		brk.m_viewId = viewId;
		brk.m_line = line;
		brk.m_group = 0;
		brk.m_state = 1;
		brk.m_cond = "";
		brk.m_thread = "";
		return brk;
	}

	//=============================================================
	// Source and disassembly
	//=============================================================
	/**
	 * 505: a source view's lines (1504); an assembler view's lines, or with start line 0 the
	 * instructions from the address "0x..." on (end = their count) in the disassembly pane, give
	 * 1527 with one instruction per source line. A source view whose source is on the client only
	 * gives CPF954A with the source file's name.
	 */
	protected void sourceView(String viewId, int start, int end, int unicode) throws IOException
	{
		PaseData.Module module = start == 0 && viewId.startsWith("0x") ? null : PaseData.view(m_pgm, viewId);
		int mode = 0;
		if (viewId.startsWith("0x") && start == 0 && m_pgm != null)
		{
			long addr = Long.parseLong(viewId.substring(2), 16);
			for (int m = 0; m < m_pgm.m_modules.size(); m++)
			{
				PaseData.Module each = (PaseData.Module)m_pgm.m_modules.get(m);
				if (addr >= each.m_text && addr < each.m_text + each.m_lines.length * 4)
				{
					module = each;
					mode = 1;
					int line = (int)(addr - each.m_text) / 4 + 1;
					end = end <= 0 ? 0 : line + end - 1;
					start = line;
				}
			}
		}
		boolean asm = viewId.startsWith("0x");
		Wire.Out out = m_conn.packet().str(module == null ? viewId : (asm ? module.m_asmViewId : module.m_viewId)).i32(unicode == 1 ? 1 : 0);
		if (module == null)
		{
			out.str("").i32(0).i32(0).i32(0);
			message(out, asm ? "DBG9005" : "CPF7E0A", new Object[] { asm ? viewId.substring(2) : viewId });
			m_conn.send(asm ? 1527 : 1504, asm ? out.str("").i32(mode) : out);
			return;
		}
		if (module.m_clientSrc != null && !asm)
		{
			m_conn.send(1504, message(out.str(module.m_clientSrc).i32(0).i32(0).i32(0), "CPF954A", new Object[] { module.m_clientSrc }));
			return;
		}
		String[] lines = lines(module, asm);
		int count = lines.length;
		start = Math.max(1, start);
		end = (end <= 0 || end > count) ? count : end;
		StringBuffer text = new StringBuffer();
		for (int i = start; i <= end; i++)
		{
			text.append(i > start ? "\n" : "").append(lines[i - 1]);
		}
		out.str(text.toString()).i32(start).i32(end).i32(count).i32(0);
		if (asm)
		{
			out.str(PaseData.hex(module.m_text + (start - 1) * 4)).i32(mode);
		}
		m_conn.send(asm ? 1527 : 1504, out);
	}

	/**
	 * The line's instruction: its word and its text. A function's definition saves the link
	 * register, a call branches to the function, return and the closing brace branch back, an
	 * assignment stores into the variable (off the TOC, r2), anything else is a no-op.
	 */
	private Object[] instruction(PaseData.Module module, int line)
	{
		String text = module.m_lines[line - 1].trim();
		PaseData.Function function = PaseData.functionAt(module, line);
		int addr = module.m_text + (line - 1) * 4;
		if (function != null && line == function.m_line)
		{
			return new Object[] { Long.valueOf(0x7C0802A6L), "mflr    r0" };
		}
		if (function != null && (line == function.m_close || text.startsWith("return")))
		{
			return new Object[] { Long.valueOf(0x4E800020L), "blr" };
		}
		Matcher call = CALL.matcher(text);
		while (function != null && call.find())
		{
			PaseData.Function callee = PaseData.function(module.m_pgm, call.group(1));
			if (callee != null || call.group(1).equals("fork"))
			{
				int target = callee == null ? addr : callee.m_module.m_text + (callee.m_line - 1) * 4;
				long word = 0x48000001L | ((target - addr) & 0x03FFFFFCL);
				// fork is not part of the program, so its bl targets its own address (offset 0,
				// word 0x48000001) instead of a library routine.
				return new Object[] { Long.valueOf(word), String.format("bl      0x%08X <%s>", target, call.group(1)) };
			}
		}
		Matcher assign = ASSIGN.matcher(text);
		PaseData.Var var = assign.matches() && function != null ? var(module, line, assign.group(1)) : null;
		if (var != null)
		{
			int off = var.m_addr - module.m_pgm.m_data;
			return new Object[] { Long.valueOf(0x90620000L | off), String.format("stw     r3,0x%04X(r2) <%s>", off, var.m_name) };
		}
		return new Object[] { Long.valueOf(0x60000000L), "nop" };
	}

	/** 2508: the same line in the other view of the module (source to disassembly and back), 3009. */
	private void syncSource(String viewId, int line) throws IOException
	{
		PaseData.Module module = PaseData.view(m_pgm, viewId);
		Wire.Out out = m_conn.packet().str(viewId).i32(line);
		if (module == null)
		{
			m_conn.send(3009, message(out.str("").i32(0), "CPF7E0A", new Object[] { viewId }));
			return;
		}
		out.str(viewId.equals(module.m_viewId) ? module.m_asmViewId : module.m_viewId).i32(line);
		m_conn.send(3009, out.i32(0));
	}

	protected String[] lines(String viewId)
	{
		PaseData.Module module = PaseData.view(m_pgm, viewId);
		return module == null ? null : lines(module, viewId.startsWith("0x"));
	}

	/** A module's source lines, or (asm) the text of their instructions. */
	private String[] lines(PaseData.Module module, boolean asm)
	{
		String[] lines = new String[module.m_lines.length];
		for (int i = 0; i < lines.length; i++)
		{
			lines[i] = asm ? (String)instruction(module, i + 1)[1] : module.m_lines[i];
		}
		return lines;
	}

	//=============================================================
	// Breakpoints
	//=============================================================
	/**
	 * 506 (add 1, remove 2, enable 3, disable 4): 1505 with the resulting states; a line that is
	 * not a statement of a function, or a condition other than "name op literal", is an error (3).
	 * A breakpoint in the disassembly is one on the same line of the source.
	 */
	private void breakpoints(int action, Wire.In in) throws IOException
	{
		int n = in.i32();
		Wire.Out out = m_conn.packet().i32(action).i32(n);
		for (int i = 0; i < n; i++)
		{
			Brk brk = readBrk(in);
			String key = brk.m_viewId + "/" + brk.m_line;
			Brk old = (Brk)m_breaks.get(key);
			PaseData.Module module = PaseData.view(m_pgm, brk.m_viewId);
			switch (action)
			{
				case 1:
					if (module == null || brk.m_line < 1 || brk.m_line > module.m_lines.length || !isStatement(module, brk.m_line)
						|| (brk.m_cond.trim().length() > 0 && compare(module, brk.m_line, brk.m_cond) == null))
					{
						brk.m_state = 3;
						break;
					}
					brk.m_state = brk.m_state == 2 ? 2 : 1;
					m_breaks.put(key, brk);
					break;
				case 2:
					m_breaks.remove(key);
					brk.m_state = 0;
					break;
				default:
					brk.m_state = old == null ? 3 : (action == 3 ? 1 : 2);
					if (old != null)
					{
						old.m_state = brk.m_state;
					}
					break;
			}
			writeBrk(out, brk);
		}
		m_conn.send(1505, out.i32(0));
	}

	/**
	 * The enabled breakpoint, with a true condition, at the current line in either view: BREAK
	 * (ASM_BREAK in the disassembly), else 0.
	 */
	protected int breakAt()
	{
		Frame frame = top();
		Brk[] brks = { (Brk)m_breaks.get(frame.m_module.m_viewId + "/" + frame.m_line),
			(Brk)m_breaks.get(frame.m_module.m_asmViewId + "/" + frame.m_line) };
		for (int i = 0; i < brks.length; i++)
		{
			Brk brk = brks[i];
			if (brk == null || brk.m_state != 1)
			{
				continue;
			}
			Matcher m = CONDITION.matcher(brk.m_cond);
			Integer c = m.matches() ? compare(frame.m_module, frame.m_line, brk.m_cond) : null;
			if (brk.m_cond.trim().length() == 0 || (c != null && holds(m.group(2), c.intValue())))
			{
				return brk.m_viewId.startsWith("0x") ? ASM_BREAK : BREAK;
			}
		}
		return 0;
	}

	/** The comparison of "name op literal": the variable's value against the literal, or null. */
	private Integer compare(PaseData.Module module, int line, String condition)
	{
		Matcher m = CONDITION.matcher(condition);
		PaseData.Var var = m.matches() ? var(module, line, m.group(1)) : null;
		if (var == null)
		{
			return null;
		}
		String value = value(var, 0);
		String literal = m.group(3);
		if (var.m_char)
		{
			return Integer.valueOf(value.compareTo(literal.startsWith("\"") ? literal : "\"" + literal + "\""));
		}
		try
		{
			return Integer.valueOf(new BigInteger(value).compareTo(new BigInteger(literal)));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	//=============================================================
	// Execution
	//=============================================================
	/** A line a function executes: not blank, a comment or a lone opening brace, up to the closing brace. */
	private static boolean isStatement(PaseData.Module module, int line)
	{
		PaseData.Function function = PaseData.functionAt(module, line);
		String text = module.m_lines[line - 1].trim();
		// Unlike compiled C, a declaration without a value, a lone closing brace and a
		// block-comment line not starting with * all count as statements here. Each one is a stop
		// for stepping and breakpoints.
		return function != null && line > function.m_line && text.length() > 0 && !text.equals("{")
			&& !text.startsWith("/*") && !text.startsWith("//") && !text.startsWith("*");
	}

	/** The function's next statement line after the line. */
	private static int next(PaseData.Function function, int line)
	{
		for (int i = line + 1; i <= function.m_close; i++)
		{
			if (isStatement(function.m_module, i))
			{
				return i;
			}
		}
		return function.m_close;
	}

	/**
	 * Step over, into, out, resume and run to cursor: lines execute until the kind of run is
	 * done, a watched variable changes, an enabled breakpoint is reached (unless skipped) or the
	 * process ends. An instruction step is a step into (one instruction a line).
	 */
	private void run(int kind, boolean honorBreaks, PaseData.Module toModule, int toLine, boolean asm) throws IOException
	{
		if (!isRunning() || m_partnerHasControl)
		{
			return;
		}
		if (m_host.passThread(m_pid))
		{
			// the thread, primed by a pause in the ILE partner or taken by its waiting step into, passes into its program
			m_partnerHasControl = true;
			m_partnerRun = kind;
			return;
		}
		int depth = m_stack.size();
		boolean stopped = false;
		while (!stopped)
		{
			stopped = ran(kind, honorBreaks, toModule, toLine, depth, asm ? ASM_STEP : STEP);
		}
	}

	protected void runTo(String viewId, int line, boolean honorBreaks) throws IOException
	{
		run(RUN_TO, honorBreaks, PaseData.view(m_pgm, viewId), line, false);
	}

	/** Executes the current line: a call enters the function, a return leaves, else the line runs and the next follows. */
	protected void execute() throws IOException
	{
		Frame frame = top();
		String text = frame.m_module.m_lines[frame.m_line - 1].trim();
		// Unlike compiled C, lines run strictly in order: if, while and for are not evaluated, so
		// a loop body runs once. Only the assignment of a literal changes memory.
		if (frame.m_line == frame.m_function.m_close || text.startsWith("return"))
		{
			m_stack.remove(m_stack.size() - 1);
			if (!m_stack.isEmpty())
			{
				advance();
			}
			return;
		}
		Matcher call = CALL.matcher(text);
		// Only the first call on the line that names a function of the program, or fork, takes
		// effect. No arguments are passed, and library calls such as printf do nothing. In "x =
		// f();" the return value never reaches x, because the line is skipped after the return.
		while (call.find())
		{
			PaseData.Function callee = PaseData.function(m_pgm, call.group(1));
			if (callee != null)
			{
				Frame entered = new Frame();
				entered.m_function = callee;
				entered.m_module = callee.m_module;
				entered.m_line = next(callee, callee.m_line);
				m_stack.add(entered);
				return;
			}
			if (call.group(1).equals("fork"))
			{
				assignFork(frame, fork());
				advance();
				return;
			}
		}
		Matcher assign = ASSIGN.matcher(text);
		PaseData.Var var = assign.matches() ? var(frame.m_module, frame.m_line, assign.group(1)) : null;
		// Only r3 follows the program. A real process changes many registers; here the others keep
		// their start values or what 532 wrote.
		if (var != null && assign(var, assign.group(2)) && !var.m_char)
		{
			// the store instruction stores r3
			m_regs[3] = PaseData.hex((int)Storage.unbinary(read(var.m_addr, var.m_len), 0, var.m_len));
		}
		advance();
	}

	private void assignFork(Frame frame, int pid)
	{
		Matcher m = Pattern.compile("\\s*(\\w+)\\s*=\\s*fork\\s*\\(.*").matcher(frame.m_module.m_lines[frame.m_line - 1]);
		PaseData.Var var = m.matches() ? var(frame.m_module, frame.m_line, m.group(1)) : null;
		if (var != null)
		{
			assign(var, String.valueOf(pid));
		}
	}

	private void advance()
	{
		Frame frame = top();
		frame.m_line = next(frame.m_function, frame.m_line);
	}

	private Frame top()
	{
		return (Frame)m_stack.lastElement();
	}

	protected boolean at(Object module, int line)
	{
		return top().m_module == module && top().m_line == line;
	}

	/** A stop: the registers follow the position (IAR, LR, the stack pointer r1), then 3002. */
	protected void stop(int mask, int watchNum) throws IOException
	{
		m_mask = mask;
		Frame frame = top();
		m_regs[IAR] = PaseData.hex(address(frame));
		m_regs[LR] = m_stack.size() > 1 ? PaseData.hex(address((Frame)m_stack.get(m_stack.size() - 2)) + 4) : zeros(8);
		// Every frame counts as 0x80 bytes below STACK_TOP, so two frames give 0x2FF21F00. No
		// frame data such as a saved LR is ever written to the stack memory, unlike a real
		// process.
		m_regs[1] = PaseData.hex(STACK_TOP - 0x80 * m_stack.size());
		context(mask, watchNum, frame);
	}

	private static int address(Frame frame)
	{
		return frame.m_module.m_text + (frame.m_line - 1) * 4;
	}

	/** 3002: source view and line, assembler view and line (the same line), why, watch number. */
	private void context(int mask, int watchNum, Frame frame) throws IOException
	{
		Wire.Out out = m_conn.packet().str(frame.m_module.m_viewId).i32(frame.m_line);
		out.str(frame.m_module.m_asmViewId).i32(frame.m_line).i32(mask).i32(watchNum);
		m_conn.send(3002, out.i32(0));
	}

	/** 2511: the call stack frame chosen (0 the newest) as the context (3002). */
	private void reposition(String viewId, int line, int pos) throws IOException
	{
		if (isRunning() && pos >= 0 && pos < m_stack.size())
		{
			context(m_mask, 0, (Frame)m_stack.get(m_stack.size() - 1 - pos));
		}
	}

	/**
	 * 1509: the frames, newest first: view, program, function, line; PASE has no statement
	 * numbers (the panel hides the column), so that field is the frame's position, which the
	 * panel hands to 2511.
	 */
	protected void callStack() throws IOException
	{
		Wire.Out out = m_conn.packet().i32(m_stack.size());
		int slash = m_pgm == null ? 0 : m_pgm.m_path.lastIndexOf('/');
		for (int i = m_stack.size() - 1; i >= 0; i--)
		{
			Frame frame = (Frame)m_stack.get(i);
			out.str(frame.m_module.m_viewId).str(m_pgm.m_path.substring(0, slash)).str(m_pgm.m_path.substring(slash + 1)).i32(10);
			out.str(frame.m_module.m_file).str(frame.m_function.m_name).i32(frame.m_line).i32(m_stack.size() - 1 - i);
		}
		m_conn.send(1509, out);
	}

	private Wire.Out writeThread(Wire.Out out) throws IOException
	{
		Frame frame = top();
		int slash = m_pgm.m_path.lastIndexOf('/');
		out.str(String.format("%016X", m_pid)).i32(m_threadState).i32(1).i32(1).i32(1).str(frame.m_module.m_viewId);
		out.str(m_pgm.m_path.substring(0, slash)).str(m_pgm.m_path.substring(slash + 1)).i32(10).str(frame.m_module.m_file);
		return out.i32(frame.m_line).i32(frame.m_line);
	}

	/** 517: disable (0), enable (1) or make current (2) the process's one thread. */
	private void modifyThread(int action) throws IOException
	{
		if (!isRunning())
		{
			return;
		}
		m_threadState = action != 2 ? action : m_threadState;
		m_conn.send(1515, writeThread(m_conn.packet().i32(action)).i32(0));
	}

	//=============================================================
	// Console
	//=============================================================
	/** 510: EVAL name, EVAL name = value, BREAK n, CLEAR n, STEP; 1507 answers. */
	protected void command(String viewId, int line, String cmd) throws IOException
	{
		String text = cmd.trim();
		if (text.toUpperCase().startsWith("__EXPBASECLS"))
		{
			return;
		}
		PaseData.Module module = module(viewId);
		Matcher m;
		if (module != null && (m = Pattern.compile("EVAL\\s+(\\w+)(?:\\s*=\\s*(.+))?", Pattern.CASE_INSENSITIVE).matcher(text)).matches())
		{
			PaseData.Var var = var(module, line(viewId, line), m.group(1));
			if (var == null)
			{
				console(text, "CPF7E12", new Object[] { m.group(1) });
			}
			else if (m.group(2) != null && !assign(var, m.group(2)))
			{
				console(text, "CPF7E21", new Object[] { m.group(2), var.m_name });
			}
			else
			{
				console(text + "\n" + var.m_name + " = " + value(var, 0), null, null);
			}
		}
		else if (module != null && (m = Pattern.compile("(BREAK|CLEAR)\\s+(\\d+)", Pattern.CASE_INSENSITIVE).matcher(text)).matches())
		{
			Wire.Out out = new Wire.Out(false).i32(1).astr(module.m_viewId).i32(Integer.parseInt(m.group(2))).i32(-1).i32(-1).astr("").astr("");
			console(text, null, null);
			breakpoints(m.group(1).equalsIgnoreCase("BREAK") ? 1 : 2, new Wire.In(out.toByteArray(), false));
		}
		else if (text.equalsIgnoreCase("STEP") && isRunning())
		{
			console(text, null, null);
			run(OVER, true, null, 0, false);
		}
		else
		{
			console(text, "CPF7E40", new Object[] { text });
		}
	}

	//=============================================================
	// Variables
	//=============================================================
	/** The module of a view, or the current one. */
	private PaseData.Module module(String viewId)
	{
		PaseData.Module module = PaseData.view(m_pgm, viewId);
		return module != null ? module : (isRunning() ? top().m_module : null);
	}

	/** The line given with a view, or the current line for another view. */
	private int line(String viewId, int line)
	{
		return PaseData.view(m_pgm, viewId) != null || !isRunning() ? line : top().m_line;
	}

	/** A variable seen at a line: a local of its function, a global of its module, then of the program. */
	private PaseData.Var var(PaseData.Module module, int line, String name)
	{
		PaseData.Function function = PaseData.functionAt(module, line);
		Vector scopes = new Vector();
		if (function != null)
		{
			scopes.add(function.m_locals);
		}
		scopes.add(module.m_globals);
		for (int m = 0; m < module.m_pgm.m_modules.size(); m++)
		{
			scopes.add(((PaseData.Module)module.m_pgm.m_modules.get(m)).m_globals);
		}
		for (int s = 0; s < scopes.size(); s++)
		{
			Vector vars = (Vector)scopes.get(s);
			for (int i = 0; i < vars.size(); i++)
			{
				if (((PaseData.Var)vars.get(i)).m_name.equals(name.trim()))
				{
					return (PaseData.Var)vars.get(i);
				}
			}
		}
		return null;
	}

	/** Stores a literal: a number into an int or long (in range), "text" into a char array it fits. */
	private boolean assign(PaseData.Var var, String literal)
	{
		literal = literal.trim();
		byte[] data = new byte[var.m_len];
		if (var.m_char)
		{
			literal = literal.matches("\".*\"") ? literal.substring(1, literal.length() - 1) : literal;
			byte[] text = literal.getBytes(StandardCharsets.ISO_8859_1);
			if (text.length > var.m_len)
			{
				return false;
			}
			System.arraycopy(text, 0, data, 0, text.length);
		}
		else
		{
			try
			{
				BigInteger value = literal.matches("'.'") ? BigInteger.valueOf(literal.charAt(1))
					: (literal.toLowerCase().startsWith("0x") ? new BigInteger(literal.substring(2), 16) : new BigInteger(literal));
				if (value.bitLength() >= 8 * var.m_len)
				{
					return false;
				}
				data = Storage.binary(value.longValue(), var.m_len);
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		return write(var.m_addr, data);
	}

	/** The value as the panels show it: decimal, "text", or with the hex bit (1) of the mask the bytes in hex. */
	private String value(PaseData.Var var, int mask)
	{
		byte[] data = read(var.m_addr, var.m_len);
		if ((mask & 1) != 0)
		{
			return Storage.hex(data);
		}
		if (var.m_char)
		{
			int end = 0;
			while (end < data.length && data[end] != 0)
			{
				end++;
			}
			return "\"" + new String(data, 0, end, StandardCharsets.ISO_8859_1) + "\"";
		}
		return String.valueOf(Storage.unbinary(data, 0, data.length));
	}

	/** A variable descriptor: char arrays are strings, ints INT32, longs INT64. */
	private void describe(Wire.Out out, PaseData.Var var, String viewId, int line, int mask) throws IOException
	{
		int type = var.m_char ? 16 : (var.m_len == 8 ? 34 : 7);
		out.str(viewId).i32(line).str(var.m_name).str(var.m_name).i32(type).str(value(var, mask)).str("").i32(0);
	}

	/** A PASE variable has no elements or target: bounds and deref do not apply. */
	protected void describe(Wire.Out out, Object var, String viewId, int line, int mask, String bounds, boolean deref) throws IOException
	{
		describe(out, (PaseData.Var)var, viewId, line, mask);
	}

	protected Object lookup(String viewId, int line, String name)
	{
		PaseData.Module module = module(viewId);
		return module == null ? null : var(module, line(viewId, line), name);
	}

	protected boolean assign(Object var, String literal)
	{
		return assign((PaseData.Var)var, literal);
	}

	protected String name(Object var)
	{
		return ((PaseData.Var)var).m_name;
	}

	protected byte[] bytes(Object var)
	{
		return read(((PaseData.Var)var).m_addr, ((PaseData.Var)var).m_len);
	}

	protected Wire.Out place(Wire.Out out, Object var) throws IOException
	{
		return out.str(PaseData.hex(((PaseData.Var)var).m_addr)).i32(((PaseData.Var)var).m_len);
	}

	/** 511: the locals of the function at the line (1508). */
	protected void locals(String viewId, int line, int mask) throws IOException
	{
		PaseData.Module module = module(viewId);
		PaseData.Function function = module == null ? null : PaseData.functionAt(module, line(viewId, line));
		Vector vars = function == null ? new Vector() : function.m_locals;
		Wire.Out out = m_conn.packet().str(viewId).i32(line).i32(mask).i32(function == null ? 0 : module.m_text + function.m_line * 4);
		out.i32(vars.size());
		for (int i = 0; i < vars.size(); i++)
		{
			describe(out, (PaseData.Var)vars.get(i), viewId, line, mask);
		}
		m_conn.send(1508, out);
	}

	protected void monitors(Wire.In in) throws IOException
	{
		int action = in.i32();
		int mask = in.i32();
		int n = in.i32();
		Wire.Out out = m_conn.packet().i32(action).i32(mask).i32(n);
		String missing = null;
		for (int i = 0; i < n; i++)
		{
			String name = in.str();
			Var var = named(in.str(), in.i32(), name, -1);
			PaseData.Var found = (PaseData.Var)lookup(var.m_viewId, var.m_line, name);
			if (found != null)
			{
				// evaluated where the view says, else (a monitor read back from an environment) in
				// the current function; the PASE panel's columns are the address and the watch, its
				// text area shows the bounds field
				String viewId = PaseData.view(m_pgm, var.m_viewId) != null ? var.m_viewId : top().m_module.m_viewId;
				int type = found.m_char ? 16 : (found.m_len == 8 ? 34 : 7);
				out.str(viewId).i32(var.m_line).str(name).str(name).i32(type).str(PaseData.hex(found.m_addr));
				out.str(name + " = " + value(found, mask)).i32(0);
			}
			else
			{
				// not evaluable: no type, so the panel keeps the monitor's own
				echo(out, var);
				missing = missing == null && action == 0 ? name : missing;
			}
		}
		m_conn.send(1511, message(out, missing == null ? null : "CPF7E12", new Object[] { missing }));
	}

	//=============================================================
	// Memory and registers
	//=============================================================
	/** The region (text, data or stack) holding count bytes at the address: { bytes, offset }, or null. */
	private Object[] region(long addr, int count)
	{
		if (m_pgm == null || count < 0)
		{
			return null;
		}
		long[] bases = { m_pgm.m_text, m_pgm.m_data, STACK_TOP - STACK_SIZE };
		byte[][] images = { m_text, m_data, m_stackMem };
		for (int i = 0; i < bases.length; i++)
		{
			if (addr >= bases[i] && addr + count <= bases[i] + images[i].length)
			{
				return new Object[] { images[i], Integer.valueOf((int)(addr - bases[i])) };
			}
		}
		return null;
	}

	/** The bytes at the address; page zero reads as zeros (and cannot be written), as in PASE. */
	private byte[] read(long addr, int count)
	{
		Object[] region = region(addr, count);
		if (region == null)
		{
			return addr >= 0 && count >= 0 && addr + count <= 0x1000 ? new byte[count] : null;
		}
		return Arrays.copyOfRange((byte[])region[0], ((Integer)region[1]).intValue(), ((Integer)region[1]).intValue() + count);
	}

	private boolean write(long addr, byte[] data)
	{
		Object[] region = region(addr, data.length);
		if (region != null)
		{
			System.arraycopy(data, 0, (byte[])region[0], ((Integer)region[1]).intValue(), data.length);
		}
		return region != null;
	}

	/** 529/530 by address (1525), 533/534 by expression, a variable or an address (1528). */
	protected void memory(Mem mem) throws IOException
	{
		// a variable's storage, or "*(name)" where it points: a char array is its own address
		Matcher deref = Pattern.compile("\\*\\((\\w+)\\)").matcher(mem.m_exp);
		PaseData.Var var = mem.m_byExp ? (PaseData.Var)lookup(mem.m_viewId, mem.m_line, deref.matches() ? deref.group(1) : mem.m_exp) : null;
		if (mem.m_byExp)
		{
			mem.m_addr = var == null ? mem.m_exp : (deref.matches() && !var.m_char ? PaseData.hex(Integer.parseInt(value(var, 0))) : PaseData.hex(var.m_addr));
			var = deref.matches() ? null : var;
		}
		String msgId = null;
		long address = mem.m_addr.matches("[0-9A-Fa-f]{1,16}") ? Long.parseUnsignedLong(mem.m_addr, 16) : -1;
		byte[] data = mem.m_read ? null : Storage.unhex(mem.m_hex);
		if (address == -1)
		{
			msgId = mem.m_byExp ? "CPF7E12" : "DBG9005";
		}
		else if (mem.m_read)
		{
			data = read(address, mem.m_count);
			mem.m_hex = data == null ? "" : Storage.hex(data);
			msgId = data == null ? "DBG9005" : null;
		}
		else if (data == null || (var != null && data.length > var.m_len) || !write(address, data))
		{
			msgId = var != null && data != null && data.length > var.m_len ? "HEXBOUNDS" : "DBG9005";
		}
		memoryAnswer(mem, msgId, new Object[] { mem.m_byExp && address == -1 ? mem.m_exp : mem.m_addr });
	}

	/** Hex digits of a register: GPRs, IAR, LR, CTR follow the 32-bit address size; FPRs, MSR, XER are 64-bit. */
	private static int width(int id)
	{
		return (id >= 32 && id < 64) || id == 65 || id == 69 ? 16 : 8;
	}

	private static String zeros(int digits)
	{
		return "0000000000000000".substring(0, digits);
	}

	/** 531: all registers (1526 read); 532: one written, its value kept for the process (1526 write). */
	private void registers(Integer id, String value) throws IOException
	{
		Wire.Out out = m_conn.packet();
		if (id == null)
		{
			out.i32(1).i32(isRunning() ? REGS : 0);
			for (int i = 0; isRunning() && i < REGS; i++)
			{
				out.i32(i).str(m_regs[i]);
			}
			m_conn.send(1526, out.i32(0));
			return;
		}
		int reg = id.intValue();
		boolean ok = reg >= 0 && reg < REGS && value.matches("[0-9A-Fa-f]{1," + width(reg) + "}");
		if (ok)
		{
			m_regs[reg] = (zeros(width(reg)) + value.toUpperCase()).substring(value.length());
		}
		out.i32(2).i32(1).i32(reg).str(ok ? m_regs[reg] : value);
		m_conn.send(1526, message(out, ok ? null : "DBG9006", new Object[] { value }));
	}

	//=============================================================
	// Processes
	//=============================================================
	/**
	 * 528 (also from the Debug Manager): the processes of the data and the processes being
	 * debugged, filtered by program name (its last part, a trailing * is generic) and user,
	 * *ALL for any (1524).
	 */
	public static void listProcesses(StandinHost host, HubConnection conn, String cmd, String user) throws IOException
	{
		Vector processes = new Vector();
		PaseData pase = host.paseData();
		for (int i = 0; i < pase.m_processes.size(); i++)
		{
			PaseData.Process p = (PaseData.Process)pase.m_processes.get(i);
			processes.add(new String[] { p.m_user, String.valueOf(p.m_pid), String.valueOf(p.m_ppid), p.m_pgm.m_path });
		}
		Object[] sessions = host.paseSessions();
		for (int i = 0; i < sessions.length; i++)
		{
			PaseSession s = (PaseSession)sessions[i];
			if (pase.findProcess(s.m_pid) == null)
			{
				processes.add(new String[] { s.m_user, String.valueOf(s.m_pid), String.valueOf(s.m_ppid), s.m_pgm.m_path });
			}
		}
		Wire.Out list = conn.packet();
		int count = 0;
		for (int i = 0; i < processes.size(); i++)
		{
			String[] p = (String[])processes.get(i);
			String name = p[3].substring(p[3].lastIndexOf('/') + 1);
			String filter = cmd.trim();
			boolean nameOk = filter.equalsIgnoreCase("*ALL") || name.equals(filter) || p[3].equals(filter)
				|| (filter.endsWith("*") && name.startsWith(filter.substring(0, filter.length() - 1)));
			if (nameOk && (user.trim().equalsIgnoreCase("*ALL") || p[0].equalsIgnoreCase(user.trim())))
			{
				list.str(p[0]).str(p[1]).str(p[2]).str(p[3]);
				count++;
			}
		}
		Wire.Out out = conn.packet().i32(count);
		out.raw(list);
		conn.send(1524, out.i32(0));
	}
}
