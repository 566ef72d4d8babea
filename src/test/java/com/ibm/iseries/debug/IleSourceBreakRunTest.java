package com.ibm.iseries.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.dialog.BreakpointDialog;
import com.ibm.iseries.debug.dialog.BreakpointEditDialog;
import com.ibm.iseries.debug.dialog.BreakpointGroupDialog;
import com.ibm.iseries.debug.dialog.DecryptionKeyDialog;
import com.ibm.iseries.debug.dialog.FindDialog;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.dialog.StartDebugDialog;
import com.ibm.iseries.debug.manager.BreakpointGroupManager;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.MRI;

import testsupport.Gui;
import testsupport.Host;
import testsupport.Programs;

/**
 * ILE debugger jobs against the stand-in: source, go to line, change view, the
 * encrypted view, find, breakpoints with properties and groups, run control, steps and the console.
 * Each test debugs MYLIB/PAYROLL (PAYMAIN CALLs PAYCALC), MYLIB/HELLO or MYLIB/SLEEPER in a
 * submitted job.
 */
public class IleSourceBreakRunTest
{
	/**
	 * Programs are named by their IFS path, so "PAYROLL" becomes
	 * "/QSYS.LIB/MYLIB.LIB/PAYROLL.PGM".
	 */
	private static final String LIB = "/QSYS.LIB/MYLIB.LIB/";

	private IleDebugContext m_ctxt;
	private DebugFrame m_frame;
	private Runnable m_restore;
	private JComboBox m_status;
	/**
	 * The last status entry before the current action; waitStatus counts only entries after it,
	 * and null (an empty status line) lets every entry count.
	 */
	private Object m_mark;

	@BeforeAll
	public static void host() throws Exception
	{
		Host.start();
	}

	/** Starts the debugger as utilities.Debug does and waits for the first stop at line 1. */
	private void debug(String pgm, boolean encrypted, String... more)
	{
		Gui.assumeDisplay();
		Gui.clearErr();
		List<String> args = new ArrayList<String>(List.of("-s", "localhost", "-u", "TESTER", "-p", LIB + pgm + ".PGM", "-j", "*SUBMIT"));
		args.addAll(List.of(more));
		// This is taken before the start so that, if an earlier start in this JVM already read the
		// settings, the environment is quieted now; otherwise the sign-on callback tries again
		// once the settings are read.
		boolean quiet = quietEnvironment();
		Future<IleDebugContext> main = Programs.startIle(args.toArray(new String[0]));
		// the sign-on shows unless this JVM signed on as TESTER before (the settings are read then)
		Programs.signonWhileAsked(main, null, "secret", () -> assertTrue(quiet || quietEnvironment()));
		m_ctxt = Gui.result(main);
		m_frame = m_ctxt.getDebugFrame();
		m_status = Programs.status(m_frame);
		Gui.waitFor("first stop", () -> Programs.ctxtMgr(m_ctxt).getContextLineNum() == 1);
		if (!encrypted)
			Gui.waitFor("source", () -> m_ctxt.getActiveSource() != null);
	}

	/** Environment files of other tests are neither opened nor written here; false before the settings are read. */
	private boolean quietEnvironment()
	{
		// Once set, the restore is kept, so a second debug() in the same test
		// (testEncryptedViewAfterKey starts three) does not replace it and endDebug restores once.
		if (m_restore == null)
			m_restore = Programs.quietEnvironment();
		return m_restore != null;
	}

	@AfterEach
	public void endDebug()
	{
		Gui.closeAll(m_frame);
		if (m_restore != null)
			m_restore.run();
	}

	// ---------------------------------------------------------------- helpers

	/** Waits for the status line to show the text; a message shown after the action started counts. */
	private void waitStatus(String text)
	{
		Gui.waitFor("status \"" + text + "\" in " + m_mark, () -> {
			// If the marked entry has left the combo's model, nothing is known about order, so
			// every entry counts.
			boolean after = m_mark == null || ((javax.swing.DefaultComboBoxModel)m_status.getModel()).getIndexOf(m_mark) < 0;
			for (int i = 0; i < m_status.getItemCount(); i++)
			{
				// This is tested before `after` is updated, so the marked entry itself never
				// matches.
				if (after && text.equals(String.valueOf(m_status.getItemAt(i))))
					return true;
				// The comparison is by identity, so an earlier entry with the same text as the
				// mark does not start the counting.
				after |= m_status.getItemAt(i) == m_mark;
			}
			return false;
		});
	}

	/** Marks the status line's last message: waitStatus looks at those after it. */
	private void mark()
	{
		m_mark = Gui.onEdt(() -> m_status.getItemCount() == 0 ? null : m_status.getItemAt(m_status.getItemCount() - 1));
	}

