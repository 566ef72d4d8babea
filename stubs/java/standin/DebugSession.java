// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * What the ILE (IleSession) and the PASE (PaseSession) debug sessions answer alike: the requests
 * both take the same way, the descriptors of variables, breakpoints and memory requests, the
 * variable panels, watches, find, the console's answer, messages and the run of lines up to a
 * stop. Each session supplies its program: its views, variables, lines and stops.
 */
public abstract class DebugSession extends Session
{
	protected static final int BREAK = 0x2;
	protected static final int STEP = 0x4;
	protected static final int WATCH = 0x10;
	protected static final int HALT = 0x40;

	protected static final int OVER = 1;
	protected static final int INTO = 2;
	protected static final int OUT = 3;
	protected static final int RESUME = 4;
	protected static final int RUN_TO = 5;

	protected static class Brk
	{
		String m_viewId;
		int m_line;
		int m_group;
		int m_state;
		String m_cond;
		String m_thread;
	}

	/** A watch: its number, the session's variable and the variable's bytes when last looked at. */
	protected static class Watch
	{
		int m_num;
		Object m_var;
		byte[] m_last;
	}

	/** A variable descriptor as the client sends it. */
	protected static class Var
	{
		String m_viewId;
		int m_line;
		String m_name;
		String m_evalName;
		int m_type;
		String m_value;
		String m_bounds;
	}

	/** A memory request: 529/530 by address, 533/534 by expression; a read or a write. */
	protected static class Mem
	{
		boolean m_byExp;
		boolean m_read;
		String m_exp;
		String m_viewId;
		int m_line;
		String m_addr;
		int m_count;
		String m_hex;
		String m_tags;
	}

	/** The stack of frames being run (ILE: of the current thread). */
	protected Vector m_stack = new Vector();
	protected Vector m_watches = new Vector();
	protected int m_watchNum = 0;

	public DebugSession(StandinHost host, HubConnection conn)
	{
		super(host, conn);
	}

	/** The start request after the relay (500 ILE, 527 PASE). */
	public abstract void startServer(Wire.In in) throws IOException;

	/** The requests the session answers in its own way. */
	protected abstract void answer(int type, Wire.In in) throws IOException;

	protected abstract void endSession();

	protected abstract void sourceView(String viewId, int start, int end, int unicode) throws IOException;

	/** The lines of a view as find searches them, or null for no such view. */
	protected abstract String[] lines(String viewId);

	protected abstract void runTo(String viewId, int line, boolean honorBreaks) throws IOException;

	protected abstract void command(String viewId, int line, String cmd) throws IOException;

	protected abstract void locals(String viewId, int line, int mask) throws IOException;

	protected abstract void callStack() throws IOException;

	protected abstract void monitors(Wire.In in) throws IOException;

	protected abstract void memory(Mem mem) throws IOException;

	/** The variable of the name seen from the view and line (else the current position), or null. */
	protected abstract Object lookup(String viewId, int line, String name);

	/** A variable descriptor for a variable lookup found; bounds and deref where the session has arrays and pointers. */
	protected abstract void describe(Wire.Out out, Object var, String viewId, int line, int mask, String bounds, boolean deref) throws IOException;

	/** Stores a literal in the variable; false when it does not fit. */
	protected abstract boolean assign(Object var, String literal);

	/** The variable's name for a message. */
	protected abstract String name(Object var);

	/** The variable's bytes, as a watch compares them. */
	protected abstract byte[] bytes(Object var);

	/** The variable's address and length, as a watch answers them. */
	protected abstract Wire.Out place(Wire.Out out, Object var) throws IOException;

	/** Executes the current line and moves on. */
	protected abstract void execute() throws IOException;

	/** Whether the current frame is at the line of the module. */
	protected abstract boolean at(Object module, int line);

	/** The stop mask of an enabled breakpoint with a true condition at the current line, else 0. */
	protected abstract int breakAt();

	protected abstract void stop(int mask, int watchNum) throws IOException;

	/** The program ended. */
	protected abstract void completed() throws IOException;

	/** Whether the run waiting here takes the job's thread at the next run of the other part of the pid's job (ILE + PASE). */
	public abstract boolean takesThread(int pid);

	/** The job's thread passed into this part of the job from its other part (StandinHost.passThread). */
	public abstract void threadEntered() throws IOException;

