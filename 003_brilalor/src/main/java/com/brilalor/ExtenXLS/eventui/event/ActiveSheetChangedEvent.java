/*
 * Subtype of StructureChangedEvent that also records two sheet ints fixed at construction, so a
 * StructureChangedListener can receive it as well.
 */
package com.brilalor.ExtenXLS.eventui.event;

import com.brilalor.ExtenXLS.eventui.WorkBookModel;

public class ActiveSheetChangedEvent extends StructureChangedEvent {

	private static final long serialVersionUID = -4807756349694986386L;

	/**
	 * Both values are final and stored unchecked, so negative or equal values pass through as
	 * given.
	 */
	private final int oldSheet;
	private final int newSheet;
	
	public ActiveSheetChangedEvent(final WorkBookModel source, final int oldSheet, final int newSheet) {
		super(source);
		
		this.oldSheet = oldSheet;
		this.newSheet = newSheet;
	}

	public int getOldSheet() {
		return oldSheet;
	}

	public int getNewSheet() {
		return newSheet;
	}
	
}
