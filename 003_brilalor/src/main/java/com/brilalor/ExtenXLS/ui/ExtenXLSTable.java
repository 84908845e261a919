package com.brilalor.ExtenXLS.ui;

import com.brilalor.swingtools.DraggableTable;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A table showing one worksheet. Cells are drawn by its ExtenXLSCellRenderer; the cell under a
 * drag, or the last one selected, is kept in lastrow and lastcol (0-based) as the place a drop
 * lands.
 */
public class ExtenXLSTable extends DraggableTable {

	private static final long serialVersionUID = 1L;
	public boolean DEBUG = false;
	protected ExtenXLSCellRenderer renderer;
	public int lastrow = 0;
	public int lastcol = 0;
	private float zoom = 1;

	/**
	 * This constructor does not call initUI itself.
	 */
	public ExtenXLSTable() {
	}

	public ExtenXLSTable(WorkSheetTableModel model) {
		super(model);
		initUI();
	}

	public void initUI() {
		super.initUI();
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setCellSelectionEnabled(true);
		getTableHeader().setReorderingAllowed(false);
		// A renderer set before this point is kept; one is made here only for a
		// WorkSheetTableModel.
		if (renderer == null && getModel() instanceof WorkSheetTableModel) {
			renderer = new ExtenXLSCellRenderer((WorkSheetTableModel) getModel());
			setDefaultRenderer(Object.class, renderer);
		}
	}

	public ExtenXLSCellRenderer getExtenXLSCellRenderer() {
		return renderer;
	}

	/** Every cell is drawn by the table's current ExtenXLSCellRenderer. */
	public TableCellRenderer getCellRenderer(int row, int column) {
		ExtenXLSCellRenderer r = getExtenXLSCellRenderer();
		return r != null ? r : super.getCellRenderer(row, column);
	}

	/** The height of a row; a negative row gives the table's default height. */
	public int getRowHeight(int row) {
		return row < 0 ? getRowHeight() : super.getRowHeight(row);
	}

	public float getZoom() {
		return zoom;
	}

	/** A row height in twips (1/20 point) as table pixels at the current zoom. */
	public int getRowHeightInTableUnits(int twips) {
		if (twips <= 0)
			return getRowHeight();
		// 15 twips make a pixel at 96 dpi; e.g. 300 twips at zoom 1.5 gives 300 / 15 * 1.5 = 30
		// px, and never less than 1.
		return Math.max(1, Math.round(twips / 15f * zoom));
	}

	public void dragOver(DropTargetDragEvent dtde) {
		Point p = dtde.getLocation();
		// Only a point over a cell moves the drop target; off the cells the last one is kept.
		if (rowAtPoint(p) > -1 && columnAtPoint(p) > -1) {
			lastrow = rowAtPoint(p);
			lastcol = columnAtPoint(p);
		}
	}

	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		super.changeSelection(row, column, toggle, extend);
		// Set after the selection changes, so a mouse or keyboard move also sets where a drop
		// lands.
		lastrow = row;
		lastcol = column;
	}
}
