package com.brilalor.ExtenXLS;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * A row of a worksheet, by its 0-based number; the row need not hold any cells yet.
 */
public class RowHandle implements Handle {

	private final HSSFSheet sheet;
	private final int rownum;

	/**
	 * Only the sheet and number are kept, so the handle sees a row that is made later.
	 */
	RowHandle(HSSFSheet sheet, int rownum) {
		this.sheet = sheet;
		this.rownum = rownum;
	}

	/** the sheet's row, or null when it has none */
	HSSFRow getRow() {
		return sheet.getRow(rownum);
	}

	public int getRowNumber() {
		return rownum;
	}

	/** the height in twips (1/20 point) */
	public int getHeight() {
		HSSFRow r = getRow();
		// A row the sheet lacks shows at the sheet's default height.
		return (r == null) ? sheet.getDefaultRowHeight() : r.getHeight();
	}
}
