package com.brilalor.ExtenXLS;

import com.brilalor.formats.XLS.CellNotFoundException;

import java.io.Serializable;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;

/**
 * A rectangle of cells on one worksheet, given as "Sheet1!$A$1:$C$5", "Sheet1!A1:B2" or
 * "Sheet1!B3".
 */
public class CellRange implements Handle, Serializable {

	private static final long serialVersionUID = 1L;

	protected WorkBook mybook;
	protected String sheetname;
	protected String range;
	protected boolean DEBUG = false;

	/** 0-based bounds */
	private final int firstRow, firstCol, lastRow, lastCol;

	public CellRange(String range, WorkBook book) throws CellNotFoundException {
		this(range, book, false);
	}

	/**
	 * @param debug sets DEBUG
	 * @throws CellNotFoundException if the text is no range on a sheet of the book
	 */
	public CellRange(String range, WorkBook book, boolean debug) throws CellNotFoundException {
		this.range = range;
		mybook = book;
		DEBUG = debug;
		AreaReference a;
		try {
			// Parsed with .xls limits: at most 65536 rows and 256 columns.
			a = new AreaReference(range, SpreadsheetVersion.EXCEL97);
		} catch (RuntimeException e) {
			// Any parse failure becomes CellNotFoundException, so callers catch one checked type.
			throw new CellNotFoundException("Not a cell range: " + range);
		}
		CellReference first = a.getFirstCell();
		CellReference last = a.getLastCell();
		sheetname = first.getSheetName();
		// The range must name its sheet; "A1:B2" on its own is refused.
		if (sheetname == null)
			throw new CellNotFoundException("No worksheet named in range: " + range);
		try {
			// Called only so that an unknown sheet fails here rather than on first use.
			book.getWorkSheet(sheetname);
		} catch (IllegalArgumentException e) {
			throw new CellNotFoundException(e.getMessage());
		}
		// The corners are ordered, so "Sheet1!C5:A1" gives the same bounds as "Sheet1!A1:C5".
		firstRow = Math.min(first.getRow(), last.getRow());
		lastRow = Math.max(first.getRow(), last.getRow());
		firstCol = Math.min(first.getCol(), last.getCol());
		lastCol = Math.max(first.getCol(), last.getCol());
	}

	/** {first row counted from 1, first column from 0, last row from 1, last column from 0} */
	public int[] getRangeCoords() {
		// Rows are shifted to count from 1, columns are not: Sheet1!B3:C5 gives {3, 1, 5, 2}.
		return new int[] {firstRow + 1, firstCol, lastRow + 1, lastCol};
	}

	public WorkBook getWorkBook() {
		return mybook;
	}

	/** the cells, row by row; blank cells are made where the sheet has none */
	public CellHandle[] getCells() {
		WorkSheetHandle s = mybook.getWorkSheet(sheetname);
		int w = lastCol - firstCol + 1;
		// Row by row: the cell at row r and column c lands at (r - firstRow) * w + (c - firstCol),
		// so A1:B2 gives A1, B1, A2, B2.
		CellHandle[] ret = new CellHandle[(lastRow - firstRow + 1) * w];
		for (int r = firstRow; r <= lastRow; r++) {
			for (int c = firstCol; c <= lastCol; c++)
				ret[(r - firstRow) * w + c - firstCol] = new CellHandle(s.getOrCreate(r, c), s);
		}
		return ret;
	}

	public boolean contains(CellHandle ch) {
		// Sheet names are compared case-sensitively.
		return ch.getWorkSheetName().equals(sheetname) && ch.getRowNum() >= firstRow && ch.getRowNum() <= lastRow
				&& ch.getColNum() >= firstCol && ch.getColNum() <= lastCol;
	}

	/**
	 * @return {top, left, bottom, right}: width where the cell lies on that edge of the range,
	 *         else 0
	 */
	public int[] getEdgePositions(CellHandle ch, int width) {
		int r = ch.getRowNum(), c = ch.getColNum();
		// A one-cell range lies on all four edges, so such a cell gets width on every side.
		return new int[] {(r == firstRow) ? width : 0, (c == firstCol) ? width : 0, (r == lastRow) ? width : 0,
				(c == lastCol) ? width : 0};
	}

	/** the 0-based columns of the range */
	public int[] getColInts() {
		int[] ret = new int[lastCol - firstCol + 1];
		for (int i = 0; i < ret.length; i++)
			ret[i] = firstCol + i;
		return ret;
	}

	/** the 0-based rows of the range */
	public int[] getRowInts() {
		int[] ret = new int[lastRow - firstRow + 1];
		for (int i = 0; i < ret.length; i++)
			ret[i] = firstRow + i;
		return ret;
	}

	/** the range text */
	@Override
	public String toString() {
		return range;
	}
}
