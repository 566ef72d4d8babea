package com.ibm.iseries.pase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.DebugFrame;
import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.dialog.SignonDialog;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.memory.MemoryAddrControl;
import com.ibm.iseries.debug.memory.MemoryHexView;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.panel.MemoryAddrPanel;
import com.ibm.iseries.debug.register.RegisterControl;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.unix.dialog.UnixAddressDialog;
import com.ibm.iseries.unix.dialog.UnixBrowseProcessDialog;
import com.ibm.iseries.unix.dialog.UnixDebugOptionsDialog;
import com.ibm.iseries.unix.dialog.UnixStartDebugDialog;

import testsupport.Gui;
import testsupport.Host;

/**
 * The PASE debugger's jobs (JOBS.md B1 to B13, A25) against the stand-in host: the program
 * /home/quser/bin/calc of stubs/data/pase (calc.c is view 1, main.c view 2) and its process 5501.
 */
public class PaseJobsTest
{
	private static final String PGM = "/home/quser/bin/calc";
	private static final String CALC = "1";
	private static final String MAIN = "2";
	/** All the default option bits (PaseDebugContext.getDebugOptions) and without "resolve loadmap". */
	private static final int OPTIONS = 0x18FA;

	private PaseDebugContext m_ctxt;

	@BeforeEach
	public void setUp() throws Exception
	{
		Gui.assumeDisplay();
		Host.start();
		// no environment (breakpoints, monitors) saved by another test
		new File(Gui.home(), ".idbgpaseenv").delete();
		Gui.clearErr();
	}

