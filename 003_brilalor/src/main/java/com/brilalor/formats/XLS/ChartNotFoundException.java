package com.brilalor.formats.XLS;

/**
 * Thrown by the spreadsheet engine for a chart that is not in the workbook.
 */
public class ChartNotFoundException extends Exception {

	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public ChartNotFoundException(String msg) {
		super(msg);
	}
}
