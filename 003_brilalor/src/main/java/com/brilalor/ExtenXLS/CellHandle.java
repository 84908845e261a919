package com.brilalor.ExtenXLS;

import com.brilalor.formats.XLS.CellNotFoundException;
import com.brilalor.formats.XLS.CellTypeMismatchException;
import com.brilalor.formats.XLS.FormulaNotFoundException;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * A cell of a worksheet. Its row and column are numbered from 0.
 */
public class CellHandle implements Handle {

	/** cell types returned by getCellType */
	public static final int TYPE_BLANK = -1, TYPE_STRING = 0, TYPE_NUMBER = 1, TYPE_BOOLEAN = 2, TYPE_FORMULA = 3,
			TYPE_ERROR = 4;

	private final HSSFCell cell;
	private final WorkSheetHandle sheet;

	CellHandle(HSSFCell cell, WorkSheetHandle sheet) {
		this.cell = cell;
		this.sheet = sheet;
	}

	private HSSFWorkbook wb() {
		return cell.getSheet().getWorkbook();
	}

	/**
	 * @throws CellTypeMismatchException if the cell holds a formula
	 */
	public void setVal(double d) throws CellTypeMismatchException {
		setVal(Double.valueOf(d));
	}

	/**
	 * Puts a Number, String, Boolean or Date in the cell; null blanks it, and any other object
	 * is put as its text.
	 *
	 * @throws CellTypeMismatchException if the cell holds a formula, which a value would replace
	 */
	public void setVal(Object val) throws CellTypeMismatchException {
		if (cell.getCellType() == CellType.FORMULA)
			throw new CellTypeMismatchException(this + " holds the formula =" + cell.getCellFormula());
		setValue(val);
	}

	void setValue(Object val) {
		if (val == null)
			cell.setBlank();
		else if (val instanceof Number)
			cell.setCellValue(((Number) val).doubleValue());
		else if (val instanceof Boolean)
			cell.setCellValue((Boolean) val);
		else if (val instanceof Date)
			cell.setCellValue((Date) val);
		else
			cell.setCellValue(val.toString());
		// Every change, blanking included, is reported to the sheet.
		sheet.changed();
	}

	/** the value: a Double, String or Boolean, the last result of a formula, or null when blank */
	public Object getVal() {
		CellType t = cell.getCellType();
		if (t == CellType.FORMULA)
			t = cell.getCachedFormulaResultType();
		switch (t) {
			case NUMERIC:
				return cell.getNumericCellValue();
			case STRING:
				return cell.getStringCellValue();
			case BOOLEAN:
				return cell.getBooleanCellValue();
			case ERROR:
				// Errors come back as their Excel text, such as "#DIV/0!".
				return FormulaError.forInt(cell.getErrorCellValue()).getString();
			default:
				return null;
		}
	}

	/** the value as text, with no number format applied: 42 gives "42", blank gives "" */
	public String getStringVal() {
		Object v = getVal();
		if (v == null)
			return "";
		if (v instanceof Double)
			return NumberToTextConverter.toText((Double) v);
		return v.toString();
	}

	/** the value as Excel shows it, with the cell's number format; a formula shows its value evaluated now */
	public String getFormattedStringVal() {
		// A new evaluator on each call recomputes formulas every time, which costs more than
		// getStringVal.
		return new DataFormatter().formatCellValue(cell, new HSSFFormulaEvaluator(wb()));
	}

	/** one of the TYPE_ constants */
	public int getCellType() {
		// Unlike getVal, a formula is reported as TYPE_FORMULA and not as the type of its result.
		switch (cell.getCellType()) {
			case STRING:
				return TYPE_STRING;
			case NUMERIC:
				return TYPE_NUMBER;
			case BOOLEAN:
				return TYPE_BOOLEAN;
			case FORMULA:
				return TYPE_FORMULA;
			case ERROR:
				return TYPE_ERROR;
			default:
				return TYPE_BLANK;
		}
	}

	/**
	 * @throws FormulaNotFoundException if the cell holds no formula
	 */
	public FormulaHandle getFormulaHandle() throws FormulaNotFoundException {
		if (cell.getCellType() != CellType.FORMULA)
			throw new FormulaNotFoundException(this + " holds no formula");
		return new FormulaHandle(cell, sheet);
	}

	/** the index of the cell's style in the workbook */
	public int getFormatId() {
		// An index into the workbook's style table, the same one setFormatId takes.
		return cell.getCellStyle().getIndex();
	}

