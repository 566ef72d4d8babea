package testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JToolBar;

import com.ibm.iseries.debug.IleDebugContext;
import com.ibm.iseries.debug.dialog.AboutDebuggerDialog;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.dialog.PreferencesDialog;
import com.ibm.iseries.debug.dialog.SignonDialog;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.packet.SourceViewPacket;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debugmanager.DebugManager;
import com.ibm.iseries.unix.dialog.UnixBrowseProcessDialog;

/**
 * Shared steps of the tests that run the programs in this JVM: starting them, signing on, the
 * debugger's stops and status line, the user settings, and the dialogs they all have.
 */
public final class Programs
{
	private Programs()
	{
	}

	// ---------------------------------------------------------------- start

	/** Starts the ILE debugger with the arguments as utilities.Debug does, on a thread of its own. */
	public static Future<IleDebugContext> startIle(String... args)
	{
		return Gui.start(() -> {
			SourceViewPacket.initTimes();
			return IleDebugContext.createIleDebugger(args);
		});
	}

	/** Starts the Debug Manager as utilities.DebugMgr does, without arguments; its window. */
	public static DebugManager startManager()
	{
		Gui.result(Gui.start(() -> {
			utilities.DebugMgr.main(new String[0]);
			return null;
		}));
		return Gui.window(DebugManager.class);
	}

	/**
	 * Until the program's start returned or a window of the class (unless null) shows: each time
	 * the sign-on dialog shows, runs first (unless null; the user settings are read by then) and
	 * signs on with the password, or cancels the sign-on when the password is null.
	 */
	public static void signonWhileAsked(Future<?> main, Class<? extends Window> until, String password, Runnable first)
	{
		// A one-element array because the lambda can capture only effectively final locals but
		// must hand back the window it found.
		Window[] shown = new Window[1];
		while (true)
		{
			Gui.waitFor("sign-on or start", () -> {
				shown[0] = Gui.showing(SignonDialog.class);
				// The sign-on dialog is checked first, so it is still answered when the until
				// window already shows as well.
				if (shown[0] == null && until != null)
					shown[0] = Gui.showing(until);
				return shown[0] != null || main.isDone();
			});
			// Reached when the start has finished or the until window shows with no sign-on; if
			// the start finished without a window, it also returns.
			if (!(shown[0] instanceof SignonDialog))
				return;
			if (first != null)
				first.run();
			// The loop goes round again, because a refused or cancelled sign-on may bring the
			// dialog back, and first then runs once more.
			if (password == null)
				Gui.cancelSignon();
			else
				Gui.signon(password);
		}
	}

	// ---------------------------------------------------------------- settings

	/** Sets a boolean user setting of the ILE debugger (read by then); what sets it back. */
	public static Runnable setting(String key, boolean value)
	{
		Settings cfg = SettingsManager.instance(SettingsManager.IDBG).getUserConfig();
		// An unset key reads as true, so restoring writes an explicit true rather than removing
		// the key.
		boolean old = cfg.getBool(key, true);
		cfg.setBool(key, value);
		return () -> cfg.setBool(key, old);
	}

	/**
	 * The ILE debugger neither opens nor saves environment files (monitors, breakpoints), so those
	 * of other tests do not count; what undoes that, or null before the debugger read its settings.
	 */
	public static Runnable quietEnvironment()
	{
		// Before the settings are read there is no user config, and setting() would fail on it.
		if (SettingsManager.instance(SettingsManager.IDBG).getUserConfig() == null)
			return null;
		Runnable open = setting("autoOpenEnvironment", false);
		Runnable save = setting("autoSaveEnvironment", false);
		// Undone in reverse order of setting.
		return () -> { save.run(); open.run(); };
	}

	// ---------------------------------------------------------------- stops and status

	public static ContextManager ctxtMgr(DebugContext ctxt)
	{
		return (ContextManager)ctxt.getManager("ctxtmgr");
	}

	/** The status line of the debugger window: its list holds the messages shown, oldest first. */
	public static JComboBox status(Window frame)
	{
		JComboBox box = null;
		// The last MsgText box wins; with none the result is null, and messages and waitStatus
		// then fail.
		for (JComboBox c : Gui.findAll(frame, JComboBox.class))
		{
			if (c.getClass().getSimpleName().equals("MsgText"))
				box = c;
		}
		return box;
	}

