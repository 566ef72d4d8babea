package com.ibm.iseries.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.dialog.AddPgmDialog;
import com.ibm.iseries.debug.dialog.BreakpointDialog;
import com.ibm.iseries.debug.dialog.BrowseJobDialog;
import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.dialog.SignonDialog;
import com.ibm.iseries.debug.dialog.StartDebugDialog;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.request.AddPgmRequest;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;

import standin.Data;
import standin.StandinHost;
import testsupport.Gui;
import testsupport.Host;
import testsupport.Programs;

/**
 * ILE debugger jobs against the stand-in: sign-on with and without
 * -p and -j, the hub started when its port is closed, start debug submitted and attached (a held
 * job released), change system, end debug and close, end program, add and remove programs, a
 * service entry point hit, environments saved and opened again, and redirected I/O. Each test
 * signs on as a user of its own, so the sign-on dialog is always asked.
 */
public class IleSessionJobsTest
{
	private static final String PAYROLL = "/QSYS.LIB/MYLIB.LIB/PAYROLL.PGM";

	private final List<DebugFrame> m_frames = new ArrayList<DebugFrame>();
	private final List<Runnable> m_undo = new ArrayList<Runnable>();
	private IleDebugContext m_ctxt;
	private DebugFrame m_frame;

	@BeforeAll
	public static void host() throws Exception
	{
		Host.start();
	}

	@AfterEach
	public void endDebug()
	{
		Gui.closeAll(m_frames.toArray(new DebugFrame[0]));
		for (Runnable undo : m_undo)
			undo.run();
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Starts the debugger as utilities.Debug does and waits for the sign-on dialog. Unless keepEnv,
	 * environment files are neither opened nor written, so those of other tests do not count.
	 */
	private Future<IleDebugContext> launch(boolean keepEnv, String user, String... more)
	{
		Gui.assumeDisplay();
		Gui.clearErr();
		List<String> args = new ArrayList<String>(List.of("-s", "localhost", "-u", user));
		args.addAll(List.of(more));
		Future<IleDebugContext> main = Programs.startIle(args.toArray(new String[0]));
		Gui.window(SignonDialog.class);
		if (!keepEnv)
			m_undo.add(0, Programs.quietEnvironment());
		return main;
	}

	/** Launches with the arguments, signs on and waits for the first stop at line 1. */
	private void debug(boolean keepEnv, String user, String... more)
	{
		Future<IleDebugContext> main = launch(keepEnv, user, more);
		Gui.signon("secret");
		started(Gui.result(main));
		firstStop();
	}

	private void started(IleDebugContext ctxt)
	{
		m_ctxt = ctxt;
		m_frame = ctxt.getDebugFrame();
		m_frames.add(m_frame);
	}

	private void firstStop()
	{
		Gui.waitFor("first stop", () -> Programs.ctxtMgr(m_ctxt).isValidContext() && Programs.ctxtMgr(m_ctxt).getContextLineNum() == 1
			&& m_ctxt.getActiveSource() != null);
	}

	/** Sets a boolean user setting for this test only. */
	private void setting(String key, boolean value)
	{
		m_undo.add(0, Programs.setting(key, value));
	}

	/**
	 * The view id of the module of MYLIB/pgm, or "" when the program is not in the session. This
	 * and brk run on the event thread (in Gui.waitFor or Gui.onEdt).
	 */
	private String view(String pgm, String module)
	{
		return ((PgmManager)m_ctxt.getManager("pgmmgr")).getViewId("Mylib", pgm, 0, module);
	}

	private BreakpointDescriptor brk(String viewId, int line)
	{
		Breakpoints b = ((BreakpointManager)m_ctxt.getManager("brkmgr")).getBreakpoints(viewId);
		return b == null ? null : b.getDescriptor(line);
	}

	/** Adds a line breakpoint as Breakpoint > Add does and waits until the host has set it. */
	private void addBreakpoint(String viewId, int line)
	{
		m_ctxt.getActionGroup().setLnBrkContext(viewId, line, new BreakpointDescriptor(viewId, line, -1));
		runAction("abrk");
		Gui.waitFor("breakpoint at " + line, () -> brk(viewId, line) != null);
	}

	/** The status line's messages, oldest first. */
	private String status()
	{
		return String.join("\n", Programs.messages(m_frame));
	}

	/** The text of the first text area in the panel. */
	private String text(String panel)
	{
		JTextArea area = Gui.find((Container)m_ctxt.getPanel(panel).getComponent(), JTextArea.class);
		return Gui.onEdt(() -> area.getText());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name)
	{
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T)f.get(o);
			}
			catch (NoSuchFieldException e)
			{
				// declared further up
			}
			catch (IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Selects the node with the text in the Programs tree, as a click does (the tree has the focus). */
	private void selectProgram(String text)
	{
		JTree tree = Gui.find((Container)m_ctxt.getPanel("programs").getComponent(), JTree.class);
		Gui.focus(tree);
		Gui.onEdt(() -> {
			tree.clearSelection();
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				TreePath p = tree.getPathForRow(i);
				if (p.getLastPathComponent().toString().equals(text))
					tree.setSelectionPath(p);
			}
			return null;
		});
	}

