/*
 * Event sourced by an ExtenXLSTable that holds a fixed row and column, a replaceable String value,
 * and a canceled flag that starts false.
 */
package com.brilalor.ExtenXLS.eventui.event;

import com.brilalor.ExtenXLS.ExcelTools;
import com.brilalor.ExtenXLS.eventui.ExtenXLSTable;

import java.util.EventObject;

public class EditStartEvent extends EventObject {

	private static final long serialVersionUID = -2727935940017184953L;

	private final int row;
	private final int column;
	private String value;
	
	private boolean canceled;
	
	public EditStartEvent(final ExtenXLSTable table, final int row, final int column, final String value) {
		super(table);
		
		this.row = row;
		this.column = column;
		// The constructor stores value as passed, so getValue can still return null here, although
		// setValue turns null into an empty string.
		this.value = value;
	}

	/**
	 * Passes {row, column} to ExcelTools.formatLocation and returns its String, rebuilding it on
	 * each call.
	 */
	public String getCell() {
		return ExcelTools.formatLocation(new int[] { row, column });
	}

	/**
	 * @return the row
	 */
	public int getRow() {
		return row;
	}

	/**
	 * @return the column
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(final String value) {
		if(value == null) {
			this.value = ""; //$NON-NLS-1$
		} else {
			this.value = value;
		}
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(final boolean canceled) {
		this.canceled = canceled;
	}
}
