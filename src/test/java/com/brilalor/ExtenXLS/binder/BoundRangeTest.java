package com.brilalor.ExtenXLS.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilalor.ExtenBean.XMLDataObject;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.brilalor.ExtenXLS.WorkSheetHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine as the binder's cell ranges and cells drive it.
 */
public class BoundRangeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A1 "Qty"; B1 =A1; C1 a formula that can't be evaluated; A2 a blank bold cell (the template
	 * row); A4 =SUM(A2:A3)
	 */
	private WorkBookHandle book() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("Sheet1");
		HSSFRow r = s.createRow(0);
		r.createCell(0).setCellValue("Qty");
		r.createCell(1).setCellFormula("A1");
		r.createCell(2).setCellFormula("NOSUCHFUNCTION(1)");
		HSSFCellStyle bold = wb.createCellStyle();
		bold.setFont(wb.createFont());
		bold.getFont(wb).setBold(true);
		s.createRow(1).createCell(0).setCellStyle(bold);
		s.createRow(3).createCell(0).setCellFormula("SUM(A2:A3)");
		File f = tmp.newFile("t.xls");
		try (OutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return new WorkBookHandle(f.getPath());
	}

	@Test
	public void dataRangeWritesDownItsColumnInsertingFormattedRowsAboveTheTotal() throws Exception {
		WorkBookHandle b = book();
		XMLDataObject d = new XMLDataObject();
		d.setColinfo(new colinfo[] {new colinfo("qty", 0)});
		for (int i = 0; i < 3; i++)
			d.setVal(i, "qty", Integer.valueOf(5 + i));
		DataBoundCellRange range = new DataBoundCellRange("Sheet1!A2", "qty", b, false);
		range.setShiftRows(true);
		range.updateCells(d, 0);

		WorkSheetHandle s = b.getWorkSheet("Sheet1");
		int bold = s.getCell(1, 0).getFormatId();
		for (int row = 1; row <= 3; row++) {
			assertEquals(5.0 + row - 1, s.getCell(row, 0).getVal());
			assertEquals(bold, s.getCell(row, 0).getFormatId());
		}
		assertEquals(Arrays.asList("Sheet1:2", "Sheet1:3"), range.getAddedRows());
		CellHandle total = s.getCell(5, 0);
		assertEquals("=SUM(A2:A5)", total.getFormulaHandle().getFormulaString());
		assertEquals(18.0, total.getVal());
	}

	@Test
	public void beanCellKeepsAFormulaUnlessReplacingAndTheReplacementKeepsTheFormat() throws Exception {
		WorkBookHandle b = book();
		WorkSheetHandle s = b.getWorkSheet("Sheet1");
		int fmt = s.getCell(0, 1).getFormatId();
		assertTrue(new BeanBoundCell(s.getCell(0, 1), "42", null).updateCell(false));
		assertEquals("=A1", s.getCell(0, 1).getFormulaHandle().getFormulaString());

		assertTrue(new BeanBoundCell(s.getCell(0, 1), "text", null).updateCell(true));
		assertEquals("text", s.getCell(0, 1).getVal());
		assertEquals(fmt, s.getCell(0, 1).getFormatId());
	}
}
