package com.ibm.iseries.pase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.DebugFrame;
import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.dialog.StartDebugDialog;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.memory.MemoryAddrControl;
import com.ibm.iseries.debug.memory.MemoryHexEditor;
import com.ibm.iseries.debug.memory.MemoryHexView;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.panel.MemoryAddrPanel;
import com.ibm.iseries.debug.register.RegisterControl;
import com.ibm.iseries.debug.source.SourceBreakpointHeader;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugPanelFrame;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.unix.dialog.UnixAddressDialog;
import com.ibm.iseries.unix.dialog.UnixDebugOptionsDialog;
import com.ibm.iseries.unix.dialog.UnixStartDebugDialog;

import testsupport.Gui;
import testsupport.Host;
import testsupport.Programs;

/**
 * The PASE debugger's jobs against the stand-in host: the program
 * /home/quser/bin/calc of stubs/data/pase (calc.c is view 1, main.c view 2) and its process 5501.
 */
public class PaseJobsTest
{
	private static final String PGM = "/home/quser/bin/calc";
	private static final String CALC = "1";
	private static final String MAIN = "2";
	/** report.c of /home/quser/bin/report, whose source is on the client only. */
	private static final String REPORT = "3";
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
	public void tearDown()
	{
		// the panels' requests of the last stop are answered before the windows go
		Gui.sleep(300);
		// An empty task on the event thread returns only after the events queued before it are
		// handled.
		Gui.onEdt(() -> null);
		// Only debugger frames are closed here.
		Gui.closeAll(Arrays.stream(Window.getWindows()).filter(w -> w instanceof DebugFrame).toArray(Window[]::new));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Starts the debugger on calc in the debug mode (-m) with the options (-o) and the more
	 * arguments, signing on, and waits for the first stop at main.c:8.
	 */
	private void start(String mode, int options, String... more)
	{
		start(PGM, mode, options, more);
		// Every start on calc stops first at main.c:8, the line stepOver counts from.
		waitStop(m_ctxt, MAIN, 8);
	}

	/** Starts the debugger on the program, signing on, without waiting for a stop. */
	private void start(String pgm, String mode, int options, String... more)
	{
		// The order is -s system, -u user, -m debug mode, -o option bits, -p program, and the
		// extra arguments go last.
		List<String> all = new ArrayList<String>(Arrays.asList("-s", "localhost", "-u", "quser", "-m", mode,
			"-o", String.valueOf(options), "-p", pgm));
		all.addAll(Arrays.asList(more));
		Future<PaseDebugContext> main = Gui.start(() -> PaseDebugContext.createPaseDebugger(all.toArray(new String[0])));
		Programs.signonWhileAsked(main, null, "secret", null);
		m_ctxt = Gui.result(main);
	}

	private static void waitStop(DebugContext ctxt, String viewId, int line)
	{
		ContextManager mgr = Programs.ctxtMgr(ctxt);
		// The message carries the current stop, so a timeout shows where the program actually is.
		Gui.waitFor("stop at " + viewId + ":" + line + " (now " + mgr.getContextViewId() + ":" + mgr.getContextLineNum() + ")",
			() -> mgr.isValidContext() && mgr.getContextViewId().equals(viewId) && mgr.getContextLineNum() == line);
	}

	private void run(String action)
	{
		Gui.later(() -> m_ctxt.getAction(action).run());
	}

	/** The text of the view's source window, or null when it is not open (on the event thread). */
	private String source(String viewId)
	{
		DebugSource source = m_ctxt.getDesktop().getSource(viewId);
		// This is null while the view has no window, so callers can poll until it opens.
		return source == null ? null : ((JTextComponent)source.getViewComponent()).getText();
	}

	/** Runs the action and waits for the stop it leads to. */
	private void step(String action, String viewId, int line)
	{
		run(action);
		waitStop(m_ctxt, viewId, line);
	}

	/** Steps over from the first stop (main.c:8) to the line. */
	private void stepOver(int last)
	{
		// One Step Over per line: this assumes each step in main.c lands on the next line.
		for (int line = 9; line <= last; line++)
			step("stepover", MAIN, line);
	}


	private void doubleClickRow(TabPanel panel, String text)
	{
		// The poll waits for the row to appear and selects it inside the same poll. The double
		// click then hits that row's bounds.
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
		Gui.mousePress(list, Gui.onEdt(() -> list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex())), MouseEvent.BUTTON1, 2);
	}