	public synchronized void request(int type, Wire.In in) throws IOException
	{
		switch (type)
		{
			case 502:
				endDebug(1);
				break;
			case 505:
				sourceView(in.str(), in.i32(), in.i32(), in.i32());
				break;
			case 508:
				String viewId = in.str();
				int line = in.i32();
				in.i32();
				runTo(viewId, line, in.i32() == 0);
				break;
			case 510:
				command(in.str(), in.i32(), in.str());
				break;
			case 511:
				locals(in.str(), in.i32(), in.i32());
				break;
			case 512:
				callStack();
				break;
			case 514:
				monitors(in);
				break;
			case 515:
				modifyVar(in.i32(), in.i32(), readVar(in), in.str());
				break;
			case 516:
				evalVars(in);
				break;
			case 519:
				watch(in.i32(), readVar(in), in.i32());
				break;
			case 521:
				autoEval(in.i32(), in.str(), in.i32(), in.str());
				break;
			case 526:
				find(in.str(), in.str(), in.i32(), in.i32(), in.i32());
				break;
			case 529:
			case 530:
			case 533:
			case 534:
				memory(readMem(type, in));
				break;
			case 535:
				// cancel an operation: every operation here completes at once
				break;
			default:
				answer(type, in);
				break;
		}
	}

	/** 502, or the host ends debug ("end" on standard input, initiatedFrom 0). */
	public synchronized void endDebug(int initiatedFrom) throws IOException
	{
		endSession();
		m_conn.send(1501, m_conn.packet().i32(initiatedFrom));
	}

	/** The kind of run of a step action (507 ILE, 2501 PASE): over (1, 2), into (3, 6) or out. */
	protected static int stepKind(int action)
	{
		return action == 3 || action == 6 ? INTO : (action <= 2 ? OVER : OUT);
	}

	/** Whether a step action stops at breakpoints (2 and 5 pass them by). */
	protected static boolean honorsBreaks(int action)
	{
		return action != 2 && action != 5;
	}

	//=============================================================
	// Execution
	//=============================================================
	/**
	 * Runs the current line of a step over, into, out, resume or run to cursor (depth: the stack's
	 * size when the run began). True when the run stops after it: the program ended, a watched
	 * variable changed, the run to cursor reached its line, the step is done (a stop with stepMask)
	 * or an enabled breakpoint is reached (unless skipped).
	 */
	protected boolean ran(int kind, boolean honorBreaks, Object toModule, int toLine, int depth, int stepMask) throws IOException
	{
		if (runLine())
		{
			return true;
		}
		for (int i = 0; i < m_watches.size(); i++)
		{
			Watch watch = (Watch)m_watches.get(i);
			byte[] now = bytes(watch.m_var);
			if (!Arrays.equals(now, watch.m_last))
			{
				watch.m_last = now;
				stop(WATCH, watch.m_num);
				return true;
			}
		}
		if (kind == RUN_TO && at(toModule, toLine))
		{
			stop(BREAK, 0);
			return true;
		}
		if (kind == INTO || (kind == OVER && m_stack.size() <= depth) || (kind == OUT && m_stack.size() < depth))
		{
			stop(stepMask, 0);
			return true;
		}
		int mask = honorBreaks ? breakAt() : 0;
		if (mask != 0)
		{
			stop(mask, 0);
			return true;
		}
		return false;
	}

	/** Executes the current line; true when the program ended with it (completed). */
	protected boolean runLine() throws IOException
	{
		execute();
		if (m_stack.isEmpty())
		{
			completed();
			return true;
		}
		return false;
	}

	/** A condition's operator applied to a comparison's result (c: below, at or above 0). */
	protected static boolean holds(String op, int c)
	{
		return op.equals("=") || op.equals("==") ? c == 0 : op.equals("<>") || op.equals("!=") ? c != 0 : op.equals("<") ? c < 0
			: op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
	}

	/** 1516 with the code; the watches end with the program (1520). */
	protected void completed(int code) throws IOException
	{
		m_conn.send(1516, m_conn.packet().i32(code));
		if (m_watches.size() > 0)
		{
			m_watches.clear();
			m_conn.send(1520, m_conn.packet());
		}
	}

