package com.brilalor.formats.XLS;

/**
 * Thrown by the spreadsheet engine for a cell that is not in the sheet.
 */
public class CellNotFoundException extends Exception {

	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public CellNotFoundException(String msg) {
		super(msg);
	}
}
