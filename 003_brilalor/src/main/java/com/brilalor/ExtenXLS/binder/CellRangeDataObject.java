package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.ExtenDataObject;
import com.brilalor.toolkit.CompatibleVector;

/**
 * 
 * CellRangeDataObject
 * 
 * Container to hold CellRanges & their source (DataObject) in order to allow for Table generation
 * 
 */
public class CellRangeDataObject extends ExtenDataObject {

	private static final long serialVersionUID = 7184178048451720131L;

	CompatibleVector range = new CompatibleVector();

	
	public void addCellRange(DataBoundCellRange cellrange){
		range.add(cellrange);
	}
	/**
	 * The live vector is returned, so changes made through it change this object's ranges.
	 */
	public CompatibleVector getCellRangeVector() {
		return range;
	}
}
