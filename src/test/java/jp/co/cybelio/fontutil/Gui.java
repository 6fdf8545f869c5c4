package jp.co.cybelio.fontutil;

import java.awt.Container;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs code on the event thread, waits for windows, answers message dialogs from
 * another thread, captures standard output and traps System.exit.
 */
class Gui {
	static final File TARGET = new File("target");
	/** The settings file that mvn package ships beside FontUtil.jar. */
	static final File SETTING = new File(TARGET, "Setting.en_US.xml");
	static final String SVFDIR = new File("stubs/svf").getAbsolutePath();

	/** Thrown in place of System.exit while trapExit runs. */
	static class Exit extends SecurityException {
		final int status;
		Exit(int status) {
			this.status = status;
		}
	}

	interface Action {
		void run() throws Exception;
	}

	/** A fresh, empty start folder under target/, with a trailing separator. */
	static String folder(String name) {
		File dir = new File(TARGET, name).getAbsoluteFile();
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** Builds and shows the main window from a Parameter, as Application.main does. */
	static MainFrame mainFrame(String startDir, String svfDir, String debug) throws Exception {
		Parameter p = new Parameter();
		p.setStartDir(startDir);
		p.setXmlPath(SETTING.getPath());
		p.setSvfDir(svfDir);
		p.setDebugParam(debug);
		MainFrame frame = get(() -> new MainFrame(p));
		edt(() -> frame.setVisible(true));
		return frame;
	}

	static void disposeAll() throws Exception {
		for (Frame f : Frame.getFrames()) {
			edt(f::dispose);
		}
	}

	static void edt(Action a) throws Exception {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					a.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			while (t instanceof RuntimeException && t.getCause() != null && !(t instanceof Exit)) {
				t = t.getCause();
			}
			if (t instanceof Exception) {
				throw (Exception)t;
			}
			throw e;
		}
	}

	static <T> T get(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		edt(() -> r.set(c.call()));
		return r.get();
	}

	/** Waits up to 60 s for a showing window of the given class. */
	static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static void later(Action a) {
		SwingUtilities.invokeLater(() -> {
			try {
				a.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The first component of the given class in c, with the given text when text is not null. */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)
					&& (text == null || text.equals(((AbstractButton)child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container)child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a message dialog, answers it with value and returns its message. */
	static String answer(Object value) throws Exception {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
				if (p != null) {
					String message = String.valueOf(p.getMessage());
					edt(() -> p.setValue(value));
					return message;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message dialog shown");
	}

	/** Answers, from another thread, the next message dialog with value; gives its message. */
	static FutureTask<String> reply(Object value) {
		FutureTask<String> f = new FutureTask<>(() -> answer(value));
		new Thread(f).start();
		return f;
	}

	/** Runs a on the event thread and answers the message dialog it opens. */
	static String answering(Object value, Action a) throws Exception {
		FutureTask<String> f = reply(value);
		edt(a);
		return f.get();
	}

	/** Runs a and returns what it printed. */
	static String out(Action a) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			a.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	/** Runs a and returns the status it passed to System.exit, or fails if it did not exit. */
	static int exitOf(Action a) throws Exception {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			a.run();
		} catch (Exit e) {
			return e.status;
		} finally {
			System.setSecurityManager(null);
		}
		throw new AssertionError("System.exit was not called");
	}
}
