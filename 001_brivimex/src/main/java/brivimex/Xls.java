/*
 * Builds a spreadsheet export of one measurement run by copying the workbook template.xls from the
 * working directory and filling fixed cells of its sheets. Sheet 0 gets the header text and the
 * statistics, and sheet 3 gets one row per value with its number, value and any limit flag. Sheets
 * 1 and 2 get the chart PNG files read from the working directory. All the work happens in the
 * constructor, which ends by writing and closing the copy.
 */
package brivimex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes all values into a copy of the template xls file
 *
 */
public class Xls {
	/**
	 * Float format for the statistics and the values; the count cells and the row numbers use the
	 * default number format.
	 */
	private WritableCellFormat floatFormat;
	
	public Xls(File f, String date, String time, String operator, String note, double[] measurements, double mean, double stdev, 
			double min, double max, double upLim, double lowLim, double cp, double cpk, double kVar, double[] limVal, double offset,
			int ltlCt, int gtlCt, ArrayList<String> deviceLines, String unit, boolean valuesOnly) throws IOException, WriteException, BiffException
	{
		// The device header lines share one cell; valuesOnly leaves out the statistics and the
		// chart sheets, and an upper limit of 0 means the transfer had no limits.
		String device = String.join(", ", deviceLines);
		floatFormat = new WritableCellFormat (NumberFormats.FLOAT);
		// A missing or unreadable template throws IOException or BiffException before this code
		// creates the output file.
		Workbook workbook = Workbook.getWorkbook(new File("template.xls"));
		// The output workbook at f starts as a copy of the template's sheets; cells are added to
		// the copy, not the template.
		WritableWorkbook copy = Workbook.createWorkbook(new File(f.getAbsolutePath()), workbook);
		WritableSheet sheet = copy.getSheet(0);
		// jxl takes the column first and then the row, both counted from zero, so (2, 3) is cell
		// C4.
		Label label = new Label(2, 3, device);
		sheet.addCell(label);
		label = new Label(2, 4, unit);
		sheet.addCell(label);
		label = new Label(7, 3, date);
		sheet.addCell(label);
		label = new Label(7, 4, time);
		sheet.addCell(label);
		if(!operator.equals(""))
		{
			label = new Label(7, 5, operator);
			sheet.addCell(label);
		}
		if(!note.equals(""))
		{
			label = new Label(8, 5, note);
			sheet.addCell(label);
		}
		jxl.write.Number number = new jxl.write.Number(2, 8, measurements.length);
		sheet.addCell(number);
		if(!valuesOnly)
		{
		number = new jxl.write.Number(2, 9, mean, floatFormat);
		sheet.addCell(number);
		number = new jxl.write.Number(2, 10, stdev, floatFormat);
		sheet.addCell(number);
		number = new jxl.write.Number(2, 15, max, floatFormat);
		sheet.addCell(number);
		number = new jxl.write.Number(2, 16, min, floatFormat);
		sheet.addCell(number);
		number = new jxl.write.Number(2, 13, cp, floatFormat);
		sheet.addCell(number);
		number = new jxl.write.Number(2, 14, cpk, floatFormat);
		sheet.addCell(number);
		number = new jxl.write.Number(2, 17, kVar, floatFormat);
		sheet.addCell(number);
		number = new jxl.write.Number(2, 18, offset, floatFormat);
		sheet.addCell(number);
		if(upLim != 0)
		{
			number = new jxl.write.Number(2, 11, lowLim, floatFormat);
			sheet.addCell(number);
			number = new jxl.write.Number(2, 12, upLim, floatFormat);
			sheet.addCell(number);
			number = new jxl.write.Number(2, 19, ltlCt);
			sheet.addCell(number);
			number = new jxl.write.Number(2, 20, gtlCt);
			sheet.addCell(number);
		}
		}
		// Values start at row 1, so row 0 keeps the template's header; for example, value i=0 goes
		// to row 1 with number 1.
		sheet = copy.getSheet(3);
		for(int i=0; i<measurements.length; i++)
		{
			number = new jxl.write.Number(0, i+1, i+1);
			sheet.addCell(number);
			number = new jxl.write.Number(1, i+1, measurements[i], floatFormat);
			sheet.addCell(number);
			// A value the gauge flagged gets "<" (below the lower limit) or ">" (above the upper).
			if(limVal[i] == 1 || limVal[i] == 2)
				sheet.addCell(new Label(2, i+1, limVal[i] == 1 ? "<" : ">"));
		}
		if(!valuesOnly)
		{
		sheet = copy.getSheet(1);
		File imageFile = new File("lastExportedXYChart.png");
		// Each chart is anchored at A1 and spans 1 column and 3 rows.
		sheet.addImage(new WritableImage(0, 0, 1, 3, imageFile));
		sheet = copy.getSheet(2);
		imageFile = new File("lastExportedHistogram.png");
		sheet.addImage(new WritableImage(0, 0, 1, 3, imageFile));
		}
		// The added cells reach the file only when write runs; close then finishes the workbook.
		copy.write();
		copy.close();
	}
}
