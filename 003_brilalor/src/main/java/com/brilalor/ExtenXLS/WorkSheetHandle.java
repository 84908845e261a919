package com.brilalor.ExtenXLS;

import com.brilalor.formats.XLS.CellNotFoundException;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

/**
 * A worksheet of a workbook. Rows and columns are numbered from 0.
 */
public class WorkSheetHandle implements Handle {

	/**
	 * The sheet's pending work: formulas are recalculated once after values were written or rows
	 * inserted. The formulas are the workbook's, so the pending state is the workbook's too.
	 */
	public class Sheet {
		public boolean needsRecalc() {
			return book.changed;
		}

		public boolean needsUpdate() {
			return book.changed;
		}

		public Sheet getRecalcHandler() {
			return this;
		}

		public Sheet getUpdater() {
			return this;
		}

		/** recalculates the formulas of the workbook, as WorkBookHandle.recalc does */
		public void recalc() {
			book.recalc();
		}

		public void update() {
			recalc();
		}
	}

	private final HSSFSheet sheet;
	private final WorkBookHandle book;
	private final Sheet mysheet = new Sheet();

	WorkSheetHandle(HSSFSheet sheet, WorkBookHandle book) {
		this.sheet = sheet;
		this.book = book;
	}

	HSSFSheet getPOISheet() {
		return sheet;
	}

	/** notes a change that needs a recalculation */
	void changed() {
		// The flag is the workbook's, so a change on any sheet makes the next write recalculate
		// every sheet.
		book.changed = true;
	}

	public Sheet getMysheet() {
		return mysheet;
	}

	public WorkBookHandle getWorkBook() {
		return book;
	}

	public String getSheetName() {
		return sheet.getSheetName();
	}

	/**
	 * @throws CellNotFoundException if the sheet holds no cell there
	 */
	public CellHandle getCell(int row, int col) throws CellNotFoundException {
		HSSFRow r = sheet.getRow(row);
		HSSFCell c = (r == null) ? null : r.getCell(col);
		if (c == null)
			throw new CellNotFoundException(getSheetName() + "!" + ExcelTools.formatLocation(new int[] {row, col}));
		return new CellHandle(c, this);
	}

	/**
	 * As getCell(row, col); the flag is not used.
	 */
	public CellHandle getCell(int row, int col, boolean cache) throws CellNotFoundException {
		return getCell(row, col);
	}

	/** all cells of the sheet, row by row */
	public CellHandle[] getCells() {
		List<CellHandle> ret = new ArrayList<CellHandle>();
		for (Row r : sheet) {
			for (Cell c : r)
				ret.add(new CellHandle((HSSFCell) c, this));
		}
		return ret.toArray(new CellHandle[ret.size()]);
	}

	/** the row, whether or not the sheet holds it yet */
	public RowHandle getRow(int row) {
		// No row is made here, so asking for a row never changes the sheet.
		return new RowHandle(sheet, row);
	}

	/** the row, made if the sheet has none */
	private HSSFRow getOrCreateRow(int row) {
		HSSFRow r = sheet.getRow(row);
		return (r == null) ? sheet.createRow(row) : r;
	}

	/** the cell at (row, col), made if the sheet has none; it keeps its style */
	HSSFCell getOrCreate(int row, int col) {
		HSSFRow r = getOrCreateRow(row);
		HSSFCell c = r.getCell(col);
		return (c == null) ? newCell(r, col) : c;
	}

	/** a new cell, styled as Excel shows an empty cell there: by its row's or column's style */
	private HSSFCell newCell(HSSFRow r, int col) {
		HSSFCell c = r.createCell(col);
		// A row style wins over a column style. With neither, the cell keeps the style createCell
		// gave it.
		HSSFCellStyle s = (r.getRowStyle() != null) ? r.getRowStyle() : sheet.getColumnStyle(col);
		if (s != null)
			c.setCellStyle(s);
		return c;
	}

	/** puts a value in a new cell at (row, col), replacing any cell there */
	public CellHandle add(Object val, int row, int col) {
		HSSFRow r = getOrCreateRow(row);
		HSSFCell old = r.getCell(col);
		// Removing the old cell first drops its value, formula and style, so the new cell is
		// styled by its row or column and not by the old cell.
		if (old != null)
			r.removeCell(old);
		CellHandle ch = new CellHandle(newCell(r, col), this);
		ch.setValue(val);
		return ch;
	}

	/** as add(val, row, col), at an address such as "B3" */
	public CellHandle add(Object val, String address) {
		CellReference ref = new CellReference(address);
		return add(val, ref.getRow(), ref.getCol());
	}

	public void removeCell(CellHandle c) {
		c.remove(true);
	}

	/**
	 * Inserts count rows at row 'at', formatted like the template row: each cell gets the style
	 * of the template's cell in its column, and each row the template's height. With shift, the
	 * rows from 'at' down move down by count first (formulas and named ranges follow them).
	 * Without, the rows at 'at' are formatted in place: only the cells they lack are made, and
	 * the cells they hold keep their styles.
	 *
	 * @return true if rows were inserted, false if they were formatted in place
	 */
	public boolean insertRow(int at, RowHandle template, int count, boolean shift) {
		HSSFRow trow = (template == null) ? null : template.getRow();
		if (shift) {
			// When 'at' lies past the last row there is nothing to move, but the new rows are
			// still made below. The moved rows keep their heights.
			if (at <= sheet.getLastRowNum())
				sheet.shiftRows(at, sheet.getLastRowNum(), count, true, false);
			// Must come after shiftRows, since rowsShifted looks for the reference text that
			// shiftRows wrote into the formulas.
			book.rowsShifted(sheet, at, count);
		}
		if (trow != null) {
			for (int i = at; i < at + count; i++) {
				// The template row itself is never restyled or resized, for example when it lies
				// inside the range being formatted in place.
				if (trow.getRowNum() == i)
					continue;
				HSSFRow r = sheet.getRow(i);
				// Every row gets the template height when shifting. Without shift, only rows made
				// here get it, and existing rows keep their height.
				if (r == null || shift) {
					if (r == null)
						r = sheet.createRow(i);
					r.setHeight(trow.getHeight());
				}
				for (Cell tc : trow) {
					// Only the template's columns are touched. Without shift, a cell already
					// present keeps its style.
					HSSFCell c = r.getCell(tc.getColumnIndex());
					if (c == null)
						c = r.createCell(tc.getColumnIndex());
					else if (!shift)
						continue;
					c.setCellStyle(tc.getCellStyle());
				}
			}
		}
		// Set even when rows were only formatted, so the next write recalculates.
		changed();
		return shift;
	}

	/** the sheet name */
	@Override
	public String toString() {
		return getSheetName();
	}
}
