package com.brilalor.ExtenXLS.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Name;

/**
 * Drives the mapper windows under a display: clicks on the event thread, answers the modal file
 * choosers and confirm dialogs they open, and makes the files the jobs read.
 */
public class MapperWindows {

	/**
	 * The windows read resources/template.doml from the working directory (and write WEB-INF/doml
	 * there): the template is put there from the class path.
	 */
	public static void templateInWorkingDir() throws Exception {
		// Made in the process working directory. It is removed at exit only if this run was the
		// one that created it.
		File made = new File("WEB-INF");
		if (!made.exists())
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(made)));
		File tpl = new File("resources/template.doml");
		if (!tpl.exists()) {
			tpl.getParentFile().mkdirs();
			try (InputStream in = MapperWindows.class.getResourceAsStream("/resources/template.doml")) {
				Files.copy(in, tpl.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			tpl.deleteOnExit();
			tpl.getParentFile().deleteOnExit();
		}
	}

	/**
	 * Children are deleted first, because File.delete does not remove a directory that still has
	 * entries.
	 */
	static void delete(File f) {
		File[] kids = f.listFiles();
		for (int i = 0; kids != null && i < kids.length; i++)
			delete(kids[i]);
		f.delete();
	}

	/** Two sheets; Sheet1 holds a header, two rows with a bold price and a named range "prices". */
	public static File book(File dir) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("Sheet1");
		HSSFCellStyle bold = wb.createCellStyle();
		HSSFFont f = wb.createFont();
		f.setBold(true);
		bold.setFont(f);
		// Prices are written as text and parsed for the data rows. The header row stays text.
		String[][] rows = { { "Name", "Price" }, { "Gauge", "129.5" }, { "Probe", "45" } };
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = s.createRow(r);
			row.createCell(0).setCellValue(rows[r][0]);
			HSSFCell c = row.createCell(1);
			if (r == 0)
				c.setCellValue(rows[r][1]);
			else {
				c.setCellValue(Double.parseDouble(rows[r][1]));
				c.setCellStyle(bold);
			}
		}
		wb.createSheet("Totals").createRow(0).createCell(0).setCellValue("Sum");
		Name n = wb.createName();
		n.setNameName("prices");
		// Covers the two price cells, B2 and B3.
		n.setRefersToFormula("Sheet1!$B$2:$B$3");
		File file = new File(dir, "book.xls");
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
		return file;
	}

	/** Clicks the button on the event thread without waiting: it may open a modal dialog. */
	public static void click(AbstractButton b) {
		// invokeLater rather than invokeAndWait. A modal dialog opened by the click would
		// otherwise block the caller that has to answer it.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Selects rows r0..r1, columns c0..c1 of the source table and drags them with the mouse onto a cell of the target. */
	public static void drag(JTable from, int r0, int c0, int r1, int c1, JTable to, int row, int col) throws Exception {
		Robot robot = new Robot();
		// The delay between robot events and the 20 intermediate moves let Swing see a drag rather
		// than a click.
		robot.setAutoDelay(40);
		Point[] p = new Point[2];
		// Selection and screen positions are read on the event thread. The robot runs on the
		// calling thread, which must not be the event thread.
		SwingUtilities.invokeAndWait(() -> {
			from.changeSelection(r0, c0, false, false);
			from.changeSelection(r1, c1, false, true);
			Rectangle a = from.getCellRect(r0, c0, true), b = to.getCellRect(row, col, true);
			p[0] = from.getLocationOnScreen();
			p[0].translate(a.x + a.width / 2, a.y + a.height / 2);
			p[1] = to.getLocationOnScreen();
			p[1].translate(b.x + b.width / 2, b.y + b.height / 2);
		});
		robot.mouseMove(p[0].x, p[0].y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(p[0].x + (p[1].x - p[0].x) * i / 20, p[0].y + (p[1].y - p[0].y) * i / 20);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Waits for a file chooser to show, then approves the file. */
	public static void choose(File file) throws Exception {
		JFileChooser fc = (JFileChooser) await(() -> find(JFileChooser.class));
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}

	/** Waits for an option pane to show, then answers it. */
	public static void answer(int option) throws Exception {
		answer(option, null, -1);
	}

	/** Answers an option pane after typing the text in its first text field and picking the combo entry. */
	public static void answer(int option, String text, int comboIndex) throws Exception {
		JOptionPane op = (JOptionPane) await(() -> find(JOptionPane.class));
		SwingUtilities.invokeAndWait(() -> {
			if (text != null)
				((JTextField) find(op, JTextField.class)).setText(text);
			if (comboIndex > -1)
				((JComboBox) find(op, JComboBox.class)).setSelectedIndex(comboIndex);
			// Setting the value closes the pane with that option as its answer.
			op.setValue(Integer.valueOf(option));
		});
	}

	/** The blank templates the wizard copies, in dir/resources. */
	public static void blankTemplates(File dir) throws Exception {
		new File(dir, "resources").mkdirs();
		for (String n : new String[] { "template.doml", "template.xls" })
			try (InputStream in = MapperWindows.class.getResourceAsStream("/resources/" + n)) {
				Files.copy(in, new File(dir, "resources/" + n).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
	}

	/** Closes the dialog of that title if one shows within 3 s. */
	public static void dismiss(String title) throws Exception {
		// 30 tries of 100 ms each give the 3 s limit. If no such dialog appears, it returns
		// quietly.
		for (int i = 0; i < 30; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					SwingUtilities.invokeAndWait(w::dispose);
					return;
				}
			Thread.sleep(100);
		}
	}

	/** Waits up to 20 s for a non-null, non-false value. */
	public static Object await(Callable<Object> c) throws Exception {
		// 200 tries of 100 ms each give the 20 s limit. The callable runs on the event thread, so
		// it may read Swing state, and an exception counts as not yet.
		for (int i = 0; i < 200; i++) {
			Object[] v = new Object[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					v[0] = c.call();
				} catch (Exception e) {
					v[0] = null;
				}
			});
			if (v[0] != null && !Boolean.FALSE.equals(v[0]))
				return v[0];
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting");
	}

	/**
	 * Only showing dialogs are searched, so a match inside the main frames is never returned.
	 */
	static Object find(Class<?> type) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				Component c = find(w, type);
				if (c != null)
					return c;
			}
		return null;
	}

	/**
	 * Depth-first search that returns the first component of the type, including c itself.
	 */
	public static Component find(Component c, Class<?> type) {
		if (type.isInstance(c))
			return c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				Component f = find(k, type);
				if (f != null)
					return f;
			}
		return null;
	}
}
