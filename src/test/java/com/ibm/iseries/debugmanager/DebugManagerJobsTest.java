/*
 * Drives one Debug Manager window, shared by every test, against the host from Host.start, working
 * only through its menus and dialogs. Results are read from the systems table, the log text area,
 * the host's list of registered managers and the debugger windows that open. Setup finds the table
 * and the log once. After each test, teardown closes all debugger frames, removes every system and
 * waits until the host holds no registration, so each test begins with an empty table. The manager
 * answers asynchronously, so the helpers poll with Gui.waitFor and read table row 0 as pipe-joined
 * cells.
 */
package com.ibm.iseries.debugmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.DebugFrame;
import com.ibm.iseries.debug.dialog.PickFromListDialog;
import com.ibm.iseries.debug.dialog.PreferencesDialog;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.dialog.SignonDialog;
import com.ibm.iseries.debug.dialog.StartDebugDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.DebugKeyStore;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.dialog.UnixStartDebugDialog;

import standin.StandinHost;
import testsupport.Gui;
import testsupport.Host;
import testsupport.Programs;

/**
 * The Debug Manager's jobs against the stand-in host: systems, users and listening, debug
 * sessions started from the manager and on the host, the log and the stand-in's certificate with
 * a debugger over TLS.
 */
public class DebugManagerJobsTest
{
	private static StandinHost s_host;
	private static DebugManager s_mgr;
	private static JTable s_table;
	private static JTextArea s_log;

	@BeforeAll
	public static void startManager() throws Exception
	{
		Gui.assumeDisplay();
		s_host = Host.start();
		s_mgr = Programs.startManager();
		// Found once and reused: the helpers read row 0 of this table and the text of this log.
		s_table = Gui.find(s_mgr, JTable.class);
		s_log = Gui.find(s_mgr, JTextArea.class);
	}

	@BeforeEach
	public void clearErr()
	{
		Gui.clearErr();
	}

	@AfterAll
	public static void closeManager()
	{
		Gui.closeAll(s_mgr);
	}

	@AfterEach
	public void removeSystems()
	{
		// Exceptions are checked before cleanup, so an error raised during the test is reported
		// against that test rather than during the closing of windows.
		Gui.assertNoException();
		// The loop walks a copied array, so closing frames does not iterate the live collection.
		for (Object frame : DebugFrame.getAllDebugFrames().toArray())
			Gui.close((DebugFrame)frame);
		// Selecting every row and removing the selection empties the table in one step; the host's
		// deregistration arrives later, hence the wait that follows.
		Gui.onEdt(() -> { s_table.selectAll(); s_mgr.removeSystems(s_mgr.getSelectedSystems()); return null; });
		Gui.waitFor("no Debug Manager on the host", () -> s_host.m_managers.isEmpty());
		// The log is cleared last, so the next test's waitLog cannot match a line left from this
		// one.
		Gui.onEdt(() -> { s_mgr.clearMessages(); return null; });
	}

	//=============================================================
	// Jobs
	//=============================================================
	@Test
	public void testAddSystem()
	{
		// the sign-on is checked first: an unknown host is not added
		signon(s_mgr, "addsys", "nosuchhost.invalid", "alice");
		// The error dialog for the unknown host is dismissed first; zero rows then show that the
		// system was never added.
		Gui.press(Gui.window(MRI.get("DBG_ERROR")), MRI.get("DBG_OK"));
		assertEquals(0, (int)Gui.onEdt(() -> s_table.getRowCount()));

		addSystem("alice");
		// The row reads listening flag, system, users and status; a plain connection reports the
		// ready text followed by the not-secure text.
		assertEquals("true|localhost|ALICE|" + MRI.get("DBGMGR_READY") + " - " + MRI.get("DBG_NOT_SECURE"), row());
	}

	@Test
	public void testRemoveSystem()
	{
		addSystem("alice");
		Gui.clickAction(s_mgr, "rmvsys");
		Gui.press(Gui.window(PickFromListDialog.class), MRI.get("DBG_REMOVE"));
		assertEquals(0, (int)Gui.onEdt(() -> s_table.getRowCount()));
		// the host no longer has the manager's registration
		Gui.waitFor("deregistration", () -> s_host.m_managers.isEmpty());
	}

