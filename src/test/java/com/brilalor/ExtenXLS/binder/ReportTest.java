package com.brilalor.ExtenXLS.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brilalor.ExtenXLS.bean.AXExtenBean;
import com.brilalor.ExtenXLS.bean.ReportLauncher;
import com.brilalor.toolkit.LogOutputter;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reports from ExtenXLSReportFactory (with beans, a JDBC query, an XML stream), AXExtenBean.main
 * and ReportLauncher.main, then the binding rules and error paths, on a template made here.
 */
public class ReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Discards every message, so the factories and beans run without log output.
	 */
	static final LogOutputter LOG = new LogOutputter() {
		public void log(String s) {
		}

		public void log(String s, Exception e) {
		}
	};

	/**
	 * Spliced as attributes into the rdf connection element. The query tests need this database
	 * reachable with the tables they select from.
	 */
	static final String DB = "driver=\"com.mysql.jdbc.Driver\" dbURL=\"jdbc:mysql://127.0.0.1:3306/test_db?useSSL=false\""
			+ " username=\"brilalor\" password=\"brilalor\"";

	/**
	 * Two records, so a single-row template block grows by exactly one row. The region and amount
	 * attributes are the fields the bindings name.
	 */
	static final String SALES = "<sales><sale region=\"North\" amount=\"1.5\"/><sale region=\"South\" amount=\"2\"/></sales>";

	/**
	 * Ends in a slash because callers append bare file names to it.
	 */
	String wd() {
		return tmp.getRoot().getPath() + "/";
	}

	/**
	 * t.xls, Sheet1: 1 headers (E1 and F1 =A3), 2 data row of the first block (B as 0.00), 3 "Total" =SUM(B2:B2),
	 * 4 blank, 5 data row of the second block (named range More), 6 "End", 7 a formula =1+1 (as 0.00)
	 */
	void template() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Sheet1");
		CellStyle money = wb.createCellStyle();
		money.setDataFormat(wb.createDataFormat().getFormat("0.00"));
		// Creates rows 0 to 6 up front so every getRow below is non-null. Row 3 is left with no
		// cells.
		for (int i = 0; i < 7; i++)
			s.createRow(i);
		s.getRow(0).createCell(0).setCellValue("Region");
		s.getRow(0).createCell(1).setCellValue("Amount");
		// E1 and F1 start with the same reference. offsetsOfLaterBlocks fixes E1 by policy and
		// lets F1 move, so the two must stay equal here.
		s.getRow(0).createCell(4).setCellFormula("A3");
		s.getRow(0).createCell(5).setCellFormula("A3");
		s.getRow(1).createCell(0);
		s.getRow(1).createCell(1).setCellStyle(money);
		s.getRow(2).createCell(0).setCellValue("Total");
		// Covers only the one template data row. The tests check that it is still a formula after
		// rows are inserted above the Total row.
		s.getRow(2).createCell(1).setCellFormula("SUM(B2:B2)");
		s.getRow(4).createCell(0);
		s.getRow(5).createCell(0).setCellValue("End");
		s.getRow(6).createCell(0).setCellFormula("1+1");
		s.getRow(6).getCell(0).setCellStyle(money);
		Name more = wb.createName();
		more.setNameName("More");
		// The second block is at A5. Two rows inserted above it put it at A7.
		more.setRefersToFormula("Sheet1!$A$5");
		FileOutputStream out = new FileOutputStream(wd() + "t.xls");
		wb.write(out);
		out.close();
	}

	void file(String name, String text) throws Exception {
		Files.write(Paths.get(wd() + name), text.getBytes("UTF-8"));
	}

	String rdf(String attrs, String binders) throws Exception {
		file("r.rdf", "<?xml version=\"1.0\"?><workbook templatepath=\"t.xls\" " + attrs + ">" + binders + "</workbook>");
		return wd() + "r.rdf";
	}

	/**
	 * The binding takes the form field|none|source. The range is always on Sheet1, and `more` is
	 * inserted verbatim as extra attributes.
	 */
	static String range(String cell, String binding, String more) {
		return "<cellrange range=\"Sheet1!" + cell + "\" parambinding=\"" + binding + "\" " + more + "/>";
	}

	static Map sale(String region, double amount) {
		Map m = new HashMap();
		m.put("region", region);
		m.put("amount", Double.valueOf(amount));
		return m;
	}

	static HSSFWorkbook read(byte[] b) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(b));
	}

	/**
	 * Gives null for an absent row, so callers can assert on cells the report never wrote.
	 */
	static Cell cell(HSSFWorkbook wb, String a) {
		CellReference r = new CellReference(a);
		Row row = wb.getSheet("Sheet1").getRow(r.getRow());
		return row == null ? null : row.getCell(r.getCol());
	}

	static String text(HSSFWorkbook wb, String a) {
		Cell c = cell(wb, a);
		return c == null ? null : new DataFormatter().formatCellValue(c);
	}

	/**
	 * Built with the working directory because the rdf names its template as the bare t.xls.
	 */
	byte[] report(String rdf, Map beans) throws Exception {
		ExtenXLSReportFactory f = new ExtenXLSReportFactory(LOG, wd());
		f.init(rdf);
		return f.generateReport(beans);
	}

	// ExtenXLSReportFactory with a map of beans: two columns of one block, rows inserted for the extra records; the bean
	// named by a path (bean:beanName:name, as GenerateRDF writes it)
	@Test
	public void reportFromBeans() throws Exception {
		template();
		// Three records on one template row insert two rows. Total moves from A3 to A5 and End
		// from A6 to A8.
		String r = rdf("", range("A2", "region|none|bean:report:sales", "") + range("B2", "amount|none|bean:report:sales", ""));
		// the one-argument constructor reads resources/ExtenXLSReportFactory.properties
		ExtenXLSReportFactory f = new ExtenXLSReportFactory(LOG);
		// Set before init, since this constructor is given no working directory.
		f.setWorkingdir(wd());
		f.init(r);
		Map beans = new HashMap();
		beans.put("report", Collections.singletonMap("sales", Arrays.asList(sale("North", 1.5), sale("South", 2.25), sale("East", 3))));
		HSSFWorkbook wb = read(f.generateReport(beans));
		assertEquals("North", text(wb, "A2"));
		assertEquals("East", text(wb, "A4"));
		assertEquals(2.25, cell(wb, "B3").getNumericCellValue(), 0);
		// B4 is an inserted row, yet it carries the 0.00 format of the template's B2.
		assertEquals("0.00", cell(wb, "B4").getCellStyle().getDataFormatString());
		assertEquals("Total", text(wb, "A5"));
		assertEquals(CellType.FORMULA, cell(wb, "B5").getCellType());
		assertEquals("End", text(wb, "A8"));
	}

	// ranges driven directly: a bean range records the rows it writes for REST; a named range data object widens
	// only the rows it holds for a new column; with a page size the second updateCells writes the next page
	@Test
	public void boundRanges() throws Exception {
		template();
		com.brilalor.ExtenXLS.WorkBookHandle b = new com.brilalor.ExtenXLS.WorkBookHandle(wd() + "t.xls");
		// A5 is row index 4. Two values write rows 4 and 5, which become the keys of the REST map.
		BeanBoundCellRange bean = new BeanBoundCellRange("Sheet1!A5", b, false);
		bean.updateCells(Arrays.asList("x", "y"), 0);
		assertEquals("[4, 5]", bean.getRESTEmit().keySet().toString());
		NamedRangeDataObject d = new NamedRangeDataObject();
		d.setVal(1, "region", "South");
		d.setVal(1, "amount", "2");
		assertEquals(1, d.getNumRows());	// no row 0 is made
		assertEquals("2", d.getVal(1, "amount"));
		d.setVal(0, "region", "North");
		DataBoundCellRange cr = new DataBoundCellRange("Sheet1!A2", "region", b, false);
		// With page size 1, page 0 writes the first record to A2. Page 1 writes the second record
		// to A3.
		cr.setPageSize(1);
		cr.updateCells(d, 0);
		cr.updateCells(d, 1);
		assertEquals("North", b.getCell("Sheet1!A2").getStringVal());
		assertEquals("South", b.getCell("Sheet1!A3").getStringVal());
	}

	// ExtenXLSReportFactory with a query on MariaDB: its parameter from the beans into the SQL and its cell,
	// hyperlinks; a range name the template lacks is skipped; a second connection; a second report on the factory
	@Test
	public void reportFromQuery() throws Exception {
		template();
		String r = rdf("", "<connection connection_name=\"c\" " + DB + " enable_pooling=\"false\">"
				+ "<query query_name=\"big\" SQL=\"SELECT id, region, amount FROM rpt_sales WHERE amount &gt; ? ORDER BY id\""
				+ " keycol=\"id\" parameters=\"minAmount|Sheet1!D1\">"
				+ range("A2", "region|none|", "hlink=\"http://www.reports.example/sale?id=ID\" hlink_parameters=\"ID|id\"")
				+ range("B2", "amount|none|", "") + "<cellrange name=\"Gone\" parambinding=\"id|none|\"/>"
				+ "</query></connection><connection connection_name=\"c2\" " + DB + "/>");
		Map beans = new HashMap();
		beans.put("minAmount", "50");
		ExtenXLSReportFactory f = new ExtenXLSReportFactory(LOG, wd());
		f.init(r);
		f.generateReport(beans);
		// Taken after the first report. The second report must give the same count, so entries do
		// not pile up across runs.
		int rest = f.getRESTEmit().size();
		f.setWorkBook(null);	// a second report on this factory, from the template again
		f.init(r);
		HSSFWorkbook wb = read(f.generateReport(beans));
		assertEquals(rest, f.getRESTEmit().size());
		assertEquals("North", text(wb, "A2"));
		assertEquals("South", text(wb, "A3"));
		assertEquals("East", text(wb, "A4"));
		assertEquals(200.25, cell(wb, "B4").getNumericCellValue(), 0);
		assertEquals("Total", text(wb, "A5"));
		// The parameter value "50" lands in D1 as a number.
		assertEquals(50, cell(wb, "D1").getNumericCellValue(), 0);
		// ID in the link is replaced by the id column. East is the record with id 3.
		assertEquals("http://www.reports.example/sale?id=3", cell(wb, "A4").getHyperlink().getAddress());
	}

	// X2 with an XML data stream that setValues loads for the ranges naming it
	@Test
	public void reportFromXMLStream() throws Exception {
		template();
		file("sales.xml", SALES);
		String stream = "stream=\"sales.xml\" name=\"sales\"";
		ExtenXLSReportFactory f = new ExtenXLSReportFactory(LOG, wd());
		f.init(rdf("", range("A2", "region|none|bean:sales", stream) + range("C2", "amount|none|bean:sales", stream)));
		HashMap beans = new HashMap();
		f.setValues(beans);
		HSSFWorkbook wb = read(f.generateReport(beans));
		assertEquals("South", text(wb, "A3"));
		assertEquals(1.5, cell(wb, "C2").getNumericCellValue(), 0);	// C2 is no cell of the template
		// Two records insert one row, so Total moves from A3 to A4.
		assertEquals("Total", text(wb, "A4"));
	}

	String streamReport() throws Exception {
		template();
		file("sales.xml", SALES);
		return rdf("", "<datasource stream=\"sales.xml\" name=\"sales\">" + range("A2", "region|none|", "")
				+ range("B2", "amount|none|", "") + "</datasource>");
	}

	// AXExtenBean.main writes the .xls report, and the XML report for another output name
	@Test
	public void axExtenBeanMain() throws Exception {
		streamReport();
		// Restored in finally because a run of main can replace System.out and System.err.
		PrintStream out = System.out, err = System.err;
		try {
			// The working directory is given here without its trailing slash. reportLauncherMain
			// passes it with the slash.
			AXExtenBean.main(new String[] { "-r", "r.rdf", "-o", "out.xls", "-f", "sales.xml", "-w", tmp.getRoot().getPath() });
			// The .xml output name selects the XML form of the same report.
			AXExtenBean.main(new String[] { "-r", "r.rdf", "-o", "out.xml", "-f", "sales.xml", "-w", tmp.getRoot().getPath() });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(wd() + "out.xls"));
		assertEquals("South", text(wb, "A3"));
		String xml = new String(Files.readAllBytes(Paths.get(wd() + "out.xml")), "UTF-8");
		assertTrue(xml, xml.contains("<sheet name=\"Sheet1\">"));
		assertTrue(xml, xml.contains("<cell address=\"A3\">South</cell>"));
		assertTrue(xml, xml.contains("<cell address=\"A4\">Total</cell>"));
	}

	// ReportLauncher.main runs AXExtenBean with its licence placeholder as written
	@Test
	public void reportLauncherMain() throws Exception {
		streamReport();
		PrintStream out = System.out, err = System.err;
		try {
			ReportLauncher.main(new String[] { "-r", "r.rdf", "-o", "out.xls", "-f", "sales.xml", "-w", wd(), "-d" });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertEquals("North", text(new HSSFWorkbook(new FileInputStream(wd() + "out.xls")), "A2"));
	}

	// a block lower on the sheet (a named range) moves down by the rows inserted above it; a bean
	// without a field binds as it is; a formula reference moves with the rows unless its policy fixes it
	@Test
	public void offsetsOfLaterBlocks() throws Exception {
		template();
		// reference_policy 1 keeps E1 pointing at A3 after rows are inserted. F1 has no policy and
		// follows to A5.
		String r = rdf("", "<policy formula_cell=\"Sheet1!E1\" reference_location=\"A3\" reference_policy=\"1\"/>"
				+ range("A2", "region|none|bean:sales", "")
				+ "<cellrange name=\"More\" parambinding=\"|none|bean:more\"/>"
				+ "<cellrange name=\"Gone\" parambinding=\"|none|bean:more\"/>");	// no such range: skipped
		Map beans = new HashMap();
		beans.put("sales", Arrays.asList(sale("North", 1), sale("South", 2), sale("East", 3)));
		beans.put("more", Arrays.asList("x", "y"));
		// Three sales insert two rows, moving More from A5 to A7. Its two values insert one more
		// row, so End moves from A6 to A9.
		HSSFWorkbook wb = read(report(r, beans));
		assertEquals("Total", text(wb, "A5"));
		assertEquals("x", text(wb, "A7"));
		assertEquals("y", text(wb, "A8"));
		assertEquals("End", text(wb, "A9"));
		assertEquals("A3", cell(wb, "E1").getCellFormula());
		assertEquals("A5", cell(wb, "F1").getCellFormula());
	}

	// a value bound to a formula cell keeps the formula, unless overwrite_mismatch replaces it
	@Test
	public void typeMismatch() throws Exception {
		template();
		Map beans = new HashMap();
		beans.put("seven", "7");
		String binder = range("A7", "|none|bean:seven", "");
		// A7 holds =1+1. The string "7" is not written over it without overwrite_mismatch.
		assertEquals(CellType.FORMULA, cell(read(report(rdf("", binder), beans)), "A7").getCellType());
		Cell replaced = cell(read(report(rdf("overwrite_mismatch=\"true\"", binder), beans)), "A7");
		assertEquals("7", replaced.getStringCellValue());
		assertEquals("0.00", replaced.getCellStyle().getDataFormatString());	// the replacement keeps the cell's format
	}

	// errors: bad SQL (pooled connection) is thrown from generateReport, a missing template from init,
	// a missing data stream makes AXExtenBean return -1
	@Test
	public void errors() throws Exception {
		template();
		// Pooling is on, so the failing query runs through a pooled connection.
		String r = rdf("", "<connection connection_name=\"c\" " + DB + " enable_pooling=\"true\">"
				+ "<query query_name=\"q\" SQL=\"SELECT nothing FROM no_such_table\" keycol=\"id\">"
				+ range("A2", "nothing|none|", "") + "</query></connection>");
		try {
			report(r, new HashMap());
			fail("bad SQL");
		} catch (SQLException e) {
		}
		file("r2.rdf", "<workbook templatepath=\"missing.xls\"/>");
		try {
			new ExtenXLSReportFactory(LOG, wd()).init(wd() + "r2.rdf");
			fail("missing template");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("ERROR: Instantiating WorkBookHandle"));
		}
		streamReport();
		Files.delete(Paths.get(wd() + "sales.xml"));
		AXExtenBean bean = new AXExtenBean();
		bean.setWorkingDirectory(wd());
		PrintStream out = System.out, err = System.err;
		try {
			// The data stream was deleted and no file name is passed, so the report cannot load
			// its data.
			assertEquals(-1, bean.generateReport("r.rdf", "", "out.xls"));
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}
}