	/** Runs the action with the key on the event thread, as the source view's gutter does. */
	private void runAction(String key)
	{
		Gui.later(() -> m_ctxt.getAction(key).run());
	}

	/** Waits for the option pane with the title, checks its message and presses the button. */
	private static void answer(String title, String message, String button)
	{
		Window pane = Gui.window(title);
		String text = String.valueOf(Gui.find(pane, JOptionPane.class).getMessage());
		assertTrue(text.contains(message), text);
		Gui.press(pane, Gui.paneButton(button));
	}

	/** Whether the button click queued before has been run and left the dialog open. */
	private static boolean stillOpen(Window dialog)
	{
		return Gui.onEdt(() -> dialog.isShowing());
	}

	/**
	 * -s -u -p -j *SUBMIT: the sign-on dialog keeps an empty password; signed on, the debugger
	 * starts the program in a new job and shows its first line.
	 */
	@Test
	public void testSignOnAndStart()
	{
		Future<IleDebugContext> main = launch(false, "ILE1A", "-p", PAYROLL, "-j", "*SUBMIT");
		SignonDialog signon = Gui.window(SignonDialog.class);
		Gui.click(signon, MRI.get("DBG_OK"));
		assertTrue(stillOpen(signon));
		Gui.signon("secret");
		started(Gui.result(main));
		firstStop();

		assertTrue(m_ctxt.getJobId().toUpperCase().endsWith("/ILE1A/PAYROLL"), m_ctxt.getJobId());
		assertTrue(m_frame.getTitle().contains("/Qsys.lib/Mylib.lib/Payroll.pgm"), m_frame.getTitle());
		assertFalse(Gui.onEdt(() -> view("Payroll", "Paycalc")).isEmpty());
		assertTrue(text("console").contains("localhost"), text("console"));
		Gui.assertNoException();
	}

	/** With the hub's port closed the debugger starts it with STRTCPSVR SERVER(*DBG) and connects. */
	@Test
	public void testHubStartedWhenClosed() throws Exception
	{
		StandinHost host = Host.start();
		assertTrue(host.runCommand("ENDTCPSVR SERVER(*DBG)", new Vector()));
		try
		{
			debug(false, "ILE1B", "-p", PAYROLL, "-j", "*SUBMIT");
			String starting = Gui.fmt("DBGMGR_STRTCPSVR_FMT", "localhost");
			assertTrue(text("console").toUpperCase().contains(starting.toUpperCase()), text("console"));
			Gui.assertNoException();
		}
		finally
		{
			host.startHub();
		}
	}

