package com.brilalor.ExtenXLS;

import com.brilalor.formats.XLS.CellNotFoundException;
import com.brilalor.formats.XLS.ChartNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.Version;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFChart;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;

/**
 * A handle to an Excel workbook (.xls), read and written through Apache POI's HSSF.
 */
public class WorkBookHandle extends DocumentHandle implements WorkBook {

	/** The loaded workbook and the path it was read from. */
	public static class Book {
		final HSSFWorkbook wb;
		final String path;

		Book(HSSFWorkbook wb, String path) {
			this.wb = wb;
			this.path = path;
		}

		public String getFilePath() {
			return path;
		}
	}

	private final Book book;
	/**
	 * Keyed by object identity, so each HSSFSheet object maps to exactly one handle, whatever its
	 * name.
	 */
	private final Map<HSSFSheet, WorkSheetHandle> sheets = new IdentityHashMap<HSSFSheet, WorkSheetHandle>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private int dupeStringMode = 0;
	/** values were written or rows inserted since the formulas were last recalculated */
	boolean changed = false;
	/** the fixed references of formulas: each the formula's sheet, row and column, and the reference */
	private final List<Object[]> fixedRefs = new ArrayList<Object[]>();

	/**
	 * Reads the workbook in the named .xls file.
	 *
	 * @throws UncheckedIOException if the file can't be read
	 */
	public WorkBookHandle(String path) {
		this(path, 0);
	}

	public WorkBookHandle(String path, int debugLevel) {
		DEBUGLEVEL = debugLevel;
		try (InputStream in = new FileInputStream(path)) {
			book = new Book(new HSSFWorkbook(in), path);
		} catch (IOException e) {
			// Rethrown unchecked, so callers of this constructor need not declare IOException.
			throw new UncheckedIOException("Could not read workbook " + path + ": " + e.getMessage(), e);
		}
	}

	/** reads a workbook from a stream; path names it */
	WorkBookHandle(InputStream in, String path) throws IOException {
		book = new Book(new HSSFWorkbook(in), path);
	}

	public static String getVersion() {
		return "HSSF " + Version.getVersion();
	}

	@Override
	public Book getWorkBook() {
		return book;
	}

	/** writes the whole .xls file, with its formulas recalculated if values changed since */
	@Override
	public void writeBytes(OutputStream out) throws IOException {
		// The flag is cleared by recalc, so repeated writes without new changes skip the
		// recalculation.
		if (changed)
			recalc();
		book.wb.write(out);
	}

	/**
	 * Recalculates the formulas of the workbook. A formula the file format library can't
	 * evaluate keeps its last result, and Excel recalculates it when it opens the file.
	 */
	void recalc() {
		HSSFFormulaEvaluator ev = book.wb.getCreationHelper().createFormulaEvaluator();
		// The iterators visit only rows and cells the sheets hold; empty positions are never
		// touched.
		for (Sheet s : book.wb) {
			for (Row r : s) {
				for (Cell c : r) {
					if (c.getCellType() != CellType.FORMULA)
						continue;
					try {
						ev.evaluateFormulaCell(c);
					} catch (RuntimeException e) {
						// The loop goes on after a failure, so every other formula still gets a
						// fresh result; the flag stays set for this workbook.
						book.wb.setForceFormulaRecalculation(true);
					}
				}
			}
		}
		// Cleared even after failures, since the force flag leaves those formulas to Excel.
		changed = false;
	}

