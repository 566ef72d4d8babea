package testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Assumptions;

import com.ibm.iseries.debug.dialog.SignonDialog;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

/**
 * Shared helpers for tests that drive the programs' windows in this JVM or in a child JVM.
 *
 * <p>The test JVM gets a private user.home once, before any program reads it (the settings
 * managers read the user files once per JVM), and counts as one more registered application, as a
 * Debug Manager that hosts debuggers would: closing a program's window then disposes it instead of
 * ending the JVM. Everything written to System.err is also kept, so that a test can check that no
 * exception was printed.</p>
 */
public final class Gui
{
	/** How long a wait for a window or a state lasts, in milliseconds. */
	public static final long TIMEOUT = 15000;

	/** Set in a child JVM of runChild. */
	private static final String CHILD = "gui.child";

	private static final File s_home;
	private static final ByteArrayOutputStream s_err = new ByteArrayOutputStream();

	static
	{
		// A child JVM of runChild gets its user.home from the command line and does not register
		// itself as an application, so closing the program's window there ends the JVM, which
		// runChild and main rely on.
		if (Boolean.getBoolean(CHILD))
			s_home = new File(System.getProperty("user.home"));
		else
		{
			// The private home must be set before any program class reads user.home, because the
			// settings managers read the user files only once per JVM.
			s_home = tempDir("gui-home");
			System.setProperty("user.home", s_home.getPath());
			// This counts the test JVM as one more application, so closing a program's window
			// disposes it instead of ending the JVM.
			Util.registerApp();
		}

		final PrintStream err = System.err;
		// Everything is copied to the original stream and to s_err. Writes lock s_err so that
		// clearErr and assertNoException never see a partial write. Autoflush is on.
		System.setErr(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				err.write(b);
				synchronized (s_err) { s_err.write(b); }
			}

			public void write(byte[] b, int off, int len)
			{
				err.write(b, off, len);
				synchronized (s_err) { s_err.write(b, off, len); }
			}
		}, true));
	}

	private Gui()
	{
	}

	/** A new directory that is deleted with its content when the JVM ends. */
	public static File tempDir(String prefix)
	{
		try
		{
			Path dir = Files.createTempDirectory(prefix);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try (Stream<Path> all = Files.walk(dir))
				{
					// Reverse order deletes a directory's content before the directory itself. A
					// file that cannot be deleted is left without notice.
					all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
				catch (IOException e)
				{
					// left behind in the temporary directory
				}
			}));
			return dir.toFile();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Skips the calling test where there is no display. */
	public static void assumeDisplay()
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
	}

	/** The user.home of the programs run in this JVM. */
	public static File home()
	{
		return s_home;
	}

	/** Forgets what was written to System.err so far. */
	public static void clearErr()
	{
		synchronized (s_err) { s_err.reset(); }
	}

	/** Fails if anything written to System.err since clearErr names an exception. */
	public static void assertNoException()
	{
		String text;
		synchronized (s_err) { text = s_err.toString(Charset.defaultCharset()); }
		// "\tat " catches stack traces whose throwable's name does not contain "Exception", such
		// as an Error.
		assertFalse(text.contains("Exception") || text.contains("\tat "), text);
	}

	// ---------------------------------------------------------------- threads

	/** Runs the code on the event thread (at once when called there) and returns its result. */
	public static <T> T onEdt(Callable<T> code)
	{
		// invokeAndWait throws an Error when called on the event thread, so the code runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread())
		{
			try
			{
				return code.call();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		Object[] result = new Object[1];
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					result[0] = code.call();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
		}
		catch (InterruptedException | InvocationTargetException e)
		{
			throw new RuntimeException(e);
		}
		// The result array carries the value out of the lambda; checked exceptions from the code
		// arrive wrapped in an InvocationTargetException.
		@SuppressWarnings("unchecked")
		T t = (T)result[0];
		return t;
	}

	/** Runs the code on the event thread later, as a click does; a modal dialog may block it. */
	public static void later(Runnable code)
	{
		SwingUtilities.invokeLater(code);
	}

	/**
	 * Runs the code on a thread of its own, as a program's main does; it may block on a modal
	 * dialog until that dialog is closed.
	 */
	public static <T> Future<T> start(Callable<T> code)
	{
		CompletableFuture<T> future = new CompletableFuture<T>();
		Thread thread = new Thread(() -> {
			try
			{
				future.complete(code.call());
			}
			catch (Throwable t)
			{
				future.completeExceptionally(t);
			}
		}, "program-main");
		// A daemon thread, so a main still blocked on a dialog does not keep the JVM from ending.
		thread.setDaemon(true);
		thread.start();
		return future;
	}

	/** Waits for the result of code started with start. */
	public static <T> T result(Future<T> future)
	{
		try
		{
			return future.get(TIMEOUT, TimeUnit.MILLISECONDS);
		}
		catch (Exception e)
		{
			// A timeout, an interrupt, or an exception thrown by the code all become this error,
			// with the cause kept.
			throw new AssertionError("the program did not return", e);
		}
	}

	/** Waits until the condition, checked on the event thread, holds. */
	public static void waitFor(String what, Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		// The condition is checked at least once, then every 50 ms, until TIMEOUT passes.
		while (!onEdt(condition))
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			sleep(50);
		}
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- windows

	/** Waits for a showing window of the class (or a subclass). */
	public static <W extends Window> W window(Class<W> cls)
	{
		return cls.cast(window(cls.getSimpleName(), w -> cls.isInstance(w)));
	}

	/** Waits for a showing dialog or frame with the title. */
	public static Window window(String title)
	{
		return window("\"" + title + "\"", w -> title.equals(titleOf(w)));
	}

	/** Waits for a showing window that matches. */
	public static Window window(String what, Predicate<Window> match)
	{
		Window[] found = new Window[1];
		waitFor("window " + what, () -> {
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && match.test(w))
				{
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The newest showing window of the class (or a subclass), or null. */
	public static <W extends Window> W showing(Class<W> cls)
	{
		return onEdt(() -> {
			W found = null;
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && cls.isInstance(w))
					found = cls.cast(w);
			}
			return found;
		});
	}

	private static String titleOf(Window w)
	{
		if (w instanceof Dialog)
			return ((Dialog)w).getTitle();
		if (w instanceof java.awt.Frame)
			return ((java.awt.Frame)w).getTitle();
		return null;
	}

	/** Waits until the window is closed (no longer displayable). */
	public static void gone(Window w)
	{
		waitFor("closing of " + w.getClass().getSimpleName(), () -> !w.isDisplayable());
	}

	/** Closes the window as its close box does, and waits until it is gone. */
	public static void close(Window w)
	{
		// Queued rather than run here, so a modal dialog opened while closing does not block the
		// test thread.
		later(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		gone(w);
	}

	/** Closes the windows still open (null skipped), then disposes every window left, e.g. help windows. */
	public static void closeAll(Window... windows)
	{
		for (Window w : windows)
		{
			if (w != null && w.isDisplayable())
				close(w);
		}
		disposeAll();
	}

	/** Disposes every window still open, e.g. help windows left by a test. */
	public static void disposeAll()
	{
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	/** Waits for the sign-on dialog and cancels it, as the user does without a host. */
	public static void cancelSignon()
	{
		press(window(SignonDialog.class), MRI.get("DBG_CANCEL"));
	}

	/** Waits for the sign-on dialog, types the password and presses OK (the stand-in takes any). */
	public static void signon(String password)
	{
		SignonDialog dialog = window(SignonDialog.class);
		setText(find(dialog, javax.swing.JPasswordField.class), password);
		press(dialog, MRI.get("DBG_OK"));
	}

	/** Clicks the buttons of the dialog in turn, as the user does, and waits until it is gone. */
	public static <W extends Window> W press(W dialog, String... buttons)
	{
		for (String b : buttons)
			click(dialog, b);
		gone(dialog);
		return dialog;
	}

	/** The text of a message box's button: name is yes, no, ok or cancel. */
	public static String paneButton(String name)
	{
		return UIManager.getString("OptionPane." + name + "ButtonText");
	}

	/** Waits for the input box with the title, types the text and presses OK. */
	public static void input(String title, String text)
	{
		Window prompt = window(title);
		setText(find(prompt, javax.swing.JTextField.class), text);
		press(prompt, paneButton("ok"));
	}

	/** Waits for a message box (JOptionPane) with the message (null: any) and returns its window. */
	public static Window messageBox(String message)
	{
		return window("message box " + message, w -> {
			JOptionPane p = find(w, JOptionPane.class);
			// String.valueOf because a message box's message may be any object.
			return p != null && (message == null || message.equals(String.valueOf(p.getMessage())));
		});
	}

	/** Waits for the file chooser, chooses the file and approves, as Open or Save does. */
	public static void chooseFile(File file)
	{
		JFileChooser chooser = find(window("file chooser", w -> find(w, JFileChooser.class) != null), JFileChooser.class);
		onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
	}

	// ---------------------------------------------------------------- components

	/** Finds the first component of the class in the container, menus included, or null. */
	public static <T extends Component> T find(Container c, Class<T> cls)
	{
		List<T> all = findAll(c, cls);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Finds all components of the class in the container, menus included. */
	public static <T extends Component> List<T> findAll(Container c, Class<T> cls)
	{
		return onEdt(() -> {
			List<T> all = new ArrayList<T>();
			collect(c, cls, all);
			return all;
		});
	}

	private static <T extends Component> void collect(Component c, Class<T> cls, List<T> all)
	{
		if (cls.isInstance(c))
			all.add(cls.cast(c));
		// The items of a JMenu are in its popup rather than among its children, so they are
		// reached through getMenuComponents. The walk is depth first with a parent before its
		// children, so find returns the outermost match.
		Component[] children = (c instanceof JMenu) ? ((JMenu)c).getMenuComponents()
			: (c instanceof Container) ? ((Container)c).getComponents() : new Component[0];
		for (Component child : children)
			collect(child, cls, all);
	}

	/** Finds the button, check box, radio button or menu item with the text. */
	public static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : findAll(c, AbstractButton.class))
		{
			if (text.equals(b.getText()))
				return b;
		}
		throw new AssertionError("no button \"" + text + "\" in " + c.getClass().getSimpleName());
	}

	/** Clicks the button with the text later on the event thread, as the user does. */
	public static void click(Container c, String text)
	{
		AbstractButton b = button(c, text);
		// doClick(0) presses without the usual delay; clicks are queued in order.
		later(() -> b.doClick(0));
	}

	/** The text field that shows right of the label with the text (in the label's row). */
	public static javax.swing.text.JTextComponent field(Container c, String label)
	{
		List<javax.swing.JLabel> labels = findAll(c, javax.swing.JLabel.class);
		List<javax.swing.text.JTextComponent> fields = findAll(c, javax.swing.text.JTextComponent.class);
		javax.swing.text.JTextComponent field = onEdt(() -> {
			for (javax.swing.JLabel l : labels)
			{
				if (!l.isShowing() || !label.equals(l.getText()))
					continue;
				java.awt.Point at = l.getLocationOnScreen();
				// Uses the label's vertical middle: a field matches if its row contains this y and
				// it starts right of the label, and the nearest one wins. For example, a label at
				// y 100 with height 20 gives 110, which matches a field at y 102 with height 24.
				int y = at.y + l.getHeight() / 2;
				javax.swing.text.JTextComponent best = null;
				for (javax.swing.text.JTextComponent f : fields)
				{
					java.awt.Point p = f.isShowing() ? f.getLocationOnScreen() : null;
					if (p != null && p.x > at.x && p.y <= y && y < p.y + f.getHeight()
						&& (best == null || p.x < best.getLocationOnScreen().x))
						best = f;
				}
				// Only the first showing label with the text is tried; if no field lies in its
				// row, the result is null and the assertion below fails.
				return best;
			}
			return null;
		});
		assertNotNull(field, "no field for \"" + label + "\"");
		return field;
	}

	/** Types the text into the field right of the label, replacing what it held. */
	public static void type(Container c, String label, String text)
	{
		setText(field(c, label), text);
	}

	/** Replaces the field's text, on the event thread. */
	public static void setText(javax.swing.text.JTextComponent field, String text)
	{
		onEdt(() -> { field.setText(text); return null; });
	}

	/**
	 * Presses the mouse button (MouseEvent.BUTTON1, or BUTTON3: the popup trigger) in the component
	 * 2 pixels into the rectangle, as a click (count 1) or a double click (2) does.
	 */
	public static void mousePress(Component c, Rectangle at, int button, int count)
	{
		boolean right = button == MouseEvent.BUTTON3;
		// BUTTON3 also sets the popup-trigger flag, and the modifier mask matches the button.
		later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, at.x + 2, at.y + 2, count, right, button)));
	}

	/** Brings the tab that holds the component to the front, as a click on it does, and waits until it shows. */
	public static void showTab(Component comp)
	{
		onEdt(() -> {
			Component c = comp;
			// The component must lie inside a JTabbedPane; c becomes the tab's own component.
			while (!(c.getParent() instanceof JTabbedPane))
				c = c.getParent();
			((JTabbedPane)c.getParent()).setSelectedComponent(c);
			return null;
		});
		waitFor("shown", () -> comp.isShowing());
	}

	/** Gives the component the focus (its window too: after a dialog no window may have it). */
	public static void focus(Component c)
	{
		onEdt(() -> { SwingUtilities.getWindowAncestor(c).toFront(); c.requestFocus(); return null; });
		waitFor("focus", () -> c.hasFocus());
	}

	/** Finds the menu item of the window's menu bar that runs the action with the key. */
	public static AbstractButton menuItem(JFrame frame, String actionKey)
	{
		for (AbstractButton b : findAll(frame.getJMenuBar(), AbstractButton.class))
		{
			// Only items whose action is a util Action have a key.
			if (b.getAction() instanceof Action && actionKey.equals(((Action)b.getAction()).getKey()))
				return b;
		}
		throw new AssertionError("no menu item for action " + actionKey);
	}

	/** Waits until the menu item that runs the action with the key is enabled; the item. */
	public static AbstractButton enabled(JFrame frame, String actionKey)
	{
		AbstractButton b = menuItem(frame, actionKey);
		waitFor("action " + actionKey, () -> b.isEnabled());
		return b;
	}

	/** Chooses the menu item that runs the action with the key once it is enabled, later on the event thread. */
	public static void clickAction(JFrame frame, String actionKey)
	{
		AbstractButton b = enabled(frame, actionKey);
		later(() -> b.doClick(0));
	}

	/** The message of the key with the arguments put in. */
	public static String fmt(String key, Object... args)
	{
		return MessageFormat.format(MRI.get(key), args);
	}

	/** Presses the key with the modifiers (InputEvent.*_DOWN_MASK) in the window. */
	public static void pressKey(JFrame frame, int keyCode, int modifiers)
	{
		JRootPane root = frame.getRootPane();
		later(() -> root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	// ---------------------------------------------------------------- child JVM

	/** What a program run in a child JVM printed and how it ended. */
	public static class Child
	{
		public int exit;
		public String out;
		public String err;
		public Properties values = new Properties();
	}

	/**
	 * Runs the program's main in a child JVM with the user.home, as the user starts it: a
	 * sign-on dialog at start is cancelled; then the values of the keys in the user settings of
	 * the settings manager (SettingsManager.instance(settingsId)) and the look and feel are
	 * reported, and the window is closed. The program must end by itself after that.
	 */
	public static Child runChild(File home, int settingsId, String[] keys, String mainClass, String... args)
		throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		// The child runs on the same Java as this JVM.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-Duser.home=" + home.getPath());
		cmd.add("-D" + CHILD + "=true");
		cmd.add("-cp");
		// The class path of this JVM, plus where the tests, the programs and JUnit were loaded
		// from, for launchers that load them with a class loader of their own.
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		// The code source location is turned into a URI before it becomes a File, so escaped
		// characters such as spaces become plain ones.
		for (Class<?> cls : new Class<?>[] { Gui.class, Util.class, Assumptions.class })
			cp.append(File.pathSeparator).append(new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()));
		cmd.add(cp.toString());
		cmd.add(Gui.class.getName());
		cmd.add(String.valueOf(settingsId));
		cmd.add(String.join(",", keys));
		cmd.add(mainClass);
		for (String a : args)
			cmd.add(a);

		// Output goes to files rather than pipes, so a chatty child cannot block on a full pipe
		// while this thread only waits for it to end.
		File out = File.createTempFile("child", ".out");
		File err = File.createTempFile("child", ".err");
		Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
		try
		{
			assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the child JVM did not end");
		}
		finally
		{
			// Runs in every case, so a child that timed out does not outlive the test; after a
			// normal end it does nothing.
			p.destroyForcibly();
		}

		Child child = new Child();
		child.exit = p.exitValue();
		child.out = Files.readString(out.toPath(), Charset.defaultCharset());
		child.err = Files.readString(err.toPath(), Charset.defaultCharset());
		out.delete();
		err.delete();
		// Picks up lines of the form "value key=text": substring(6) skips "value ", and trim drops
		// a trailing "\r". For example, "value
		// lookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel" stores the class name under
		// lookAndFeel.
		for (String line : child.out.split("\n"))
		{
			int eq = line.indexOf('=');
			if (line.startsWith("value ") && eq > 0)
				child.values.setProperty(line.substring(6, eq), line.substring(eq + 1).trim());
		}
		assertFalse(child.err.contains("Exception") || child.err.contains("\tat "), child.out + child.err);
		return child;
	}

	/**
	 * The child JVM of runChild: settingsId, comma separated keys, main class, program
	 * arguments. Exits with 99 if the program does not end after its window is closed.
	 */
	public static void main(String[] args) throws Exception
	{
		int settingsId = Integer.parseInt(args[0]);
		// runChild passes an empty string for no keys, and splitting "" would give one empty key.
		String[] keys = args[1].length() == 0 ? new String[0] : args[1].split(",");
		String[] programArgs = new String[args.length - 3];
		System.arraycopy(args, 3, programArgs, 0, programArgs.length);
		java.lang.reflect.Method main = Class.forName(args[2]).getMethod("main", String[].class);

		// Main runs on its own thread because it may block on a modal sign-on dialog; the loop
		// cancels every sign-on dialog until main returns or TIMEOUT passes.
		Future<Object> program = start(() -> main.invoke(null, (Object)programArgs));
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!program.isDone() && System.currentTimeMillis() < end)
		{
			SignonDialog signon = showing(SignonDialog.class);
			if (signon != null)
				press(signon, MRI.get("DBG_CANCEL"));
			sleep(50);
		}
		// If main threw, this becomes an AssertionError and the child ends with a nonzero exit
		// code.
		result(program);

		JFrame frame = (JFrame)window("main window", w -> w instanceof JFrame);
		SettingsManager settings = SettingsManager.instance(settingsId);
		for (String key : keys)
		{
			// A key that is not set is not reported.
			String value = settings.getUserConfig().getString(key, null);
			if (value != null)
				System.out.println("value " + key + "=" + value);
		}
		System.out.println("value lookAndFeel=" + onEdt(() -> UIManager.getLookAndFeel().getClass().getName()));
		// Flushed before the window is closed, because closing may end the JVM.
		System.out.flush();

		later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// If the program ends the JVM when its window closes, this line and the ones after it
		// never run; otherwise the exit code 99 tells runChild that it hung.
		sleep(TIMEOUT);
		System.out.println("the program did not end");
		System.exit(99);
	}

	/**
	 * Chooses the other of the Metal and Nimbus looks in the window's menu, closes the window and
	 * runs the program again in a child JVM (see runChild) that reports the key; the look is kept.
	 */
	public static Child restartWithOtherLook(JFrame frame, int settingsId, String key, String mainClass) throws Exception
	{
		String laf = UIManager.getLookAndFeel().getName().equals("Nimbus") ? "Metal" : "Nimbus";
		click(frame, laf);
		// The click is only queued, so the new look is in place once this wait returns.
		waitFor("look and feel " + laf, () -> UIManager.getLookAndFeel().getName().equals(laf));
		// The class name is what the child reports under lookAndFeel.
		String lafClass = UIManager.getLookAndFeel().getClass().getName();
		close(frame);
		Child restart = runChild(home(), settingsId, new String[] { key }, mainClass);
		assertEquals(lafClass, restart.values.getProperty("lookAndFeel"));
		return restart;
	}

	/** Runs the program in a child JVM with a new home until its window is closed: it ends by itself. The home. */
	public static File runAndClose(int settingsId, String mainClass) throws Exception
	{
		assumeDisplay();
		File home = tempDir("home");
		Child run = runChild(home, settingsId, new String[0], mainClass);
		// An exit code of 0 means the program ended by itself after its window was closed.
		assertEquals(0, run.exit, run.out + run.err);
		return home;
	}

	/** Asserts that the settings file exists in the home and holds the key. */
	public static void assertSetting(File home, String file, String key) throws IOException
	{
		File f = new File(home, file);
		assertTrue(f.isFile(), f + " was not written");
		Properties p = new Properties();
		try (java.io.InputStream in = Files.newInputStream(f.toPath()))
		{
			p.load(in);
		}
		assertNotNull(p.getProperty(key), key + " missing in " + f);
	}
}
