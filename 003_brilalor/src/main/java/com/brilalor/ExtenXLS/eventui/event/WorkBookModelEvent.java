/*
 * Abstract base whose only constructor takes a WorkBookModel, which lets getModel cast source
 * back.
 */
package com.brilalor.ExtenXLS.eventui.event;

import com.brilalor.ExtenXLS.eventui.WorkBookModel;

import java.util.EventObject;

public abstract class WorkBookModelEvent extends EventObject {

	private static final long serialVersionUID = -8022423362498945781L;

	public WorkBookModelEvent(final WorkBookModel source) {
		super(source);
	}
	
	/**
	 * EventObject marks source as transient, so after deserialization this returns null.
	 */
	public WorkBookModel getModel(){
		return (WorkBookModel)this.source;
	}
}
