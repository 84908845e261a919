/*
 * Single-method callback whose handler may change the value or cancel.
 */
package com.brilalor.ExtenXLS.eventui.event;

import java.util.EventListener;

public interface EditStartListener extends EventListener {

	public abstract void editStarting(EditStartEvent e);
}
