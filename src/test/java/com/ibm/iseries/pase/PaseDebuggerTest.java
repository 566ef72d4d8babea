package com.ibm.iseries.pase;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.unix.dialog.UnixStartDebugDialog;

import testsupport.Gui;
import testsupport.Programs;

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
		// Only a start without arguments waits on the sign-on; cancelling it lets
		// createPaseDebugger return.
		if (args.length == 0)
			Gui.cancelSignon();
		m_ctxt = Gui.result(main);
	}

	@AfterEach
	public void closeDebugger()
	{
		// m_ctxt is still null when the test was skipped for want of a display.
		Gui.closeAll(m_ctxt == null ? null : m_ctxt.getDebugFrame());
	}

	@Test
	public void testStart()
	{
		startDebugger("-p", "/home/tester/hello", "-pid", "1234");
		// Every tab panel must exist even with no host connected.
		Programs.assertShown(m_ctxt, "files", "loadmap", "methods", "breakpoints", "locals", "monitors",
			"callStack", "console", "threads", "gpr", "fpr", "status", "memory");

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
		// Cancel must leave the dialog reporting itself as canceled.
		assertTrue(Gui.press(dialog, MRI.get("DBG_CANCEL")).wasCanceled());
		Gui.assertNoException();
	}

	@Test
	public void testPreferences() throws Exception
	{
		startDebugger();
		Programs.assertPreferencesKept(m_ctxt, SettingsManager.PASE, "utilities.DebugPASE");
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
		// Closing saves the window's position to .idbgpase in the home directory.
		Gui.assertSetting(Gui.runAndClose(SettingsManager.PASE, "utilities.DebugPASE"), ".idbgpase", "windowTop");
	}
}
