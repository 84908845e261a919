/*
 * Two callbacks: activeSheetChanged takes the event, and close takes nothing.
 */
package com.brilalor.ExtenXLS.eventui.event;

import java.util.EventListener;

public interface ActiveSheetChangedListener extends EventListener {

	public void activeSheetChanged(ActiveSheetChangedEvent e);

	public void close();
}