	//=============================================================
	// Programs, breakpoints, find, console
	//=============================================================
	/**
	 * A program descriptor in request form: lib, name, host source path (version 7.20001 and up),
	 * type, a PASE program's (types 10..19) text and data, modules; { lib, name, type }.
	 */
	protected String[] readPgm(Wire.In in) throws IOException
	{
		String lib = in.str();
		String name = in.str();
		in.str();	// host source path
		int type = in.i32();
		boolean pase = type >= 10 && type <= 19;
		if (pase)
		{
			// text address and size, data address and size
			in.str();
			in.i32();
			in.str();
			in.i32();
		}
		int modules = in.i32();
		for (int m = 0; m < modules; m++)
		{
			in.str();
			if (pase)
			{
				// text address and size, data address and size, name override
				in.str();
				in.i32();
				in.str();
				in.i32();
				in.str();
			}
			int views = in.i32();
			for (int v = 0; v < views; v++)
			{
				in.str();
				in.i32();
				in.i32();
				in.i32();
				in.str();
				in.i32();
			}
		}
		return new String[] { lib, name, String.valueOf(type) };
	}

	protected Brk readBrk(Wire.In in) throws IOException
	{
		Brk brk = new Brk();
		brk.m_viewId = in.str();
		brk.m_line = in.i32();
		brk.m_group = in.i32();
		brk.m_state = in.i32();
		brk.m_cond = in.str();
		brk.m_thread = in.str();
		return brk;
	}

	protected void writeBrk(Wire.Out out, Brk brk) throws IOException
	{
		out.str(brk.m_viewId).i32(brk.m_line).i32(brk.m_group).i32(brk.m_state).str(brk.m_cond).str(brk.m_thread);
	}

	/** 526: the first line from start on (by direction, wrapping if asked) holding the text, any case; 0 for none (1523). */
	protected void find(String viewId, String text, int start, int direction, int wrap) throws IOException
	{
		String[] lines = lines(viewId);
		int found = 0;
		if (lines != null)
		{
			int count = lines.length;
			String what = text.toUpperCase();
			for (int i = 0, line = start; i < count && found == 0; i++, line += direction)
			{
				if (line < 1 || line > count)
				{
					if (wrap != 1)
					{
						break;
					}
					line = line < 1 ? count : 1;
				}
				if (lines[line - 1].toUpperCase().indexOf(what) >= 0)
				{
					found = line;
				}
			}
		}
		m_conn.send(1523, m_conn.packet().str(viewId).str(text).i32(start).i32(direction).i32(wrap).i32(found));
	}

	protected void console(String text, String msgId, Object[] args) throws IOException
	{
		m_conn.send(1507, message(m_conn.packet().str(text), msgId, args));
	}

	//=============================================================
	// Variables
	//=============================================================
	protected Var readVar(Wire.In in) throws IOException
	{
		Var var = new Var();
		var.m_viewId = in.str();
		var.m_line = in.i32();
		var.m_name = in.str();
		var.m_evalName = in.str();
		var.m_type = in.i32();
		var.m_value = in.str();
		var.m_bounds = in.str();
		int children = in.i32();
		for (int i = 0; i < children; i++)
		{
			readVar(in);
		}
		return var;
	}

	/** A descriptor of a name as given, of the type (-1: none), without value or bounds. */
	protected static Var named(String viewId, int line, String name, int type)
	{
		Var var = new Var();
		var.m_viewId = viewId;
		var.m_line = line;
		var.m_name = name;
		var.m_evalName = name;
		var.m_type = type;
		var.m_value = "";
		var.m_bounds = "";
		return var;
	}

	protected void echo(Wire.Out out, Var var) throws IOException
	{
		out.str(var.m_viewId).i32(var.m_line).str(var.m_name).str(var.m_evalName).i32(var.m_type).str(var.m_value).str(var.m_bounds).i32(0);
	}

	private void modifyVar(int panel, int mask, Var var, String value) throws IOException
	{
		Wire.Out out = m_conn.packet().i32(panel).i32(mask);
		Object found = lookup(var.m_viewId, var.m_line, var.m_evalName);
		if (found == null)
		{
			echo(out, var);
			m_conn.send(1513, message(out, "CPF7E12", new Object[] { var.m_evalName }));
			return;
		}
		boolean ok = assign(found, value);
		describe(out, found, var.m_viewId, var.m_line, mask, var.m_bounds, false);
		m_conn.send(1513, message(out, ok ? null : "CPF7E21", new Object[] { value, name(found) }));
	}

