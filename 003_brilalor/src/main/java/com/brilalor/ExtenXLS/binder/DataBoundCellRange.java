package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.ExcelTools;
import com.brilalor.ExtenXLS.RowHandle;
import com.brilalor.ExtenXLS.WorkBook;
import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.formats.XLS.CellNotFoundException;
import com.brilalor.toolkit.CompatibleVector;
import com.brilalor.toolkit.Logger;

import java.util.List;

/**
 * A CellRange bound to a field of a DataObject.
 * 
 * The values of the bound field are written down the first column of the range,
 * one data row per sheet row, inserting rows as needed. Optional hyperlinks are
 * built from the data and set on the written cells.
 */
public class DataBoundCellRange extends CellRange {

	private static final long serialVersionUID = -4759341609454102029L;
	boolean shiftrows = false;		// whether to shift rows
	boolean copyformats = true;
	List addedRows = new CompatibleVector();	// this will hold list of rows added
	int pagesize = -1;
	String SQL = "";
	String fieldname = "";
	String hlink = null;
	String queryName = "";
	String hlink_parameters = "";
	String chartSeriesAddition = "";
	String chartSeriesBase = "";
	com.brilalor.toolkit.StringTool strool = new com.brilalor.toolkit.StringTool();
	java.util.Map RESTEmit = new java.util.TreeMap();
	/**
	 * Advanced by every getResultLimits call and never reset in this class, so with paging each
	 * updateCells call takes the next slice of rows.
	 */
	private int rowsConsumed = 0;	// number of result rows already written (paging)

	public void setShiftRows(boolean b) {
		shiftrows = b;
	}

	public void setPageSize(int i) {
		pagesize = i;
	}

	/**
	 * Instantiates a new DataBoundCellRange.java.
	 *
	 * @param rangestring the rangestring
	 * @param workbook the workbook
	 * @param debug the debug
	 * @throws CellNotFoundException the cell not found exception
	 */
	public DataBoundCellRange(String rangestring, WorkBook workbook, boolean debug)
			throws CellNotFoundException {

		super(rangestring, workbook, debug);
	}

	/**
	 * Instantiates a new DataBoundCellRange.java.
	 *
	 * @param rangestring the rangestring
	 * @param fieldname the fieldname
	 * @param workbook the workbook
	 * @param debug the debug
	 * @throws CellNotFoundException the cell not found exception
	 */
	public DataBoundCellRange(String rangestring, String fieldname,
			WorkBook workbook, boolean debug) throws CellNotFoundException {

		super(rangestring, workbook, debug);
		this.fieldname = fieldname;

	}