	/** The control of the general purpose register, its tab brought to the front. */
	private RegisterControl register(int id)
	{
		TabPanel gpr = m_ctxt.getPanel("gpr");
		Gui.later(() -> gpr.expose());
		for (RegisterControl r : Gui.findAll((java.awt.Container)gpr.getComponent(), RegisterControl.class))
		{
			if (r.getId() == id)
				return r;
		}
		// The test fails when no control has that id.
		throw new AssertionError("no register " + id);
	}

	/** Ends debug and starts report again from Start Debug with the client source path on its Options page. */
	private void restart(String clientSrcPath)
	{
		run("enddbg");
		Gui.clickAction(m_ctxt.getDebugFrame(), "strdbg");
		UnixStartDebugDialog dialog = Gui.window(UnixStartDebugDialog.class);
		JTabbedPane pages = Gui.find(dialog, JTabbedPane.class);
		Gui.onEdt(() -> { pages.setSelectedIndex(pages.indexOfTab(MRI.get("DBG_OPTIONS"))); return null; });
		// An empty path clears the client source path for this start.
		Gui.type(dialog, MRI.get("DBG_CLIENT_SOURCE_PATH_LABEL"), clientSrcPath);
		Gui.press(dialog, MRI.get("DBG_OK"));
		// report stops first at report.c:6.
		waitStop(m_ctxt, REPORT, 6);
	}

	/** Answers the option pane with the title by the button (yes, no, ok). */
	private static void answer(String title, String button)
	{
		Gui.press(Gui.window(title), Gui.paneButton(button));
	}

	// ---------------------------------------------------------------- jobs

	/** The command line names system, user, program, options and parameters; 527 starts it. */
	@Test
	public void testLaunchAndConnect()
	{
		start("1", OPTIONS, "-parms", "it's", "two");
		String pid = m_ctxt.getJobId();
		// Launched processes are numbered above 6000, apart from 5501, which the attach tests use.
		assertTrue(Integer.parseInt(pid) > 6000, pid);
		String title = m_ctxt.getDebugFrame().getTitle();
		assertTrue(title.contains("Program: " + PGM) && title.contains("Process: " + pid), title);
		Gui.waitFor("main.c open", () -> source(MAIN) != null && source(MAIN).contains("int main(int argc, char *argv[])"));
		assertEquals(PGM, m_ctxt.getPgmPath());
		Programs.waitStatus(m_ctxt.getDebugFrame(), Gui.fmt("DBG_STEP_COMPLETED_FMT", 8));
		Gui.assertNoException();
	}

	/** Start Debug signs on, then attaches to a process picked with Browse. */
	@Test
	public void testAttachToProcess()
	{
		Future<PaseDebugContext> main = Gui.start(() -> PaseDebugContext.createPaseDebugger(
			new String[] { "-s", "localhost", "-u", "quser", "-m", "1", "-o", String.valueOf(OPTIONS) }));
		Programs.signonWhileAsked(main, UnixStartDebugDialog.class, "secret", null);
		UnixStartDebugDialog dialog = Gui.window(UnixStartDebugDialog.class);
		// Only process 5501 is listed, with its id in column 1.
		Programs.browseProcess(dialog, "process 5501 listed", t -> t.getRowCount() == 1 && t.getValueAt(0, 1).equals("5501"));
		Gui.click(dialog, MRI.get("DBG_OK"));
		m_ctxt = Gui.result(main);
		waitStop(m_ctxt, MAIN, 8);
		assertEquals("5501", m_ctxt.getJobId());
		Programs.waitStatus(m_ctxt.getDebugFrame(), Gui.fmt("DBG_STOP_API_FMT", 8));
		Gui.assertNoException();
	}