	@Test
	public void testAddRemoveUser()
	{
		addSystem("alice");
		signon(s_mgr, "addusr", null, "bob");
		waitLog("User BOB registered with the debug hub.");
		// Index 2 is the users cell, which joins the registered users with ", " in the order they
		// signed on.
		assertEquals("ALICE, BOB", row().split("\\|")[2]);

		Gui.clickAction(s_mgr, "rmvusr");
		PickFromListDialog pick = Gui.window(PickFromListDialog.class);
		JList list = Gui.find(pick, JList.class);
		// The list shows the user as "Bob" while the log shows BOB, so the entry is selected by
		// that list value.
		Gui.onEdt(() -> { list.setSelectedValue("Bob", false); return null; });
		Gui.press(pick, MRI.get("DBG_REMOVE"));
		waitLog("User BOB deregistered from the debug hub.");
		assertEquals("ALICE", row().split("\\|")[2]);
	}

	@Test
	public void testListening()
	{
		addSystem("alice");
		// Unchecking the first cell through the model stops listening: the host drops the
		// registration, and the row keeps its system and user with an empty status.
		Gui.onEdt(() -> { s_table.getModel().setValueAt(Boolean.FALSE, 0, 0); return null; });
		Gui.waitFor("link closed", () -> s_host.m_managers.isEmpty() && cells().equals("false|localhost|ALICE|"));

		Gui.onEdt(() -> { s_table.getModel().setValueAt(Boolean.TRUE, 0, 0); return null; });
		waitReady();
		// Checking it again must leave exactly one registration, not two.
		Gui.waitFor("registered again", () -> s_host.m_managers.size() == 1);
	}

	@Test
	public void testStartIleDebug()
	{
		addSystem("alice");
		Gui.clickAction(s_mgr, "strdbg2");
		StartDebugDialog dialog = Gui.window(StartDebugDialog.class);
		// Submit-and-debug is chosen before the name, library, parameter and DBG_DCRPTKEY_LABEL
		// fields are filled.
		Gui.click(dialog, MRI.get("DBG_SUBMIT_AND_DEBUG"));
		Gui.type(dialog, MRI.get("DBG_NAME_LABEL"), "PAYROLL");
		Gui.type(dialog, MRI.get("DBG_LIBRARY_LABEL"), "MYLIB");
		Gui.type(dialog, MRI.get("DBG_PARAMETERS_LABEL"), "X Y");
		Gui.type(dialog, MRI.get("DBG_DCRPTKEY_LABEL"), "K1");
		Gui.press(dialog, MRI.get("DBG_OK"));

		// debugFrame returns only once the window is stopped with a call stack row, not merely
		// open.
		String title = debugFrame("Payroll.pgm").getTitle();
		assertTrue(title.contains("User: ALICE"), title);
		// the key is not taken as a program parameter
		assertEquals("X Y", SettingsManager.instance(SettingsManager.IDBG).getUserConfig().getString("strdbgPgmParms", ""));
	}

	@Test
	public void testStartPaseDebug()
	{
		addSystem("quser");
		Gui.clickAction(s_mgr, "strpasedbg");
		UnixStartDebugDialog dialog = Gui.window(UnixStartDebugDialog.class);
		// browseProcess waits until the process list has rows and picks from it; the process id
		// field then holds 5501.
		Programs.browseProcess(dialog, "process list", processes -> processes.getRowCount() > 0);
		assertEquals("5501", Gui.field(dialog, MRI.get("DBG_PROCESS_ID_LABEL")).getText());
		Gui.press(dialog, MRI.get("DBG_OK"));

		assertTrue(debugFrame("Process: 5501").getTitle().contains("User: QUSER"));
	}

	@Test
	public void testHostStartsDebug() throws Exception
	{
		addSystem("alice");
		// The host command names the user, the job as number/user/name and library/program; the
		// title and the log show the job in mixed case, and the expected log line fills {0} in the
		// format.
		s_host.hostCommand("strdbg alice 100201/quser/payrun mylib/payroll");
		String title = debugFrame("Payroll.pgm").getTitle();
		assertTrue(title.contains("Job: 100201/Quser/Payrun"), title);
		waitLog(MRI.get("DBGMGR_START_DEBUG_ISSUED_FMT").replace("{0}", "100201/Quser/Payrun"));

		// A bare number starts debugging of a process instead of a job.
		s_host.hostCommand("strdbg alice 5501");
		debugFrame("Process: 5501");
		// a user the manager did not register gets nothing
		s_host.hostCommand("log a line from the host");
		s_host.hostCommand("strdbg bob 100202/devuser/nightly mylib/hello");
		// Two frames after the host's log line appears means no window opened for BOB, whom the
		// manager never registered.
		waitLog("a line from the host");
		assertEquals(2, DebugFrame.getAllDebugFrames().size());
	}

