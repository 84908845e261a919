package com.brilalor.ExtenXLS.eventui;

/**
 * The mapper's cell renderer in the eventui windows: the ui renderer.
 */
public class ExtenXLSCellRenderer extends com.brilalor.ExtenXLS.ui.ExtenXLSCellRenderer {

	/**
	 * No members of its own; the ui renderer draws unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