	// returns { number of rows to write, index of first result row }
	int[] getResultLimits(int rsrows) {
		// A pagesize of -1 means every row on every call. Otherwise the count is capped at what is
		// left: pagesize 10 over 25 rows gives {10,0}, {10,10}, {5,20}, then {0,25} on later
		// calls.
		int[] rl = new int[2];
		int pg = pagesize;
		if(pg == -1)
			pg = rsrows;	
		else if (pg + rowsConsumed > rsrows)
				pg = rsrows - rowsConsumed;		
		rl[0] = pg;
		rl[1] = rowsConsumed;
		rowsConsumed += pg;	
		return rl;
	}
	/**
	 * updateCells()
	 * @param rsrc dataObject
	 * @param rowOffset the offset to (current) top row (where rows have been added or removed)
	 */
	public void updateCells(Object rsrc, int rowOffset) throws Exception {
			updateCells(rsrc, rowOffset, false);
	}
	public void updateCells(Object rsrc, int rowOffset, boolean replaceExisting) throws Exception {
		DataObject dObj = (DataObject)rsrc;

	    mybook.setDupeStringMode(0);

	    WorkSheetHandle sheet = mybook.getWorkSheet(sheetname);

		int[] coords = getRangeCoords();

		// The range's first row is moved by the rows that earlier bindings added or removed. It is
		// then lowered by one before being used as the sheet row index.
		int row = coords[0]  + rowOffset;		// need to adjust by offset from previous cell binding (rows added or removed) 
		row--;
		int col = coords[1];
		// start at first row
		int start = row;
		int[] limits = getResultLimits(dObj.getNumRows());
		// A zero or negative count leaves end equal to start, so nothing is written. A negative
		// count happens when more rows were consumed than this data object holds.
		int end = (limits[0] > 0 ? limits[0] : 0) + start;

		CellHandle cellHandle = null;
		RowHandle rh = null;		
		Object o = null;
		
		for (row = start; row < end; row++) {
			// insert new row as needed
			if (rh == null)
				rh = sheet.getRow(row);
			// rh is the start row, fetched once and used as the template for every inserted row.
			// The first row is inserted without shifting and is not recorded. Later rows use
			// shiftrows and are recorded as "sheet:row" only when insertRow returns true.
			if (row != start) {
				// after first row, insert another
				if(sheet.insertRow(row, rh, 1,
					shiftrows) ) {
					addedRows.add(new String(sheetname + ":" + String.valueOf(row)));			// this will hold list of rows added
				}
			} else {
				sheet.insertRow(row, rh, 1,
						false);
			}	
			
			// update the cells
			o = dObj.getVal(row - start + limits[1], fieldname);
			// row - start + limits[1] is the data row index, so a later page goes on from the rows
			// already written.
			// A missing cell is created with the value and registered in RESTEmit under its column
			// letter plus row.
			try {
				cellHandle = sheet.getCell(row, col);
			} catch (CellNotFoundException nfe) {				
				cellHandle = sheet.add(o, row, col);
				RESTEmit.put(ExcelTools.getAlphaVal(col) + row, cellHandle);
			}
			
			if (o != null) {
							
				try {
					DataBoundCell boundCell = new DataBoundCell(cellHandle, dObj, fieldname,
							(row - start + limits[1]));
					// If DataBoundCell does not update the cell, the value is written with
					// sheet.add instead. Any failure is logged and the loop goes on with the next
					// row.
					if(!boundCell.updateCell(replaceExisting))
						cellHandle = sheet.add(o, row, col);
				} catch (Exception e) {
					Logger.logWarn("DataBoundCellRange.updateCells() for WorkBook " + getWorkBook().toString() + 
							" - Cell not added by row insert:" + e.toString());
				}
				// if the hlink is set then go get the proper value
				if (hlink != null && !hlink.equals("")) {
					// Guarded because getHlink reads hlink without a null check.
					cellHandle.setURL(getHlink(dObj, row-start+limits[1]));
				}
				
			} else if (DEBUG)
				Logger.logWarn(
						"DataBoundCellRange.updateCells() null value for field: " + fieldname);
			
			// REST
			RowHandle trh = sheet.getRow(row);
			// Row entries share the TreeMap with cell entries. The keys are strings, so they sort
			// as text, with "10" before "2".
			RESTEmit.put(String .valueOf(trh.getRowNumber()), trh);		// add row to any REST elements

		}
		// Pending sheet updates run once after all rows, not after each insert.
		if(sheet.getMysheet().needsUpdate()) {
			sheet.getMysheet().getUpdater().update();
		}

	}

	/**
	 * Returns the hyperlink for a data row: the value of the hlink column if the data has one,
	 * otherwise hlink itself when it is a URL; hlink parameters are then substituted.
	 * 
	 * @param dataObject the data object
	 * @param entryAt the data row
	 * @return the hyperlink, or null if hlink is empty
	 */
	public String getHlink(DataObject dataObject, int entryAt) {
		String href = "";
		// hlink must not be null here. If the data has no value in the column named by hlink and
		// hlink has no "://", href stays empty and only the parameters are applied.
		if (!hlink.equals("")) {		// if hlink already set then use it
			// hlink names a column in the data - link is by row
			if (dataObject.getVal(entryAt, hlink) != null)
				href = dataObject.getStringVal(entryAt, hlink);
			else if (hlink.indexOf("://") > -1)
				href = hlink;
			// add optional parameters
			if (hlink_parameters == null || hlink_parameters.equals("") )
				return href;
			return handleHlinkParams(href, hlink_parameters, dataObject,entryAt);
		} 
		return null;

	}

