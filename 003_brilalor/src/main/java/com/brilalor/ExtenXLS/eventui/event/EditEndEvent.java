/*
 * Event sourced by an ExtenXLSTable whose only state is a mutable canceled flag, which starts
 * false until setCanceled changes it.
 */
package com.brilalor.ExtenXLS.eventui.event;

import com.brilalor.ExtenXLS.eventui.ExtenXLSTable;

import java.util.EventObject;

public class EditEndEvent extends EventObject {

	private static final long serialVersionUID = 7548741643092966345L;
	
	private boolean canceled;

	public EditEndEvent(final ExtenXLSTable table) {
		super(table);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(final boolean canceled) {
		this.canceled = canceled;
	}
}
