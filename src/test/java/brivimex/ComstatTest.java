/*
 * Drives the HMenu window end to end. A test starts the window on a port, feeds gauge lines to
 * that port and waits until the list shows them. It then presses buttons and answers dialogs
 * through the static helpers of Gauge, and checks the files that were written. hm is shared
 * between each test and tearDown, and withTransfer is the common setup that lists the whole
 * TRANSFER block. The expected texts, sheet cells and page counts fix the output formats of the
 * export and print jobs.
 */
package brivimex;

import static brivimex.Gauge.*;
import static org.junit.Assert.*;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The jobs of the Comstat3000 window, driven through its components with a gauge transfer fed into
 * a pty, then the parsing rules and the refusals.
 */
public class ComstatTest {

	/** Rows 0-2 are header lines, the values 45.3 46.1 <38.0 >52.5 47.0 are rows 3-7. */
	static final String[] TRANSFER = {
		"CHECKLINE DCN-1000",
		"Probe F-Type",
		"Offset 1.2 um",
		"  1     45.3 um",
		"  2     46.1 um",
		"  3 <   38.0 um",
		"  4 >   52.5 um",
		"  5     47.0 um",
		"",
		"x       45.8 um",
		"kvar     1.2 um",
		"Cp       1.33",
		"Cpk      1.20",
		"",
		"Lo      40.0 um",
		"Hi      50.0 um"
	};

	/**
	 * The window started by the current test, which tearDown passes to stop.
	 */
	private HMenu hm;

	@After
	public void tearDown() throws Exception {
		stop(hm);
	}

	private HMenu withTransfer() throws Exception {
		hm = start(PORT_A);
		feed(PORT_A, 30, TRANSFER);
		// Every TRANSFER line, blank ones included, must appear as a row before a test goes on, so
		// the row indices used in select are the indices of TRANSFER.
		waitFor("transfer listed", () -> rows(hm) == TRANSFER.length, 10000);
		return hm;
	}