	/** Options, restart (a new process, back at the start) and end the process. */
	@Test
	public void testRestartEndOptions()
	{
		start("1", OPTIONS);
		String pid = m_ctxt.getJobId();

		run("dbgopt");
		UnixDebugOptionsDialog options = Gui.window(UnixDebugOptionsDialog.class);
		Gui.click(options, MRI.get("DBG_OK"));
		// The dialog must be gone before its status message is waited for.
		Gui.gone(options);
		Programs.waitStatus(m_ctxt.getDebugFrame(), MRI.get("DBG_DEBUG_OPTIONS_UPDATED"));

		// One step first, so that restart visibly returns to main.c:8, and does so in a new
		// process.
		stepOver(9);
		run("rstrdbg");
		// The job id changes only once the new process is up.
		Gui.waitFor("new process", () -> m_ctxt.getJobId().length() > 0 && !m_ctxt.getJobId().equals(pid));
		waitStop(m_ctxt, MAIN, 8);

		m_ctxt.getUserConfig().setBool("ackPgmCompletion", false);
		String ended = m_ctxt.getJobId();
		run("kill");
		// Ending the process asks for confirmation first.
		answer(MRI.get("DBG_ATTENTION"), "yes");
		Programs.waitStatus(m_ctxt.getDebugFrame(), Gui.fmt("DBG_PGM_COMPLETED_FMT", m_ctxt.getPgmPath()));
		assertTrue(ended.length() > 0);
		Gui.assertNoException();
	}

	/** The Files tab lists the program's source files; double-clicking one opens it. */
	@Test
	public void testSourceFiles()
	{
		start("1", OPTIONS);
		Gui.waitFor("main.c open", () -> source(MAIN) != null);
		// calc.c has no window until it is opened from the Files tab.
		assertEquals(null, Gui.onEdt(() -> source(CALC)));
		doubleClickRow(m_ctxt.getPanel("files"), "calc.c");
		Gui.waitFor("calc.c open", () -> source(CALC) != null);
		assertTrue(Gui.onEdt(() -> source(CALC)).contains("void report(void)"));
		Gui.assertNoException();
	}

	/**
	 * A module whose source the host cannot reach: the file in the client source path shows;
	 * without the path the user is asked, and after No the next stop asks again.
	 */
	@Test
	public void testClientSource()
	{
		File file = new File("stubs/data/client/report.c").getAbsoluteFile();
		start("/home/quser/bin/report", "1", OPTIONS, "-clientsourcepath", file.getParent());
		// The status names the client file that was shown.
		Programs.waitStatus(m_ctxt.getDebugFrame(), Gui.fmt("DBG_SOURCE_FILE_LOCATION_FMT", file.getPath()));
		Gui.waitFor("report.c open", () -> source(REPORT) != null && source(REPORT).contains("lines = 2;"));
		// in this window, Start Debug with the path emptied on the Options page asks; with the path again the file shows
		restart("");
		// With the path emptied the source is not found and the user is asked; No leaves the view
		// without source.
		answer(MRI.get("DBG_SOURCE_NOT_AVAILABLE_TITLE"), "no");
		restart(file.getParent());
		Gui.waitFor("report.c open again", () -> source(REPORT) != null);
		Gui.closeAll(m_ctxt.getDebugFrame());

		// With an empty path on the command line, every stop in report.c asks.
		start("/home/quser/bin/report", "1", OPTIONS, "-clientsourcepath", "");
		waitStop(m_ctxt, REPORT, 6);
		// The stops at 6, 7 and 8 each ask once, so two answers fall in the loop and the last
		// comes after it.
		for (int line = 7; line <= 8; line++)
		{
			answer(MRI.get("DBG_SOURCE_NOT_AVAILABLE_TITLE"), "no");
			step("stepover", REPORT, line);
		}
		answer(MRI.get("DBG_SOURCE_NOT_AVAILABLE_TITLE"), "no");
		Gui.assertNoException();
	}

