package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.DataObjectImpl;
import com.brilalor.ExtenBean.SimpleDataObject;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.ExcelTools;
import com.brilalor.ExtenXLS.NameHandle;
import com.brilalor.formats.XLS.CellNotFoundException;
import com.brilalor.toolkit.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A DataObject implementation that wraps data obtained from a named range,
 * so that it can be manipulated like other DataObjects.
 */
public class NamedRangeDataObject extends DataObjectImpl {
	private static final long serialVersionUID = -426325516409556103L;

	/**
	 * Set from the first '|' field that has no concat_delimiter. Fields whose '|' suffix differs
	 * belong to other objects.
	 */
	protected String thisObjName = "";

	/**
	 * NamedRangeDataObject constructor for NamedRanges
	 *
	 * @param mappings
	 * @param namedRangeHandle
	 */
	public NamedRangeDataObject(DataObject mappings, NameHandle namedRangeHandle) {
		init(mappings, namedRangeHandle);
	}

	public NamedRangeDataObject() {
		// An empty array lets name lookups return null or -1 before any column exists.
		cols = new colinfo[0];
	}

	/**
	 * returns the cells of the given row, relative to the first row of the range
	 *
	 * @param rng
	 * @param rowNum
	 * @return
	 */
	protected CellHandle[] getRow(int rowNum, CellHandle[] rng) {
		// rowNum is relative to the first cell's row. The scan stops at the first cell past the
		// target row once it has matched, so a row's cells must be contiguous.
		Vector chv = new Vector();
		boolean done = false;
		int startRow = rng[0].getRowNum();
		int targetrow = startRow + rowNum;
		for (int i = 0; i < rng.length; i++) {
			if (rng[i].getRowNum() == targetrow) {
				chv.add(rng[i]);
				done = true;
			} else if (done == true) {
				break;
			}
		}
		return (CellHandle[]) chv.toArray(new CellHandle[chv.size()]);
	}

	/**
	 * returns the number of rows spanned by the range
	 *
	 * @param rng
	 * @return
	 */
	protected int numRows(CellHandle[] rng) {
		// Assumes the first and last cells are the top and bottom rows, e.g. rows 4 to 7 give 4.
		// An empty array throws.
		int startrow = rng[0].getRowNum();
		int endrow = rng[rng.length - 1].getRowNum();
		return endrow - startrow + 1;
	}


	/**
	 * Constructs the colinfo structures from the child mappings of the starter DataObject and
	 * reads the data of the named range.  Fields mapped into other objects are collected
	 * and passed to setChildRowData.
	 *
	 * @param mappings
	 * @param rng
	 */
	public void init(DataObject mappings, NameHandle rng) {
		List tableMappings = mappings.getChildObjects();

		// Get all Field mappings + fieldnames dynanamic data per table
		HashMap fieldMaps = new HashMap();    // <colinfo,hashmap<colnum,value>>
		for (int j = 0; j < tableMappings.size(); j++) {
			DataObject mapping = (DataObject) tableMappings.get(j);
			String fieldName = (String) mapping.getVal(0, "parambinding");
			String namedRange = (String) mapping.getVal(0, "range");
			// "Sheet1!B3" becomes "B3". Index [1] is the column.
			namedRange = namedRange.substring(namedRange.lastIndexOf("!") + 1, namedRange.length());    // cut off sheetname
			int fieldCol = ExcelTools.getRowColFromString(namedRange)[1];
			String fieldNm = fieldName;
			boolean childField = false;
			String delim = "";
			if (thisObjName.equals("") && (mapping.getVal(0, "concat_delimiter") == null) && (fieldName.indexOf("|") != -1)) {
				thisObjName = fieldName.substring(fieldName.lastIndexOf("|") + 1, fieldName.length());

			}
			if (fieldName.indexOf("|") != -1) {
				String objName = fieldName.substring(fieldName.lastIndexOf("|") + 1, fieldName.length());
				if (!objName.equalsIgnoreCase(thisObjName)) {
					fieldNm = fieldName.substring(fieldName.lastIndexOf(":") + 1, fieldName.length());    // variablename
					childField = true;
					if (mapping.getVal(0, "concat_delimiter") != null)
						delim = (String) mapping.getVal(0, "concat_delimiter");
				} else
					fieldNm = fieldName.substring(0, fieldName.indexOf("|"));
			}

			// A column is created only on the first mapping of that name. For foreign fields,
			// fieldMaps records column number to full field name.
			colinfo col = getColinfoByName(fieldNm);
			if (col == null) {
				//custom column / field name, we have to createa an entry for it

				col = new colinfo(fieldNm, fieldCol);
				addColinfo(col);
				if (childField) {
					col.setDelim(delim);
					HashMap fldMap = new HashMap();
					fldMap.put(new Integer(col.getColNum()), fieldName);
					fieldMaps.put(col, fldMap);
				}
			} else {
				// if this is already a colinfo, its because its been setup as containing child row data
				col = getColinfoByName(fieldNm);
				if (childField) {
					if (!col.getDelim().equals(""))
						col.setDelim(delim);
					((HashMap) fieldMaps.get(col)).put(new Integer(fieldCol), fieldName);
				}

			}
		}

		// Columns are added while data is still empty, so addColinfo pads no rows. The row arrays
		// are built only here.
		setNamedData(rng);
		if (fieldMaps.size() > 0) {
			// if there are datafilters into this named range, set row data
			setChildRowData(fieldMaps);
		}
	}