	/**
	 * Without -p and -j the Start Debug dialog comes up; Browse finds the held job of
	 * DEVUSER; answering Yes releases it and debugging starts in it. Then DEVUSER's submitted job
	 * waits in a held job queue until Yes releases that.
	 */
	@Test
	public void testAttachHeldJobReleased() throws Exception
	{
		Data.Job nightly = Host.start().findJob("100202/DEVUSER/NIGHTLY");
		m_undo.add(() -> nightly.m_held = true);
		Future<IleDebugContext> main = launch(false, "DEVUSER");
		Gui.signon("secret");
		StartDebugDialog start = Gui.window(StartDebugDialog.class);
		Gui.click(start, MRI.get("DBG_DEBUG_EXISTING"));
		Gui.setText(field(start, "m_obj1Ctrl"), "PAYROLL");
		Gui.setText(field(start, "m_obj2Ctrl"), "MYLIB");
		Gui.click(start, MRI.get("DBG_BROWSE_WITH_ELLIPSIS"));

		BrowseJobDialog browse = Gui.window(BrowseJobDialog.class);
		JComboBox user = field(browse, "m_jobUserCtrl");
		Gui.onEdt(() -> { user.setSelectedItem("DEVUSER"); return null; });
		// setting the user searches, as Enter in the field does; OK until a search's list holds the job
		JTable jobs = field(browse, "m_table");
		AbstractButton choose = Gui.button(browse, MRI.get("DBG_OK"));
		Gui.waitFor("NIGHTLY chosen", () -> {
			if (jobs.getRowCount() == 1 && "100202".equals(jobs.getValueAt(0, 2)))
			{
				jobs.setRowSelectionInterval(0, 0);
				choose.doClick(0);
			}
			return !browse.isDisplayable();
		});
		assertEquals("100202", Gui.onEdt(() -> ((JTextField)field(start, "m_jobNumCtrl")).getText()));
		Gui.press(start, MRI.get("DBG_OK"));

		started(Gui.result(main));
		answer(MRI.get("DBG_ATTENTION"), "100202/Devuser/Nightly", "yes");
		firstStop();
		assertEquals("100202/DEVUSER/NIGHTLY", m_ctxt.getJobId().toUpperCase());
		assertFalse(nightly.m_held);

		// DEVUSER's submitted jobs wait in the held job queue QGPL/NIGHTQ: answering Yes releases it
		Data.JobQ nightq = (Data.JobQ)Host.start().m_data.m_jobqs.get("DEVUSER");
		m_undo.add(() -> nightq.m_held = true);
		Gui.clickAction(m_frame, "enddbg");
		Gui.clickAction(m_frame, "strdbg");
		Gui.click(Gui.window(StartDebugDialog.class), MRI.get("DBG_SUBMIT_AND_DEBUG"));
		Gui.press(Gui.window(StartDebugDialog.class), MRI.get("DBG_OK"));
		answer(MRI.get("DBG_ATTENTION"), "Qgpl/Nightq", "yes");
		Gui.waitFor("submitted job", () -> m_ctxt.getJobId().toUpperCase().endsWith("/DEVUSER/PAYROLL"));
		firstStop();
		assertFalse(nightq.m_held);
		Gui.assertNoException();
	}

	/** After End Debug, Change System signs on to the system typed and starts debugging there. */
	@Test
	public void testChangeSystem()
	{
		debug(false, "ILE1D", "-p", PAYROLL, "-j", "*SUBMIT");
		assertFalse(Gui.menuItem(m_frame, "chgsys").isEnabled());
		Gui.clickAction(m_frame, "enddbg");
		Gui.clickAction(m_frame, "chgsys");
		SignonDialog signon = Gui.window(SignonDialog.class);
		Gui.setText(field(signon, "m_systemCtrl"), "127.0.0.1");
		Gui.signon("secret");
		StartDebugDialog start = Gui.window(StartDebugDialog.class);
		Gui.click(start, MRI.get("DBG_SUBMIT_AND_DEBUG"));
		Gui.press(start, MRI.get("DBG_OK"));
		Gui.waitFor("debugging on 127.0.0.1", () -> "127.0.0.1".equals(m_ctxt.getSystem())
			&& m_ctxt.getJobId().toUpperCase().endsWith("/ILE1D/PAYROLL"));
		firstStop();
		assertTrue(text("console").contains("127.0.0.1"), text("console"));
		Gui.assertNoException();
	}

