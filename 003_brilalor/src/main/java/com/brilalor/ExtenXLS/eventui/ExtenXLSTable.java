package com.brilalor.ExtenXLS.eventui;

/**
 * A sheet table of the eventui windows: the ui table, drawn by an eventui renderer.
 */
public class ExtenXLSTable extends com.brilalor.ExtenXLS.ui.ExtenXLSTable {

	private static final long serialVersionUID = 1L;
	/** Set by the subclass's initUI, which runs inside the super constructor: no initializer here. */
	protected ExtenXLSCellRenderer renderer;

	public ExtenXLSTable(WorkBookModel model) {
		super(model);
	}

	/**
	 * Overrides the ui getter, so cells are drawn with this field; while it is null the table's
	 * default renderer is used.
	 */
	public ExtenXLSCellRenderer getExtenXLSCellRenderer() {
		return renderer;
	}
}
