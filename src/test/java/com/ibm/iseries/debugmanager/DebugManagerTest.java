package com.ibm.iseries.debugmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import standin.StandinHost;
import testsupport.Gui;
import testsupport.Host;
import testsupport.Programs;

/**
 * The Debug Manager (utilities.DebugMgr) without a host: start, preferences, help and close (the
 * last with the stand-in host too, closed while a debugger it opened is up).
 */
public class DebugManagerTest
{
	private DebugManager m_mgr;

	private void startManager()
	{
		Gui.assumeDisplay();
		Gui.clearErr();
		m_mgr = Programs.startManager();
	}

	@AfterEach
	public void closeManager()
	{
		Gui.closeAll(m_mgr);
	}

	@Test
	public void testStart()
	{
		startManager();
		// The menu bar has four menus.
		assertEquals(4, Gui.find(m_mgr, JMenuBar.class).getMenuCount());
		assertNotNull(Gui.find(m_mgr, JToolBar.class));
		for (String key : new String[] { "clear", "prefs2", "close2", "addsys", "rmvsys", "addusr", "rmvusr",
				"strdbg2", "strpasedbg", "help2", "about2" })
			assertNotNull(Gui.menuItem(m_mgr, key));
		// Starting a debugger needs a connected system.
		assertTrue(!Gui.menuItem(m_mgr, "strdbg2").isEnabled());
		Gui.assertNoException();
	}

	@Test
	public void testPreferences() throws Exception
	{
		startManager();
		int before = m_mgr.getUserConfig().getInt("securityConnection", 0);
		// This presses the choice opposite to the current one. With before 0 the value becomes 1;
		// with 1 it becomes 0.
		Gui.press(Programs.preferences(m_mgr), MRI.get(before == 1 ? "DBG_ALWAYS_USE_NON_SECURE" : "DBG_ALWAYS_USE_SECURE"),
			MRI.get("DBG_OK"));
		assertEquals(1 - before, m_mgr.getUserConfig().getInt("securityConnection", 0));

		// A restart with another look reads the saved profile, and it must hold the flipped value.
		Gui.Child restart = Gui.restartWithOtherLook(m_mgr, SettingsManager.IDBG, "securityConnection", "utilities.DebugMgr");
		assertEquals(String.valueOf(1 - before), restart.values.getProperty("securityConnection", "0"));
		Gui.assertNoException();
	}

	@Test
	public void testHelp()
	{
		startManager();
		Programs.helpAndAbout(m_mgr, "/dbgmgroverview.html", "about2");
		Gui.assertNoException();
	}

	@Test
	public void testClose() throws Exception
	{
		File home = Gui.runAndClose(SettingsManager.IDBG, "utilities.DebugMgr");
		Gui.assertSetting(home, ".idbg", "dbgmgrWindowTop");
		// Closing also leaves the manager's cache of systems in the home directory.
		assertTrue(new File(home, ".idbgmgrcache").isFile());

		// closed while a debugger it opened is up: the host's later log lines make no second manager
		StandinHost host = Host.start();
		// The host must be up before the manager signs on to localhost.
		startManager();
		DebugManagerJobsTest.signon(m_mgr, "addsys", "localhost", "alice");
		JTextArea log = Gui.find(m_mgr, JTextArea.class);
		Gui.waitFor("registration", () -> log.getText().contains("User ALICE registered"));
		host.hostCommand("strdbg alice 100201/quser/payrun mylib/payroll");
		JFrame debugger = DebugManagerJobsTest.debugFrame("Payroll.pgm");
		// a log line of the host that arrives while File > Close is under way
		Gui.onEdt(() -> { Gui.menuItem(m_mgr, "close2").doClick(); host.hostCommand("log a line while closing"); Gui.sleep(1000); return null; });
		// The click and the host's log line ran together on the event thread, with the sleep
		// holding that thread, so the line arrives while Close is under way. The manager must
		// still go.
		Gui.gone(m_mgr);
		Gui.close(debugger);
		// The late log line did not bring a manager back.
		assertFalse(DebugManager.instanceValid());
		// only this test JVM is still counted as an application
		assertEquals(1, Util.getAppCount());
		Gui.assertNoException();
		// the next manager of this JVM starts with no system
		new File(Gui.home(), ".idbgmgrcache").delete();
	}
}