	/** Runs the action with the key from its menu item once it is enabled. */
	private void action(String key)
	{
		// The mark is taken after the wait, right before the click, so status lines logged while
		// the earlier action finished are not taken as this action's.
		Gui.enabled(m_frame, key);
		mark();
		Gui.clickAction(m_frame, key);
	}

	/** Runs the action with the key and waits for the stop it reports in the status line. */
	private void run(String key, String stopStatus)
	{
		action(key);
		waitStatus(stopStatus);
	}

	/** Go to Line: answers its prompt with the text. */
	private void gotoLine(String answer)
	{
		action("goline");
		Gui.input(MRI.get("DBG_GOTO_LINE"), answer);
	}

	/** The view id of a module of the program being debugged. */
	private String view(String module)
	{
		PgmManager pgmMgr = (PgmManager)m_ctxt.getManager("pgmmgr");
		PgmDescriptor pgm = pgmMgr.getProgram(Programs.ctxtMgr(m_ctxt).getContextViewId());
		for (int i = 0; i < pgm.getModuleCount(); i++)
		{
			if (pgm.getModuleAt(i).getModuleName().equalsIgnoreCase(module))
				return pgm.getModuleAt(i).getViewAt(0).getViewId();
		}
		return null;
	}

	private String text(DebugSource src)
	{
		return Gui.onEdt(() -> ((JTextComponent)src.getViewComponent()).getText());
	}

	private BreakpointDescriptor brk(String viewId, int line)
	{
		return Gui.onEdt(() -> {
			Breakpoints b = ((BreakpointManager)m_ctxt.getManager("brkmgr")).getBreakpoints(viewId);
			return b == null ? null : b.getDescriptor(line);
		});
	}

	/** Sets a line breakpoint with Breakpoint > Add at the line of the active source. */
	private void addBreakpoint(int line)
	{
		AbstractButton add = Gui.menuItem(m_frame, "abrk");
		// again if the source was shown anew meanwhile (its second copy at the first stop)
		do
			gotoLine(String.valueOf(line));
		// The check, the mark and the click run in one EDT task, so the source cannot be shown
		// anew between seeing the line and pressing Add.
		while (!Gui.onEdt(() -> {
			if (m_ctxt.getActionGroup().m_lineNum != line || !add.isEnabled())
				return false;
			mark();
			add.doClick(0);
			return true;
		}));
		waitStatus(Gui.fmt("DBG_BREAK_ADDED_FMT", line));
	}

	/** The texts of the labels and text components in the window, one a line. */
	private static String texts(Window w)
	{
		StringBuilder b = new StringBuilder();
		for (Component c : Gui.findAll(w, Component.class))
		{
			if (c instanceof javax.swing.JLabel)
				b.append(((javax.swing.JLabel)c).getText()).append('\n');
			else if (c instanceof JTextComponent)
				b.append(((JTextComponent)c).getText()).append('\n');
		}
		return b.toString();
	}

	/** The text of a cell of the panel's table, or null past its last row. */
	private String cell(String panel, int row, int column)
	{
		JTable table = Gui.find(m_ctxt.getPanel(panel).getComponent(), JTable.class);
		// Past the last row this gives null rather than letting getValueAt throw.
		return Gui.onEdt(() -> row < table.getRowCount() ? String.valueOf(table.getValueAt(row, column)) : null);
	}

	/** Brings the tab of the component's panel to the front, as a click on it does, and focuses the component. */
	private void focus(Component comp)
	{
		Gui.showTab(comp);
		Gui.focus(comp);
	}

	/** Selects the path in the tree with the focus in it, as a click does (null: focus only). */
	private void select(JTree tree, TreePath path)
	{
		focus(tree);
		if (path != null)
			Gui.onEdt(() -> { tree.setSelectionPath(path); tree.scrollPathToVisible(path); return null; });
	}

