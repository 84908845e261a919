package brivimex;

import static org.junit.Assert.fail;

import gnu.io.SerialPort;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Test helper: two socat pty pairs stand in for the gauge's serial ports (PORT_A, PORT_B), and the
 * window is driven through its own components and dialogs.
 */
final class Gauge {

	/**
	 * Folder for the pty links, their socat logs and every export folder; made once per JVM.
	 */
	static final File DIR;
	static final String PORT_A;
	static final String PORT_B;
	static final Path HISTORY = Paths.get("history.txt");
	/**
	 * One stream per port's .feed end, opened on the first feed and kept open for later writes.
	 */
	private static final Map<String, OutputStream> FEEDS = new HashMap<>();

	static {
		try {
			DIR = Files.createTempDirectory("brivimex").toFile();
			// the serial library locks ports by file name, so the names differ between test runs
			long run = ProcessHandle.current().pid();
			PORT_A = DIR + "/ttyBRIV" + run + "A";
			PORT_B = DIR + "/ttyBRIV" + run + "B";
			pair(PORT_A);
			pair(PORT_B);
			// RXTX then reports these two links as serial ports; this is set before any window is
			// started.
			System.setProperty("gnu.io.rxtx.SerialPorts", PORT_A + File.pathSeparator + PORT_B);
			// start overwrites history.txt, so its bytes are kept and put back at exit; if it was
			// absent, it is deleted.
			byte[] saved = Files.exists(HISTORY) ? Files.readAllBytes(HISTORY) : null;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					if (saved != null)
						Files.write(HISTORY, saved);
					else
						Files.deleteIfExists(HISTORY);
				} catch (IOException e) {
				}
			}));
		} catch (IOException e) {
			// A failed setup leaves the class unusable, and every later use throws
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	private Gauge() {
	}

	private static void pair(String port) throws IOException {
		// socat links port, which the window opens, to port.feed, which tests write; raw,echo=0
		// passes bytes unchanged and echoes nothing back.
		Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + port + ".feed")
				.redirectErrorStream(true).redirectOutput(new File(port + ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// The links appear only once socat is running, so wait up to 10 s for both.
		waitFor("pty pair " + port, () -> new File(port).exists() && new File(port + ".feed").exists(), 10000);
	}

	/** Writes lines to the gauge end of the port, pauseMs apart (0: all in one write). */
	static void feed(String port, long pauseMs, String... lines) throws Exception {
		OutputStream out = FEEDS.get(port);
		if (out == null) {
			out = new FileOutputStream(port + ".feed");
			FEEDS.put(port, out);
		}
		StringBuilder all = new StringBuilder();
		for (String line : lines) {
			// With pauseMs 0 the lines go out in one write, e.g. "1.5", "2.0" as "1.5\r\n2.0\r\n";
			// otherwise each is flushed on its own.
			if (pauseMs == 0) {
				all.append(line).append("\r\n");
				continue;
			}
			out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			Thread.sleep(pauseMs);
		}
		// Empty when pauseMs is above 0, so nothing more is written.
		out.write(all.toString().getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/**
	 * Polls every 20 ms and fails the test after timeoutMs; a condition that is already true
	 * returns at once.
	 */
	static void waitFor(String what, BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				fail("interrupted");
			}
		}
	}

	/**
	 * Runs c on the Swing thread and rethrows its exception here; invokeAndWait throws if called
	 * from that thread.
	 */
	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> ex = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				ex.set(e);
			}
		});
		if (ex.get() != null)
			throw ex.get();
		return r.get();
	}

	/** Starts the window the way Main does, with history.txt naming port (null: no history). */
	static HMenu start(String port) throws Exception {
		// The window reads history.txt while it is built, so the file is set first.
		if (port == null)
			Files.deleteIfExists(HISTORY);
		else
			Files.write(HISTORY, port.getBytes(StandardCharsets.US_ASCII));
		HMenu hm = edt(HMenu::new);
		// Without a named port nothing is opened, so there is nothing to wait for.
		if (port != null)
			waitFor("port opened", () -> console(hm).contains("opened"), 10000);
		return hm;
	}

	/** Releases the port the window holds and closes the window. */
	static void stop(HMenu hm) throws Exception {
		// Lets stop run in teardown even when start failed.
		if (hm == null)
			return;
		edt(() -> {
			if (hm.thePort != null) {
				((SerialPort) hm.thePort).removeEventListener();
				hm.thePort.close();
			}
			hm.dispose();
			return null;
		});
	}

	/**
	 * Depth first, in component order, a component before its children; null if nothing matches.
	 */
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && p.test(type.cast(k)))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, p);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static String console(HMenu hm) {
		JLabel l = find(hm.getContentPane(), JLabel.class, k -> k.getBorder() instanceof TitledBorder
				&& "Console".equals(((TitledBorder) k.getBorder()).getTitle()));
		String s = l.getText();
		return s == null ? "" : s;
	}

	@SuppressWarnings("unchecked")
	static JList<String> list(HMenu hm) {
		return find(hm.getContentPane(), JList.class, k -> true);
	}

	@SuppressWarnings("unchecked")
	static JComboBox<String> ports(HMenu hm) {
		return find(hm.getContentPane(), JComboBox.class, k -> true);
	}

	static int rows(HMenu hm) {
		return list(hm).getModel().getSize();
	}

	/** Presses a button of the window on the Swing thread without waiting for it. */
	static void click(HMenu hm, String label) {
		Button b = find(hm.getContentPane(), Button.class, k -> label.equals(k.getLabel()));
		// invokeLater keeps the test thread free to answer a modal dialog the action opens;
		// listeners are called directly, not through the event queue.
		SwingUtilities.invokeLater(() -> {
			for (ActionListener l : b.getActionListeners())
				l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
		});
	}

	/**
	 * Waits up to 10 s for a showing JDialog that holds a T, and returns the first one found.
	 */
	static <T extends Component> T dialogWith(Class<T> type) {
		AtomicReference<T> r = new AtomicReference<>();
		waitFor("a dialog with " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					T t = find(((JDialog) w).getContentPane(), type, k -> true);
					if (t != null) {
						r.set(t);
						return true;
					}
				}
			return false;
		}, 10000);
		return r.get();
	}

	/** Answers the message or question dialog that is showing; returns its message. */
	static String answer(int option) throws Exception {
		JOptionPane op = dialogWith(JOptionPane.class);
		// Read before answering, since setting the value closes the dialog.
		String msg = String.valueOf(op.getMessage());
		edt(() -> {
			op.setValue(option);
			return null;
		});
		return msg;
	}

	/**
	 * Presses Export and saves as name in a fresh folder through the save dialog, choosing the filter
	 * of name's suffix; confirm answers the question asked when rows are selected (null: none).
	 */
	static File export(HMenu hm, String name, Integer confirm) throws Exception {
		return export(hm, name, confirm, "  successfully exported");
	}

	/** As export, waiting for the console to tell outcome after the file's name. */
	static File export(HMenu hm, String name, Integer confirm, String outcome) throws Exception {
		File dir = Files.createTempDirectory(DIR.toPath(), "out").toFile();
		File f = new File(dir, name);
		// Keeps the dot: "a.csv" gives ".csv"; a name without a dot throws.
		String suffix = name.substring(name.lastIndexOf('.'));
		hm.fc.setCurrentDirectory(dir);
		// Cleared so the wait matches only this export's message.
		hm.setConsoleText("");
		click(hm, "Export...");
		// The question comes before the save dialog.
		if (confirm != null)
			answer(confirm);
		JFileChooser fc = dialogWith(JFileChooser.class);
		edt(() -> {
			// If several descriptions contain the suffix, the last one wins.
			for (FileFilter ff : fc.getChoosableFileFilters())
				if (ff.getDescription().contains(suffix))
					fc.setFileFilter(ff);
			fc.setSelectedFile(f);
			fc.approveSelection();
			return null;
		});
		// Matches the full path followed by outcome, e.g. ".../data.csv  successfully exported".
		waitFor("export of " + name, () -> console(hm).contains(f + outcome), 20000);
		return f;
	}
}
