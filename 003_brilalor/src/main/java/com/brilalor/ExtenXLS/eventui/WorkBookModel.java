package com.brilalor.ExtenXLS.eventui;

import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.ExtenXLS.ui.WorkSheetTableModel;

/**
 * Table model of the sheet shown in an eventui sheet table: the ui sheet model.
 */
public class WorkBookModel extends WorkSheetTableModel {

	private static final long serialVersionUID = 1L;

	public WorkBookModel(WorkSheetHandle sheet) {
		super(sheet);
	}

	/**
	 * The same sheet that getSheet and getWorkSheet return.
	 */
	public WorkSheetHandle getActiveSheet() {
		return getSheet();
	}
}
