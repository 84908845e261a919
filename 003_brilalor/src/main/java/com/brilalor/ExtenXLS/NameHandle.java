package com.brilalor.ExtenXLS;

import com.brilalor.formats.XLS.CellNotFoundException;

import org.apache.poi.ss.usermodel.Name;

/**
 * A named range of a workbook.
 */
public class NameHandle implements Handle {

	private final Name name;
	private final WorkBookHandle book;

	NameHandle(Name name, WorkBookHandle book) {
		this.name = name;
		this.book = book;
	}

	public String getName() {
		return name.getNameName();
	}

	/** the range the name refers to, as a formula: "=Sheet1!$A$1:$C$4" */
	public String getExpressionString() {
		// The reference is stored without "=", so one is added to read as a formula.
		return "=" + name.getRefersToFormula();
	}

	/**
	 * the cells of the range, row by row; blank cells are made where the sheet has none
	 *
	 * @throws CellNotFoundException if the name refers to no range of cells
	 */
	public CellHandle[] getCells() throws CellNotFoundException {
		// The reference goes to CellRange without the "=" that getExpressionString adds.
		return new CellRange(name.getRefersToFormula(), book).getCells();
	}
}
