/*
 * Carries only the WorkBookModel that raised it, so listeners must read any further state from
 * that model through getModel.
 */
package com.brilalor.ExtenXLS.eventui.event;

import com.brilalor.ExtenXLS.eventui.WorkBookModel;

public class ActiveCellChangedEvent extends WorkBookModelEvent {

	private static final long serialVersionUID = -2408106198010661044L;

	public ActiveCellChangedEvent(final WorkBookModel source) {
		super(source);
	}
}