	/** End Debug ends the submitted job and empties the window; Close closes it. */
	@Test
	public void testEndDebugAndClose() throws Exception
	{
		debug(false, "ILE1E", "-p", PAYROLL, "-j", "*SUBMIT");
		String job = m_ctxt.getJobId();
		Gui.clickAction(m_frame, "enddbg");
		Gui.waitFor("programs removed", () -> view("Payroll", "Paymain").isEmpty() && m_ctxt.getActiveSource() == null);
		assertNull(Host.start().findJob(job));
		assertTrue(Gui.menuItem(m_frame, "strdbg").isEnabled());
		assertFalse(Gui.menuItem(m_frame, "enddbg").isEnabled());

		Gui.clickAction(m_frame, "close");
		Gui.gone(m_frame);
		Gui.assertNoException();
	}

	/** End Program reports the completion; the submitted job has ended, so debug ends too. */
	@Test
	public void testEndProgram()
	{
		debug(false, "ILE1F", "-p", PAYROLL, "-j", "*SUBMIT");
		setting("ackPgmCompletion", true);
		Gui.clickAction(m_frame, "endpgm");
		answer(MRI.get("DBG_ATTENTION"), "/Qsys.lib/Mylib.lib/Payroll.pgm", "ok");
		Gui.waitFor("debug ended", () -> view("Payroll", "Paymain").isEmpty());
		assertTrue(status().contains("/Qsys.lib/Mylib.lib/Payroll.pgm"), status());

		// with the completion dialog off, End Program of a new submitted job still ends the session
		setting("ackPgmCompletion", false);
		Gui.clickAction(m_frame, "strdbg");
		StartDebugDialog start = Gui.window(StartDebugDialog.class);
		Gui.click(start, MRI.get("DBG_SUBMIT_AND_DEBUG"));
		Gui.press(start, MRI.get("DBG_OK"));
		firstStop();
		Gui.clickAction(m_frame, "endpgm");
		AbstractButton strdbg = Gui.menuItem(m_frame, "strdbg"), enddbg = Gui.menuItem(m_frame, "enddbg");
		Gui.waitFor("Start Debug enabled, End Debug not", () -> strdbg.isEnabled() && !enddbg.isEnabled());
		Gui.assertNoException();
	}

	/**
	 * Add Program keeps the dialog open for an empty name; an unknown program gets the host's
	 * message; MYLIB/HELLO is added with its module.
	 */
	@Test
	public void testAddProgram()
	{
		debug(false, "ILE1G", "-p", PAYROLL, "-j", "*SUBMIT");
		selectProgram(MRI.get("DBG_PROGRAMS"));
		Gui.clickAction(m_frame, "addpgm");
		AddPgmDialog add = Gui.window(AddPgmDialog.class);
		JComboBox type = field(add, "m_typeCtrl");
		Gui.onEdt(() -> { type.setSelectedIndex(0); return null; });
		Gui.setText(field(add, "m_obj1Ctrl"), "");
		Gui.setText(field(add, "m_obj2Ctrl"), "MYLIB");
		Gui.click(add, MRI.get("DBG_OK"));
		assertTrue(stillOpen(add));
		Gui.setText(field(add, "m_obj1Ctrl"), "NOPGM");
		Gui.press(add, MRI.get("DBG_OK"));
		Programs.hostMessage("Program NOPGM in library MYLIB not found.");

		Gui.clickAction(m_frame, "addpgm");
		add = Gui.window(AddPgmDialog.class);
		Gui.setText(field(add, "m_obj1Ctrl"), "HELLO");
		Gui.press(add, MRI.get("DBG_OK"));
		Gui.waitFor("HELLO added", () -> !view("Hello", "Hello").isEmpty());
		assertFalse(Gui.onEdt(() -> view("Payroll", "Paymain")).isEmpty());
		Gui.assertNoException();
	}