	/** Without "resolve loadmap" the program comes without modules; Resolve Source brings them. */
	@Test
	public void testLoadmap()
	{
		// Clearing bit 2 turns off "resolve loadmap" from the defaults.
		start("1", OPTIONS & ~2);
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
		// Without that option the program node has no modules yet.
		assertEquals(0, Gui.onEdt(() -> tree.getModel().getChildCount(pgm[0].getLastPathComponent())).intValue());

		// The click gives the tree the focus, and the selection follows, before Resolve Source
		// becomes enabled.
		Gui.mousePress(tree, Gui.onEdt(() -> tree.getPathBounds(pgm[0])), MouseEvent.BUTTON1, 1);
		Gui.waitFor("loadmap focused", () -> tree.hasFocus());
		Gui.onEdt(() -> { tree.setSelectionPath(pgm[0]); return null; });
		Gui.waitFor("resolve enabled", () -> m_ctxt.getAction("rslvsrc").isEnabled());
		run("rslvsrc");
		Programs.waitStatus(m_ctxt.getDebugFrame(), MRI.get("DBG_LOADMAP_RESOLVED_SUCCESSFULLY"));
		// Resolving adds two modules under the program.
		Gui.waitFor("modules", () -> tree.getModel().getChildCount(pgm[0].getLastPathComponent()) == 2);

		// a module's source by double click, and its disassembly from its start address
		Gui.onEdt(() -> { tree.expandPath(pgm[0]); return null; });
		// The first child is calc.c.
		TreePath calc = Gui.onEdt(() -> pgm[0].pathByAddingChild(tree.getModel().getChild(pgm[0].getLastPathComponent(), 0)));
		assertEquals("calc.c", calc.getLastPathComponent().toString());
		Gui.onEdt(() -> { tree.setSelectionPath(calc); return null; });
		Gui.mousePress(tree, Gui.onEdt(() -> tree.getPathBounds(calc)), MouseEvent.BUTTON1, 2);
		Gui.waitFor("calc.c open", () -> source(CALC) != null && source(CALC).contains("void add(void)"));
		// A single click returns the focus to the tree after the double click opened the source.
		Gui.mousePress(tree, Gui.onEdt(() -> tree.getPathBounds(calc)), MouseEvent.BUTTON1, 1);
		Gui.waitFor("loadmap focused", () -> tree.hasFocus());
		// The selection is reset so that calc.c is newly selected while the tree has the focus.
		Gui.onEdt(() -> { tree.clearSelection(); tree.setSelectionPath(calc); return null; });
		Gui.waitFor("go to disassembly enabled", () -> m_ctxt.getAction("godsm").isEnabled());
		run("godsm");
		// The view id is the module's start address, 0x10000000, and calc.c disassembles to 17
		// lines.
		Gui.waitFor("calc.c disassembled", () -> m_ctxt.isDisassemblyShown() && m_ctxt.getDisassembly().getViewId().equals("0x10000000")
			&& m_ctxt.getDisassembly().getTotalLineCount() == 17);
		Gui.assertNoException();
	}

	/** The Methods tab lists the functions; double-clicking one shows its definition. */
	@Test
	public void testMethods()
	{
		start("1", OPTIONS);
		doubleClickRow(m_ctxt.getPanel("methods"), "report");
		Gui.waitFor("calc.c open", () -> source(CALC) != null);
		DebugSource calc = Gui.onEdt(() -> m_ctxt.getDesktop().getSource(CALC));
		Gui.waitFor("report's definition selected", () -> "void report(void)".equals(calc.getSelectedText()));
		Gui.assertNoException();
	}