	/** The messages of the status line, oldest first. */
	public static List<String> messages(Window frame)
	{
		JComboBox box = status(frame);
		// Read on the event thread, since Swing models are not meant to be read from other
		// threads.
		return Gui.onEdt(() -> {
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < box.getItemCount(); i++)
				items.add(String.valueOf(box.getItemAt(i)));
			return items;
		});
	}

	/** Waits until the status line shows the text (its newest message). */
	public static void waitStatus(Window frame, String text)
	{
		JComboBox box = status(frame);
		try
		{
			Gui.waitFor("status \"" + text + "\"", () -> text.equals(String.valueOf(box.getSelectedItem())));
		}
		catch (AssertionError e)
		{
			// On a timeout this re-reads the item on the event thread, so the failure shows the
			// expected and actual text rather than only the wait's name.
			assertEquals(text, Gui.onEdt(() -> String.valueOf(box.getSelectedItem())));
		}
	}

	// ---------------------------------------------------------------- windows and dialogs

	/** Asserts that the debugger's window shows with its menus, tool bar, desktop and the panels. */
	public static void assertShown(DebugContext ctxt, String... panels)
	{
		JFrame frame = ctxt.getDebugFrame();
		assertTrue(frame.isShowing());
		assertTrue(Gui.find(frame, JMenuBar.class).getMenuCount() >= 7);
		assertNotNull(Gui.find(frame, JToolBar.class));
		assertTrue(ctxt.getDesktop().getComponent().isShowing());
		for (String key : panels)
			assertNotNull(ctxt.getPanel(key), key);
	}

	/** Opens Preferences with Ctrl+P. */
	public static PreferencesDialog preferences(JFrame frame)
	{
		Gui.pressKey(frame, KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
		return Gui.window(PreferencesDialog.class);
	}

	/**
	 * A debugger's preferences: the program completion box toggled on the General page is kept, and a
	 * restart of the program (mainClass, settings instance settingsId) in another look still has it.
	 */
	public static void assertPreferencesKept(DebugContext ctxt, int settingsId, String mainClass) throws Exception
	{
		// Read with the same default of true as setting(), so an unset key counts as on.
		boolean before = ctxt.getUserConfig().getBool("ackPgmCompletion", true);
		// Pressing the box's label toggles it and OK stores it, so the value must flip.
		Gui.press(preferences(ctxt.getDebugFrame()), MRI.get("DBG_PGM_COMPLETION_DIALOG_ENABLED"), MRI.get("DBG_OK"));
		assertEquals(!before, ctxt.getUserConfig().getBool("ackPgmCompletion", true));

		Gui.Child restart = Gui.restartWithOtherLook(ctxt.getDebugFrame(), settingsId, "ackPgmCompletion", mainClass);
		// A missing key in the restarted program reads as "true", to match the getBool default
		// above.
		assertEquals(String.valueOf(!before), restart.values.getProperty("ackPgmCompletion", "true"));
	}

	/** F1 shows the help on the page (the end of its path); the About action's dialog closes with OK. */
	public static void helpAndAbout(JFrame frame, String page, String aboutKey)
	{
		Gui.pressKey(frame, KeyEvent.VK_F1, 0);
		JEditorPane pane = Gui.find(Gui.window(MRI.get("DBG_HELP")), JEditorPane.class);
		// getPage is null until the help page is set.
		Gui.waitFor("overview page", () -> pane.getPage() != null);
		// Only the end of the path is compared, so the folder the help comes from does not matter;
		// the full URL is shown on failure.
		assertTrue(pane.getPage().getPath().endsWith(page), pane.getPage().toString());

		Gui.clickAction(frame, aboutKey);
		Gui.press(Gui.window(AboutDebuggerDialog.class), MRI.get("DBG_OK"));
	}

	/** Waits for the host's message dialog, checks that a label of it reads the text and presses OK. */
	public static void hostMessage(String text)
	{
		ISeriesMessageDialog dialog = Gui.window(ISeriesMessageDialog.class);
		boolean found = false;
		for (JLabel label : Gui.findAll(dialog, JLabel.class))
			found |= text.equals(label.getText());
		assertTrue(found, "message \"" + text + "\"");
		Gui.press(dialog, MRI.get("DBG_OK"));
	}

	/** In the PASE start dialog: an existing process, Browse, and the first process chosen once the list is so. */
	public static void browseProcess(Window start, String listed, Predicate<JTable> ready)
	{
		Gui.click(start, MRI.get("DBG_DEBUG_EXISTING_PROCESS"));
		Gui.click(start, MRI.get("DBG_BROWSE_WITH_ELLIPSIS"));
		UnixBrowseProcessDialog browse = Gui.window(UnixBrowseProcessDialog.class);
		JTable table = Gui.find(browse, JTable.class);
		Gui.waitFor(listed, () -> ready.test(table));
		// The ready test must ensure that row 0 exists, or setRowSelectionInterval throws
		// IllegalArgumentException.
		Gui.onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		Gui.press(browse, MRI.get("DBG_OK"));
	}
}