	/**
	 * reads the cell values of the named range, row by row, into data
	 *
	 * @param namedRange
	 */
	protected void setNamedData(NameHandle namedRange) {
		try {
			CellHandle[] rng = namedRange.getCells();
			int rows = numRows(rng);
			for (int r = 0; r < rows; r++) {
				// get each row
				Vector vals = new Vector();
				CellHandle[] rowValues = getRow(r, rng);
				Object[] dObjVals = null;
				for (int k = 0; k < rowValues.length; k++) {
					try {
						// An unreadable cell is dropped rather than stored as null, so later
						// values in that row shift left.
						vals.add(rowValues[k].getVal());
					} catch (Exception e) {    // no data
					}
				}
				dObjVals = vals.toArray(new Object[vals.size()]);
				data.put(new Integer(r), dObjVals);

			}
		} catch (CellNotFoundException e) {
			Logger.logErr("NamedRangeDataObject.setNamedData failed: ", e);
		}
	}

	protected void setChildRowData(HashMap fieldMaps) {
		// Placeholder - implemented in subclass if required.
	}

	/**
	 * default for NamedRangeDataObject
	 */
	public void init() {
	}

	public Object put(Object col, Object val) {
		return data.put(col, val);
	}

	public Object get(Object col) {
		// Exact keys, including Integer row keys, are tried first. A column name then falls back
		// to row 0.
		if (data.get(col) != null)
			return data.get(col);

		// asssume they have the topleft row of data
		// find the corresponding column
		colinfo info = getColinfoByName(col.toString());
		if (info != null) {
			Object[] vals = getDataRow(0);
			return vals[info.getColNum()];
		}
		return null;
	}

	@Override
	public colinfo[] getColinfo() {
		return cols;
	}

	@Override
	public colinfo getColinfoByName(String nm) {
		for (int i = 0; i < cols.length; i++) {
			colinfo tmp = cols[i];
			if (tmp.getColumnName().equals(nm))
				return tmp;
		}
		return null;
	}

	@Override
	public int getColNumByName(String nm) {
		for (int i = 0; i < cols.length; i++) {
			colinfo tmp = cols[i];
			if (tmp.getColumnName().equals(nm))
				return tmp.getColNum();
		}
		return -1;
	}

	@Override
	public Object getVal(int x, String y) {
		colinfo col = getColinfoByName(y);
		if (col == null) return null;
		// Row x must exist and be long enough for the column's number, otherwise this throws.
		return ((Object[]) data.get(new Integer(x)))[col.getColNum()];
	}

	@Override
	public String getStringVal(int x, String y) {
		Object obj = getVal(x, y);
		if (obj != null)
			return obj.toString();
		return null;
	}

	/**
	 * NamedRangeDataObject - counts the Integer (row) keys of data
	 */
	@Override
	public int getNumRows() {
		// put() can store non-Integer keys. Those are skipped, so only rows are counted.
		int cnt = 0;
		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			try {

				Integer rw = (Integer) it.next();
				cnt++;
			} catch (ClassCastException ee) {
				continue;
			}
		}
		return cnt;
	}

	@Override
	public void setVal(String colname, Object val) {
		setVal(0, colname, val);
	}

	@Override
	public void setVal(int x, String colname, Object val) {
		// 3 cases: col exists, col dne, doesnt exist and need 2 add
		int i = getColNumByName(colname);
		colinfo col = null;
		if (i == -1) {
			// A new column's number is the current length of row 0.
			col = new colinfo(colname, getColumnCount());
			addColinfo(col);
			i = getColNumByName(colname);
		} else
			col = getColinfoByName(colname);
		Object[] o = getDataRow(x);
		if (o == null) {
			o = new Object[getColumnCount()];    // just so we have something there

			// With no row 0 the count is 0, so one slot is allocated.
			if (o.length == 0) o = new Object[1];
			o[col.getColNum()] = val;
			data.put(new Integer(x), o);
		} else
			o[i] = val;
	}

	/**
	 * return the Named Range data at row x - 0-based.
	 *
	 * @param x
	 */
	@Override
	public Object[] getDataRow(int x) {
		return (Object[]) data.get(new Integer(x));
	}

	/**
	 * @return the length of data row 0, or 0 if there is none
	 */
	private int getColumnCount() {
		int cnt = 0;
		Object[] o = getDataRow(0);
		if (o != null)
			cnt = o.length;
		return cnt;
	}

	/**
	 * Existing rows are widened by one, and the new column takes the old row length as its number.
	 * Example: rows of length 3 give column 3 and rows of length 4. Rows that are missing stay
	 * missing.
	 */
	public void addColinfo(colinfo colinfo) {
		// if already exists, don't add dupe
		if (getColinfoByName(colinfo.toString()) != null)
			return;
		// add this colinfo and methods to all existing records as well as the main cols array
		colinfo[] newCols = new colinfo[cols.length + 1];
		System.arraycopy(cols, 0, newCols, 0, cols.length);
		newCols[newCols.length - 1] = colinfo;
		setColinfo(newCols);

		// add place for new col in the dataobjects values array: every row held, whatever its number
		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			Object i = it.next();
			if (!(i instanceof Integer))
				continue;
			Object[] vals = (Object[]) data.get(i);
			int cnt = 1;
			if (vals != null) {
				cnt = vals.length;
			} else    // set default for data 0
				vals = new Object[1];
			Object[] newo = new Object[cnt + 1];
			colinfo.setColNum(cnt);
			System.arraycopy(vals, 0, newo, 0, cnt);
			data.put(i, newo);
		}
	}

	/**
	 * @param vals
	 * @param x
	 */
	public void setRowData(Object[] vals, int x) {
		data.put(new Integer(x), vals);
	}

	public void activate() throws SQLException {

	}

	public com.brilalor.ExtenBean.SimpleDataObject getDataObject(int c) {
		return null;
	}
}