	@Test
	public void testClearLog()
	{
		addSystem("alice");
		// Adding a system writes lines to the log, so Clear has something to empty.
		assertTrue(Gui.onEdt(() -> s_log.getText().length() > 0));
		Gui.clickAction(s_mgr, "clear");
		Gui.waitFor("empty log", () -> s_log.getText().isEmpty());
	}

	@Test
	public void testCertificateAndTls() throws Exception
	{
		// The path is relative to the working directory and is made absolute for the file chooser.
		File cer = new File("stubs/data/standin.cer");
		try
		{
			// add the stand-in's certificate and always connect securely
			JList added = securityPage();
			choose(added, MRI.get("DBG_ADD_CERTS_MENU"));
			Gui.chooseFile(cer.getAbsoluteFile());
			Gui.waitFor("certificate listed", () -> added.getModel().getSize() == 1);
			assertTrue(((String)added.getModel().getElementAt(0)).startsWith("cn=localhost"));
			// The always-secure option and OK are pressed in that order.
			Gui.press(Gui.window(PreferencesDialog.class), MRI.get("DBG_ALWAYS_USE_SECURE"), MRI.get("DBG_OK"));

			// the manager and the debugger it opens connect over TLS, and say so
			addSystem("alice");
			// With the certificate added, the status now ends with the secure text.
			assertTrue(row().endsWith("|" + MRI.get("DBGMGR_READY") + " - " + MRI.get("DBG_SECURE")), row());
			s_host.hostCommand("strdbg alice 100201/quser/payrun mylib/payroll");
			String title = debugFrame("Payroll.pgm").getTitle();
			// The second check rules out a title ending in the not-secure text, which the first
			// check alone would accept if one text ends with the other.
			assertTrue(title.endsWith(MRI.get("DBG_SECURE")) && !title.endsWith(MRI.get("DBG_NOT_SECURE")), title);

			// remove the certificate
			JList list = securityPage();
			Gui.onEdt(() -> { list.setSelectedIndex(0); return null; });
			choose(list, MRI.get("DBG_REMOVE_CERTS_MENU"));
			Gui.waitFor("certificate removed", () -> list.getModel().getSize() == 0);
			// The key store itself is checked, not only the list it feeds.
			assertTrue(DebugKeyStore.instance().getCertificates().isEmpty());
			Gui.press(Gui.window(PreferencesDialog.class), MRI.get("DBG_RESTORE_DEFAULTS"), MRI.get("DBG_OK"));

			// add it again and right-click its row, not selected: Remove removes that certificate
			JList again = securityPage();
			choose(again, MRI.get("DBG_ADD_CERTS_MENU"));
			Gui.chooseFile(cer.getAbsoluteFile());
			Gui.waitFor("certificate listed", () -> again.getModel().getSize() == 1);
			// An empty selection confirms that the right-click in choose lands on a row that is
			// not selected.
			assertTrue(Gui.onEdt(() -> again.isSelectionEmpty()));
			choose(again, MRI.get("DBG_REMOVE_CERTS_MENU"));
			Gui.waitFor("certificate removed", () -> again.getModel().getSize() == 0);
			assertTrue(DebugKeyStore.instance().getCertificates().isEmpty());
			Gui.press(Gui.window(PreferencesDialog.class), MRI.get("DBG_OK"));
		}
		finally
		{
			// Runs even when an assertion fails, so that later tests do not inherit the
			// always-secure preference.
			SettingsManager.instance(SettingsManager.IDBG).getUserConfig().setInt("securityConnection", PreferencesSecurityPage.NON_SECURE_ONLY);
		}
	}

