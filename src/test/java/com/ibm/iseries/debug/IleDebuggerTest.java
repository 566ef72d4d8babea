package com.ibm.iseries.debug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.dialog.StartDebugDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.MRI;

import testsupport.Gui;
import testsupport.Programs;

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
		Future<IleDebugContext> main = Programs.startIle();
		// The sign-on is cancelled so that startIle can finish without signing on.
		Gui.cancelSignon();
		m_ctxt = Gui.result(main);
	}

	@AfterEach
	public void closeDebugger()
	{
		// m_ctxt is null for testClose, which never calls startDebugger, and when the start
		// failed.
		Gui.closeAll(m_ctxt == null ? null : m_ctxt.getDebugFrame());
	}

	@Test
	public void testStart()
	{
		startDebugger();
		Programs.assertShown(m_ctxt, "programs", "breakpoints", "locals", "monitors", "callStack",
			"console", "threads", "memory", "io");

		// Start Debug signs on before its dialog; with the sign-on cancelled the dialog is shown
		// as the action shows it once connected.
		Gui.later(() -> new StartDebugDialog(m_ctxt, (SettingsManager)m_ctxt.getManager("settmgr"),
				m_ctxt.getActionGroup().m_pgmType, "Sys", "User", "dbgstrdbg").display(m_ctxt));
		// Cancel must close the dialog and mark it as cancelled.
		assertTrue(Gui.press(Gui.window(StartDebugDialog.class), MRI.get("DBG_CANCEL")).wasCanceled());
		Gui.assertNoException();
	}

	@Test
	public void testPreferences() throws Exception
	{
		startDebugger();
		Programs.assertPreferencesKept(m_ctxt, SettingsManager.IDBG, "utilities.Debug");
		Gui.assertNoException();
	}

	@Test
	public void testHelp()
	{
		startDebugger();
		Programs.helpAndAbout(m_ctxt.getDebugFrame(), "/dbgoverview.html", "about");
		Gui.assertNoException();
	}

	@Test
	public void testClose() throws Exception
	{
		// Runs the program by itself and checks that closing stored windowTop in .idbg.
		Gui.assertSetting(Gui.runAndClose(SettingsManager.IDBG, "utilities.Debug"), ".idbg", "windowTop");
	}
}
