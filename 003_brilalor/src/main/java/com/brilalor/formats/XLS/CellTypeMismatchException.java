package com.brilalor.formats.XLS;

/**
 * Thrown by the spreadsheet engine for a value that the cell cannot take.
 */
public class CellTypeMismatchException extends Exception {

	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public CellTypeMismatchException(String msg) {
		super(msg);
	}
}
