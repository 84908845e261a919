package com.brilalor.ExtenXLS;

import com.brilalor.formats.XLS.CellNotFoundException;
import com.brilalor.formats.XLS.ChartNotFoundException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A spreadsheet workbook, as the report binders use it.
 */
public interface WorkBook {

	/** the loaded book, or null when nothing could be read */
	WorkBookHandle.Book getWorkBook();

	/** writes the whole .xls file, with formulas recalculated after changed values */
	void writeBytes(OutputStream out) throws IOException;

	/** the whole .xls file */
	byte[] getBytes() throws IOException;

	/**
	 * In WorkBookHandle a later value under the same name replaces the earlier one.
	 */
	void addProperty(String name, Object val);

	/** the cell at an address such as "Sheet1!B3" */
	CellHandle getCell(String address) throws CellNotFoundException;

	/**
	 * WorkBookHandle throws IllegalArgumentException for an unknown name instead of returning
	 * null.
	 */
	WorkSheetHandle getWorkSheet(String name);

	ChartHandle getChart(String title) throws ChartNotFoundException;

	/** the shared string table is kept by the file format library; the mode is only stored */
	void setDupeStringMode(int mode);
}