	/**
	 * Replaces targets in href using a comma-separated list of target|column fields. For example,
	 * href "page?t=hlinkTOPIC" with parms "hlinkTOPIC|col1" and col1 = 42 gives "page?t=42".
	 */
	public static String handleHlinkParams(String href, String parms, DataObject dataObject, int entryAt) {
		String val = null;
		int pos = 0;
		String target = null;
		if(parms.length() == 0) return href;
		// Without a '|' there is no field to substitute, so href comes back unchanged.
		if (parms.indexOf("|") < 0)
			return href;
		String[] fields;
		// Only a comma past index 1 splits the list. Otherwise parms is taken as a single field.
		if (parms.indexOf(",") > 1)
			fields = com.brilalor.toolkit.StringTool
				.getTokensUsingDelim(parms, ",");
		else
			fields = new String[] { parms };
		for (int s = 0; s < fields.length; s++) {
			try {
				fields[s] = com.brilalor.toolkit.StringTool.allTrim(fields[s]);
				// each field has the form target|column, e.g. hlinkTOPIC|col1
				target = fields[s].substring(0, fields[s].indexOf("|"));
				// If the column has no value, "a|b|c" falls back to "b". A two-part field with no
				// value makes that substring throw, so the field is logged and skipped.
				String column = fields[s].substring(fields[s].lastIndexOf("|") + 1);
				val = String.valueOf(dataObject.getVal(entryAt, column));
				// no data for the column - take the text between target and column instead
				if (val.equals("null"))
					val = fields[s].substring(fields[s].indexOf(target)+target.length()+1, fields[s].indexOf(column)-1);
				if (pos > -1) {
					if (val != null) {
						// Only the first occurrence of the target is replaced. If a target is not
						// in href, the method returns at once and later fields are not applied.
						pos = href.indexOf(target);
						if (pos >= 0) {
							String pre = href.substring(0, pos);
							String post = href.substring(pos
									+ target.length());
							href = pre + val
									+ post;
						} else
							return href; // if no target found in href,
						// then stop processing
					}
				}
			} catch (Exception ex) {	
				// A failure in one field does not stop the fields after it.
				Logger.logWarn("problem handling hl parameters in CellBinder: "+ ex);		
			// if error - log and go on
			}
		}
		return href;
	}

	public void setHlink(String hl) {
		hlink = hl;
	}

	public List getAddedRows() {
		return addedRows;
	}
	/**
	 * @param addedRows the addedRows to set
	 */
	public void setAddedRows(List addedRows) {
		this.addedRows = addedRows;
	}

	public String getQueryName() {
		return queryName;
	}
	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}
	public void setDebug(boolean bDebug) {
		DEBUG = bDebug;
	}

	public void setCopyFormats(boolean copyformats) {
		this.copyformats = copyformats; 
	
	}
	/**
	 * @param hlink_parameters the hlink_parameters to set
	 */
	public void setHlinkParameters(String hlink_parameters) {
		this.hlink_parameters = hlink_parameters;
	}

	public String getChartSeriesAddition() {
		return chartSeriesAddition;
	}

	public void setChartSeriesAddition(String chartSeriesAddition) {
		this.chartSeriesAddition = chartSeriesAddition;
	}

	public String getChartSeriesBase() {
		return chartSeriesBase;
	}

	public void setChartSeriesBase(String chartSeriesBase) {
		this.chartSeriesBase = chartSeriesBase;
	}
	
	public java.util.Map getRESTEmit() {
		return RESTEmit;
	}

}
