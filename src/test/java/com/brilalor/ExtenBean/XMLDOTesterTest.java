package com.brilalor.ExtenBean;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import example.reports.RsxlsServer;

/**
 * XMLDOTester.main, in its own JVM with the hosts file, reads 41 answers of the report server stand-in
 * (workbook 861.xls where F2 = D2*2+1) and stores the last one to c:/eclipse/.../xlsmergeout.xml.
 */
public class XMLDOTesterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Binding port 80 is retried once a second. After 21 failed tries the last IOException goes to
	 * the test.
	 */
	static HttpServer startServer(File dir) throws Exception {
		for (int i = 0;; i++) {		// port 80 may be held a moment by another run
			try {
				return RsxlsServer.start(dir, 80);
			} catch (IOException e) {
				if (i == 20)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	@Test
	public void mainPrintsTheComputedCellsAndStoresTheLast() throws Exception {
		File dir = tmp.getRoot();
		// F2 = D2*2+1 is the only formula. The child's inputs 60 and 100 give 121 and 201.
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream(new File(dir, "861.xls"))) {
			HSSFRow r = wb.createSheet("Sheet1").createRow(1);
			r.createCell(3).setCellValue(0);
			r.createCell(5).setCellFormula("D2*2+1");
			wb.write(o);
		}
		// new File(dir, ...) puts this path under the temporary folder. Its parent folder is made
		// before the child writes there.
		File out = new File(dir, "c:/eclipse/workspace/Project_4/testfiles/xlsmergeout.xml");
		out.getParentFile().mkdirs();
		HttpServer server = startServer(dir);
		try {
			for (int run = 0; run < 2; run++) {		// the second run adds its result to the file of the first
				// The child runs with the same classpath, in dir, with host names resolved through
				// the hosts file named by jdk.net.hosts.file.
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
						"-Djdk.net.hosts.file=" + new File("hosts").getAbsolutePath(), XMLDOTester.class.getName())
						.directory(dir).redirectErrorStream(true).start();
				// All output is read before waitFor, so the child cannot block on a full pipe. The
				// log is also the message of each assert.
				String log = new String(p.getInputStream().readAllBytes());
				assertEquals(log, 0, p.waitFor());
				assertTrue(log, log.contains("Results for input: 60\nINFO:  is: 121\n"));
				assertTrue(log, log.contains("Results for input: 100\nINFO:  is: 201\n"));
			}
		} finally {
			server.stop(0);
		}
		String xml = Files.readString(out.toPath());
		// The stored cell holds 201, the answer to the last input, 100, and no attribute is left
		// as "null".
		assertTrue(xml, xml.contains("<DataObjExport") && xml.matches("(?s).*<ExtenXLS>\\s*<Cell address=\"Sheet1!F2\">\\s*<Data>201</Data>.*") && !xml.contains("\"null\""));
	}
}
