/*
 * Single-method callback that receives a SelectionChangedEvent.
 */
package com.brilalor.ExtenXLS.eventui.event;

import java.util.EventListener;

public interface SelectionChangedListener extends EventListener {

	public void selectionChanged(SelectionChangedEvent e);
}
