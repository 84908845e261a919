package com.brilalor.ExtenXLS;

import java.util.Date;

import org.apache.poi.ss.usermodel.DateUtil;

/**
 * Converts Java dates to Excel's date numbers.
 */
public class DateConverter {

	/** the Excel date number (days since 1900, with the time as fraction) of a date */
	public static double getXLSDateVal(Date d) {
		// Always in the 1900 date system; a workbook on the 1904 system shows another date.
		return DateUtil.getExcelDate(d);
	}
}
