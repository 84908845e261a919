/*
 * Single-method callback whose handler may set the event's canceled flag.
 */
package com.brilalor.ExtenXLS.eventui.event;

import java.util.EventListener;

public interface EditEndListener extends EventListener {

	public abstract void editEnding(EditEndEvent e);
}