	@AfterEach
	public void tearDown() throws InterruptedException
	{
		// the panels' requests of the last stop are answered before the windows go
		Thread.sleep(300);
		Gui.onEdt(() -> null);
		for (Window w : Window.getWindows())
		{
			if (w instanceof DebugFrame && w.isDisplayable())
				Gui.close(w);
		}
		Gui.disposeAll();
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the debugger on the stand-in with the arguments, signing on, and waits for the first stop. */
	private PaseDebugContext start(String... args)
	{
		List<String> all = new ArrayList<String>(Arrays.asList("-s", "localhost", "-u", "quser"));
		all.addAll(Arrays.asList(args));
		Future<PaseDebugContext> main = Gui.start(() -> PaseDebugContext.createPaseDebugger(all.toArray(new String[0])));
		signOn(main, null);
		m_ctxt = Gui.result(main);
		return m_ctxt;
	}

	/** Signs on when asked, until the program's start returned or a window of the class shows. */
	private static void signOn(Future<?> main, Class<? extends Window> until)
	{
		Window[] shown = new Window[1];
		while (true)
		{
			Gui.waitFor("start", () -> {
				for (Window w : Window.getWindows())
				{
					if (w.isShowing() && (w instanceof SignonDialog || (until != null && until.isInstance(w))))
						shown[0] = w;
				}
				return shown[0] != null || main.isDone();
			});
			if (!(shown[0] instanceof SignonDialog))
				return;
			Gui.find(shown[0], JPasswordField.class).setText("secret");
			Gui.click(shown[0], MRI.get("DBG_OK"));
			Gui.gone(shown[0]);
			shown[0] = null;
		}
	}

	private static void waitStop(DebugContext ctxt, String viewId, int line)
	{
		ContextManager mgr = (ContextManager)ctxt.getManager("ctxtmgr");
		Gui.waitFor("stop at " + viewId + ":" + line + " (now " + mgr.getContextViewId() + ":" + mgr.getContextLineNum() + ")",
			() -> mgr.isValidContext() && mgr.getContextViewId().equals(viewId) && mgr.getContextLineNum() == line);
	}

	private void run(String action)
	{
		Gui.later(() -> m_ctxt.getAction(action).run());
	}

	/** Waits until the newest line of the window's status message is the text. */
	private static void waitMessage(Window frame, String text)
	{
		JComboBox box = null;
		for (JComboBox b : Gui.findAll(frame, JComboBox.class))
			box = b.getClass().getName().endsWith("MsgText") ? b : box;
		JComboBox msg = box;
		Gui.waitFor("message \"" + text + "\"", () -> String.valueOf(msg.getSelectedItem()).equals(text));
	}

	/** The text of the view's source window, or null when it is not open (on the event thread). */
	private String source(String viewId)
	{
		DebugSource source = m_ctxt.getDesktop().getSource(viewId);
		return source == null ? null : ((JTextComponent)source.getViewComponent()).getText();
	}

	/** Runs the action and waits for the stop it leads to. */
	private void step(String action, String viewId, int line)
	{
		run(action);
		waitStop(m_ctxt, viewId, line);
	}

	/** Presses the mouse on the component at the point, as a click (count 1) or double click (2) does. */
	private static void press(JComponent c, Rectangle at, int count)
	{
		Gui.later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			InputEvent.BUTTON1_DOWN_MASK, at.x + 2, at.y + 2, count, false, MouseEvent.BUTTON1)));
	}

	private void doubleClickRow(TabPanel panel, String text)
	{
		JList list = Gui.find((java.awt.Container)panel.getComponent(), JList.class);
		Gui.waitFor(text + " listed", () -> {
			for (int i = 0; i < list.getModel().getSize(); i++)
			{
				if (list.getModel().getElementAt(i).toString().equals(text))
				{
					list.setSelectedIndex(i);
					return true;
				}
			}
			return false;
		});
		press(list, Gui.onEdt(() -> list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex())), 2);
	}

	private static RegisterControl register(TabPanel panel, int id)
	{
		for (RegisterControl r : Gui.findAll((java.awt.Container)panel.getComponent(), RegisterControl.class))
		{
			if (r.getId() == id)
				return r;
		}
		throw new AssertionError("no register " + id);
	}

	/** Answers the option pane with the title by the button (Yes, No, OK). */
	private static void answer(String title, String button)
	{
		Window pane = Gui.window(title);
		Gui.click((JDialog)pane, UIManager.getString("OptionPane." + button + "ButtonText"));
		Gui.gone(pane);
	}

	/** Types the text into the input option pane with the title and presses OK. */
	private static void input(String title, String text)
	{
		Window pane = Gui.window(title);
		JTextField field = Gui.find(pane, JTextField.class);
		Gui.onEdt(() -> { field.setText(text); return null; });
		Gui.click((JDialog)pane, UIManager.getString("OptionPane.okButtonText"));
		Gui.gone(pane);
	}

	// ---------------------------------------------------------------- jobs

	/** B1: the command line names system, user, program, options and parameters; 527 starts it. */
	@Test
	public void testB1LaunchAndConnect()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM, "-parms", "it's", "two");
		waitStop(m_ctxt, MAIN, 8);
		String pid = m_ctxt.getJobId();
		assertTrue(Integer.parseInt(pid) > 6000, pid);
		String title = m_ctxt.getDebugFrame().getTitle();
		assertTrue(title.contains("Program: " + PGM) && title.contains("Process: " + pid), title);
		Gui.waitFor("main.c open", () -> source(MAIN) != null && source(MAIN).contains("int main(int argc, char *argv[])"));
		assertEquals(PGM, m_ctxt.getPgmPath());
		waitMessage(m_ctxt.getDebugFrame(), java.text.MessageFormat.format(MRI.get("DBG_STEP_COMPLETED_FMT"), 8));
		Gui.assertNoException();
	}

	/** B2: Start Debug signs on, then attaches to a process picked with Browse. */
	@Test
	public void testB2AttachToProcess()
	{
		Future<PaseDebugContext> main = Gui.start(() -> PaseDebugContext.createPaseDebugger(
			new String[] { "-s", "localhost", "-u", "quser", "-m", "1", "-o", String.valueOf(OPTIONS) }));
		signOn(main, UnixStartDebugDialog.class);
		UnixStartDebugDialog dialog = Gui.window(UnixStartDebugDialog.class);
		Gui.click(dialog, MRI.get("DBG_DEBUG_EXISTING_PROCESS"));
		Gui.click(dialog, MRI.get("DBG_BROWSE_WITH_ELLIPSIS"));
		UnixBrowseProcessDialog browse = Gui.window(UnixBrowseProcessDialog.class);
		JTable table = Gui.find(browse, JTable.class);
		Gui.waitFor("process 5501 listed", () -> table.getRowCount() == 1 && table.getValueAt(0, 1).equals("5501"));
		Gui.onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		Gui.click(browse, MRI.get("DBG_OK"));
		Gui.gone(browse);
		Gui.click(dialog, MRI.get("DBG_OK"));
		m_ctxt = Gui.result(main);
		waitStop(m_ctxt, MAIN, 8);
		assertEquals("5501", m_ctxt.getJobId());
		waitMessage(m_ctxt.getDebugFrame(), java.text.MessageFormat.format(MRI.get("DBG_STOP_API_FMT"), 8));
		Gui.assertNoException();
	}

	/** B3: options, restart (a new process, back at the start) and end the process. */
	@Test
	public void testB3RestartEndOptions()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		String pid = m_ctxt.getJobId();

		run("dbgopt");
		UnixDebugOptionsDialog options = Gui.window(UnixDebugOptionsDialog.class);
		Gui.click(options, MRI.get("DBG_OK"));
		Gui.gone(options);
		waitMessage(m_ctxt.getDebugFrame(), MRI.get("DBG_DEBUG_OPTIONS_UPDATED"));

		step("stepover", MAIN, 9);
		run("rstrdbg");
		Gui.waitFor("new process", () -> m_ctxt.getJobId().length() > 0 && !m_ctxt.getJobId().equals(pid));
		waitStop(m_ctxt, MAIN, 8);

		m_ctxt.getUserConfig().setBool("ackPgmCompletion", false);
		String ended = m_ctxt.getJobId();
		run("kill");
		answer(MRI.get("DBG_ATTENTION"), "yes");
		waitMessage(m_ctxt.getDebugFrame(), java.text.MessageFormat.format(MRI.get("DBG_PGM_COMPLETED_FMT"), m_ctxt.getPgmPath()));
		assertTrue(ended.length() > 0);
		Gui.assertNoException();
	}

	/** B4: the Files tab lists the program's source files; double-clicking one opens it. */
	@Test
	public void testB4SourceFiles()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		Gui.waitFor("main.c open", () -> source(MAIN) != null);
		assertEquals(null, Gui.onEdt(() -> source(CALC)));
		doubleClickRow(m_ctxt.getPanel("files"), "calc.c");
		Gui.waitFor("calc.c open", () -> source(CALC) != null);
		assertTrue(Gui.onEdt(() -> source(CALC)).contains("void report(void)"));
		Gui.assertNoException();
	}

	/** B5: without "resolve loadmap" the program comes without modules; Resolve Source brings them. */
	@Test
	public void testB5Loadmap()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS & ~2), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		Gui.waitFor("main.c open", () -> source(MAIN) != null);
		Gui.later(() -> m_ctxt.getPanel("loadmap").expose());
		JTree tree = Gui.find((java.awt.Container)m_ctxt.getPanel("loadmap").getComponent(), JTree.class);
		TreePath[] pgm = new TreePath[1];
		Gui.waitFor("program in the loadmap", () -> {
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				if (tree.getPathForRow(i).getLastPathComponent().toString().equals(PGM))
					pgm[0] = tree.getPathForRow(i);
			}
			return pgm[0] != null;
		});
		assertEquals(0, Gui.onEdt(() -> tree.getModel().getChildCount(pgm[0].getLastPathComponent())).intValue());

		press(tree, Gui.onEdt(() -> tree.getPathBounds(pgm[0])), 1);
		Gui.waitFor("loadmap focused", () -> tree.hasFocus());
		Gui.onEdt(() -> { tree.setSelectionPath(pgm[0]); return null; });
		Gui.waitFor("resolve enabled", () -> m_ctxt.getAction("rslvsrc").isEnabled());
		run("rslvsrc");
		waitMessage(m_ctxt.getDebugFrame(), MRI.get("DBG_LOADMAP_RESOLVED_SUCCESSFULLY"));
		Gui.waitFor("modules", () -> tree.getModel().getChildCount(pgm[0].getLastPathComponent()) == 2);

		// a module's source by double click, and its disassembly from its start address
		Gui.onEdt(() -> { tree.expandPath(pgm[0]); return null; });
		TreePath calc = Gui.onEdt(() -> pgm[0].pathByAddingChild(tree.getModel().getChild(pgm[0].getLastPathComponent(), 0)));
		assertEquals("calc.c", calc.getLastPathComponent().toString());
		Gui.onEdt(() -> { tree.setSelectionPath(calc); return null; });
		press(tree, Gui.onEdt(() -> tree.getPathBounds(calc)), 2);
		Gui.waitFor("calc.c open", () -> source(CALC) != null && source(CALC).contains("void add(void)"));
		press(tree, Gui.onEdt(() -> tree.getPathBounds(calc)), 1);
		Gui.waitFor("loadmap focused", () -> tree.hasFocus());
		Gui.onEdt(() -> { tree.clearSelection(); tree.setSelectionPath(calc); return null; });
		Gui.waitFor("go to disassembly enabled", () -> m_ctxt.getAction("godsm").isEnabled());
		run("godsm");
		Gui.waitFor("calc.c disassembled", () -> m_ctxt.isDisassemblyShown() && m_ctxt.getDisassembly().getViewId().equals("0x10000000")
			&& m_ctxt.getDisassembly().getTotalLineCount() == 17);
		Gui.assertNoException();
	}

	/** B6: the Methods tab lists the functions; double-clicking one shows its definition. */
	@Test
	public void testB6Methods()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		doubleClickRow(m_ctxt.getPanel("methods"), "report");
		Gui.waitFor("calc.c open", () -> source(CALC) != null);
		DebugSource calc = Gui.onEdt(() -> m_ctxt.getDesktop().getSource(CALC));
		Gui.waitFor("report's definition selected", () -> "void report(void)".equals(calc.getSelectedText()));
		Gui.assertNoException();
	}

	/**
	 * B7: a method breakpoint is hit; after a restart the reloaded module is a duplicate, and with
	 * "extend duplicate modules - prompt" the breakpoint extends to it when the user says so.
	 */
	@Test
	public void testB7MethodBreakpoint()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS & ~0x40 | 0x100), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		run("addmbrk");
		input(MRI.get("DBG_ADD_METHOD_BRK_DIALOG_TITLE"), "add");
		waitMessage(m_ctxt.getDebugFrame(), java.text.MessageFormat.format(MRI.get("DBG_BREAK_ADDED_FMT"), 7));
		step("resume", CALC, 7);

		// the restarted program's calc.c is a duplicate module: the breakpoint extends to it
		run("rstrdbg");
		answer(MRI.get("DBG_ATTENTION"), "yes");
		waitStop(m_ctxt, MAIN, 8);
		step("resume", CALC, 7);
		Gui.assertNoException();
	}

	/** B8: step over, into, out and one instruction (shown in the disassembly). */
	@Test
	public void testB8Step()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		step("stepover", MAIN, 9);
		step("stepover", MAIN, 10);
		step("stepover", MAIN, 11);
		step("stepin", CALC, 7);
		step("stepout", MAIN, 12);
		step("stepasm", MAIN, 13);
		assertTrue(m_ctxt.isDisassemblyShown());
		ContextManager mgr = (ContextManager)m_ctxt.getManager("ctxtmgr");
		assertEquals("0x10000044", mgr.getAsmContextViewId());
		assertEquals(13, mgr.getAsmContextLineNum());
		Gui.assertNoException();
	}

	/** B9: disassembly shown, synchronised with the source, an address gone to, hidden. */
	@Test
	public void testB9Disassembly()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		run("showdsm");
		Gui.waitFor("disassembly", () -> m_ctxt.isDisassemblyShown() && m_ctxt.getDisassembly().getTotalLineCount() == 16);
		String asm = Gui.onEdt(() -> ((JTextComponent)m_ctxt.getDisassembly().getViewComponent()).getText());
		assertTrue(asm.contains("stw     r3,0x0024(r2) <step>"), asm);
		assertTrue(asm.contains("bl      0x10000010 <add>"), asm);

		// go to address: the last instruction of main.c (its line 16)
		run("goaddr");
		UnixAddressDialog dialog = Gui.window(UnixAddressDialog.class);
		MemoryAddrControl address = Gui.find(dialog, MemoryAddrControl.class);
		Gui.onEdt(() -> { address.setAddress(new MemoryAddress("10000080")); return null; });
		Gui.click(dialog, MRI.get("DBG_OK"));
		Gui.gone(dialog);
		Gui.waitFor("line 16 of the active view", () -> m_ctxt.getActiveSource().getCursorLineNum() == 16);

		// sync: the source's cursor line in the disassembly
		Gui.onEdt(() -> { m_ctxt.setActiveSource(m_ctxt.getDesktop().getSource(MAIN)); m_ctxt.getDesktop().getSource(MAIN).gotoLine(11); return null; });
		run("syncsrc");
		Gui.waitFor("disassembly at line 11", () -> m_ctxt.getDisassembly().getCursorLineNum() == 11);

		run("hidedsm");
		Gui.waitFor("disassembly hidden", () -> !m_ctxt.isDisassemblyShown());
		Gui.assertNoException();
	}

	/** B10: registers follow the stop (IAR, r3 stored) and a register written keeps its value. */
	@Test
	public void testB10Registers()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		step("stepover", MAIN, 9);
		TabPanel gpr = m_ctxt.getPanel("gpr");
		Gui.later(() -> gpr.expose());
		RegisterControl r3 = register(gpr, 3);
		RegisterControl r5 = register(gpr, 5);
		Gui.waitFor("r3 = 1", () -> r3.getValue().equals("00000001"));
		Gui.onEdt(() -> {
			r5.setCaretPosition(4);
			r5.initiateEdit();
			r5.replaceSelection("ABCD");
			r5.dispatchEvent(new KeyEvent(r5, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		waitMessage(m_ctxt.getDebugFrame(), MRI.get("DBG_REGISTER_EDIT_SUCCESSFUL"));
		step("stepover", MAIN, 10);
		Gui.waitFor("r3 = 10, r5 kept", () -> r3.getValue().equals("0000000A") && r5.getValue().equals("0000ABCD"));
		Gui.assertNoException();
	}

	/** B11: memory by address: from register r2 (the data) in the Memory tab and in a window of its own; a write. */
	@Test
	public void testB11Memory()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		step("stepover", MAIN, 9);
		step("stepover", MAIN, 10);
		TabPanel gpr = m_ctxt.getPanel("gpr");
		Gui.later(() -> gpr.expose());
		RegisterControl r2 = register(gpr, 2);
		Gui.waitFor("r2", () -> r2.getValue().equals("20000000"));
		press(r2, new Rectangle(0, 0, 4, 4), 1);
		press(r2, new Rectangle(0, 0, 4, 4), 2);
		// total is the first variable of main.c's data, 0x14 into the program's data
		MemoryAddrPanel memory = (MemoryAddrPanel)m_ctxt.getPanel("memory");
		Gui.waitFor("total in the Memory tab", () -> memory.getAddress().toString().equals("20000000")
			&& String.valueOf(memory.getHexData()).startsWith("00000000000000000000000000000000000000000000000A"));

		press(r2, new Rectangle(0, 0, 4, 4), 1);
		run("newmem");
		Window window = Gui.window(com.ibm.iseries.debug.util.DebugPanelFrame.class);
		MemoryHexView view = Gui.find(window, MemoryHexView.class);
		Gui.waitFor("data in the window", () -> String.valueOf(view.getHexData()).startsWith("00000000000000000000000000000000000000000000000A"));

		((MemoryManager)m_ctxt.getManager("memmgr")).requestMemoryWrite(new MemoryAddress("20000014"), "00000064", "");
		waitMessage(m_ctxt.getDebugFrame(), MRI.get("DBG_MEMORY_EDIT_SUCCESSFUL"));
		Gui.onEdt(() -> { memory.requestMemory(); return null; });
		Gui.waitFor("total written", () -> String.valueOf(memory.getHexData()).startsWith("000000000000000000000000000000000000000000000064"));
		Gui.assertNoException();
	}

	/** B12: the call stack's older frame chosen shows its line and its locals. */
	@Test
	public void testB12CallStack()
	{
		start("-m", "1", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		step("stepover", MAIN, 9);
		step("stepover", MAIN, 10);
		step("stepover", MAIN, 11);
		step("stepin", CALC, 7);
		TabPanel stack = m_ctxt.getPanel("callStack");
		JTable table = Gui.find((java.awt.Container)stack.getComponent(), JTable.class);
		Gui.waitFor("two frames", () -> table.getRowCount() == 2 && "main".equals(table.getValueAt(1, 0)));
		// the panel takes its action context only while the table has the focus
		Rectangle main = Gui.onEdt(() -> table.getCellRect(1, 0, true));
		press(table, main, 1);
		Gui.waitFor("call stack focused", () -> table.hasFocus());
		Gui.onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
		press(table, main, 2);
		waitStop(m_ctxt, MAIN, 11);
		Gui.assertNoException();
	}

	/** B13: fork() with -m 3 opens the child process in a window of its own (-svrPort). */
	@Test
	public void testB13ForkedProcessWindow()
	{
		start("-m", "3", "-o", String.valueOf(OPTIONS), "-p", PGM);
		waitStop(m_ctxt, MAIN, 8);
		String parent = m_ctxt.getJobId();
		for (int line = 9; line <= 14; line++)
			step("stepover", MAIN, line);
		step("stepover", MAIN, 15);
		DebugFrame[] child = new DebugFrame[1];
		Gui.waitFor("child window", () -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof DebugFrame && w != m_ctxt.getDebugFrame() && w.isShowing()
					&& ((DebugFrame)w).getTitle().contains("Process: "))
					child[0] = (DebugFrame)w;
			}
			return child[0] != null;
		});
		String childPid = child[0].getTitle().replaceAll(".*Process: (\\d+).*", "$1");
		assertNotEquals(parent, childPid);
		waitMessage(child[0], java.text.MessageFormat.format(MRI.get("DBG_STEP_COMPLETED_FMT"), 15));
		Gui.assertNoException();
	}

	/**
	 * A25: the ILE debugger of job PAYRUN (pid 5501) starts PASE debugging of the same job in a
	 * tab; the job is in ILE code, so the PASE part waits (delayed attach) until Pause at next
	 * PASE transition lets the job into PASE code, where it stops.
	 */
	@Test
	public void testA25IleStartsPase()
	{
		Future<IleDebugContext> main = Gui.start(() -> IleDebugContext.createIleDebugger(
			new String[] { "-s", "localhost", "-u", "quser", "-p", "/QSYS.LIB/MYLIB.LIB/PAYROLL.PGM", "-j", "100201/QUSER/PAYRUN" }));
		signOn(main, null);
		IleDebugContext ile = Gui.result(main);
		Gui.waitFor("ILE stop", () -> ((ContextManager)ile.getManager("ctxtmgr")).isValidContext());
		Gui.waitFor("strpdbg enabled", () -> ile.getAction("strpdbg").isEnabled());
		Gui.later(() -> ile.getAction("strpdbg").run());
		Gui.waitFor("PASE partner", () -> ile.getPartnerContext() != null);
		m_ctxt = (PaseDebugContext)ile.getPartnerContext();
		assertTrue(ile.getDebugFrame().hasMultipleContexts());
		Gui.waitFor("pauset enabled", () -> ile.getAction("pauset").isEnabled());
		assertFalse(((ContextManager)m_ctxt.getManager("ctxtmgr")).isValidContext());
		Gui.later(() -> ile.getAction("pauset").run());
		waitStop(m_ctxt, MAIN, 8);
		assertEquals("5501", m_ctxt.getJobId());
		step("stepover", MAIN, 9);
		Gui.assertNoException();
	}
}
