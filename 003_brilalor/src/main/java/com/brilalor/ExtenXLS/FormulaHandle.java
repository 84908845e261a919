package com.brilalor.ExtenXLS;

import org.apache.poi.hssf.usermodel.HSSFCell;

/**
 * The formula of a cell.
 */
public class FormulaHandle implements Handle {

	/** location policies: a reference moves with inserted rows (the default), or stays fixed */
	public static final int POLICY_MOVE = 0, POLICY_FIXED = 1;

	private final HSSFCell cell;
	private final WorkSheetHandle sheet;

	FormulaHandle(HSSFCell cell, WorkSheetHandle sheet) {
		this.cell = cell;
		this.sheet = sheet;
	}

	/** the formula, such as "=SUM(A1:A4)" */
	public String getFormulaString() {
		// The formula is stored without its leading "=", so one is added here.
		return "=" + cell.getCellFormula();
	}

	/**
	 * Sets how a reference in the formula follows rows inserted with shift: with POLICY_FIXED it
	 * keeps its text, such as "A5" or "Sheet1!A5:A9", as the formula writes it; with any other
	 * policy it moves.
	 */
	public void setLocationPolicy(String ref, int policy) {
		// The entry is kept per formula cell and per reference text, so each reference of one
		// formula has its own policy.
		sheet.getWorkBook().setFixedReference(sheet.getPOISheet(), cell.getRowIndex(), cell.getColumnIndex(), ref,
				policy == POLICY_FIXED);
	}
}
