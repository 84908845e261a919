package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.ChartHandle;
import com.brilalor.ExtenXLS.RowHandle;
import com.brilalor.ExtenXLS.WorkBook;
import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.formats.XLS.CellNotFoundException;
import com.brilalor.formats.XLS.CellTypeMismatchException;
import com.brilalor.formats.XLS.ChartNotFoundException;
import com.brilalor.toolkit.Logger;

import java.util.List;

/**
 * <p>A form of a BoundCell to an Excel Range and Cell containing 
 * a possible list of cell values</p>
 * 
 * <p>BeanBoundCellRange is a sometimes companion of BeanBoundCell.</p>
 */
public class BeanBoundCellRange extends DataBoundCellRange
{

	private static final long serialVersionUID = 4879671887420773830L;

	/**
	 * Default constructor - initialize a data binding of a
	 * CellHandle Range Name Object
	 */
	public BeanBoundCellRange(String rangename, WorkBook book, boolean shiftXLSRows) throws CellNotFoundException
	{
		super(rangename, book, shiftXLSRows);
	}

	/**
	 * Update method required.
	 */
	@Override
	public void updateCells(Object vector, int rowIndexOffset) throws Exception
	{
		updateCells(vector, rowIndexOffset, false);
	}

	/**
	 * Standard Method - update excel cells with incoming data
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void updateCells(Object vector, int rowIndexOffset, boolean replaceCell) throws Exception
	{
		mybook.setDupeStringMode(0);
		WorkSheetHandle wsh = this.mybook.getWorkSheet(sheetname);
		int[] coords = super.getRangeCoords();

		// The binder counts rows from zero, so one is subtracted. A range on row 5 with offset 2
		// starts at i = 6.
		int i = coords[0] + rowIndexOffset;
		i--; // adjust for row index starts at zero in binder
		int j = coords[1]; // only one column wide
		int firstRow = i;
		// A List gives one row per element, and any other object gives one row. An empty List
		// makes num equal i, so no rows are inserted or written.
		int num = 1;
		if (vector instanceof List)
			num = ((List) vector).size();
		num += i;
		// The template row is the range's own row, whatever the offset.
		RowHandle rh = wsh.getRow(i - rowIndexOffset); // the template row
		for (; i < num; i++)
		{
			// Rows after the first, or every row when an offset applies, are inserted with
			// shiftrows. Only successful inserts add chart series or categories and are recorded
			// in addedRows as "sheet:row".
			if ((i > firstRow) || (rowIndexOffset > 0))
			{
				if (wsh.insertRow(i, rh, 1, shiftrows))
				{
					if ((chartSeriesAddition != null) && !(chartSeriesAddition.equals("null")) && !(chartSeriesAddition.equals("")))
					{
						ChartHandle ch;
						try
						{
							ch = this.mybook.getChart(chartSeriesAddition);
							if (chartSeriesBase.equals("row"))
								ch.appendRowSeriesToChart();
							else
								ch.appendRowCategoryToChart();
						}
						catch (ChartNotFoundException e)
						{
						}
					}
					addedRows.add(new String(sheetname + ":" + String.valueOf(i)));
				}
			}
			else
			{
				// first row without offset: insert without shifting rows
				wsh.insertRow(i, rh, 1, false);
			}
			Object o = vector;
			if (vector instanceof List)
				o = ((List) vector).get(i - firstRow);
			if (o != null)
			{ // null values are skipped
				try
				{
					//the range for this BeanBoundCellRange is a simple 1 cell-filter for the row
					// so add the corresponding cell
					CellHandle c = wsh.getCell(i, j);
					BeanBoundCell bbc = new BeanBoundCell(c, o, null, i);
					if (!bbc.updateCell(replaceCell))
					{
						// A failed update is raised as an exception that the CellNotFoundException
						// handler does not catch, so the remaining rows are not written.
						throw new CellTypeMismatchException("Update of: " + bbc.toString() + " failed.");
					}
				}
				catch (CellNotFoundException cnfe)
				{
					// extend range here
					if (DEBUG)
						Logger.logWarn("BeanBoundCellRange.updateCells() for WorkBook " + super.getWorkBook().toString() + " - Cell not added by row insert:"
								+ cnfe.toString());
					// If the inserted row has no cell at this column, an empty cell is added and
					// updated as the others are.
					new BeanBoundCell(wsh.add(null, i, j), o, null, i).updateCell(replaceCell);
				}
			}
			else
			{
				if (DEBUG)
					Logger.logWarn("BeanBoundCellRange.updateCells() NULL value for Range:  " + range);
			}
			// RESTEmit is keyed by row number, so a later put for the same row replaces the
			// earlier entry.
			RowHandle rowHandle = wsh.getRow(i);
			RESTEmit.put(new Integer(rowHandle.getRowNumber()), rowHandle);
		}
		// recalculate when the sheet requires it
		if (wsh.getMysheet().needsRecalc())
			wsh.getMysheet().getRecalcHandler().recalc();

	}

}
