/*
 * Carries only its WorkBookModel source; ActiveSheetChangedEvent extends it with two sheet ints.
 */
package com.brilalor.ExtenXLS.eventui.event;

import com.brilalor.ExtenXLS.eventui.WorkBookModel;

public class StructureChangedEvent extends WorkBookModelEvent {

	private static final long serialVersionUID = 9017503769997184744L;

	public StructureChangedEvent(final WorkBookModel source) {
		super(source);
	}
}
