/*
 * Single-method callback that also receives ActiveSheetChangedEvent instances.
 */
package com.brilalor.ExtenXLS.eventui.event;

import java.util.EventListener;

public interface StructureChangedListener extends EventListener {

	public void structureChanged(StructureChangedEvent e);
}
