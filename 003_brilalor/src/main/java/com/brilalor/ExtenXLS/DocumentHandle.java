package com.brilalor.ExtenXLS;

/**
 * Base of the handles to a whole document: a spreadsheet workbook or a word document.
 */
public abstract class DocumentHandle implements Handle {

	/** the higher, the more is logged */
	protected int DEBUGLEVEL = 0;

	/** the document's name; empty until one is given */
	protected String name = "";

	public String getName() {
		// Empty, not null, until a name is given, so callers can use it at once.
		return name;
	}
}
