/*
 * Single-method callback that receives an ActiveCellChangedEvent.
 */
package com.brilalor.ExtenXLS.eventui.event;

import java.util.EventListener;

public interface ActiveCellChangedListener extends EventListener {

	public void activeCellChanged(ActiveCellChangedEvent e);
}
