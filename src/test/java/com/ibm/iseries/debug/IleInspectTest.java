package com.ibm.iseries.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.dialog.AboutDebuggerDialog;
import com.ibm.iseries.debug.dialog.ArrayBoundsDialog;
import com.ibm.iseries.debug.dialog.ColumnsDialog;
import com.ibm.iseries.debug.dialog.PreferencesDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.source.AutoEvalTooltip;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;

import testsupport.Gui;
import testsupport.Host;
import testsupport.Programs;

/**
 * ILE debugger jobs against the stand-in: locals, changing and inspecting
 * variables, fly-over, monitors and watches, the call stack, threads, memory by expression,
 * preferences (colours, fonts, keys), panel housekeeping and a Java class's object. MYLIB/PAYROLL
 * (PAYMAIN CALLs PAYCALC), MYLIB/ORDERS (ORDMAIN starts a thread running SHIPPER) or the class
 * com.acme.Payslip is debugged in a submitted job.
 */
public class IleInspectTest
{
	private IleDebugContext m_ctxt;
	private DebugFrame m_frame;
	/**
	 * JUnit makes a new instance for each test by default, so these fields start null in every
	 * test.
	 */
	private Runnable m_restore;

	@BeforeAll
	public static void host() throws Exception
	{
		// Started once for the whole class. @BeforeAll requires a static method with the
		// per-method lifecycle.
		Host.start();
	}

	/** Starts the debugger as utilities.Debug does (pgm null: no program; with a dot: a class) and waits for the first stop. */
	private void debug(String pgm)
	{
		Gui.assumeDisplay();
		Gui.clearErr();
		// For example, "PAYROLL" becomes "/QSYS.LIB/MYLIB.LIB/PAYROLL.PGM". A name with a dot is
		// passed as a class.
		String[] args = pgm == null ? new String[0]
			: new String[] { "-s", "localhost", "-u", "TESTER", "-p", pgm.contains(".") ? pgm : "/QSYS.LIB/MYLIB.LIB/" + pgm + ".PGM", "-j", "*SUBMIT" };
		// Quieted before the start, so the first environment is never opened.
		quietEnvironment();
		Future<IleDebugContext> main = Programs.startIle(args);
		// the sign-on shows unless this JVM signed on as TESTER before
		Programs.signonWhileAsked(main, null, pgm == null ? null : "secret", this::quietEnvironment);
		m_ctxt = Gui.result(main);
		m_frame = m_ctxt.getDebugFrame();
		if (pgm != null)
			Gui.waitFor("first stop", () -> Programs.ctxtMgr(m_ctxt).getContextLineNum() == 1 && m_ctxt.getActiveSource() != null);
	}

	/** Environments (monitors, breakpoints) of this class are neither opened nor saved. */
	private void quietEnvironment()
	{
		if (m_restore == null)
			m_restore = Programs.quietEnvironment();
	}

	@AfterEach
	public void endDebug()
	{
		Gui.closeAll(m_frame);
		// Fetched before the restore runs.
		Settings cfg = SettingsManager.instance(SettingsManager.IDBG).getUserConfig();
		if (m_restore != null)
			m_restore.run();
		// These are the keys the tests change. Removing them lets later tests start from the
		// defaults.
		for (String key : new String[] { "aboutKey", "srcStopPosBackground", "srcFontSize", "callStackCols" })
			cfg.remove(key);
	}

	// ---------------------------------------------------------------- helpers

	private void run(String key, String status)
	{
		Gui.clickAction(m_frame, key);
		Programs.waitStatus(m_frame, status);
	}

	private void step(int line)
	{
		// Waits until the status reports the step to that line.
		run("stepover", Gui.fmt("DBG_STEP_COMPLETED_FMT", line));
	}

	private javax.swing.JComponent panel(String key)
	{
		return m_ctxt.getPanel(key).getComponent();
	}

	/** Brings the panel's tab to the front. */
	private void show(String key)
	{
		Gui.showTab(panel(key));
	}