	private TreePath path(JTree tree, String text)
	{
		return Gui.onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				TreePath p = tree.getPathForRow(i);
				// Rows show names in mixed case (for example "Paycalc"), so the match ignores
				// case.
				if (p.getLastPathComponent().toString().equalsIgnoreCase(text))
					return p;
			}
			return null;
		});
	}

	/** The entry module's source at the first stop; a double-click opens PAYCALC; Window lists both. */
	@Test
	public void testViewModuleSource()
	{
		debug("PAYROLL", false);
		DebugSource main = m_ctxt.getActiveSource();
		assertEquals(13, main.getTotalLineCount());
		assertTrue(text(main).contains("CALL PAYCALC;"), text(main));

		JTree tree = Gui.find(m_ctxt.getPanel("programs").getComponent(), JTree.class);
		Gui.onEdt(() -> { for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i); return null; });
		TreePath paycalc = path(tree, "Paycalc");
		select(tree, paycalc);
		// A click count of 2 at the row's bounds is the double-click that opens the module.
		Gui.mousePress(tree, Gui.onEdt(() -> tree.getPathBounds(paycalc)), MouseEvent.BUTTON1, 2);
		Gui.waitFor("PAYCALC source", () -> view("PAYCALC").equals(m_ctxt.getDesktop().getActiveViewId()));
		DebugSource calc = m_ctxt.getActiveSource();
		assertEquals(7, calc.getTotalLineCount());
		assertTrue(text(calc).startsWith("// PAYCALC: works out the pay of one week\nGROSS = 475.00;"), text(calc));

		// Window > the PAYMAIN window comes to the front again
		AbstractButton paymain = null;
		// The last menu item ending in "/Paymain" wins; if none matches, item is null and the
		// later doClick throws on the EDT.
		for (AbstractButton b : Gui.findAll(m_frame.getJMenuBar(), AbstractButton.class))
			if (b.getText() != null && b.getText().endsWith("/Paymain"))
				paymain = b;
		AbstractButton item = paymain;
		Gui.later(() -> item.doClick(0));
		Gui.waitFor("PAYMAIN in front", () -> view("PAYMAIN").equals(m_ctxt.getDesktop().getActiveViewId()));
		Gui.assertNoException();
	}

	/**
	 * Go to Line keeps the digits of its answer and clamps to the view; Change View shows the
	 * listing view with the breakpoint carried over, and the next stop is shown in it.
	 */
	@Test
	public void testGotoLineChangeView()
	{
		debug("PAYROLL", false);
		DebugSource src = m_ctxt.getActiveSource();
		JTextComponent text = (JTextComponent)src.getViewComponent();
		// the Breakpoints tab is clicked, then the source (which kept the focus): Ctrl+L
		Gui.focus(text);
		Gui.showTab(m_ctxt.getPanel("breakpoints").getComponent());
		// The press and the synthetic release at (2,2) make a full click, which brings the source
		// back from the Breakpoints tab.
		Gui.mousePress(text, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON1, 1);
		Gui.later(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
		Gui.pressKey(m_frame, KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK);
		Gui.input(MRI.get("DBG_GOTO_LINE"), "x99");
		Gui.waitFor("line 13", () -> src.getCursorLineNum() == 13);
		assertEquals("// end of program", Gui.onEdt(() -> text.getSelectedText()));
		addBreakpoint(7);
		assertEquals(7, src.getCursorLineNum());

		action("chgview");
		PickFromListDialog pick = Gui.window(PickFromListDialog.class);
		JList list = Gui.find(pick, JList.class);
		// Index 1 of the list is the listing view; the source view is the one shown now.
		assertEquals("Listing view", Gui.onEdt(() -> list.getModel().getElementAt(1)));
		Gui.onEdt(() -> { list.setSelectedIndex(1); return null; });
		Gui.press(pick, MRI.get("DBG_OK"));
		// The module's view at index 1 is taken as the listing view, the one picked in the list.
		String listing = Gui.onEdt(() -> ((PgmManager)m_ctxt.getManager("pgmmgr")).getModule(view("PAYMAIN")).getViewAt(1).getViewId());
		Gui.waitFor("listing view", () -> listing.equals(m_ctxt.getDesktop().getActiveViewId()));
		assertTrue(text(m_ctxt.getActiveSource()).contains("000700 RATE = 12.50;"), text(m_ctxt.getActiveSource()));
		Gui.waitFor("breakpoint mapped", () -> brk(listing, 7) != null);
		// one added in the listing view shows in the tree too (the module's row was made for the source view)
		addBreakpoint(9);
		JTree tree = Gui.find(m_ctxt.getPanel("breakpoints").getComponent(), JTree.class);
		assertTrue(path(tree, brk(listing, 9).toString()) != null, "row of the listing view's breakpoint");

		// The stop at 7 is reported in the listing view, and the context stays on it rather than
		// going back to the source view.
		run("resume", Gui.fmt("DBG_BREAK_AT_FMT", 7));
		assertEquals(listing, Programs.ctxtMgr(m_ctxt).getContextViewId());
		Gui.assertNoException();
	}

	/**
	 * The encrypted view of HELLO: the key given at the start shows it, also with a saved
	 * environment; a cancelled prompt comes again at each stop; a wrong key gets the client's
	 * warning once, the right one shows it.
	 */
	@Test
	public void testEncryptedViewAfterKey()
	{
		debug("HELLO", true, "-key", "OPENSESAME");
		helloShown("no warning or key prompt");
		// saved with a breakpoint, the environment opens itself at the next start: the key still opens the view
		Runnable open = Programs.setting("autoOpenEnvironment", true), save = Programs.setting("autoSaveEnvironment", true);
		addBreakpoint(3);
		// m_restore survives the close, so the next debug() keeps the same quieted environment.
		Gui.closeAll(m_frame);
		debug("HELLO", true, "-key", "OPENSESAME");
		helloShown("no warning or key prompt with the environment");
		addBreakpoint(5);
		Gui.closeAll(m_frame);

		// a cancelled prompt: each later stop in the view asks again
		debug("HELLO", true);
		for (int line : new int[] {3, 5})
		{
			Gui.press(keyPrompt(), MRI.get("DBG_CANCEL"));
			Gui.press(Gui.window(ISeriesMessageDialog.class), MRI.get("DBG_OK"));
			run("resume", Gui.fmt("DBG_BREAK_AT_FMT", line));
		}
		key("WRONG");
		Window warning = Gui.messageBox(null);
		// After the wrong key, the warning is formatted with "2".
		assertEquals(Gui.fmt("DBG_DECTIMES_WARN", "2"), Gui.find(warning, JOptionPane.class).getMessage());
		Gui.press(warning, Gui.paneButton("ok"));
		key("OPENSESAME");
		helloShown("one warning and one prompt for the wrong key");
		assertTrue(text(m_ctxt.getActiveSource()).contains("greeting = \"Hello\";"));
		Gui.closeAll(m_frame);
		open.run();
		save.run();
		// The saved environment is deleted so later starts do not open it on their own.
		new File(Gui.home(), ".idbgenv").delete();
		Gui.assertNoException();
	}

	/** Waits for HELLO's source; no warning or key prompt shows after it (the message says why). */
	private void helloShown(String noDialog)
	{
		Gui.waitFor("HELLO source", () -> m_ctxt.getActiveSource() != null);
		// The pause gives a dialog that comes late time to show before the check.
		Gui.sleep(300);
		assertNull(Gui.showing(Dialog.class), noDialog);
	}

	/** The newest decryption key prompt, once one shows. */
	private DecryptionKeyDialog keyPrompt()
	{
		// After the wait, the sleep lets a second prompt open on top, and then the newest is
		// taken.
		Gui.window(DecryptionKeyDialog.class);
		Gui.sleep(300);
		return Gui.showing(DecryptionKeyDialog.class);
	}

	/** Types the key into the newest decryption key prompt and presses OK. */
	private void key(String key)
	{
		DecryptionKeyDialog dialog = keyPrompt();
		Gui.setText(Gui.find(dialog, JPasswordField.class), key);
		Gui.press(dialog, MRI.get("DBG_OK"));
	}

	/**
	 * A view whose source the host cannot reach: the file in the client source path shows;
	 * without the path the user is asked, after No the next stop asks again, and Yes opens the
	 * chooser, whose file shows.
	 */
	@Test
	public void testClientSource()
	{
		File file = new File("stubs/data/client/TOTALS.rpgle").getAbsoluteFile();
		// The client source path is the folder that holds TOTALS.rpgle.
		debug("TOTALS", true, "-clientsourcepath", file.getParent());
		waitStatus(Gui.fmt("DBG_SOURCE_FILE_LOCATION_FMT", file.getPath()));
		Gui.waitFor("TOTALS source", () -> m_ctxt.getActiveSource() != null);
		assertTrue(text(m_ctxt.getActiveSource()).contains("DSPLY 'Pay';"));
		// its 5 lines are numbered, none past the file's end
		assertEquals(5, Gui.onEdt(() -> m_ctxt.getActiveSource().getEndLineNum()).intValue());
		Gui.closeAll(m_frame);

		// An empty client source path makes each stop ask the user for the source.
		debug("TOTALS", true, "-clientsourcepath", "");
		String asked = MRI.get("DBG_SOURCE_NOT_AVAILABLE_TITLE");
		for (int line = 2; line <= 3; line++)
		{
			Gui.press(Gui.window(asked), Gui.paneButton("no"));
			run("stepover", Gui.fmt("DBG_STEP_COMPLETED_FMT", line));
		}
		Gui.press(Gui.window(asked), Gui.paneButton("yes"));
		Gui.chooseFile(file);
		Gui.waitFor("TOTALS source", () -> m_ctxt.getActiveSource() != null);
		Gui.assertNoException();
	}

	/** Find in the source (dialog, selection, not found, empty text refused) and in the console panel. */
	@Test
	public void testFind()
	{
		debug("PAYROLL", false);
		JTextComponent text = (JTextComponent)m_ctxt.getActiveSource().getViewComponent();
		// Find searches the source once the source has had the focus (till then a panel is the active one)
		Gui.focus(text);
		// the Breakpoints tab is clicked, then the source (which kept the focus)
		Gui.showTab(m_ctxt.getPanel("breakpoints").getComponent());
		Gui.mousePress(text, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON1, 1);
		Gui.later(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
		action("find");
		FindDialog find = Gui.window(FindDialog.class);
		// A click rather than a press leaves the dialog open when the empty text is refused.
		Gui.click(find, MRI.get("DBG_OK"));
		Gui.sleep(300);
		assertTrue(find.isShowing(), "empty text refused");
		Gui.setText(Gui.find(find, JTextField.class), "weeks");
		Gui.press(find, MRI.get("DBG_OK"));
		waitStatus(Gui.fmt("DBG_FIND_SUCCESSFUL_FMT", "weeks", 9));
		// The text is found whatever its case: the search for "weeks" selects "WEEKS".
		assertEquals("WEEKS", Gui.onEdt(() -> text.getSelectedText()));
		// the selection is what the next Find looks for
		run("find", Gui.fmt("DBG_FIND_SUCCESSFUL_FMT", "WEEKS", 10));

		// Moving the caret clears the selection, so the next Find opens its dialog again instead
		// of searching for the selection.
		Gui.onEdt(() -> { text.setCaretPosition(0); return null; });
		action("find");
		find = Gui.window(FindDialog.class);
		Gui.setText(Gui.find(find, JTextField.class), "NOWHERE");
		Gui.press(find, MRI.get("DBG_OK"));
		waitStatus(Gui.fmt("DBG_FIND_FAILED_FMT", "NOWHERE"));

		// with the console active Find asks for the text and selects it there: its tab is clicked,
		// then its text. When the window gets the focus back after the dialog, the source has it
		// first (and is the active view again), so the console's own focus is waited for.
		JTextArea console = Gui.find(m_ctxt.getPanel("console").getComponent(), JTextArea.class);
		Gui.showTab(console);
		Gui.mousePress(console, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON1, 1);
		Gui.focus(console);
		Gui.waitFor("console active", () -> m_ctxt.getActivePanel() == m_ctxt.getPanel("console"));
		action("find");
		Gui.input(MRI.get("DBG_FIND"), "not secure");
		Gui.waitFor("selection in the console", () -> "not secure".equalsIgnoreCase(console.getSelectedText()));
		Gui.assertNoException();
	}

	/** Add, disable (resume passes it), enable, remove and remove all line breakpoints. */
	@Test
	public void testBreakpoints()
	{
		debug("PAYROLL", false);
		String main = view("PAYMAIN");
		addBreakpoint(6);
		addBreakpoint(9);
		assertEquals(BreakpointDescriptor.ENABLED, brk(main, 6).getState());
		gotoLine("6");
		run("dbrk", Gui.fmt("DBG_BREAK_DISABLED_FMT", 6));
		assertEquals(BreakpointDescriptor.DISABLED, brk(main, 6).getState());
		// the tree's menu on a row right-clicked while the source has the focus acts on that row
		JTree tree = Gui.find(m_ctxt.getPanel("breakpoints").getComponent(), JTree.class);
		select(tree, path(tree, brk(main, 9).toString()));
		Gui.focus((Component)m_ctxt.getActiveSource().getViewComponent());
		TreePath six = path(tree, brk(main, 6).toString());
		// Row 6 (the disabled one) is right-clicked while the source holds the focus; the menu
		// items then follow that row, not the selected row 9.
		Gui.mousePress(tree, Gui.onEdt(() -> tree.getPathBounds(six)), MouseEvent.BUTTON3, 1);
		Gui.enabled(m_frame, "ebrk");
		assertFalse(Gui.menuItem(m_frame, "dbrk").isEnabled());
		// This closes the pop-up menu without choosing an item.
		Gui.onEdt(() -> { javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath(); return null; });
		// The run passes the disabled breakpoint at 6 and stops at 9.
		run("resume", Gui.fmt("DBG_BREAK_AT_FMT", 9));

		run("rbrk", Gui.fmt("DBG_BREAK_REMOVED_FMT", 9));
		assertNull(brk(main, 9));
		gotoLine("6");
		run("ebrk", Gui.fmt("DBG_BREAK_ENABLED_FMT", 6));
		assertEquals(BreakpointDescriptor.ENABLED, brk(main, 6).getState());

		action("rabrk");
		// Remove All asks for confirmation first.
		Gui.press(Gui.messageBox(null), Gui.paneButton("yes"));
		Gui.waitFor("no breakpoints", () -> brk(main, 6) == null);
		Gui.assertNoException();
	}

	/**
	 * Breakpoint properties. A condition the host cannot read gets its message and changes
	 * nothing; a condition and the current thread are kept, a false condition lets the run pass.
	 */
	@Test
	public void testBreakpointProperties()
	{
		debug("PAYROLL", false);
		String main = view("PAYMAIN");
		addBreakpoint(12);
		addBreakpoint(9);
		properties("HOURS >", false);
		Programs.hostMessage("Condition HOURS > is not valid.");
		// The invalid condition left the breakpoint's empty condition unchanged.
		assertEquals("", brk(main, 9).getCondition());

		properties("HOURS > 40", true);
		Gui.waitFor("condition", () -> "HOURS > 40".equals(brk(main, 9).getCondition()));
		assertEquals("0000000000000001", brk(main, 9).getThreadId());
		JTree tree = Gui.find(m_ctxt.getPanel("breakpoints").getComponent(), JTree.class);
		assertTrue(path(tree, brk(main, 9).toString()) != null, "row of the changed breakpoint");
		// HOURS is 38 at line 9: the run passes it and stops at line 12
		run("resume", Gui.fmt("DBG_BREAK_AT_FMT", 12));

		gotoLine("12");
		properties("STATUS = 'NEW'", false);
		Gui.waitFor("condition", () -> "STATUS = 'NEW'".equals(brk(main, 12).getCondition()));

		// a click in the gutter adds one at line 6; Properties then acts on it
		JTextArea area = (JTextArea)m_ctxt.getActiveSource().getViewComponent();
		Component gutter = Gui.find(javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, area),
				com.ibm.iseries.debug.source.SourceBreakpointHeader.class);
		mark();
		Gui.mousePress(gutter, Gui.onEdt(() -> area.modelToView2D(area.getLineStartOffset(5)).getBounds()), MouseEvent.BUTTON1, 1);
		waitStatus(Gui.fmt("DBG_BREAK_ADDED_FMT", 6));
		properties("HOURS > 1", false);
		Gui.waitFor("condition", () -> "HOURS > 1".equals(brk(main, 6).getCondition()));

		// 9 and 12 selected in Breakpoints, Edit: the style box ticked, service entry point, Condition
		// left unticked: each keeps its own condition
		select(tree, null);
		Gui.onEdt(() -> { tree.setSelectionPaths(new TreePath[] { path(tree, brk(main, 9).toString()), path(tree, brk(main, 12).toString()) }); return null; });
		action("editbrk");
		BreakpointEditDialog edit = Gui.window(BreakpointEditDialog.class);
		// The style check box must be ticked before its combo takes effect.
		Gui.click(edit, MRI.get("DBG_BREAKPOINT_STYLE_LABEL"));
		// The combo whose second item is the service entry point is the style box; that item is
		// chosen.
		for (JComboBox c : Gui.findAll(edit, JComboBox.class))
			if (MRI.get("DBG_SERVICE_ENTRY_POINT").equals(Gui.onEdt(() -> c.getItemCount() > 1 ? c.getItemAt(1) : null)))
				Gui.onEdt(() -> { c.setSelectedIndex(1); return null; });
		Gui.press(edit, MRI.get("DBG_OK"));
		Gui.waitFor("service entry points", () -> !brk(main, 9).isDefaultStyle() && !brk(main, 12).isDefaultStyle());
		assertEquals("HOURS > 40", brk(main, 9).getCondition());
		assertEquals("STATUS = 'NEW'", brk(main, 12).getCondition());
		Gui.assertNoException();
	}

	/** Breakpoint > Properties at the cursor line: the condition, and the current thread if asked. */
	private void properties(String condition, boolean currentThread)
	{
		action("brkp");
		BreakpointDialog dialog = Gui.window(BreakpointDialog.class);
		Gui.setText(Gui.find(dialog, JTextField.class), condition);
		if (currentThread)
		{
			// The combo whose second item is the current-thread choice gets that item selected.
			for (JComboBox c : Gui.findAll(dialog, JComboBox.class))
				if (MRI.get("DBG_APPLY_TO_CURRENT_THREAD").equals(Gui.onEdt(() -> c.getItemCount() > 1 ? c.getItemAt(1) : null)))
					Gui.onEdt(() -> { c.setSelectedIndex(1); return null; });
		}
		Gui.press(dialog, MRI.get("DBG_OK"));
	}

	/**
	 * A new group (an empty or taken name refused), made current so new breakpoints go
	 * into it; deleting every group is refused; deleting it removes its breakpoints on the host.
	 */
	@Test
	public void testBreakpointGroups()
	{
		debug("PAYROLL", false);
		String main = view("PAYMAIN");
		BreakpointGroupManager groups = (BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr");
		action("ngrp");
		BreakpointGroupDialog dialog = Gui.window(BreakpointGroupDialog.class);
		JTextField name = Gui.find(dialog, JTextField.class);
		// Clicking OK with an empty name must leave the dialog open.
		Gui.click(dialog, MRI.get("DBG_OK"));
		Gui.sleep(300);
		assertTrue(dialog.isShowing(), "empty name refused");
		// The default group already exists, so this name is refused with a message.
		Gui.setText(name, MRI.get("DBG_DEFAULT"));
		Gui.click(dialog, MRI.get("DBG_OK"));
		Window exists = Gui.messageBox(null);
		assertTrue(texts(exists).contains(Gui.fmt("DBG_GROUP_ALREADY_EXISTS_FMT", MRI.get("DBG_DEFAULT"))), texts(exists));
		Gui.press(exists, Gui.paneButton("ok"));
		Gui.setText(name, "Payday");
		Gui.press(dialog, MRI.get("DBG_OK"));
		Gui.waitFor("group Payday", () -> groups.groupExists("Payday"));

		JComboBox current = null;
		// The frame's combo that lists Payday is the current-group box; the last one found is
		// used.
		for (JComboBox c : Gui.findAll(m_frame, JComboBox.class))
			if (Gui.onEdt(() -> ((javax.swing.DefaultComboBoxModel)c.getModel()).getIndexOf("Payday") >= 0))
				current = c;
		JComboBox combo = current;
		Gui.onEdt(() -> { combo.setSelectedItem("Payday"); return null; });
		addBreakpoint(6);
		assertEquals(groups.getGroup("Payday").getGroupId(), brk(main, 6).getGroupId());

		JTree tree = Gui.find(m_ctxt.getPanel("breakpoints").getComponent(), JTree.class);
		select(tree, null);
		// Selecting both groups means deleting every group, which is refused.
		Gui.onEdt(() -> { tree.setSelectionPaths(new TreePath[] { path(tree, "Payday"), path(tree, MRI.get("DBG_DEFAULT")) }); return null; });
		action("dgrp");
		Window all = Gui.messageBox(null);
		assertTrue(texts(all).contains(MRI.get("DBG_DELETE_ALL_GROUPS_ERROR")), texts(all));
		Gui.press(all, Gui.paneButton("ok"));
		select(tree, path(tree, "Payday"));
		action("dgrp");
		PickFromListDialog pick = Gui.window(PickFromListDialog.class);
		// Deleting the group also removes its breakpoint at 6.
		Gui.press(pick, MRI.get("DBG_DELETE"));
		Gui.waitFor("breakpoint removed", () -> brk(main, 6) == null);
		assertFalse(groups.groupExists("Payday"));

		// Payday made again, End Debug, Start Debug (no environment opened), Payday once more: it shows in the tree
		newGroup("Payday");
		Gui.clickAction(m_frame, "enddbg");
		// End Debug leaves no active source.
		Gui.waitFor("debug ended", () -> m_ctxt.getActiveSource() == null);
		Gui.clickAction(m_frame, "strdbg");
		StartDebugDialog start = Gui.window(StartDebugDialog.class);
		Gui.click(start, MRI.get("DBG_SUBMIT_AND_DEBUG"));
		Gui.press(start, MRI.get("DBG_OK"));
		Gui.waitFor("PAYROLL again", () -> m_ctxt.getActiveSource() != null);
		newGroup("Payday");
		Gui.waitFor("Payday in the tree", () -> path(tree, "Payday") != null);
		Gui.assertNoException();
	}

	/** Breakpoint > New Group with the name; waits for the group. */
	private void newGroup(String name)
	{
		action("ngrp");
		BreakpointGroupDialog dialog = Gui.window(BreakpointGroupDialog.class);
		Gui.setText(Gui.find(dialog, JTextField.class), name);
		Gui.press(dialog, MRI.get("DBG_OK"));
		Gui.waitFor("group " + name, () -> ((BreakpointGroupManager)m_ctxt.getManager("brkgrpmgr")).groupExists(name));
	}

	/** Run to cursor, resume to a breakpoint, and a pause while the job waits in DLYJOB. */
	@Test
	public void testRunControl()
	{
		debug("SLEEPER", false);
		addBreakpoint(3);
		gotoLine("2");
		run("rtoc", Gui.fmt("DBG_BREAK_AT_FMT", 2));
		run("resume", Gui.fmt("DBG_BREAK_AT_FMT", 3));
		// No stop is waited for here: SLEEPER runs into its DLYJOB.
		action("resume");
		// running: only Pause is offered until it stops
		action("pause");
		waitStatus(Gui.fmt("DBG_STOP_API_FMT", 4));
		assertEquals(4, Programs.ctxtMgr(m_ctxt).getContextLineNum());
		assertTrue(Gui.menuItem(m_frame, "resume").isEnabled());
		Gui.assertNoException();
	}

	/** Step into PAYCALC, over, out (stopped by a breakpoint), out skipping it; the call stack follows. */
	@Test
	public void testStep()
	{
		debug("PAYROLL", false);
		addBreakpoint(8);
		run("resume", Gui.fmt("DBG_BREAK_AT_FMT", 8));
		run("stepin", Gui.fmt("DBG_STEP_COMPLETED_FMT", 1));
		Gui.waitFor("PAYCALC source", () -> view("PAYCALC").equals(m_ctxt.getDesktop().getActiveViewId()));
		JTable stack = stack();
		Gui.waitFor("two frames", () -> stack.getRowCount() == 2);
		assertEquals("PAYCALC", cell("callStack", 0, 0));
		assertEquals("8", cell("callStack", 1, 2));
		addBreakpoint(3);
		run("stepover", Gui.fmt("DBG_STEP_COMPLETED_FMT", 2));
		// Step Out is stopped by the breakpoint at 3 in PAYCALC.
		run("stepout", Gui.fmt("DBG_BREAK_AT_FMT", 3));
		run("stepoutsk", Gui.fmt("DBG_STEP_COMPLETED_FMT", 9));
		assertEquals(view("PAYMAIN"), m_ctxt.getDesktop().getActiveViewId());
		Gui.waitFor("one frame", () -> stack.getRowCount() == 1);
		assertEquals("9", cell("callStack", 0, 2));
		Gui.assertNoException();
	}

	private JTable stack()
	{
		return Gui.find(m_ctxt.getPanel("callStack").getComponent(), JTable.class);
	}

	/** Console EVAL (EV), BREAK (BR) with a condition and outside the view, STEP, CLEAR; Clear Console. */
	@Test
	public void testConsole()
	{
		debug("PAYROLL", false);
		String main = view("PAYMAIN");
		JTextArea log = Gui.find(m_ctxt.getPanel("console").getComponent(), JTextArea.class);
		// The short form EV is echoed as EVAL.
		command("EV HOURS = 40", log, "EVAL HOURS = 40\nHOURS = 40\n");
		command("EVAL NOPE", log, "EVAL NOPE\nIdentifier NOPE does not exist.\n");
		command("BR 12 WHEN HOURS > 30", log, "BREAK 12 WHEN HOURS > 30\n");
		Gui.waitFor("breakpoint 12", () -> brk(main, 12) != null);
		assertEquals("HOURS > 30", brk(main, 12).getCondition());
		command("BREAK 99", log, "BREAK 99\n");
		waitStatus(Gui.fmt("DBG_BREAK_ERROR_FMT", 99));
		command("STEP", log, "STEP\n");
		waitStatus(Gui.fmt("DBG_STEP_COMPLETED_FMT", 2));
		command("CLEAR 12", log, "CLEAR 12\n");
		Gui.waitFor("breakpoint 12 cleared", () -> brk(main, 12) == null);
		command("FOO", log, "FOO\nDebug command FOO is not valid.\n");

		// The click makes the console the active panel, so Clear Console acts on it.
		Gui.mousePress(log, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON1, 1);
		action("clrcon");
		Gui.waitFor("console cleared", () -> log.getText().isEmpty());
		Gui.assertNoException();
	}

	/** Types the command into the console's command box and presses Enter; waits for the text it logs. */
	private void command(String cmd, JTextArea log, String logged)
	{
		JTextField editor = null;
		// The last combo in the console panel is taken as the command box.
		for (JComboBox c : Gui.findAll(m_ctxt.getPanel("console").getComponent(), JComboBox.class))
			editor = (JTextField)c.getEditor().getEditorComponent();
		JTextField field = editor;
		mark();
		Gui.setText(field, cmd);
		focus(field);
		// Enter is dispatched on the EDT as a KEY_PRESSED event, the event the command box reacts
		// to.
		Gui.later(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_ENTER, '\n')));
		// The logged text is matched at the end, since earlier commands stay in the console.
		Gui.waitFor("console: " + logged, () -> log.getText().endsWith(logged));
	}
}