	public void setFormatId(int id) {
		cell.setCellStyle(wb().getCellStyleAt(id));
	}

	public WorkSheetHandle getWorkSheetHandle() {
		return sheet;
	}

	public String getWorkSheetName() {
		return sheet.getSheetName();
	}

	/** the address without the sheet, such as "B3" */
	public String getCellAddress() {
		return ExcelTools.formatLocation(new int[] {getRowNum(), getColNum()});
	}

	public int getRowNum() {
		return cell.getRowIndex();
	}

	public int getColNum() {
		return cell.getColumnIndex();
	}

	/** takes the cell out of its row */
	public void remove(boolean nullme) {
		cell.getRow().removeCell(cell);
		sheet.changed();
	}

	/** links the cell to a URL */
	public void setURL(String url) {
		// The address is taken as a URL; a file or sheet address needs another link type.
		HSSFHyperlink link = wb().getCreationHelper().createHyperlink(HyperlinkType.URL);
		link.setAddress(url);
		cell.setHyperlink(link);
	}

	/** the cell's link, or null */
	public String getURL() {
		HSSFHyperlink link = cell.getHyperlink();
		return (link == null) ? null : link.getAddress();
	}

	private HSSFFont font() {
		return cell.getCellStyle().getFont(wb());
	}

	/** the text rotation in degrees */
	public int getCellRotation() {
		return cell.getCellStyle().getRotation();
	}

	/** 700 for bold, else 400 */
	public int getFontWeight() {
		// Only bold or not is read, so every weight comes back as 400 or 700.
		return font().getBold() ? 700 : 400;
	}

	public Font getAwtFont() {
		HSSFFont f = font();
		// Bold and italic combine as flags: both give Font.BOLD | Font.ITALIC.
		int style = (f.getBold() ? Font.BOLD : Font.PLAIN) | (f.getItalic() ? Font.ITALIC : Font.PLAIN);
		// The size is in whole points, from a height stored in twentieths of a point.
		return new Font(f.getFontName(), style, f.getFontHeightInPoints());
	}

	public Color getFontColor() {
		Color c = color(font().getHSSFColor(wb()));
		// Black where the font color is not found in the palette.
		return (c == null) ? Color.black : c;
	}

	/** the fill pattern code; 0 is no fill */
	public int getFillPattern() {
		return cell.getCellStyle().getFillPattern().getCode();
	}

	public Color getCellBackgroundColor() {
		// Null where the fill color is not found; there is no black default here, unlike the font
		// color.
		return color(cell.getCellStyle().getFillForegroundColorColor());
	}

	/**
	 * @return {top, left, bottom, right}, each null where the cell has no border
	 */
	public Color[] getBorderColors() {
		HSSFCellStyle s = cell.getCellStyle();
		return new Color[] {border(s.getBorderTop(), s.getTopBorderColor()),
				border(s.getBorderLeft(), s.getLeftBorderColor()),
				border(s.getBorderBottom(), s.getBottomBorderColor()),
				border(s.getBorderRight(), s.getRightBorderColor())};
	}

	private Color border(BorderStyle b, short colorIndex) {
		if (b == BorderStyle.NONE)
			return null;
		// Border colors are indexes into the workbook palette; an index not found gives black.
		Color c = color(wb().getCustomPalette().getColor(colorIndex));
		return (c == null) ? Color.black : c;
	}

	private static Color color(HSSFColor c) {
		if (c == null)
			return null;
		// Each channel runs 0 to 255, as java.awt.Color's int constructor takes.
		short[] rgb = c.getTriplet();
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	/** the merged range the cell is part of, or null */
	public CellRange getMergedCellRange() {
		// The first merged region that holds the cell is returned.
		for (CellRangeAddress m : cell.getSheet().getMergedRegions()) {
			if (m.isInRange(cell)) {
				try {
					// false writes the address without $ signs, as in "Sheet1!A1:B2".
					return new CellRange(m.formatAsString(sheet.getSheetName(), false), sheet.getWorkBook());
				} catch (CellNotFoundException e) {
					return null;
				}
			}
		}
		return null;
	}

	/** the sheet, address and value, such as "Sheet1!B3:42" */
	@Override
	public String toString() {
		return getWorkSheetName() + "!" + getCellAddress() + ":" + getStringVal();
	}
}