	/** The row of the variables panel's tree whose variable has the name, or null. */
	private TreePath row(String panel, String name)
	{
		JTree tree = Gui.find(panel(panel), JTree.class);
		return Gui.onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				TreePath p = tree.getPathForRow(i);
				Object var = ((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject();
				// Only VariableDescriptor nodes match, and the first matching row wins.
				if (var instanceof VariableDescriptor && ((VariableDescriptor)var).getName().equals(name))
					return p;
			}
			return null;
		});
	}

	/** The value shown for the variable (expanding every row first), or null. */
	private String value(String panel, String name)
	{
		JTree tree = Gui.find(panel(panel), JTree.class);
		// Expanding first gives child rows, such as array elements and dereferenced pointers, a
		// row of their own.
		Gui.onEdt(() -> { for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i); return null; });
		TreePath p = row(panel, name);
		JTable table = Gui.find(panel(panel), JTable.class);
		// Tree and table share row order, so the tree's row index picks the table row.
		return p == null ? null : Gui.onEdt(() -> String.valueOf(table.getValueAt(tree.getRowForPath(p), 0)));
	}

	private void waitValue(String panel, String name, String value)
	{
		// Reread on every poll, because each reload of the panel builds new nodes.
		Gui.waitFor(name + " = " + value, () -> value.equals(value(panel, name)));
	}

	/** The tree node of the variable's row, or null; the panel makes new nodes each time it reloads its variables. */
	private Object node(String panel, String name)
	{
		TreePath p = row(panel, name);
		return p == null ? null : p.getLastPathComponent();
	}

	/** Selects the variable's row with the focus in the tree, as a click does. */
	private void select(String panel, String name)
	{
		show(panel);
		JTree tree = Gui.find(panel(panel), JTree.class);
		Gui.focus(tree);
		// the row shown at the click: a reload of the panel replaces every node
		Gui.onEdt(() -> { tree.setSelectionPath(null); tree.setSelectionPath(row(panel, name)); return null; });
	}

	/** Edits the Value cell of the row shown at the time, as the cell editor does. */
	private void edit(String panel, String name, String value)
	{
		JTree tree = Gui.find(panel(panel), JTree.class);
		JTable table = Gui.find(panel(panel), JTable.class);
		// Queued with later so the caller does not wait for the edit, which may show a message
		// window.
		Gui.later(() -> table.setValueAt(value, tree.getRowForPath(row(panel, name)), 0));
	}

	private static String clipboard() throws Exception
	{
		return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/** The locals of the stop, from the module's variables, refreshed at each stop. */
	@Test
	public void testLocals()
	{
		debug("PAYROLL");
		show("locals");
		// The locals load on their own after the stop, so the first read waits. Once loaded, the
		// other values are read directly.
		waitValue("locals", "EMPNAME", "'NOBODY    '");
		assertEquals("0", value("locals", "HOURS"));
		assertEquals("0.00", value("locals", "RATE"));
		assertEquals("0.00", value("locals", "SALARY"));
		assertEquals("SPP:8000000000010000", value("locals", "NAMEPTR"));
		step(2);
		step(3);
		waitValue("locals", "EMPNAME", "'SMITH     '");
		Gui.assertNoException();
	}

	/**
	 * A value changed and one that does not fit (the host's message); a pointer dereferenced
	 * and changed through; array bounds kept across a stop and reset; hex and code page formats.
	 */
	@Test
	public void testChangeVariables()
	{
		debug("PAYROLL");
		show("locals");
		waitValue("locals", "HOURS", "0");
		edit("locals", "HOURS", "40");
		Programs.waitStatus(m_frame, Gui.fmt("DBG_VAR_MODIFIED_FMT", "HOURS"));
		// This value does not fit HOURS, so the host refuses it.
		edit("locals", "HOURS", "99999999999");
		// the panel reloads its variables after the host's answer (the message is shown first)
		Gui.window(com.ibm.iseries.debug.dialog.ISeriesMessageDialog.class);
		// Taken while the message shows, so a new node later proves that the panel reloaded.
		Object hours = node("locals", "HOURS");
		Programs.hostMessage("Value 99999999999 does not fit variable HOURS.");
		// A new node proves the reload, and 40 proves the refused edit left the earlier value.
		Gui.waitFor("HOURS = 40 reloaded", () -> node("locals", "HOURS") != hours && "40".equals(value("locals", "HOURS")));

		select("locals", "NAMEPTR");
		Gui.clickAction(m_frame, "dref");
		// The dereferenced row shows the storage NAMEPTR points at, which is EMPNAME's.
		waitValue("locals", "*NAMEPTR", "'NOBODY    '");
		// An edit through the pointer also changes EMPNAME. Both show the value padded with blanks
		// to ten characters.
		edit("locals", "*NAMEPTR", "'BROWN'");
		// reloaded: EMPNAME read again and then *NAMEPTR evaluated again (which selects it)
		Gui.waitFor("EMPNAME and *NAMEPTR = 'BROWN     '", () -> "'BROWN     '".equals(value("locals", "EMPNAME"))
			&& "'BROWN     '".equals(value("locals", "*NAMEPTR")));

		select("locals", "WEEKS");
		Gui.clickAction(m_frame, "abnds");
		ArrayBoundsDialog bounds = Gui.window(ArrayBoundsDialog.class);
		java.util.List<JTextField> fields = Gui.findAll(bounds, JTextField.class);
		Gui.onEdt(() -> { fields.get(0).setText("1"); fields.get(1).setText("2"); return null; });
		Gui.click(bounds, MRI.get("DBG_OK"));
		waitValue("locals", "WEEKS(3)", "37");
		// With the bounds set, element 1 gets no row.
		assertNull(row("locals", "WEEKS(1)"));
		step(2);
		step(3);
		waitValue("locals", "EMPNAME", "'SMITH     '");
		// the elements come with a second answer, after the variables
		waitValue("locals", "WEEKS(2)", "36");
		// The bounds survive the stops: element 1 still has no row.
		assertNull(row("locals", "WEEKS(1)"));
		select("locals", "WEEKS");
		Gui.clickAction(m_frame, "reset");
		Gui.waitFor("no elements", () -> row("locals", "WEEKS(2)") == null);

		Gui.clickAction(m_frame, "hex");
		// HOURS is 40, which is hex 28, shown as four bytes.
		waitValue("locals", "HOURS", "00000028");
		assertEquals("E2D4C9E3C84040404040", value("locals", "EMPNAME"));
		// The second click turns hex off before the character formats are tried.
		Gui.clickAction(m_frame, "hex");
		Gui.clickAction(m_frame, "ascii");
		waitValue("locals", "EMPNAME", "'\u00e2\u00d4\u00c9\u00e3\u00c8@@@@@'");
		Gui.clickAction(m_frame, "ebcdic");
		waitValue("locals", "EMPNAME", "'SMITH     '");
		Gui.assertNoException();
	}

	/** Hovering over a variable, or selecting one, shows its value. */
	@Test
	public void testFlyOver()
	{
		debug("PAYROLL");
		JTextComponent text = (JTextComponent)m_ctxt.getActiveSource().getViewComponent();
		// Element 9 is the tenth source line. Two characters in puts the pointer inside the
		// variable's name.
		Rectangle at = Gui.onEdt(() -> text.modelToView(text.getDocument().getDefaultRootElement().getElement(9).getStartOffset() + 2));
		// A move with no button pressed, at the middle of that character, starts the fly-over.
		Gui.later(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
			at.x + 1, at.y + at.height / 2, 0, false)));
		Programs.waitStatus(m_frame, Gui.fmt("DBG_AUTO_EVAL_FMT", "WEEKS(2)", "36"));
		assertTrue(Gui.onEdt(() -> AutoEvalTooltip.instance().isTooltipVisible()));
		int emp = Gui.onEdt(() -> text.getText().indexOf("EMP.ID"));
		// as a drag with the mouse selects (select() itself does not evaluate)
		Gui.onEdt(() -> { text.setCaretPosition(emp); text.moveCaretPosition(emp + 3); return null; });
		Programs.waitStatus(m_frame, Gui.fmt("DBG_AUTO_EVAL_STRUCTURE", "EMP"));
		Gui.assertNoException();
	}

	/** A monitor (a second one of the same name refused) whose watch stops the resumed program. */
	@Test
	public void testMonitorsAndWatch()
	{
		debug("PAYROLL");
		show("monitors");
		// The same name is added twice. Only the first add shows a value, and the second is
		// refused.
		for (int i = 0; i < 2; i++)
		{
			Gui.clickAction(m_frame, "newmon");
			Gui.input(MRI.get("DBG_NEW_MONITOR_DIALOG_TITLE"), "HOURS");
			if (i == 0)
				waitValue("monitors", "HOURS", "0");
		}
		Gui.press(Gui.messageBox(MRI.get("DBG_MONITOR_ALREADY_EXISTS")), Gui.paneButton("ok"));
		// After OK on the refusal, the still-open input dialog is cancelled.
		Gui.press(Gui.window(MRI.get("DBG_NEW_MONITOR_DIALOG_TITLE")), Gui.paneButton("cancel"));

		JTable table = Gui.find(panel("monitors"), JTable.class);
		// The last column is the watch check box.
		Gui.later(() -> table.setValueAt(Boolean.TRUE, 0, table.getColumnCount() - 1));
		Gui.waitFor("watch", () -> Boolean.TRUE.equals(table.getValueAt(0, table.getColumnCount() - 1)));
		run("resume", Gui.fmt("DBG_WATCH_AT_FMT", 7, "HOURS"));
		waitValue("monitors", "HOURS", "38");
		Gui.assertNoException();
	}

	/** The call stack inside PAYCALC; choosing the PAYMAIN frame shows its line and locals. */
	@Test
	public void testCallStack()
	{
		debug("PAYROLL");
		String main = Programs.ctxtMgr(m_ctxt).getContextViewId();
		show("callStack");
		for (int line = 2; line <= 8; line++)
			step(line);
		run("stepin", Gui.fmt("DBG_STEP_COMPLETED_FMT", 1));
		JTable table = Gui.find(panel("callStack"), JTable.class);
		Gui.waitFor("two frames", () -> table.getRowCount() == 2);
		assertEquals("PAYCALC", Gui.onEdt(() -> table.getValueAt(0, 0)));
		// Row 0 is the innermost frame. Column 2 holds the line of the PAYMAIN frame.
		assertEquals("PAYMAIN 8", Gui.onEdt(() -> table.getValueAt(1, 0) + " " + table.getValueAt(1, 2)));

		Gui.focus(table);
		Gui.onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
		// A double click, count 2, on the PAYMAIN row.
		Gui.mousePress(table, Gui.onEdt(() -> table.getCellRect(1, 0, true)), MouseEvent.BUTTON1, 2);
		Gui.waitFor("PAYMAIN line 8", () -> main.equals(m_ctxt.getDesktop().getActiveViewId())
			&& m_ctxt.getActiveSource().getCursorLineNum() == 8);
		show("locals");
		// The locals of the chosen frame, not of the stop.
		waitValue("locals", "RATE", "12.50");
		Gui.assertNoException();
	}

	/** ORDERS' second thread held (it does not run on), released and made current (it steps). */
	@Test
	public void testThreads()
	{
		debug("ORDERS");
		show("threads");
		step(2);
		step(3);
		JTable table = Gui.find(panel("threads"), JTable.class);
		Gui.waitFor("two threads", () -> table.getRowCount() == 2);
		// Thread ids are shown as 16 hex digits: 2 gives "0000000000000002".
		String second = String.format("%016X", 2);
		assertEquals("Shipper 1", Gui.onEdt(() -> table.getValueAt(1, 4) + " " + table.getValueAt(1, 5)));

		// the hold box is clicked in the table; a click in the source then makes it the active
		// view again (goline is enabled for the source that gains the focus)
		Gui.focus(table);
		// Clearing column 0 holds the second thread.
		Gui.later(() -> table.setValueAt(Boolean.FALSE, 1, 0));
		Programs.waitStatus(m_frame, Gui.fmt("DBG_THREAD_DISABLED_FMT", second));
		Gui.focus(m_ctxt.getActiveSource().getViewComponent());
		Gui.clickAction(m_frame, "goline");
		Gui.input(MRI.get("DBG_GOTO_LINE"), "5");
		run("abrk", Gui.fmt("DBG_BREAK_ADDED_FMT", 5));
		run("resume", Gui.fmt("DBG_BREAK_AT_FMT", 5));
		Gui.waitFor("threads at the break", () -> "5".equals(table.getValueAt(0, 5)));
		assertEquals("Shipper 1", Gui.onEdt(() -> table.getValueAt(1, 4) + " " + table.getValueAt(1, 5)));

		Gui.later(() -> table.setValueAt(Boolean.TRUE, 1, 0));
		Programs.waitStatus(m_frame, Gui.fmt("DBG_THREAD_ENABLED_FMT", second));
		Gui.focus(table);
		Gui.onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
		// Makes the selected row 1 the current thread, so the next step runs in SHIPPER.
		run("curthd", Gui.fmt("DBG_THREAD_CURRENT_FMT", second));
		step(2);
		Gui.waitFor("SHIPPER's source", () -> m_ctxt.getActiveSource().getCompletePath().toUpperCase().endsWith("SHIPPER"));
		Gui.waitFor("thread 2 at line 2", () -> "2".equals(table.getValueAt(1, 5)));
		Gui.assertNoException();
	}

	// ---------------------------------------------------------------- Java class

	/** The class com.acme.Payslip stops at a breakpoint; its object local, dereferenced, shows the field a step set. */
	@Test
	public void testJavaClass()
	{
		debug("com.acme.Payslip");
		assertEquals("com.acme.Payslip", m_ctxt.getActiveSource().getCompletePath());
		// the stop is shown once its call stack is: that answer puts the cursor on the stop's line
		show("callStack");
		JTable stack = Gui.find(panel("callStack"), JTable.class);
		// The stop's line is set only by the call stack answer, so goline must wait for it.
		Gui.waitFor("call stack", () -> stack.getRowCount() > 0);
		Gui.clickAction(m_frame, "goline");
		Gui.input(MRI.get("DBG_GOTO_LINE"), "15");
		run("abrk", Gui.fmt("DBG_BREAK_ADDED_FMT", 15));
		run("resume", Gui.fmt("DBG_BREAK_AT_FMT", 15));
		select("locals", "slip");
		Gui.clickAction(m_frame, "dref");
		waitValue("locals", "hours", "0");
		step(16);
		waitValue("locals", "hours", "38");
		Gui.assertNoException();
	}

	/** Memory of a variable read, changed and written; a structure and an unknown name. */
	@Test
	public void testMemory() throws Exception
	{
		debug("PAYROLL");
		show("memory");
		JTextField exp = Gui.findAll(panel("memory"), JTextField.class).get(0);
		java.util.List<JTextComponent> editors = Gui.findAll(panel("memory"), JTextComponent.class);
		JTextComponent hex = editors.stream().filter(c -> c.getClass().getSimpleName().equals("MemoryHexEditor")).findFirst().get();
		JTextComponent chars = editors.stream().filter(c -> c.getClass().getSimpleName().equals("MemoryCharEditor")).findFirst().get();
		expression(exp, "EMPNAME");
		// Bytes are shown in groups of four: EMPNAME's 10 bytes make 4, 4 and 2.
		Gui.waitFor("EMPNAME's bytes", () -> "D5D6C2D6 C4E84040 4040".equals(hex.getText()));
		assertEquals("NOBODY    ", Gui.onEdt(() -> chars.getText()));

		// Overwrites the first byte. The locals then show the changed first character.
		Gui.onEdt(() -> { hex.setCaretPosition(0); hex.replaceSelection("C2"); return null; });
		Gui.click(panel("memory"), MRI.get("DBG_SAVE"));
		Programs.waitStatus(m_frame, MRI.get("DBG_MEMORY_EDIT_SUCCESSFUL"));
		show("locals");
		waitValue("locals", "EMPNAME", "'BOBODY    '");

		show("memory");
		expression(exp, "EMP");
		// 19 bytes: 16 in four groups on the first line, and the last 3 on a second line.
		Gui.waitFor("EMP's 19 bytes", () -> "00000000 40404040 40404040 F0F0F0F0\nF0F0F0".equals(hex.getText()));
		// as UTF32 the 16 bytes of the first line are four characters; the last 3 bytes make none, so no second line
		JComboBox format = Gui.findAll(panel("memory"), JComboBox.class).get(2);
		Gui.later(() -> format.setSelectedItem(MRI.get("DBG_UTF32")));
		Gui.waitFor("EMP as UTF32", () -> "....".equals(chars.getText()));
		Gui.assertNoException();
		// Set back so that the next expression is shown as EBCDIC.
		Gui.later(() -> format.setSelectedItem(MRI.get("DBG_EBCDIC")));
		expression(exp, "NOSUCH");
		// the pane paints the host's message in place of the bytes
		com.ibm.iseries.debug.memory.MemoryPane pane = Gui.find(panel("memory"), com.ibm.iseries.debug.memory.MemoryPane.class);
		// The pane only paints this text, so the test reads the private field by reflection.
		java.lang.reflect.Field text = com.ibm.iseries.debug.memory.MemoryPane.class.getDeclaredField("m_paneText");
		text.setAccessible(true);
		Gui.waitFor("error text", () -> "Identifier NOSUCH does not exist.".equals(text.get(pane)));
		Gui.assertNoException();
	}

	/** Types the expression into the panel's expression box and presses Enter. */
	private static void expression(JTextField exp, String text)
	{
		// Clearing and then replaceSelection types the text, and postActionEvent acts as Enter.
		Gui.later(() -> { exp.setText(""); exp.replaceSelection(text); exp.postActionEvent(); });
	}

	/**
	 * Colours, fonts and keys; a key another action holds, or no key at all, is refused; the
	 * new key runs its action at once.
	 */
	@Test
	public void testPreferencesColoursFontsKeys()
	{
		debug(null);
		PreferencesDialog prefs = Programs.preferences(m_frame);
		JTabbedPane pages = Gui.find(prefs, JTabbedPane.class);
		// Pages 1, 2 and 3 are colours, fonts and keys.
		Component colours = Gui.onEdt(() -> pages.getComponentAt(1));
		Component fonts = Gui.onEdt(() -> pages.getComponentAt(2));
		Component keys = Gui.onEdt(() -> pages.getComponentAt(3));
		Gui.onEdt(() -> {
			pages.setSelectedIndex(1);
			// This combo sets the stop position background checked below as srcStopPosBackground.
			Gui.findAll((java.awt.Container)colours, JComboBox.class).get(2).setSelectedItem(MRI.get("DBG_GREEN"));
			pages.setSelectedIndex(2);
			Gui.findAll((java.awt.Container)fonts, JComboBox.class).get(2).setSelectedItem("16");
			pages.setSelectedIndex(3);
			return null;
		});
		JTree tree = Gui.find((java.awt.Container)keys, JTree.class);
		Gui.onEdt(() -> {
			Enumeration e = ((DefaultMutableTreeNode)tree.getModel().getRoot()).breadthFirstEnumeration();
			while (e.hasMoreElements())
			{
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				if (n.getUserObject() instanceof Action && ((Action)n.getUserObject()).getKey().equals("about"))
				{
					// its menu expanded first, as a click on the menu's handle does
					tree.expandPath(new TreePath(((DefaultMutableTreeNode)n.getParent()).getPath()));
					tree.setSelectionPath(new TreePath(n.getPath()));
				}
			}
			return null;
		});
		JCheckBox ctrl = (JCheckBox)Gui.button((java.awt.Container)keys, "Ctrl");
		JTextField key = Gui.find((java.awt.Container)keys, JTextField.class);
		String deref = Gui.onEdt(() -> m_ctxt.getAction("dref").getName());
		// Ctrl+D is held by dref, so it is refused. F99 is not a key. Ctrl+J is accepted with no
		// message.
		String[][] tries = { { "D", Gui.fmt("DBG_KEYSTROKE_IN_USE_FMT", Action.getKeyStrokeString(KeyStroke.getKeyStroke("ctrl D")), deref) },
			{ "F99", Gui.fmt("DBG_KEYSTROKE_ERROR_FMT", "F99") }, { "J", null } };
		for (String[] t : tries)
		{
			Gui.onEdt(() -> { ctrl.setSelected(true); key.setText(t[0]); return null; });
			Gui.click((java.awt.Container)keys, MRI.get("DBG_CONFIRM"));
			if (t[1] != null)
				Gui.press(Gui.messageBox(t[1]), Gui.paneButton("ok"));
		}
		// OK stores the choices, which are checked in the user configuration below.
		Gui.press(prefs, MRI.get("DBG_OK"));

		Settings cfg = m_ctxt.getUserConfig();
		// A null default is fine here because the key was just stored.
		assertEquals(java.awt.Color.green, cfg.getColor("srcStopPosBackground", null));
		assertEquals(16, cfg.getInt("srcFontSize", 0));
		assertEquals(KeyStroke.getKeyStroke("ctrl J"), ((javax.swing.JMenuItem)Gui.menuItem(m_frame, "about")).getAccelerator());
		// The new key must open About without a restart.
		Gui.pressKey(m_frame, KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK);
		Gui.press(Gui.window(AboutDebuggerDialog.class), MRI.get("DBG_OK"));
		Gui.assertNoException();
	}

	/**
	 * Columns (at least one is required), copy and copy panel, updates suspended and resumed,
	 * source windows minimized and closed, the panel's help and the message history.
	 */
	@Test
	public void testPanelHousekeeping() throws Exception
	{
		debug("PAYROLL");
		show("callStack");
		JTable table = Gui.find(panel("callStack"), JTable.class);
		Gui.waitFor("a frame", () -> table.getRowCount() == 1);
		Gui.focus(table);
		for (int pass = 0; pass < 2; pass++)
		{
			Gui.clickAction(m_frame, "cols");
			ColumnsDialog cols = Gui.window(ColumnsDialog.class);
			JList shown = Gui.findAll(cols, JList.class).get(1);
			AbstractButton remove = Gui.button(cols, MRI.get("DBG_REMOVE_BUTTON"));
			// Pass 0 removes the shown column at index 3. Pass 1 removes every column, which OK
			// refuses, so it cancels.
			int first = pass == 0 ? 3 : 0;
			// Each removal selects index 0 again, so n removals empty the list.
			int n = pass == 0 ? 1 : Gui.onEdt(() -> shown.getModel().getSize());
			for (int i = 0; i < n; i++)
				Gui.onEdt(() -> { shown.setSelectedIndex(first); remove.doClick(0); return null; });
			Gui.click(cols, MRI.get("DBG_OK"));
			if (pass == 1)
			{
				Gui.press(Gui.messageBox(MRI.get("DBG_NO_ITEMS_SELECTED_ERROR")), Gui.paneButton("ok"));
				Gui.click(cols, MRI.get("DBG_CANCEL"));
			}
			Gui.gone(cols);
		}
		// The columns left after pass 0, since pass 1 was cancelled.
		assertEquals("Method Module Line Program Library", Gui.onEdt(() -> {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < table.getColumnCount(); i++)
				b.append(i > 0 ? " " : "").append(table.getColumnName(i));
			return b.toString();
		}));

		Gui.focus(table);
		Gui.onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		Gui.clickAction(m_frame, "copy");
		Gui.waitFor("row copied", () -> clipboard().startsWith("PAYMAIN"));
		Gui.clickAction(m_frame, "cpypnl");
		Gui.waitFor("panel copied", () -> clipboard().startsWith("Method") && clipboard().contains("PAYMAIN"));

		Gui.clickAction(m_frame, "supd");
		step(2);
		assertTrue(Gui.onEdt(() -> table.getRowCount() == 0 || "1".equals(table.getValueAt(0, 2))));
		// a click on the suspended panel makes it the active one again
		Gui.mousePress(Gui.onEdt(() -> table.getParent()), new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON1, 1);
		Gui.clickAction(m_frame, "rupd");
		Gui.waitFor("line 2", () -> table.getRowCount() == 1 && "2".equals(table.getValueAt(0, 2)));
		java.util.List<String> history = Programs.messages(m_frame);
		// The history keeps both step messages, not only the latest one.
		assertTrue(history.contains(Gui.fmt("DBG_STEP_COMPLETED_FMT", 1)) && history.contains(Gui.fmt("DBG_STEP_COMPLETED_FMT", 2)), history.toString());

		JInternalFrame paymain = (JInternalFrame)m_ctxt.getActiveSource();
		Gui.clickAction(m_frame, "mina");
		Gui.waitFor("minimized", () -> paymain.isIcon());
		// Window > the last active window: it is restored
		for (AbstractButton b : Gui.findAll(m_frame.getJMenuBar(), AbstractButton.class))
			if (b.getText() != null && b.getText().endsWith("/Paymain"))
				Gui.later(() -> b.doClick(0));
		Gui.waitFor("restored", () -> !paymain.isIcon());
		Gui.clickAction(m_frame, "clsa");
		Gui.waitFor("closed", () -> m_ctxt.getActiveSource() == null);

		// A right click, BUTTON3, opens the panel's context menu.
		Gui.mousePress(table, Gui.onEdt(() -> table.getCellRect(0, 0, true)), MouseEvent.BUTTON3, 1);
		AbstractButton[] help = new AbstractButton[1];
		// Every window is searched, and only buttons that are showing count.
		Gui.waitFor("context menu", () -> {
			for (Window w : Window.getWindows())
				for (AbstractButton b : Gui.findAll(w, AbstractButton.class))
					if (b.isShowing() && b.getAction() instanceof Action && "helpp".equals(((Action)b.getAction()).getKey()))
						help[0] = b;
			return help[0] != null;
		});
		Gui.later(() -> help[0].doClick(0));
		JEditorPane page = Gui.find(Gui.window(MRI.get("DBG_HELP")), JEditorPane.class);
		// The panel's help must open the call stack page.
		Gui.waitFor("call stack page", () -> page.getPage() != null && page.getPage().getPath().endsWith("/dbgcallstk_p.html"));
		Gui.assertNoException();
	}
}