	/** The program selected in the Programs tree is removed after the confirmation. */
	@Test
	public void testRemoveProgram()
	{
		debug(false, "ILE1H", "-p", PAYROLL, "-j", "*SUBMIT");
		AddPgmRequest add = new AddPgmRequest("MYLIB", "HELLO", 0);
		add.setContext(m_ctxt);
		Gui.onEdt(() -> m_ctxt.sendRequest(add));
		Gui.waitFor("HELLO added", () -> !view("Hello", "Hello").isEmpty());
		// the stop is asked for again after the program was added: its answer selects PAYMAIN in the tree
		JTree tree = Gui.find((Container)m_ctxt.getPanel("programs").getComponent(), JTree.class);
		Gui.waitFor("PAYMAIN selected", () -> {
			TreePath p = tree.getSelectionPath();
			Object o = p == null ? null : ((javax.swing.tree.DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject();
			return o instanceof ModuleDescriptor && ((ModuleDescriptor)o).getModuleName().equalsIgnoreCase("PAYMAIN");
		});

		selectProgram("/Qsys.lib/Mylib.lib/Hello.pgm");
		Gui.clickAction(m_frame, "rmvpgm");
		PickFromListDialog confirm = Gui.window(PickFromListDialog.class);
		Gui.press(confirm, MRI.get("DBG_REMOVE"));
		Gui.waitFor("HELLO removed", () -> view("Hello", "Hello").isEmpty());
		assertFalse(Gui.onEdt(() -> view("Payroll", "Paymain")).isEmpty());
		Gui.assertNoException();
	}

	/**
	 * A breakpoint made a service entry point for QUSER; when QUSER's job PAYRUN reaches it,
	 * Yes opens a second debugger stopped there in that job.
	 */
	@Test
	public void testServiceEntryPointNewWindow() throws Exception
	{
		debug(false, "ILE1I", "-p", PAYROLL, "-j", "*SUBMIT");
		String paymain = Gui.onEdt(() -> view("Payroll", "Paymain"));
		addBreakpoint(paymain, 9);
		BreakpointDescriptor at9 = Gui.onEdt(() -> brk(paymain, 9));
		m_ctxt.getActionGroup().setLnBrkContext(paymain, 9, at9);
		runAction("brkp");
		BreakpointDialog props = Gui.window(BreakpointDialog.class);
		JComboBox style = field(props, "m_styleCtrl");
		Gui.onEdt(() -> { style.setSelectedIndex(1); return null; });
		Gui.setText(field(props, "m_userCtrl"), "QUSER");
		Gui.press(props, MRI.get("DBG_OK"));
		Gui.waitFor("service entry point", () -> brk(paymain, 9) != null && brk(paymain, 9).isServiceEntryPoint());
		// Properties again: a label beside each control, as after choosing the style
		m_ctxt.getActionGroup().setLnBrkContext(paymain, 9, Gui.onEdt(() -> brk(paymain, 9)));
		runAction("brkp");
		BreakpointDialog again = Gui.window(BreakpointDialog.class);
		assertEquals(Gui.onEdt(() -> ((JPanel)field(again, "m_labelPanel")).getComponentCount()),
				Gui.onEdt(() -> ((JPanel)field(again, "m_ctrlPanel")).getComponentCount()), "rows of labels and controls");
		Gui.press(again, MRI.get("DBG_CANCEL"));

		Host.start().hostCommand("sep 100201/QUSER/PAYRUN");
		answer(MRI.get("DBG_ATTENTION"), "100201/Quser/Payrun", "yes");
		DebugFrame second = (DebugFrame)Gui.window("second debugger", w -> w instanceof DebugFrame && w != m_frame);
		m_frames.add(second);
		Gui.waitFor("second debugger at line 9", () -> second.getTitle().contains("100201/Quser/Payrun")
			&& ((IleDebugContext)field(second, "m_ctxt")).getManager("ctxtmgr") != null
			&& ((ContextManager)((IleDebugContext)field(second, "m_ctxt")).getManager("ctxtmgr")).getContextLineNum() == 9);
		Gui.assertNoException();
	}

	/**
	 * Save As writes the program's breakpoint to a file of its own; after End Debug, Start
	 * Debug of the same program opens that file again and sets the breakpoint; the file is among
	 * the recent environments. Another program's session saves to the home default, also after a
	 * failed Open.
	 */
	@Test
	public void testEnvironmentSavedAndOpened()
	{
		debug(true, "ILE1J", "-p", PAYROLL, "-j", "*SUBMIT");
		Settings cfg = m_ctxt.getUserConfig();
		m_undo.add(() -> { cfg.setString("pgmEnvFile", ""); cfg.setString("pgmEnvDir", Gui.home().getPath()); });
		String paymain = Gui.onEdt(() -> view("Payroll", "Paymain"));
		addBreakpoint(paymain, 12);

		File file = new File(Gui.tempDir("ile-env"), "payroll.idbgenv");
		Gui.clickAction(m_frame, "senvas");
		Gui.chooseFile(file);
		Gui.waitFor("saved", () -> file.isFile());
		assertTrue(status().contains(Gui.fmt("DBG_SAVE_ENV_SUCCESS_FMT", file.getAbsolutePath())), status());

		Gui.clickAction(m_frame, "enddbg");
		Gui.waitFor("debug ended", () -> view("Payroll", "Paymain").isEmpty() && brk(paymain, 12) == null);
		Gui.clickAction(m_frame, "strdbg");
		StartDebugDialog start = Gui.window(StartDebugDialog.class);
		Gui.click(start, MRI.get("DBG_SUBMIT_AND_DEBUG"));
		Gui.press(start, MRI.get("DBG_OK"));
		Gui.waitFor("breakpoint opened again", () -> !view("Payroll", "Paymain").isEmpty() && brk(paymain, 12) != null);
		assertTrue(status().contains(Gui.fmt("DBG_OPEN_ENV_SUCCESS_FMT", file.getAbsolutePath())), status());
		boolean recent = false;
		for (AbstractButton b : Gui.findAll(m_frame.getJMenuBar(), AbstractButton.class))
			recent |= b.getText() != null && b.getText().endsWith(file.getParentFile().getName() + File.separator + "payroll");
		assertTrue(recent, "recent environment " + file);

		// recent are B, then PAYROLL's file, then a missing one on top: the menu skips only that, B's item opens B
		File b = new File(file.getParentFile(), "b.idbgenv");
		Gui.clickAction(m_frame, "senvas");
		Gui.chooseFile(b);
		Gui.waitFor("B saved", () -> b.isFile());
		SettingsManager settings = (SettingsManager)m_ctxt.getManager("settmgr");
		String ext = m_ctxt.getPgmEnv().getExtension();
		File c = new File(file.getParentFile(), "c.idbgenv");
		Gui.onEdt(() -> { settings.insertRecentEnv(file.getAbsolutePath(), ext); settings.insertRecentEnv(c.getAbsolutePath(), ext); return null; });
		Gui.click(m_frame.getJMenuBar(), "2  ..." + File.separator + b.getParentFile().getName() + File.separator + "b");
		Gui.waitFor("B opened", () -> status().contains(Gui.fmt("DBG_OPEN_ENV_SUCCESS_FMT", b.getAbsolutePath())) && brk(paymain, 12) != null);
		assertEquals(b.getAbsolutePath(), settings.getRecentEnvs().get(0));

		// another program's breakpoint is saved automatically, but not into this program's file
		m_undo.add(() -> new File(Gui.home(), ".idbgenv").delete());
		Gui.clickAction(m_frame, "enddbg");
		Gui.waitFor("debug ended", () -> view("Payroll", "Paymain").isEmpty());
		long saved = file.lastModified();
		Gui.clickAction(m_frame, "strdbg");
		start = Gui.window(StartDebugDialog.class);
		Gui.click(start, MRI.get("DBG_SUBMIT_AND_DEBUG"));
		Gui.type(start, MRI.get("DBG_NAME_LABEL"), "ORDERS");
		Gui.press(start, MRI.get("DBG_OK"));
		Gui.waitFor("ORDERS", () -> !view("Orders", "Ordmain").isEmpty());
		// a failed Open does not point the session at PAYROLL's file
		Gui.clickAction(m_frame, "oenv");
		File missing = new File(file.getParentFile(), "missing.idbgenv");
		Gui.chooseFile(missing);
		Gui.press(Gui.messageBox(Gui.fmt("DBG_OPEN_ENV_ERROR_FMT", missing.getAbsolutePath())), Gui.paneButton("ok"));
		String ordmain = Gui.onEdt(() -> view("Orders", "Ordmain"));
		addBreakpoint(ordmain, 2);
		Gui.clickAction(m_frame, "enddbg");
		Gui.waitFor("ORDERS ended", () -> view("Orders", "Ordmain").isEmpty());
		assertEquals(saved, file.lastModified(), "PAYROLL's file written");
		assertTrue(new File(Gui.home(), ".idbgenv").isFile());
		Gui.assertNoException();
	}

	/**
	 * With redirected I/O the submitted job's stdout echoes what is typed on stdin; ENDDBG on
	 * the host then closes the window.
	 */
	@Test
	public void testRedirectedIOEchoes() throws Exception
	{
		Future<IleDebugContext> main = launch(false, "ILE1K", "-p", PAYROLL, "-j", "*SUBMIT");
		setting("strdbgRedirectIO", true);
		Gui.signon("secret");
		started(Gui.result(main));
		firstStop();
		JTextField stdin = field(m_ctxt.getPanel("io"), "m_stdInText");
		JTextArea stdout = field(m_ctxt.getPanel("io"), "m_stdOutText");
		AtomicBoolean offEdt = new AtomicBoolean();
		Gui.onEdt(() -> { ((AbstractDocument)stdout.getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass bypass, int at, String text, AttributeSet attrs) throws BadLocationException
			{
				offEdt.compareAndSet(false, !SwingUtilities.isEventDispatchThread());
				super.insertString(bypass, at, text, attrs);
			}
		}); return null; });
		Gui.waitFor("standard I/O", () -> field(m_ctxt.getPanel("io"), "m_stdIn") != null);
		Gui.onEdt(() -> { stdin.setText("hello payroll"); stdin.postActionEvent(); return null; });
		Gui.waitFor("echo", () -> stdout.getText().equals("hello payroll\n"));
		assertFalse(offEdt.get(), "output shown on the event thread");
		// PAYCALC, called at line 8, writes a line on standard error
		JTextArea stderr = field(m_ctxt.getPanel("io"), "m_stdErrText");
		String paymain = Gui.onEdt(() -> view("Payroll", "Paymain"));
		addBreakpoint(paymain, 9);
		Gui.clickAction(m_frame, "resume");
		Gui.waitFor("standard error", () -> stderr.getText().equals("PAYCALC: no overtime this week\n"));

		Host.start().hostCommand("end " + m_ctxt.getJobId());
		Gui.gone(m_frame);
		Gui.assertNoException();
	}
}
