package com.brilalor.ExtenXLS;

import org.apache.poi.hssf.usermodel.HSSFChart;
import org.apache.poi.hssf.usermodel.HSSFChart.HSSFSeries;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressBase;

/**
 * A chart of a workbook; its series follow rows added to the data they show.
 */
public class ChartHandle implements Handle {

	private final HSSFChart chart;

	ChartHandle(HSSFChart chart) {
		this.chart = chart;
	}

	/** grows the values of each series by one row */
	public void appendRowSeriesToChart() {
		for (HSSFSeries s : chart.getSeries()) {
			CellRangeAddressBase r = s.getValuesCellRange();
			// A series without a values range is left as it is.
			if (r != null)
				s.setValuesCellRange(grow(r));
		}
	}

	/** grows the category labels of each series by one row */
	public void appendRowCategoryToChart() {
		for (HSSFSeries s : chart.getSeries()) {
			CellRangeAddressBase r = s.getCategoryLabelsCellRange();
			if (r != null)
				s.setCategoryLabelsCellRange(grow(r));
		}
	}

	private static CellRangeAddress grow(CellRangeAddressBase r) {
		// Only the last row moves down: rows 1 to 9 become 1 to 10, and the columns stay the same.
		return new CellRangeAddress(r.getFirstRow(), r.getLastRow() + 1, r.getFirstColumn(), r.getLastColumn());
	}
}