	@Override
	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeBytes(out);
		return out.toByteArray();
	}

	@Override
	public void addProperty(String name, Object val) {
		properties.put(name, val);
	}

	@Override
	public void setDupeStringMode(int mode) {
		dupeStringMode = mode;
	}

	/** all named ranges of the workbook */
	public NameHandle[] getNamedRanges() {
		List<? extends Name> names = book.wb.getAllNames();
		NameHandle[] ret = new NameHandle[names.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = new NameHandle(names.get(i), this);
		return ret;
	}

	/**
	 * @throws IllegalArgumentException if the workbook has no range of this name
	 */
	public NameHandle getNamedRange(String name) {
		Name n = book.wb.getName(name);
		if (n == null)
			throw new IllegalArgumentException("Named range not found: " + name);
		return new NameHandle(n, this);
	}

	public WorkSheetHandle[] getWorkSheets() {
		WorkSheetHandle[] ret = new WorkSheetHandle[book.wb.getNumberOfSheets()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = getHandle(book.wb.getSheetAt(i));
		return ret;
	}

	/**
	 * @throws IllegalArgumentException if the workbook has no sheet of this name
	 */
	@Override
	public WorkSheetHandle getWorkSheet(String name) {
		HSSFSheet s = book.wb.getSheet(name);
		if (s == null)
			throw new IllegalArgumentException("Worksheet not found: " + name);
		return getHandle(s);
	}

	/** one handle per sheet, so that the sheet's pending changes are tracked in one place */
	WorkSheetHandle getHandle(HSSFSheet s) {
		WorkSheetHandle h = sheets.get(s);
		if (h == null) {
			h = new WorkSheetHandle(s, this);
			sheets.put(s, h);
		}
		return h;
	}

	/** the cell at "Sheet1!B3"; without a sheet name, on the first sheet */
	@Override
	public CellHandle getCell(String address) throws CellNotFoundException {
		CellReference ref = new CellReference(address);
		HSSFSheet s = (ref.getSheetName() == null) ? book.wb.getSheetAt(0) : book.wb.getSheet(ref.getSheetName());
		if (s == null)
			throw new CellNotFoundException("Worksheet not found: " + address);
		// A missing cell throws here; it is not made.
		return getHandle(s).getCell(ref.getRow(), ref.getCol());
	}

	/** the chart with this title, on any sheet */
	@Override
	public ChartHandle getChart(String title) throws ChartNotFoundException {
		for (int i = 0; i < book.wb.getNumberOfSheets(); i++) {
			for (HSSFChart c : HSSFChart.getSheetCharts(book.wb.getSheetAt(i))) {
				// Titles are compared exactly, case included, and the first match in sheet order
				// wins.
				if (title.equals(c.getChartTitle()))
					return new ChartHandle(c);
			}
		}
		throw new ChartNotFoundException("Chart not found: " + title);
	}

	/** keeps (or, with fixed false, no longer keeps) a reference of the formula at row, col fixed */
	void setFixedReference(HSSFSheet s, int row, int col, String ref, boolean fixed) {
		// Every entry for the same cell and reference text is removed first, so each appears at
		// most once. Walking backwards keeps the indices valid while removing.
		for (int i = fixedRefs.size() - 1; i >= 0; i--) {
			Object[] f = fixedRefs.get(i);
			// Sheets are compared by identity, as in the map of handles.
			if (f[0] == s && ((int[]) f[1])[0] == row && ((int[]) f[1])[1] == col && f[2].equals(ref))
				fixedRefs.remove(i);
		}
		if (fixed)
			fixedRefs.add(new Object[] {s, new int[] {row, col}, ref});
	}

	/**
	 * After count rows were inserted at row 'at' of sheet s: follows the formulas that moved down,
	 * and gives their fixed references back the text they had.
	 */
	void rowsShifted(HSSFSheet s, int at, int count) {
		for (Object[] f : fixedRefs) {
			int[] rc = (int[]) f[1];
			// The formula's own position moves first, so the lookup below finds the cell at its
			// new row. With at 4 and count 3, row 4 goes to 7 and row 3 stays. The int[] in the
			// entry is changed in place.
			if (f[0] == s && rc[0] >= at)
				rc[0] += count;
			// Parsed with the Excel 97 limits of 65536 rows and 256 columns that an .xls file
			// holds.
			AreaReference ref = new AreaReference((String) f[2], SpreadsheetVersion.EXCEL97);
			String refSheet = ref.getFirstCell().getSheetName();
			// Only references into the shifted sheet were rewritten; a reference without a sheet
			// name points into the formula's own sheet.
			if ((refSheet == null) ? (f[0] != s) : (book.wb.getSheet(refSheet) != s))
				continue;
			// This is the text the formula holds after the move. Fixed "A5" with 3 rows inserted
			// at row 2 becomes "A8", because row index 4 is at least 2. "A1:A9" inserted at row 4
			// becomes "A1:A12": each end moves on its own.
			CellReference first = shift(ref.getFirstCell(), at, count);
			String moved = ref.isSingleCell() ? first.formatAsString()
					: new AreaReference(first, shift(ref.getLastCell(), at, count), SpreadsheetVersion.EXCEL97)
							.formatAsString();
			// When the formula's cell is gone or no longer a formula, the entry stays in the list
			// but is skipped.
			HSSFRow r = ((HSSFSheet) f[0]).getRow(rc[0]);
			HSSFCell c = (r == null) ? null : r.getCell(rc[1]);
			if (c == null || c.getCellType() != org.apache.poi.ss.usermodel.CellType.FORMULA)
				continue;
			// The lookarounds keep the match off longer tokens. With moved "A8", the text in
			// "AA8", "$A8", "Sheet1!A8", "A80" or "A8(" is left alone.
			Matcher m = Pattern.compile("(?<![A-Za-z0-9_$!.])" + Pattern.quote(moved) + "(?![0-9A-Za-z_(])")
					.matcher(c.getCellFormula());
			// quoteReplacement keeps a "$" in the reference text literal; replaceAll would
			// otherwise read it as a group reference.
			c.setCellFormula(m.replaceAll(Matcher.quoteReplacement((String) f[2])));
		}
	}

	private static CellReference shift(CellReference c, int at, int count) {
		// Only rows at or after 'at' move, by count; the sheet name, column and "$" flags are
		// kept.
		int row = (c.getRow() >= at) ? c.getRow() + count : c.getRow();
		return new CellReference(c.getSheetName(), row, c.getCol(), c.isRowAbsolute(), c.isColAbsolute());
	}

	/** the path the workbook was read from */
	@Override
	public String toString() {
		return book.path;
	}
}