	//=============================================================
	// Helpers
	//=============================================================
	/** Runs the manager's action, which signs on, and signs on as the user (system given unless null). */
	static void signon(DebugManager mgr, String action, String system, String user)
	{
		// The action opens the sign-on dialog; when system is null the system field is left as the
		// dialog fills it, as when adding a user to a system already listed.
		Gui.clickAction(mgr, action);
		SignonDialog signon = Gui.window(SignonDialog.class);
		if (system != null)
			Gui.type(signon, MRI.get("DBG_SYSTEM_LABEL"), system);
		Gui.type(signon, MRI.get("DBG_USER_LABEL"), user);
		Gui.type(signon, MRI.get("DBG_PASSWORD_LABEL"), "secret");
		Gui.press(signon, MRI.get("DBG_OK"));
	}

	/** Adds localhost with the user; the host logs the registration back. */
	private static void addSystem(String user)
	{
		signon(s_mgr, "addsys", "localhost", user);
		// Readiness is awaited before the log line, which names the user in upper case.
		waitReady();
		waitLog("User " + user.toUpperCase() + " registered with the debug hub.");
	}

	private static void waitReady()
	{
		// The row-count check comes first, so that cells never reads row 0 of an empty table; the
		// ready text is followed by " - " and the security text.
		Gui.waitFor("ready", () -> s_table.getRowCount() > 0 && cells().contains("|" + MRI.get("DBGMGR_READY") + " - "));
	}

	/** The first table row's cells: debug|system|users|status. */
	private static String row()
	{
		return Gui.onEdt(() -> cells());
	}

	private static String cells()
	{
		StringBuilder text = new StringBuilder();
		// The cells are joined by "|", for example "true|localhost|ALICE|" followed by the status.
		for (int col = 0; col < s_table.getModel().getColumnCount(); col++)
			text.append(col > 0 ? "|" : "").append(s_table.getModel().getValueAt(0, col));
		return text.toString();
	}

	private static void waitLog(String line)
	{
		// Log lines are matched as "> " plus the text plus a newline, so a line that only begins
		// with the text does not count.
		Gui.waitFor("log line " + line, () -> s_log.getText().contains("> " + line + "\n"));
	}

	/** Waits for a debugger window whose title holds the text, stopped with its call stack shown. */
	static JFrame debugFrame(String text)
	{
		// Polls every window for a DebugFrame whose title holds the text and whose component tree
		// contains a stopped call stack.
		return (JFrame)Gui.window("debugger window " + text, w -> w instanceof DebugFrame
			&& ((JFrame)w).getTitle().contains(text) && stopped(w));
	}

	/** The call stack (the table whose first column is the method) has a row. */
	private static boolean stopped(Component c)
	{
		// The call stack is recognized by a first column titled with the method label and by at
		// least one row; the search runs depth-first through children.
		if (c instanceof JTable && ((JTable)c).getRowCount() > 0 && MRI.get("DBG_METHOD").equals(((JTable)c).getColumnName(0)))
			return true;
		// A component that is not a container gives an empty array, so leaves end the recursion
		// without a separate branch.
		for (Component child : c instanceof Container ? ((Container)c).getComponents() : new Component[0])
		{
			if (stopped(child))
				return true;
		}
		return false;
	}

	/** Opens Preferences on its Security page; its certificate list. */
	private static JList securityPage()
	{
		Gui.clickAction(s_mgr, "prefs2");
		PreferencesDialog prefs = Gui.window(PreferencesDialog.class);
		JTabbedPane tabs = Gui.find(prefs, JTabbedPane.class);
		// The tab is found by its translated title, so this works in whichever language MRI
		// supplies.
		Gui.onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab(MRI.get("DBG_SECURITY"))); return null; });
		JList list = Gui.find(prefs, JList.class);
		// The list is returned only once it is showing after the tab switch, so clicks reach it.
		Gui.waitFor("certificate list", () -> list.isShowing());
		return list;
	}

	/** Opens the list's context menu with the right button and chooses the item. */
	private static void choose(JList list, String item)
	{
		// The right-click lands in the top-left 4 by 4 pixels of the list, which is the first row
		// when the list has entries.
		Gui.mousePress(list, new Rectangle(0, 0, 4, 4), MouseEvent.BUTTON3, 1);
		// A one-element array lets the polling lambda hand the popup out, since captured locals
		// must be effectively final.
		JPopupMenu[] menu = new JPopupMenu[1];
		Gui.waitFor("context menu", () -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			// While a popup is open it is the first element of the menu selection path; otherwise
			// null is kept and polling continues.
			menu[0] = path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu)path[0] : null;
			return menu[0] != null;
		});
		Gui.click(menu[0], item);
	}
}