	/**
	 * A method breakpoint is hit; after a restart the reloaded module is a duplicate, and with
	 * "extend duplicate modules - prompt" the breakpoint extends to it when the user says so.
	 */
	@Test
	public void testMethodBreakpoint()
	{
		// With these option bits, the restart below asks whether to extend the breakpoint.
		start("1", OPTIONS & ~0x40 | 0x100);
		run("addmbrk");
		// The breakpoint on add is added at calc.c:7.
		Gui.input(MRI.get("DBG_ADD_METHOD_BRK_DIALOG_TITLE"), "add");
		Programs.waitStatus(m_ctxt.getDebugFrame(), Gui.fmt("DBG_BREAK_ADDED_FMT", 7));
		// Resume runs into add and stops on the breakpoint.
		step("resume", CALC, 7);

		// the restarted program's calc.c is a duplicate module: the breakpoint extends to it
		run("rstrdbg");
		// Yes extends the breakpoint to the reloaded calc.c, so the second resume stops at 7
		// again.
		answer(MRI.get("DBG_ATTENTION"), "yes");
		waitStop(m_ctxt, MAIN, 8);
		step("resume", CALC, 7);
		Gui.assertNoException();
	}

	/** Step over, into, out and one instruction (shown in the disassembly). */
	@Test
	public void testStep()
	{
		start("1", OPTIONS);
		// From main.c:11, Step Into enters calc.c:7 and Step Out returns to main.c:12.
		stepOver(11);
		step("stepin", CALC, 7);
		step("stepout", MAIN, 12);
		step("stepasm", MAIN, 13);
		assertTrue(m_ctxt.isDisassemblyShown());
		ContextManager mgr = Programs.ctxtMgr(m_ctxt);
		assertEquals("0x10000044", mgr.getAsmContextViewId());
		assertEquals(13, mgr.getAsmContextLineNum());
		Gui.assertNoException();
	}

	/** Disassembly shown, synchronised with the source, an address gone to, hidden. */
	@Test
	public void testDisassembly()
	{
		start("1", OPTIONS);
		run("showdsm");
		// main.c disassembles to 16 lines.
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

		// End Debug clears the disassembly but leaves it shown: a right-click on its margin shows the context menu
		run("showdsm");
		Gui.waitFor("disassembly again", () -> m_ctxt.isDisassemblyShown() && m_ctxt.getDisassembly().getTotalLineCount() == 16);
		run("enddbg");
		// End Debug empties the view id but leaves the disassembly shown.
		Gui.waitFor("disassembly cleared", () -> m_ctxt.isDisassemblyShown() && m_ctxt.getDisassembly().getViewId().isEmpty());
		SourceBreakpointHeader margin = Gui.find((java.awt.Container)m_ctxt.getDisassembly().getComponent(), SourceBreakpointHeader.class);
		Gui.mousePress(margin, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON3, 1);
		// The popup's invoker must be the margin itself.
		Gui.waitFor("context menu of the margin", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0
			&& ((JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0]).getInvoker() == margin);
		Gui.assertNoException();
	}

