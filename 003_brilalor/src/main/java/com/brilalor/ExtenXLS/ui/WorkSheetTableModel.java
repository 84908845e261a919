package com.brilalor.ExtenXLS.ui;

import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.ExcelTools;
import com.brilalor.ExtenXLS.WorkSheetHandle;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over one worksheet: the used rows and columns plus room below and to the right to
 * map new ranges into. Values are the cells' values; a missing cell is empty.
 */
public class WorkSheetTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Room past the used area: a sheet whose last cell is C10 shows 10 + 20 = 30 rows and 3 + 5 =
	 * 8 columns.
	 */
	static final int EXTRA_ROWS = 20, EXTRA_COLS = 5;
	protected WorkSheetHandle sheet;
	private int rows = 0, cols = 0;

	/**
	 * The size is fixed here from the cells present; a cell added later beyond it shows only in a
	 * new model.
	 */
	public WorkSheetTableModel(WorkSheetHandle sheet) {
		this.sheet = sheet;
		CellHandle[] cells = sheet.getCells();
		for (int i = 0; i < cells.length; i++) {
			rows = Math.max(rows, cells[i].getRowNum() + 1);
			cols = Math.max(cols, cells[i].getColNum() + 1);
		}
	}

	public WorkSheetHandle getSheet() {
		return sheet;
	}

	public WorkSheetHandle getWorkSheet() {
		return sheet;
	}

	public int getRowCount() {
		return rows + EXTRA_ROWS;
	}

	public int getColumnCount() {
		return cols + EXTRA_COLS;
	}

	public String getColumnName(int column) {
		return ExcelTools.getAlphaVal(column);
	}

	public Object getValueAt(int row, int column) {
		try {
			return sheet.getCell(row, column).getVal();
		} catch (Exception e) {
			return null;
		}
	}

	/** The renderer reports the focused cell; nothing in the mapper listens to cell focus. */
	public void fireCellFocusChanged(CellHandle cell) {
	}

	/** The renderer reports a focused empty cell; nothing in the mapper listens to cell focus. */
	public void fireEmptyCellFocusChanged(Object value, int row, int column) {
	}
}
