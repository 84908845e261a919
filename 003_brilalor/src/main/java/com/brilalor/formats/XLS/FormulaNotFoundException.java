package com.brilalor.formats.XLS;

/**
 * Thrown by the spreadsheet engine for a cell that holds no formula.
 */
public class FormulaNotFoundException extends Exception {

	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public FormulaNotFoundException(String msg) {
		super(msg);
	}
}
