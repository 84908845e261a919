package com.brilalor.ExtenXLS;

import java.awt.Color;

import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;

/**
 * Colors of the default Excel palette, used to draw cells and mapped ranges.
 */
public class FormatHandle {

	public static final Color Light_Blue = color(HSSFColorPredefined.LIGHT_BLUE);
	public static final Color BlueGray = color(HSSFColorPredefined.BLUE_GREY);
	public static final Color Red = color(HSSFColorPredefined.RED);
	public static final Color Yellow = color(HSSFColorPredefined.YELLOW);
	public static final Color Gold = color(HSSFColorPredefined.GOLD);

	/**
	 * The triplet holds red, green and blue of the palette entry, each 0 to 255, as the Color
	 * constructor takes them.
	 */
	static Color color(HSSFColorPredefined c) {
		short[] rgb = c.getTriplet();
		return new Color(rgb[0], rgb[1], rgb[2]);
	}
}
