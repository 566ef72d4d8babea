package com.ibm.iseries.pase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.DebugFrame;
import com.ibm.iseries.debug.dialog.AboutDebuggerDialog;
import com.ibm.iseries.debug.dialog.PreferencesDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.dialog.UnixStartDebugDialog;

import testsupport.Gui;

/**
 * The PASE debugger (utilities.DebugPASE) without a host: start, preferences, help and close.
 */
public class PaseDebuggerTest
{
	private PaseDebugContext m_ctxt;

	private void startDebugger(String... args)
	{
		Gui.assumeDisplay();
		Gui.clearErr();
		// Without a program or process the debugger runs Start Debug at once, which signs on
		// first; with them and no system it only shows its window.
		Future<PaseDebugContext> main = Gui.start(() -> PaseDebugContext.createPaseDebugger(args));
		if (args.length == 0)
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
		startDebugger("-p", "/home/tester/hello", "-pid", "1234");
		DebugFrame frame = m_ctxt.getDebugFrame();
		assertTrue(frame.isShowing());
		assertTrue(Gui.find(frame, JMenuBar.class).getMenuCount() >= 7);
		assertNotNull(Gui.find(frame, JToolBar.class));
		assertTrue(m_ctxt.getDesktop().getComponent().isShowing());
		for (String key : new String[] { "files", "loadmap", "methods", "breakpoints", "locals", "monitors",
				"callStack", "console", "threads", "gpr", "fpr", "status", "memory" })
			assertNotNull(m_ctxt.getPanel(key), key);

		// The start dialog without a process id (as the Debug Manager opens it) offers the
		// program and process given on the command line.
		Gui.later(() -> new UnixStartDebugDialog(m_ctxt, (SettingsManager)m_ctxt.getManager("settmgr"),
				MRI.get("DBG_START_DEBUG_DIALOG_TITLE"), "Sys", "User", "dbgstrpasedbg").display(m_ctxt));
		UnixStartDebugDialog dialog = Gui.window(UnixStartDebugDialog.class);
		List<String> texts = new ArrayList<String>();
		for (JTextField field : Gui.findAll(dialog, JTextField.class))
			texts.add(field.getText());
		assertTrue(texts.contains("/home/tester/hello"), texts.toString());
		assertTrue(texts.contains("1234"), texts.toString());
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
		Gui.Child restart = Gui.runChild(Gui.home(), 1, new String[] { "ackPgmCompletion" }, "utilities.DebugPASE");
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
		File home = Gui.tempDir("pase-home");
		Gui.Child run = Gui.runChild(home, 1, new String[0], "utilities.DebugPASE");
		assertEquals(0, run.exit, run.out + run.err);
		Gui.assertSetting(home, ".idbgpase", "windowTop");
	}
}
