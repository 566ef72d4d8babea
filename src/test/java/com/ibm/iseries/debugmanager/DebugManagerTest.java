package com.ibm.iseries.debugmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.dialog.AboutDebuggerDialog;
import com.ibm.iseries.debug.dialog.PreferencesDialog;
import com.ibm.iseries.debug.util.MRI;

import testsupport.Gui;

/**
 * The Debug Manager (utilities.DebugMgr) without a host: start, preferences, help and close.
 */
public class DebugManagerTest
{
	private DebugManager m_mgr;

	private void startManager()
	{
		Gui.assumeDisplay();
		Gui.clearErr();
		Gui.result(Gui.start(() -> {
			utilities.DebugMgr.main(new String[0]);
			return null;
		}));
		m_mgr = Gui.window(DebugManager.class);
	}

	@AfterEach
	public void closeManager()
	{
		if (m_mgr != null && m_mgr.isDisplayable())
			Gui.close(m_mgr);
		Gui.disposeAll();
	}

	@Test
	public void testStart()
	{
		startManager();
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
		Gui.pressKey(m_mgr, KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
		PreferencesDialog prefs = Gui.window(PreferencesDialog.class);
		Gui.click(prefs, MRI.get(before == 1 ? "DBG_ALWAYS_USE_NON_SECURE" : "DBG_ALWAYS_USE_SECURE"));
		Gui.click(prefs, MRI.get("DBG_OK"));
		Gui.gone(prefs);
		assertEquals(1 - before, m_mgr.getUserConfig().getInt("securityConnection", 0));

		String laf = UIManager.getLookAndFeel().getName().equals("Nimbus") ? "Metal" : "Nimbus";
		Gui.click(m_mgr, laf);
		Gui.waitFor("look and feel " + laf, () -> UIManager.getLookAndFeel().getName().equals(laf));
		String lafClass = UIManager.getLookAndFeel().getClass().getName();

		Gui.close(m_mgr);
		Gui.Child restart = Gui.runChild(Gui.home(), 0, new String[] { "securityConnection" }, "utilities.DebugMgr");
		assertEquals(String.valueOf(1 - before), restart.values.getProperty("securityConnection", "0"));
		assertEquals(lafClass, restart.values.getProperty("lookAndFeel"));
		Gui.assertNoException();
	}

	@Test
	public void testHelp()
	{
		startManager();
		Gui.pressKey(m_mgr, KeyEvent.VK_F1, 0);
		JEditorPane page = Gui.find(Gui.window(MRI.get("DBG_HELP")), JEditorPane.class);
		Gui.waitFor("overview page", () -> page.getPage() != null);
		assertTrue(page.getPage().getPath().endsWith("/dbgmgroverview.html"), page.getPage().toString());

		Gui.clickAction(m_mgr, "about2");
		AboutDebuggerDialog about = Gui.window(AboutDebuggerDialog.class);
		Gui.click(about, MRI.get("DBG_OK"));
		Gui.gone(about);
		Gui.assertNoException();
	}

	@Test
	public void testClose() throws Exception
	{
		Gui.assumeDisplay();
		File home = Gui.tempDir("mgr-home");
		Gui.Child run = Gui.runChild(home, 0, new String[0], "utilities.DebugMgr");
		assertEquals(0, run.exit, run.out + run.err);
		Gui.assertSetting(home, ".idbg", "dbgmgrWindowTop");
		assertTrue(new File(home, ".idbgmgrcache").isFile());
	}
}