	private static String read(File f) throws Exception {
		// Decoded as UTF-8, so the comparisons do not depend on the platform's default charset.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Joins the text of every page and appends "pages=N", so a test can check the page count with
	 * endsWith.
	 */
	private static String pdfText(File f) throws Exception {
		PdfReader r = new PdfReader(f.getPath());
		StringBuilder s = new StringBuilder();
		PdfTextExtractor x = new PdfTextExtractor(r);
		for (int p = 1; p <= r.getNumberOfPages(); p++)
			s.append(x.getTextFromPage(p)).append('\n');
		s.append("pages=").append(r.getNumberOfPages());
		r.close();
		return s.toString();
	}

	private void select(int... rows) throws Exception {
		// Selection changes run through edt, which returns the lambda's value; here that value is
		// null.
		edt(() -> {
			list(hm).setSelectedIndices(rows);
			return null;
		});
	}

	@Test
	public void startListsPortsAndReopensTheRememberedOne() throws Exception {
		hm = start(PORT_A);
		assertEquals(2, ports(hm).getItemCount());
		assertEquals(PORT_A, ports(hm).getSelectedItem());
		// isCurrentlyOwned shows that this program holds the remembered port open.
		assertTrue(((CommPortIdentifier) hm.portmap.get(PORT_A)).isCurrentlyOwned());
		feed(PORT_A, 0, "CHECKLINE DCN-1000");
		waitFor("line listed", () -> rows(hm) == 1, 5000);
		assertTrue(console(hm).contains("Incoming data at " + PORT_A));
	}

	@Test
	public void choosingAPortOpensItOnceAndClosesTheOldOne() throws Exception {
		hm = start(PORT_A);
		// The switch is timed, so a close or open that hangs fails the test within 5 seconds
		// instead of stalling it.
		long t = System.currentTimeMillis();
		edt(() -> {
			ports(hm).setSelectedItem(PORT_B);
			return null;
		});
		assertTrue("switching took " + (System.currentTimeMillis() - t) + " ms", System.currentTimeMillis() - t < 5000);
		assertTrue(console(hm).contains(PORT_B + " opened"));
		// The HISTORY file holds exactly the new port's name and nothing else.
		assertEquals(PORT_B, read(HISTORY.toFile()));
		assertFalse(((CommPortIdentifier) hm.portmap.get(PORT_A)).isCurrentlyOwned());
		assertTrue(((CommPortIdentifier) hm.portmap.get(PORT_B)).isCurrentlyOwned());
		// The new port is opened at 9600 baud.
		assertEquals(9600, ((SerialPort) hm.thePort).getBaudRate());
		feed(PORT_B, 0, "CHECKLINE DCN-1000");
		waitFor("line from the new port", () -> rows(hm) == 1, 5000);
	}

	@Test
	public void aTransferSentInOneGoIsTakenIn() throws Exception {
		hm = start(PORT_A);
		String[] lines = Arrays.copyOf(TRANSFER, TRANSFER.length + 1, String[].class);
		// an "errous" row among the values is neither listed nor stored
		System.arraycopy(TRANSFER, 5, lines, 6, TRANSFER.length - 5);
		// After the copy, lines[0..4] equal TRANSFER[0..4] and lines[6..16] equal TRANSFER[5..15].
		// The bad row therefore sits just before value 3, and 17 lines fed must give exactly the
		// 16 TRANSFER rows.
		lines[5] = "  3     errous";
		feed(PORT_A, 0, lines);
		waitFor("all lines listed", () -> rows(hm) == TRANSFER.length, 10000);
		// Reads the list model on the event thread and compares it with TRANSFER element by
		// element.
		assertEquals(Arrays.asList(TRANSFER), Arrays.asList(edt(() -> {
			Object[] o = new Object[rows(hm)];
			for (int i = 0; i < o.length; i++)
				o[i] = list(hm).getModel().getElementAt(i);
			return o;
		})));
		String txt = read(export(hm, "t.txt", null));
		assertTrue(txt, txt.startsWith("Measurement CHECKLINE DCN-1000, Probe F-Type   "));
		// Header rows 0 and 1 start the text, the x row becomes Mean, and Cpk 1.20 is written as
		// 1.2. Flagged values keep their sign before the number. Each item must end a line, with
		// either LF or CRLF.
		for (String s : new String[] {"Number: 5", "Mean: 45.8", "Minimum: 38.0", "Maximum: 52.5", "Offset: 1.2",
				"kVar: 1.2", "Cp: 1.33", "Cpk: 1.2", "Lower limit: 40.0", "Upper limit: 50.0",
				"1  45.3 um", "3  < 38.0 um", "4  > 52.5 um", "5  47.0 um"})
			assertTrue(s + " in\n" + txt, txt.contains(s + "\n") || txt.contains(s + "\r\n"));
	}

	@Test
	public void onlyValueRowsMayBeSelected() throws Exception {
		withTransfer();
		// the row right after the last value is refused
		select(3, 8);
		// Row 8 is the blank line after value 5, so the selection 3 and 8 is refused.
		click(hm, "Export...");
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Ivalid value in selection."));
		// Row 0 is a header line; Print first shows a question, answered Yes, and then the same
		// refusal.
		select(0);
		click(hm, "Print...");
		answer(JOptionPane.YES_OPTION);
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Ivalid value in selection."));
		// Rows 6 and 7 are values 4 (52.5) and 5 (47.0), and the CSV holds only those two.
		select(6, 7);
		assertEquals("52.5;47.0;", read(export(hm, "s.csv", JOptionPane.YES_OPTION)));
		// below and above the limits: the selection's own flags
		Workbook wb = Workbook.getWorkbook(export(hm, "s.xls", JOptionPane.YES_OPTION));
		// Column 2, rows 19 and 20 give 0 below and 1 above: only 52.5 exceeds Hi 50.0.
		assertEquals("0 1", wb.getSheet(0).getCell(2, 19).getContents() + " " + wb.getSheet(0).getCell(2, 20).getContents());
		wb.close();
	}

	@Test
	public void printMakesThePdfOfAllValuesOrOfTheSelection() throws Exception {
		withTransfer();
		// the operator tells this run's temporary PDF from those of other runs
		String op = "op" + ProcessHandle.current().pid();
		edt(() -> {
			// The field that first shows the user name is the operator field.
			find(hm.getContentPane(), JTextField.class, k -> k.getText().equals(System.getProperty("user.name"))).setText(op);
			return null;
		});
		// Only files changed from one second before the click onward are searched.
		long t0 = System.currentTimeMillis() - 1000;
		// Cleared, so the "Print-document" text waited for below comes from this print.
		hm.setConsoleText("");
		click(hm, "Print...");
		waitFor("print", () -> console(hm).contains("Print-document"), 20000);
		String all = null;
		// The print leaves fixPdf*.pdf files in java.io.tmpdir; the one naming this operator
		// belongs to this run.
		for (File f : new File(System.getProperty("java.io.tmpdir"))
				.listFiles((d, n) -> n.startsWith("fixPdf") && n.endsWith(".pdf") && new File(d, n).lastModified() >= t0)) {
			String text = pdfText(f);
			if (text.contains("Operator:  " + op))
				all = text;
		}
		assertNotNull("no temporary PDF of this print", all);
		assertTrue(all, all.matches("(?s).*Measurements\\s+\\d\\d/\\d\\d/\\d{4}\\s+\\d\\d:\\d\\d.*"));
		// The full print holds mean 45.8, the flagged values 38.0 and 52.5, and three pages.
		assertTrue(all, all.contains("45.8um") && all.contains("< 38.0 um") && all.contains("> 52.5 um") && all.endsWith("pages=3"));

		select(3, 4);
		File sel = new File("tmp.pdf");
		// Deleted first, so a tmp.pdf left by an earlier run cannot pass the checks below.
		sel.delete();
		hm.setConsoleText("");
		click(hm, "Print...");
		answer(JOptionPane.YES_OPTION);
		waitFor("print of the selection", () -> console(hm).contains("Print-document"), 20000);
		String part = pdfText(sel);
		// Rows 3 and 4 are 45.3 and 46.1, so the selection's mean is (45.3+46.1)/2 = 45.7, and
		// 47.0 is left out.
		assertTrue(part, part.contains("45.7um") && part.contains("46.1 um") && !part.contains("47.0 um") && part.endsWith("pages=3"));
		// Both selected values lie between 40.0 and 50.0, so both counts are 0.
		assertTrue(part, part.contains("Below limit: 0") && part.contains("Above limit: 0"));
	}

	@Test
	public void exportWritesPdfTxtCsvAndXls() throws Exception {
		withTransfer();
		edt(() -> {
			// Forty digits followed by "-cut"; the txt export keeps only the first 40 characters
			// of the note.
			find(hm.getContentPane(), JTextArea.class, k -> true).setText("0123456789012345678901234567890123456789-cut");
			return null;
		});
		String pdf = pdfText(export(hm, "e.pdf", null));
		assertTrue(pdf, pdf.contains("Number:") && pdf.contains("45.8um") && pdf.contains("52.5 um") && pdf.endsWith("pages=3"));
		// All five values in row order, each followed by ';'.
		assertEquals("45.3;46.1;38.0;52.5;47.0;", read(export(hm, "e.csv", null)));
		String txt = read(export(hm, "e.txt", null));
		assertTrue(txt, txt.contains("Note: 0123456789012345678901234567890123456789\n"));

		Workbook wb = Workbook.getWorkbook(export(hm, "e.xls", null));
		Sheet st = wb.getSheet(0);
		// On sheet 0, column 2 holds the count 5 at row 8, the mean at row 9 and the limits at
		// rows 11 and 12.
		assertEquals("5", st.getCell(2, 8).getContents());
		assertEquals(45.8, ((jxl.NumberCell) st.getCell(2, 9)).getValue(), 1e-9);
		assertEquals(40.0, ((jxl.NumberCell) st.getCell(2, 11)).getValue(), 1e-9);
		assertEquals(50.0, ((jxl.NumberCell) st.getCell(2, 12)).getValue(), 1e-9);
		assertEquals(1, wb.getSheet(1).getNumberOfImages());
		assertEquals(1, wb.getSheet(2).getNumberOfImages());
		// On the values sheet the row index equals the value number, for example 38.0 at row 3
		// with its "<" flag in column 2.
		Sheet values = wb.getSheet(3);
		assertEquals(38.0, ((jxl.NumberCell) values.getCell(1, 3)).getValue(), 1e-9);
		assertEquals("<", values.getCell(2, 3).getContents());
		assertEquals(47.0, ((jxl.NumberCell) values.getCell(1, 5)).getValue(), 1e-9);
		wb.close();

		// "values only" leaves the statistics out
		edt(() -> {
			find(hm.getContentPane(), JRadioButton.class, k -> "Yes".equals(k.getText())).setSelected(true);
			return null;
		});
		txt = read(export(hm, "v.txt", null));
		assertFalse(txt, txt.contains("Statistics") || txt.contains("Mean"));
		// The value rows are still written.
		assertTrue(txt, txt.contains("5  47.0 um"));
	}

	@Test
	public void aFailedExportOrPrintIsNotToldAsDone() throws Exception {
		withTransfer();
		// the folder named does not exist
		for (String name : new String[] {"no/f.csv", "no/f.txt"})
			assertFalse(export(hm, name, null, "  could not be exported").exists());
		// without the logo neither the PDF export nor the print is done
		File logo = new File("image/logo.png"), away = new File("image/logo.png.away");
		// Without image/logo.png the PDF export and the print fail; finally puts the logo back for
		// later tests.
		assertTrue(logo.renameTo(away));
		try {
			export(hm, "f.pdf", null, "  could not be exported");
			click(hm, "Print...");
			waitFor("print refused", () -> console(hm).contains("Print-document could not be created"), 20000);
		} finally {
			away.renameTo(logo);
		}
	}

	@Test
	public void clearStartsANewMeasurement() throws Exception {
		withTransfer();
		click(hm, "Clear");
		waitFor("list emptied", () -> rows(hm) == 0, 5000);
		// the header lines stay: values only, with the time of the Clear
		String txt = read(export(hm, "h.txt", null));
		// The export starts with the CHECKLINE header line ending in an hh:mm time and contains no
		// statistics.
		assertTrue(txt, txt.matches("Measurement CHECKLINE[^\\n]* \\d\\d:\\d\\d\\R(?s).*") && !txt.contains("Mean"));
		feed(PORT_A, 30, "  1     41.0 um", "  2     42.0 um");
		waitFor("new rows", () -> rows(hm) == 2, 5000);
		// After Clear the new value rows make up the measurement on their own.
		assertEquals("41.0;42.0;", read(export(hm, "c.csv", null)));
	}

	@Test
	public void loggerReadsLinesFromAnOpenedPort() throws Exception {
		// Opens PORT_B directly, without the window, with a 2000 ms open timeout.
		SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier(PORT_B).open("test", 2000);
		try {
			port.setSerialPortParams(9600, 8, 1, SerialPort.PARITY_NONE);
			// "first" is sent before the listener is attached, yet it must be the first of the
			// three logged lines.
			feed(PORT_B, 0, "first");
			Logger logger = new Logger(PORT_B, port);
			port.addEventListener(logger);
			port.notifyOnDataAvailable(true);
			feed(PORT_B, 0, "second", "third");
			waitFor("lines logged", () -> logger.myArr.size() == 3, 5000);
			assertEquals(Arrays.asList("first", "second", "third"), logger.myArr);
		} finally {
			// Always removes the listener and closes the port, so PORT_B is free for later tests.
			port.removeEventListener();
			port.close();
		}
	}

	@Test
	public void unitsOfValueAndOffsetRows() throws Exception {
		withTransfer();
		// a mils offset right after a transfer in um
		feed(PORT_A, 30, "CHECKLINE DCN-1000", "Offset 0.5 mils", "  1     1.80 mils", "  2     1.90 mils");
		// A new CHECKLINE header starts a new list, holding only these four rows.
		waitFor("mils transfer", () -> rows(hm) == 4, 5000);
		String txt = read(export(hm, "m.txt", null));
		// Mils rows and offset are kept in mils: 1.90 is written as 1.9 mils.
		assertTrue(txt, txt.contains("Offset: 0.5\n") && txt.contains("2  1.9 mils\n"));
		// mm rows, offset and limits are stored in micrometres; a kvar in % is kept
		feed(PORT_A, 30, "CHECKLINE DCN-1000", "Offset 0.002 mm", "  1     0.045 mm", "  2     0.050 mm", "",
				"kvar     1.8 %", "Cp       1.33", "", "Lo      0.040 mm", "Hi      0.050 mm");
		waitFor("mm transfer", () -> rows(hm) == 10, 5000);
		txt = read(export(hm, "mm.txt", null));
		// 0.050 mm becomes 50.0 um, the offset 0.002 mm becomes 2.0, the limits become 40.0 and
		// 50.0, and the kvar of 1.8 % stays 1.8.
		assertTrue(txt, txt.contains("2  50.0 um\n") && txt.contains("Offset: 2.0\n") && txt.contains("kVar: 1.8\n")
				&& txt.contains("Lower limit: 40.0\n") && txt.contains("Upper limit: 50.0\n"));
	}

	@Test
	public void nothingToPrintOrExportIsRefused() throws Exception {
		// Started without a remembered port, nothing is selected and no port is open.
		hm = start(null);
		assertEquals(-1, ports(hm).getSelectedIndex());
		assertNull(hm.thePort);
		click(hm, "Print...");
		// With no rows both jobs stop at a message.
		assertEquals("No data to print.", answer(JOptionPane.OK_OPTION));
		click(hm, "Export...");
		assertEquals("No data to export.", answer(JOptionPane.OK_OPTION));
	}
}
