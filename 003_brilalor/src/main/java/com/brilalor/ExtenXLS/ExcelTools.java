package com.brilalor.ExtenXLS;

import org.apache.poi.ss.util.CellReference;

/**
 * Conversions between cell addresses ("B3") and 0-based row and column numbers.
 */
public class ExcelTools {

	/** column letters of a 0-based column: 0 gives "A", 27 gives "AB" */
	public static String getAlphaVal(int col) {
		return CellReference.convertNumToColString(col);
	}

	/** "B3" gives {2, 1}: the 0-based row and column */
	public static int[] getRowColFromString(String address) {
		CellReference ref = new CellReference(address);
		return new int[] {ref.getRow(), ref.getCol()};
	}

	/** {2, 1}, a 0-based row and column, gives "B3" */
	public static String formatLocation(int[] rowcol) {
		// Both "$" flags are false, so the result is a relative reference such as "B3", and
		// formatAsString(false) leaves out any sheet name.
		return new CellReference(rowcol[0], rowcol[1], false, false).formatAsString(false);
	}
}
