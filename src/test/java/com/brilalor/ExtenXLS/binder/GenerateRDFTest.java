/*
 * Runs GenerateRDF.main's command-line options on .xls templates written with POI into a temporary
 * folder, then reads the .rdf it writes beside the template with the JDK's DOM parser. -w gives
 * the folder, -t the template, -b the bean name, -f a mapping text file and -d a debug log. The
 * named-range tests pass -s 0 and the marker test -s 1. Both build on the template helper's
 * workbook, and one also calls CellBinderUtils directly to add field nodes to an existing .rdf.
 */
package com.brilalor.ExtenXLS.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Name;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * GenerateRDF.main turns an .xls template into an .rdf beside it.
 */
public class GenerateRDFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Orders = Sheet1!$A$1:$B$3: header "Name", "Qty" over two data rows; on Sheet2, C6 and D6
	 * hold the markers "%%=cust.name" and "%%=total".
	 */
	private void template(String file) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("Sheet1");
		HSSFRow r = s.createRow(0);
		r.createCell(0).setCellValue("Name");
		r.createCell(1).setCellValue("Qty");
		r = s.createRow(1);
		r.createCell(0).setCellValue("a");
		r.createCell(1).setCellValue(2);
		Name n = wb.createName();
		n.setNameName("Orders");
		// Orders spans three rows though only two hold data; its first row gives the header cells
		// that name the fields.
		n.setRefersToFormula("Sheet1!$A$1:$B$3");
		// Row index 5 with cells 2 and 3 puts the markers in C6 and D6, the addresses expected
		// below.
		r = wb.createSheet("Sheet2").createRow(5);
		r.createCell(2).setCellValue("%%=cust.name");
		r.createCell(3).setCellValue("%%=total");
		try (OutputStream out = new FileOutputStream(new File(tmp.getRoot(), file))) {
			wb.write(out);
		}
	}

	private Element rdf(String file) throws Exception {
		// Parses the named file in the temp folder and returns its root element.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(tmp.getRoot(), file))
				.getDocumentElement();
	}

	@Test
	public void namedRangesGiveOneNodeWithAFieldPerHeaderCell() throws Exception {
		template("Orders.xls");
		Files.write(new File(tmp.getRoot(), "map.txt").toPath(),
				"<Connections>\nconnection_name=db\n<Queries>\nQuery1=Orders\n<Query1>\nquery_name=q1\n".getBytes());
		GenerateRDF.main(new String[] {"-w", tmp.getRoot().getPath(), "-t", "Orders.xls", "-b", "shop", "-s", "0", "-f", "map.txt"});
		Element root = rdf("Orders.rdf");
		assertEquals("Orders.xls", root.getAttribute("templatepath"));
		NodeList nodes = root.getElementsByTagName("cellrange");
		assertEquals(1, nodes.getLength());
		assertEquals("Orders", ((Element) nodes.item(0)).getAttribute("name"));
		// the range mapped to a query goes under it, and the query under the connection
		Element query = (Element) nodes.item(0).getParentNode();
		assertEquals("q1", query.getAttribute("query_name"));
		assertEquals("db", ((Element) query.getParentNode()).getAttribute("connection_name"));
		NodeList fields = ((Element) nodes.item(0)).getElementsByTagName("range");
		// Two header cells, A1 and B1, give two field nodes.
		assertEquals(2, fields.getLength());
		// a header cell names the field, whose data go in the row below it
		assertEquals("Sheet1!A2", ((Element) fields.item(0)).getAttribute("range"));
		// A binding is the header text, then none, then bean: with the -b value and the range
		// name, for example Name|none|bean:shop:Orders.
		assertEquals("Name|none|bean:shop:Orders", ((Element) fields.item(0)).getAttribute("parambinding"));
		assertEquals("Sheet1!B2", ((Element) fields.item(1)).getAttribute("range"));
		assertEquals("Qty|none|bean:shop:Orders", ((Element) fields.item(1)).getAttribute("parambinding"));
	}

	// a second named range (Other = Sheet1!$D$1) mapped to a "__" data source that is not there is still written;
	// createRDFfromOfficeWriterMappings gives a named range its field nodes
	@Test
	public void unknownDataSourceAndOfficeWriterMappings() throws Exception {
		template("Two.xls");
		File f = new File(tmp.getRoot(), "Two.xls");
		// The template is reopened with POI to add a one-cell name, then written back before the
		// generator reads it.
		HSSFWorkbook wb = new HSSFWorkbook(new java.io.FileInputStream(f));
		Name n = wb.createName();
		n.setNameName("Other");
		n.setRefersToFormula("Sheet1!$D$1");
		try (OutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		Files.write(new File(tmp.getRoot(), "map.txt").toPath(), "<Mappings>\nOther=__none\n".getBytes());
		GenerateRDF.main(new String[] {"-w", tmp.getRoot().getPath(), "-t", "Two.xls", "-b", "shop", "-s", "0", "-f", "map.txt"});
		// Both named ranges become cellranges, Other included, although its mapped source is
		// absent.
		assertEquals(2, rdf("Two.rdf").getElementsByTagName("cellrange").getLength());
		com.brilalor.ExtenXLS.WorkBookHandle w = new com.brilalor.ExtenXLS.WorkBookHandle(f.getPath());
		// initRDFFile gives the .rdf path for the template. The direct call then writes field
		// nodes into Two.rdf, and the second of the two lands on B2, below header B1.
		String path = CellBinderUtils.initRDFFile("", f.getPath());
		CellBinderUtils.createRDFfromOfficeWriterMappings(w, path, java.util.Arrays.asList("x|none|"),
				java.util.Arrays.asList("Orders|=Sheet1!$A$1:$B$3"), null);
		NodeList fields = rdf("Two.rdf").getElementsByTagName("range");
		assertEquals(2, fields.getLength());
		assertEquals("Sheet1!B2", ((Element) fields.item(1)).getAttribute("range"));
	}

	@Test
	public void markerCellsGiveOneCellRangeEach() throws Exception {
		template("Markers.xls");
		// The output folder must exist before the run and has a dot in its name, to test how the
		// error log name is formed.
		tmp.newFolder("out.d");
		// System.out and System.err are restored in finally so that later tests print to the
		// console however the run left them.
		PrintStream out = System.out, err = System.err;
		try {
			GenerateRDF.main(new String[] {"-w", tmp.getRoot().getPath(), "-t", "Markers.xls", "-s", "1", "-d", "out.d/debug.log"});
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// the error log is named by the file name only, whatever dots the folder has
		assertTrue(new File(tmp.getRoot(), "out.d/debugerr.log").exists());
		NodeList nodes = rdf("Markers.rdf").getElementsByTagName("cellrange");
		assertEquals(2, nodes.getLength());
		java.util.Map<String, String> got = new java.util.TreeMap<String, String>();
		for (int i = 0; i < nodes.getLength(); i++)
			got.put(((Element) nodes.item(i)).getAttribute("range"), ((Element) nodes.item(i)).getAttribute("parambinding"));
		// "source.field" binds the field; a marker without a source binds nothing
		assertEquals("{Sheet2!C6=name|none|, Sheet2!D6=|none|}", got.toString());
	}

	@Test
	public void aMissingTemplateStopsTheRunBeforeAnyRdfIsWritten() throws Exception {
		try {
			// A missing template must fail with UncheckedIOException, and no None.rdf may be left
			// behind.
			GenerateRDF.main(new String[] {"-w", tmp.getRoot().getPath(), "-t", "None.xls", "-s", "0"});
			fail("a missing template was read");
		} catch (UncheckedIOException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "None.rdf").exists());
	}
}
