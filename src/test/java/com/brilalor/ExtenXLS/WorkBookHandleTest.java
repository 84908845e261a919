/*
 * Checks the ExtenXLS handle API against .xls files built with Apache POI in a temporary folder.
 * Results are read back through the handles, or by parsing getBytes again with POI. The book
 * helper builds one fixture, and each test opens its own handle on a fresh copy, so edits never
 * carry over. The tests cover cell addresses (rows and columns from zero) against range
 * coordinates (rows from one), named ranges, formula cells, row insertion with and without
 * shifting, reading fonts, fills, borders and merges, and the sheet table's cell renderer.
 */
package com.brilalor.ExtenXLS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brilalor.formats.XLS.CellNotFoundException;
import com.brilalor.formats.XLS.CellTypeMismatchException;
import com.brilalor.formats.XLS.FormulaNotFoundException;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine rules the report jobs rest on.
 */
public class WorkBookHandleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sheet1: a header row (row 0) "Name", "Qty"; a data row (row 1) "a", 2 with a bold style on
	 * A2, which is also column B's style; a total row (row 3) with =SUM(B2:B3) and =B2+B3; the
	 * name Orders = Sheet1!$A$1:$B$3.
	 */
	private WorkBookHandle book() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("Sheet1");
		HSSFRow r = s.createRow(0);
		r.createCell(0).setCellValue("Name");
		r.createCell(1).setCellValue("Qty");
		r = s.createRow(1);
		// The height, in POI's twentieths of a point, is checked after insertRow to show that the
		// template row's height is copied.
		r.setHeight((short) 600);
		HSSFCellStyle bold = wb.createCellStyle();
		bold.setFont(wb.createFont());
		bold.getFont(wb).setBold(true);
		r.createCell(0).setCellValue("a");
		r.getCell(0).setCellStyle(bold);
		// Column B's default style is the same bold style as A2. So a cell created later in column
		// B carries A2's format id.
		s.setDefaultColumnStyle(1, bold);
		r.createCell(1).setCellValue(2);
		// Row index 2 (sheet row 3) is left out. B3 is therefore missing, and getCell(2, 0)
		// throws.
		r = s.createRow(3);
		r.createCell(1).setCellFormula("SUM(B2:B3)");
		r.createCell(2).setCellFormula("B2+B3");
		Name n = wb.createName();
		n.setNameName("Orders");
		n.setRefersToFormula("Sheet1!$A$1:$B$3");
		File f = tmp.newFile("book.xls");
		try (OutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return new WorkBookHandle(f.getPath());
	}

	@Test
	public void addressesCellsFromZeroAndRangeRowsFromOne() throws Exception {
		WorkBookHandle b = book();
		WorkSheetHandle s = b.getWorkSheet("Sheet1");
		// getCell takes row, then column, both from zero, so (1, 1) is B2.
		CellHandle qty = s.getCell(1, 1);
		assertEquals("B2", qty.getCellAddress());
		assertEquals(2.0, qty.getVal());
		assertEquals("2", qty.getStringVal());
		assertEquals("Qty", b.getCell("Sheet1!B1").getStringVal());
		assertArrayEquals(new int[] {1, 1}, ExcelTools.getRowColFromString("B2"));
		assertEquals("B2", ExcelTools.formatLocation(new int[] {1, 1}));
		// Columns count from zero: A is 0, Z is 25, AA is 26, so 27 is AB.
		assertEquals("AB", ExcelTools.getAlphaVal(27));
		// the binder does row = coords[0] + offset - 1 to reach the sheet row
		assertArrayEquals(new int[] {2, 1, 3, 2}, new CellRange("Sheet1!B2:C3", b).getRangeCoords());
		try {
			s.getCell(2, 0);
			fail("row 2 holds no cell");
		} catch (CellNotFoundException expected) {
		}
		// add creates the missing cell, so a later getCell on (2, 2) finds it.
		assertEquals("C3", s.add("x", 2, 2).getCellAddress());
		assertEquals("x", s.getCell(2, 2).getVal());
		assertEquals(b.getWorkBook().getFilePath(), b.toString());
		// the bytes are a whole .xls file
		HSSFWorkbook back = new HSSFWorkbook(new ByteArrayInputStream(b.getBytes()));
		assertEquals("x", back.getSheet("Sheet1").getRow(2).getCell(2).getStringCellValue());
	}

	@Test
	public void namedRangeGivesItsExpressionAndItsCellsRowByRow() throws Exception {
		WorkBookHandle b = book();
		NameHandle[] names = b.getNamedRanges();
		assertEquals(1, names.length);
		assertEquals("Orders", names[0].getName());
		// The expression comes back with a leading equals sign.
		assertEquals("=Sheet1!$A$1:$B$3", names[0].getExpressionString());
		CellHandle[] cells = b.getNamedRange("Orders").getCells();
		String[] addrs = new String[cells.length];
		for (int i = 0; i < cells.length; i++)
			addrs[i] = cells[i].getCellAddress();
		// A 3-row by 2-column range yields six cells, going across each row before moving to the
		// next.
		assertArrayEquals(new String[] {"A1", "B1", "A2", "B2", "A3", "B3"}, addrs);
		assertEquals("Name", cells[0].getStringVal());
		// a cell made for the range is styled as Excel shows the empty cell: by its column
		assertEquals("", cells[5].getStringVal());
		// cells[5] is B3, which did not exist; the expected id is A2's because column B's default
		// style is that same bold style.
		assertEquals(b.getWorkSheet("Sheet1").getCell(1, 0).getFormatId(), cells[5].getFormatId());
		try {
			// An unknown name throws rather than returning null.
			b.getNamedRange("Missing");
			fail("no such name");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void formulaCellsRejectValuesAndOtherCellsHaveNoFormula() throws Exception {
		WorkBookHandle b = book();
		WorkSheetHandle s = b.getWorkSheet("Sheet1");
		// (3, 1) is B4, the SUM cell.
		CellHandle sum = s.getCell(3, 1);
		assertEquals(CellHandle.TYPE_FORMULA, sum.getCellType());
		assertEquals("=SUM(B2:B3)", sum.getFormulaHandle().getFormulaString());
		try {
			sum.setVal(5.0);
			fail("a value replaced a formula");
		} catch (CellTypeMismatchException expected) {
		}
		try {
			s.getCell(1, 1).getFormulaHandle();
			fail("a number cell gave a formula");
		} catch (FormulaNotFoundException expected) {
		}
		s.getCell(1, 1).setVal(java.sql.Date.valueOf("2024-01-02"));
		// A date is stored as the Excel serial number that DateConverter gives, not as a Date
		// object.
		assertEquals(DateConverter.getXLSDateVal(java.sql.Date.valueOf("2024-01-02")), s.getCell(1, 1).getVal());
		s.getCell(1, 1).setVal(7);
		// the written file holds the formulas' new results
		HSSFWorkbook back = new HSSFWorkbook(new ByteArrayInputStream(b.getBytes()));
		// With B2 = 7 and B3 empty, SUM(B2:B3) recalculates to 7 before the bytes are written.
		assertEquals(7.0, back.getSheet("Sheet1").getRow(3).getCell(1).getNumericCellValue(), 0);
	}

	@Test
	public void insertRowShiftsRowsFormulasAndNamesAndCopiesTheTemplateFormat() throws Exception {
		WorkBookHandle b = book();
		WorkSheetHandle s = b.getWorkSheet("Sheet1");
		// C4's formula pins its B3 reference, so after the shift it still reads B2+B3 while the
		// SUM's range grows.
		s.getCell(3, 2).getFormulaHandle().setLocationPolicy("B3", FormulaHandle.POLICY_FIXED);
		RowHandle template = s.getRow(1);
		int boldFormat = s.getCell(1, 0).getFormatId();

		// Inserting at index 2 (sheet row 3) with shifting moves the total row from index 3 to 4.
		// SUM(B2:B3) widens to B2:B4 because its end sat at the insertion point, and Orders grows
		// to $B$4.
		assertTrue(s.insertRow(2, template, 1, true));
		assertEquals("=SUM(B2:B4)", s.getCell(4, 1).getFormulaHandle().getFormulaString());
		assertEquals("=B2+B3", s.getCell(4, 2).getFormulaHandle().getFormulaString());
		assertEquals("=Sheet1!$A$1:$B$4", b.getNamedRange("Orders").getExpressionString());
		assertEquals(boldFormat, s.getCell(2, 0).getFormatId());
		assertEquals(600, s.getRow(2).getHeight());

		// without shift nothing moves: the row is formatted in place, keeping its cells' formats
		s.add("y", 3, 1);
		int plain = s.getCell(3, 1).getFormatId();
		// Without shifting the call returns false and the formula stays at index 4. A4 takes the
		// template's bold format, but B4, which already had a cell, keeps its own.
		assertFalse(s.insertRow(3, template, 1, false));
		assertEquals("=SUM(B2:B4)", s.getCell(4, 1).getFormulaHandle().getFormulaString());
		assertEquals(boldFormat, s.getCell(3, 0).getFormatId());
		assertEquals(plain, s.getCell(3, 1).getFormatId());
	}
	@Test
	public void drawsFontsFillsBordersAndMergedRangesFromTheCellStyle() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("S");
		// One style gives B2 a 14-point italic red Serif font, a solid yellow fill and a thin blue
		// bottom border.
		HSSFCellStyle st = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontName("Serif");
		font.setFontHeightInPoints((short) 14);
		font.setItalic(true);
		font.setColor(IndexedColors.RED.getIndex());
		st.setFont(font);
		st.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		st.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		st.setBorderBottom(BorderStyle.THIN);
		st.setBottomBorderColor(IndexedColors.BLUE.getIndex());
		s.createRow(1).createCell(1).setCellStyle(st);
		s.getRow(1).createCell(2);
		// The merge is queried from C2, not its top-left cell, to show that any member finds the
		// range.
		s.addMergedRegion(CellRangeAddress.valueOf("B2:C3"));
		File f = tmp.newFile("style.xls");
		try (OutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		WorkSheetHandle sh = new WorkBookHandle(f.getPath()).getWorkSheet("S");
		CellHandle c = sh.getCell(1, 1);
		assertEquals(new Font("Serif", Font.ITALIC, 14), c.getAwtFont());
		// 400 is the normal, non-bold weight.
		assertEquals(400, c.getFontWeight());
		assertEquals(Color.red, c.getFontColor());
		assertTrue(c.getFillPattern() > 0);
		assertEquals(Color.yellow, c.getCellBackgroundColor());
		// Only the bottom border is set, and it appears at index 2; the other sides are null.
		assertArrayEquals(new Color[] {null, null, Color.blue, null}, c.getBorderColors());
		CellRange merged = sh.getCell(1, 2).getMergedCellRange();
		assertEquals("S!B2:C3", merged.toString());
		// The range's first cell is B2, the styled top-left cell.
		assertEquals(c.toString(), merged.getCells()[0].toString());
		assertTrue(merged.contains(sh.getCell(1, 2)));
		assertArrayEquals(new int[] {2, 0, 0, 2}, merged.getEdgePositions(sh.getCell(1, 2), 2));
	}

	// the sheet renderer shows a focused cell's https link in its viewer as it is
	@Test
	public void rendererLoadsASecureLinkAsItIs() throws Exception {
		WorkSheetHandle s = book().getWorkSheet("Sheet1");
		// The link goes on A2, the cell that is focused below.
		s.getCell(1, 0).setURL("https://www.reports.example/a");
		com.brilalor.ExtenXLS.ui.ExtenXLSTable t = new com.brilalor.ExtenXLS.ui.ExtenXLSTable(new com.brilalor.ExtenXLS.ui.WorkSheetTableModel(s));
		// setPage does nothing, so no page is fetched; only the title the viewer gets is checked.
		javax.swing.JEditorPane pane = new javax.swing.JEditorPane() {
			public void setPage(String url) {
			}
		};
		com.brilalor.swingtools.BrowserInternalFrame view = new com.brilalor.swingtools.BrowserInternalFrame() {
			public javax.swing.JEditorPane getViewpanel() {
				return pane;
			}
		};
		t.getExtenXLSCellRenderer().setHtmlViewer(view);
		// The renderer is called with hasFocus true for row 1, column 0. The viewer's title must
		// equal the link unchanged.
		t.getExtenXLSCellRenderer().getTableCellRendererComponent(t, null, false, true, 1, 0);
		assertEquals("https://www.reports.example/a", view.getTitle());
	}
}
