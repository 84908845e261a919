package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenXLS.ui.WorkSheetTableModel;

/**
 * A sheet of the mapper's workbook view: a MapperTable over the sheet's model.
 */
public class MapperSheetTable extends MapperTable {

	private static final long serialVersionUID = 1L;

	public MapperSheetTable(WorkSheetTableModel model) {
		// Adds nothing to MapperTable but requiring a WorkSheetTableModel.
		super(model);
	}
}
