package com.brilalor.ExtenXLS.eventui.editor;

/**
 * A whole-number field of the data object editor: the parameter spinner.
 */
public class NumericField extends ParameterSpinner {

	/**
	 * No members of its own; all behaviour is ParameterSpinner's.
	 */
	private static final long serialVersionUID = 1L;
}
