package com.ibm.iseries.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Future;

import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.dialog.AboutDebuggerDialog;
import com.ibm.iseries.debug.dialog.PreferencesDialog;
import com.ibm.iseries.debug.dialog.StartDebugDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.MRI;

import testsupport.Gui;

/**
 * The ILE debugger (utilities.Debug) without a host: start, preferences, help and close.
 */
public class IleDebuggerTest
{
	private IleDebugContext m_ctxt;

	private void startDebugger()
	{
		Gui.assumeDisplay();
		Gui.clearErr();
		// Without a program the debugger runs Start Debug at once, which signs on first.
		Future<IleDebugContext> main = Gui.start(() -> IleDebugContext.createIleDebugger(new String[0]));
		Gui.cancelSignon();
		m_ctxt = Gui.result(main);
	}

	@AfterEach
	public void closeDebugger()
	{
		if (m_ctxt != null && m_ctxt.getDebugFrame().isDisplayable())
			Gui.close(m_ctxt.getDebugFrame());
		Gui.disposeAll();
	}

	@Test
	public void testStart()
	{
		startDebugger();
		DebugFrame frame = m_ctxt.getDebugFrame();
		assertTrue(frame.isShowing());
		assertTrue(Gui.find(frame, JMenuBar.class).getMenuCount() >= 7);
		assertNotNull(Gui.find(frame, JToolBar.class));
		assertTrue(m_ctxt.getDesktop().getComponent().isShowing());
		for (String key : new String[] { "programs", "breakpoints", "locals", "monitors", "callStack",
				"console", "threads", "memory", "io" })
			assertNotNull(m_ctxt.getPanel(key), key);

		// Start Debug signs on before its dialog; with the sign-on cancelled the dialog is shown
		// as the action shows it once connected.
		Gui.later(() -> new StartDebugDialog(m_ctxt, (SettingsManager)m_ctxt.getManager("settmgr"),
				m_ctxt.getActionGroup().m_pgmType, "Sys", "User", "dbgstrdbg").display(m_ctxt));
		StartDebugDialog dialog = Gui.window(StartDebugDialog.class);
		Gui.click(dialog, MRI.get("DBG_CANCEL"));
		Gui.gone(dialog);
		assertTrue(dialog.wasCanceled());
		Gui.assertNoException();
	}

	@Test
	public void testPreferences() throws Exception
	{
		startDebugger();
		DebugFrame frame = m_ctxt.getDebugFrame();
		boolean before = m_ctxt.getUserConfig().getBool("ackPgmCompletion", true);
		Gui.pressKey(frame, KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
		PreferencesDialog prefs = Gui.window(PreferencesDialog.class);
		Gui.click(prefs, MRI.get("DBG_PGM_COMPLETION_DIALOG_ENABLED"));
		Gui.click(prefs, MRI.get("DBG_OK"));
		Gui.gone(prefs);
		assertEquals(!before, m_ctxt.getUserConfig().getBool("ackPgmCompletion", true));

		String laf = UIManager.getLookAndFeel().getName().equals("Nimbus") ? "Metal" : "Nimbus";
		Gui.click(frame, laf);
		Gui.waitFor("look and feel " + laf, () -> UIManager.getLookAndFeel().getName().equals(laf));
		String lafClass = UIManager.getLookAndFeel().getClass().getName();

		Gui.close(frame);
		Gui.Child restart = Gui.runChild(Gui.home(), 0, new String[] { "ackPgmCompletion" }, "utilities.Debug");
		assertEquals(String.valueOf(!before), restart.values.getProperty("ackPgmCompletion", "true"));
		assertEquals(lafClass, restart.values.getProperty("lookAndFeel"));
		Gui.assertNoException();
	}

	@Test
	public void testHelp()
	{
		startDebugger();
		DebugFrame frame = m_ctxt.getDebugFrame();
		Gui.pressKey(frame, KeyEvent.VK_F1, 0);
		JEditorPane page = Gui.find(Gui.window(MRI.get("DBG_HELP")), JEditorPane.class);
		Gui.waitFor("overview page", () -> page.getPage() != null);
		assertTrue(page.getPage().getPath().endsWith("/dbgoverview.html"), page.getPage().toString());

		Gui.clickAction(frame, "about");
		AboutDebuggerDialog about = Gui.window(AboutDebuggerDialog.class);
		Gui.click(about, MRI.get("DBG_OK"));
		Gui.gone(about);
		Gui.assertNoException();
	}

	@Test
	public void testClose() throws Exception
	{
		Gui.assumeDisplay();
		File home = Gui.tempDir("ile-home");
		Gui.Child run = Gui.runChild(home, 0, new String[0], "utilities.Debug");
		assertEquals(0, run.exit, run.out + run.err);
		Gui.assertSetting(home, ".idbg", "windowTop");
	}
}