	private void evalVars(Wire.In in) throws IOException
	{
		int panel = in.i32();
		int mask = in.i32();
		int n = in.i32();
		Wire.Out out = m_conn.packet().i32(panel).i32(mask).i32(n);
		String missing = null;
		for (int i = 0; i < n; i++)
		{
			Var var = readVar(in);
			Object found = lookup(var.m_viewId, var.m_line, var.m_evalName);
			if (found == null)
			{
				echo(out, var);
				missing = missing == null ? var.m_evalName : missing;
			}
			else
			{
				describe(out, found, var.m_viewId, var.m_line, mask, var.m_bounds, true);
			}
		}
		m_conn.send(1514, message(out, missing == null ? null : "CPF7E12", new Object[] { missing }));
	}

	private void autoEval(int mask, String viewId, int line, String expr) throws IOException
	{
		Wire.Out out = m_conn.packet().i32(mask);
		Object found = lookup(viewId, line, expr);
		if (found == null)
		{
			echo(out, named(viewId, line, expr, 0));
			m_conn.send(1518, message(out, "CPF7E12", new Object[] { expr }));
			return;
		}
		describe(out, found, viewId, line, mask, "", true);
		m_conn.send(1518, out.i32(0));
	}

	/** 519: add (1) a watch, numbered here, or remove (0) one; a run stops when its bytes change. */
	private void watch(int action, Var var, int num) throws IOException
	{
		Wire.Out out = m_conn.packet().i32(action);
		Object found = lookup(var.m_viewId, var.m_line, var.m_evalName);
		if (found == null)
		{
			echo(out, var);
			m_conn.send(1517, message(out.i32(num).str("").i32(0), "CPF7E12", new Object[] { var.m_evalName }));
			return;
		}
		if (action == 1)
		{
			Watch watch = new Watch();
			watch.m_num = ++m_watchNum;
			watch.m_var = found;
			watch.m_last = bytes(found);
			m_watches.add(watch);
			num = watch.m_num;
		}
		for (int i = m_watches.size() - 1; action != 1 && i >= 0; i--)
		{
			if (((Watch)m_watches.get(i)).m_num == num)
			{
				m_watches.remove(i);
			}
		}
		describe(out, found, var.m_viewId, var.m_line, 2, "", false);
		place(out.i32(num), found);
		m_conn.send(1517, out.i32(0));
	}

	//=============================================================
	// Memory
	//=============================================================
	private Mem readMem(int type, Wire.In in) throws IOException
	{
		Mem mem = new Mem();
		mem.m_byExp = type >= 533;
		mem.m_read = type == 529 || type == 533;
		mem.m_exp = mem.m_byExp ? in.str() : "";
		mem.m_viewId = mem.m_byExp ? in.str() : "";
		mem.m_line = mem.m_byExp ? in.i32() : 0;
		mem.m_addr = mem.m_byExp ? "" : in.str();
		mem.m_count = mem.m_read ? in.i32() : 0;
		mem.m_hex = mem.m_read ? "" : in.str();
		mem.m_tags = mem.m_read ? "" : in.str();
		return mem;
	}

	/** 1525 (by address) or 1528 (by expression, which it echoes): address, bytes in hex, tags. */
	protected void memoryAnswer(Mem mem, String msgId, Object[] args) throws IOException
	{
		Wire.Out out = m_conn.packet().i32(mem.m_read ? 1 : 2);
		if (mem.m_byExp)
		{
			out.str(mem.m_exp).str(mem.m_viewId).i32(mem.m_line);
		}
		out.str(mem.m_addr).str(mem.m_hex).str(mem.m_tags).i32(0);
		m_conn.send(mem.m_byExp ? 1528 : 1525, message(out, msgId, args));
	}

	//=============================================================
	// Helpers
	//=============================================================
	/** The MSG? tail of a packet: 0, or 1 and an ISeriesMessage from the host's message file. */
	protected Wire.Out message(Wire.Out out, String msgId, Object[] args) throws IOException
	{
		if (msgId == null)
		{
			return out.i32(0);
		}
		Messages.Msg msg = m_host.m_data.m_messages.get(msgId);
		byte[] data = msg == null ? new byte[0] : Messages.data(msg, args);
		int severity = msg == null ? 40 : msg.m_severity;
		return out.i32(1).str(msgId).bytes(data).str("QCPFMSG").str("QSYS").i32(severity >= 30 ? 3 : 1).i32(severity).i32(37);
	}
}