	/** Registers follow the stop (IAR, r3 stored) and a register written keeps its value. */
	@Test
	public void testRegisters()
	{
		start("1", OPTIONS);
		stepOver(9);
		RegisterControl r3 = register(3);
		RegisterControl r5 = register(5);
		Gui.waitFor("r3 = 1", () -> r3.getValue().equals("00000001"));
		Gui.onEdt(() -> {
			// With the caret at 4, "ABCD" replaces the low four hex digits, giving 0000ABCD.
			r5.setCaretPosition(4);
			r5.initiateEdit();
			r5.replaceSelection("ABCD");
			// Enter writes the edited value.
			r5.dispatchEvent(new KeyEvent(r5, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		Programs.waitStatus(m_ctxt.getDebugFrame(), MRI.get("DBG_REGISTER_EDIT_SUCCESSFUL"));
		step("stepover", MAIN, 10);
		// Stepping refreshes the registers, and r5 must keep the value written to it.
		Gui.waitFor("r3 = 10, r5 kept", () -> r3.getValue().equals("0000000A") && r5.getValue().equals("0000ABCD"));
		Gui.assertNoException();
	}

	/** Memory by address: from register r2 (the data) in the Memory tab and in a window of its own; a write. */
	@Test
	public void testMemory()
	{
		start("1", OPTIONS);
		stepOver(10);
		RegisterControl r2 = register(2);
		// r2 points at the program's data, 0x20000000.
		Gui.waitFor("r2", () -> r2.getValue().equals("20000000"));
		// The first click focuses r2, and the double click opens its address in the Memory tab.
		Gui.mousePress(r2, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON1, 1);
		Gui.mousePress(r2, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON1, 2);
		// total is the first variable of main.c's data, 0x14 into the program's data
		MemoryAddrPanel memory = (MemoryAddrPanel)m_ctxt.getPanel("memory");
		// The 48 hex digits are 20 zero bytes, then total at 0x14 holding 0000000A = 10.
		Gui.waitFor("total in the Memory tab", () -> memory.getAddress().toString().equals("20000000")
			&& String.valueOf(memory.getHexData()).startsWith("00000000000000000000000000000000000000000000000A"));

		Gui.mousePress(r2, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON1, 1);
		// New Memory Window opens at the address of the register just clicked.
		run("newmem");
		Window window = Gui.window(com.ibm.iseries.debug.util.DebugPanelFrame.class);
		MemoryHexView view = Gui.find(window, MemoryHexView.class);
		Gui.waitFor("data in the window", () -> String.valueOf(view.getHexData()).startsWith("00000000000000000000000000000000000000000000000A"));

		// r2 had the focus in the main window and the window has it now: New Memory Window from
		// r1's context menu opens at r1 (the stack), not where r2, given the focus back, points
		RegisterControl r1 = register(1);
		// Focusing r2 and then the hex editor in the new window leaves r2 as the main window's
		// last focus owner.
		Gui.focus(r2);
		Gui.focus(Gui.find(window, MemoryHexEditor.class));
		Gui.mousePress(r1, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON3, 1);
		Gui.waitFor("context menu and main window focused", () -> m_ctxt.getJFrame().isFocused()
			&& MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
		Gui.click((JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0], MRI.get("DBG_NEW_MEMORY_MENU"));
		Window second = Gui.window("second window", w -> w instanceof DebugPanelFrame && w != window);
		// r1's value, 2FF21F80, ends the second window's title.
		assertTrue(((Frame)second).getTitle().endsWith("2FF21F80"), ((Frame)second).getTitle());

		((MemoryManager)m_ctxt.getManager("memmgr")).requestMemoryWrite(new MemoryAddress("20000014"), "00000064", "");
		Programs.waitStatus(m_ctxt.getDebugFrame(), MRI.get("DBG_MEMORY_EDIT_SUCCESSFUL"));
		Gui.onEdt(() -> { memory.requestMemory(); return null; });
		// 0x64 = 100 is now in total, at 0x20000000 + 0x14 = 0x20000014.
		Gui.waitFor("total written", () -> String.valueOf(memory.getHexData()).startsWith("000000000000000000000000000000000000000000000064"));
		Gui.assertNoException();
	}

	/** The call stack's older frame chosen shows its line and its locals. */
	@Test
	public void testCallStack()
	{
		start("1", OPTIONS);
		stepOver(11);
		step("stepin", CALC, 7);
		TabPanel stack = m_ctxt.getPanel("callStack");
		JTable table = Gui.find((java.awt.Container)stack.getComponent(), JTable.class);
		// add is in row 0 and main in row 1.
		Gui.waitFor("two frames", () -> table.getRowCount() == 2 && "main".equals(table.getValueAt(1, 0)));
		// the panel takes its action context only while the table has the focus
		Rectangle main = Gui.onEdt(() -> table.getCellRect(1, 0, true));
		Gui.mousePress(table, main, MouseEvent.BUTTON1, 1);
		Gui.waitFor("call stack focused", () -> table.hasFocus());
		Gui.onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
		// Double-clicking main's row moves the shown stop to main.c:11, the line of the call.
		Gui.mousePress(table, main, MouseEvent.BUTTON1, 2);
		waitStop(m_ctxt, MAIN, 11);
		Gui.assertNoException();
	}

	/** Fork() with -m 3 opens the child process in a window of its own (-svrPort). */
	@Test
	public void testForkedProcessWindow()
	{
		start("3", OPTIONS);
		String parent = m_ctxt.getJobId();
		stepOver(15);
		DebugFrame child = (DebugFrame)Gui.window("child window", w -> w instanceof DebugFrame && w != m_ctxt.getDebugFrame()
			&& ((DebugFrame)w).getTitle().contains("Process: "));
		// The child's pid is taken from that window's title.
		String childPid = child.getTitle().replaceAll(".*Process: (\\d+).*", "$1");
		assertNotEquals(parent, childPid);
		Programs.waitStatus(child, Gui.fmt("DBG_STEP_COMPLETED_FMT", 15));
		Gui.assertNoException();
	}

	/**
	 * Attached to process 5501 with ILE + PASE (-o), the ILE part of its job PAYRUN opens in
	 * a tab whose Start Debug holds that job; PAYROLL debugged there waits until Pause at next ILE
	 * transition primes the process's thread and the PASE part runs on: it stops there and steps;
	 * and the thread crosses to PASE code and back twice.
	 */
	@Test
	public void testIlePart()
	{
		// a new ILE profile: no program type saved (testIleStartsPase saves one)
		if (SettingsManager.instance(SettingsManager.IDBG).getUserConfig() != null)
			SettingsManager.instance(SettingsManager.IDBG).getUserConfig().remove("strdbgPgmType");
		Future<PaseDebugContext> main = Gui.start(() -> PaseDebugContext.createPaseDebugger(
			new String[] { "-s", "localhost", "-u", "quser", "-pid", "5501", "-o", "1058" }));
		Programs.signonWhileAsked(main, null, "secret", null);
		m_ctxt = Gui.result(main);
		waitStop(m_ctxt, MAIN, 8);
		StartDebugDialog dialog = Gui.window(StartDebugDialog.class);
		// The ILE tab's Start Debug is filled with the job of process 5501.
		assertEquals("100201", Gui.field(dialog, MRI.get("DBG_JOB_NUMBER_LABEL")).getText());
		Gui.type(dialog, MRI.get("DBG_NAME_LABEL"), "PAYROLL");
		Gui.type(dialog, MRI.get("DBG_LIBRARY_LABEL"), "MYLIB");
		Gui.press(dialog, MRI.get("DBG_OK"));
		DebugContext ile = m_ctxt.getPartnerContext();
		// The job id is compared ignoring case.
		Gui.waitFor("PAYROLL in PAYRUN", () -> ile.getJobId().equalsIgnoreCase("100201/QUSER/PAYRUN"));

		stepOver(9);
		Gui.waitFor("pauset enabled", () -> m_ctxt.getAction("pauset").isEnabled());
		// The ILE part has no stop before the first transition.
		assertFalse(Programs.ctxtMgr(ile).isValidContext());
		run("pauset");
		// the thread enters the ILE program when the PASE part runs on; the ILE part then steps
		Gui.waitFor("ILE step-in waits", () -> !Programs.ctxtMgr(ile).runAllowed());
		// a user resumes once the step-in shows running (after 750 ms)
		Gui.sleep(1000);
		run("resume");
		Gui.waitFor("ILE stepover enabled", () -> ile.getAction("stepover").isEnabled());
		Gui.later(() -> ile.getAction("stepover").run());
		Gui.waitFor("ILE stop at PAYMAIN 2", () -> Programs.ctxtMgr(ile).getContextLineNum() == 2);
		// and back, twice (the ILE part crossing with Step Into, then with Step Over): Pause at next PASE transition
		// and the ILE step stop the PASE part where it was; Pause at next ILE transition and a PASE step stop the ILE part
		for (String ileStep : new String[] { "stepin", "stepover" })
		{
			// a user goes on once the PASE part shows running (its Pause at next ILE transition comes back when it stops)
			Gui.sleep(1000);
			intoPase(ile, ileStep, 9);
			assertFalse(Programs.ctxtMgr(ile).runAllowed(), "the ILE part runs");
			backToIle(ile, 2);
		}
		Gui.assertNoException();
	}

	/** Pause at next PASE transition and the ILE step: the PASE part stops at the line where it was left. */
	private void intoPase(DebugContext ile, String ileStep, int line)
	{
		Gui.waitFor("ILE pauset enabled", () -> ile.getAction("pauset").isEnabled());
		Gui.later(() -> ile.getAction("pauset").run());
		Gui.sleep(500);
		Gui.later(() -> ile.getAction(ileStep).run());
		Gui.waitFor("PASE stepover enabled", () -> m_ctxt.getAction("stepover").isEnabled());
		waitStop(m_ctxt, MAIN, line);
	}

	/** Pause at next ILE transition and a PASE step: the ILE part stops at the line where it was left. */
	private void backToIle(DebugContext ile, int line)
	{
		Gui.waitFor("pauset enabled", () -> m_ctxt.getAction("pauset").isEnabled());
		run("pauset");
		Gui.waitFor("ILE step-in waits", () -> !Programs.ctxtMgr(ile).runAllowed());
		Gui.sleep(1000);
		run("stepover");
		Gui.waitFor("ILE stepover enabled", () -> ile.getAction("stepover").isEnabled());
		// The ILE part must be back at the line where it left for PASE.
		assertEquals(line, Programs.ctxtMgr(ile).getContextLineNum());
	}

	/**
	 * The ILE debugger of job PAYRUN (pid 5501) starts PASE debugging of the same job in a
	 * tab; the job is in ILE code, so the PASE part waits (delayed attach) until Pause at next
	 * PASE transition and the ILE part's next step let the job into PASE code, where it stops; and back.
	 */
	@Test
	public void testIleStartsPase()
	{
		// This starts the ILE debugger on PAYROLL in job PAYRUN, the job of process 5501.
		Future<IleDebugContext> main = Programs.startIle("-s", "localhost", "-u", "quser", "-p", "/QSYS.LIB/MYLIB.LIB/PAYROLL.PGM",
			"-j", "100201/QUSER/PAYRUN");
		Programs.signonWhileAsked(main, null, "secret", null);
		IleDebugContext ile = Gui.result(main);
		Gui.waitFor("ILE stop", () -> Programs.ctxtMgr(ile).isValidContext());
		Gui.waitFor("strpdbg enabled", () -> ile.getAction("strpdbg").isEnabled());
		Gui.later(() -> ile.getAction("strpdbg").run());
		Gui.waitFor("PASE partner", () -> ile.getPartnerContext() != null);
		m_ctxt = (PaseDebugContext)ile.getPartnerContext();
		assertTrue(ile.getDebugFrame().hasMultipleContexts());
		Gui.waitFor("pauset enabled", () -> ile.getAction("pauset").isEnabled());
		// With the delayed attach there is no PASE stop until the job enters PASE code.
		assertFalse((Programs.ctxtMgr(m_ctxt)).isValidContext());
		intoPase(ile, "stepover", 8);
		assertEquals("5501", m_ctxt.getJobId());
		stepOver(9);
		backToIle(ile, 1);
		Gui.assertNoException();
	}
}
