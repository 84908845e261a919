package com.brilalor.formats.XLS;

import java.awt.Color;

/**
 * Colors used when drawing spreadsheet cells.
 */
public interface FormatConstants {

	/**
	 * One shared instance; Color objects cannot be changed.
	 */
	Color Black = Color.black;
}
