/*
 * WorkBookModel event that keeps only the earlier CellRangeRef passed at construction; any other
 * state must come from getModel.
 */
package com.brilalor.ExtenXLS.eventui.event;

import com.brilalor.ExtenXLS.CellRangeRef;
import com.brilalor.ExtenXLS.eventui.WorkBookModel;

public class SelectionChangedEvent extends WorkBookModelEvent {

	private static final long serialVersionUID = -255957500513710187L;
	
	/**
	 * Stored unchecked, so it is null if the caller passes null.
	 */
	private final CellRangeRef oldSelection;

	public SelectionChangedEvent(final WorkBookModel source, final CellRangeRef oldSelection) {
		super(source);
		
		this.oldSelection = oldSelection;
	}

	/**
	 * @return the oldSelection
	 */
	public CellRangeRef getOldSelection() {
		return oldSelection;
	}
}
