/*
 * Calls the public methods of MapperWizard on a worker thread and answers the dialogs they open
 * from the test thread. One test saves a new template and checks its mapping document; another
 * pulls templates from a TemplateServer on port 8086, including the case where the server is gone;
 * the last maps a workbook into a buffer and checks that no file descriptor or temporary copy is
 * left behind.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import static com.brilalor.ExtenXLS.ui.MapperWindows.*;
import static org.junit.Assert.*;

import com.brilalor.ExtenXLS.WorkBookHandle;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import templateserver.TemplateServer;

/** The template wizard's public calls, answering its dialogs; templates pulled from the server stand-in. */
public class MapperWizardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One worker thread, so blocking wizard calls run one at a time, in the order they are
	 * submitted.
	 */
	final ExecutorService caller = Executors.newSingleThreadExecutor();

	<T> Future<T> call(Callable<T> c) {
		return caller.submit(c);
	}

	@Test
	public void newTemplateGetsItsMappingDocument() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = tmp.getRoot();
		blankTemplates(dir);
		MapperWizard wizard = new MapperWizard();
		wizard.setWorkingDir(dir.getPath() + "/");
		// Blocks on a modal chooser until choose answers it, then returns the path of the matching
		// .doml.
		Future<String> doml = call(() -> wizard.openOrSaveTemplate(MapperWizard.MODE_SAVE_TEMPLATE));
		choose(new File(dir, "sales.xls"));
		assertEquals(new File(dir, "sales.doml").getPath(), doml.get());
		// The new workbook is a copy of the blank template, which has a single sheet.
		assertEquals(1, new WorkBookHandle(new File(dir, "sales.xls").getPath()).getWorkSheets().length);

		assertTrue(wizard.setDomlFile(doml.get()));
		assertTrue(wizard.initRootNode(true));
		assertEquals("sales.xls", wizard.getRootNode().getStringVal(0, "templatepath"));
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(dir, "sales.doml").toPath())).contains("templatepath=\"sales.xls\""));
		// The root's first child carries the connection name test_db from the blank mapping
		// document.
		assertEquals("test_db", ((com.brilalor.ExtenBean.model.RdfDataObject) wizard.getRootNode().getChildAt(0)).getStringVal(0, "connection_name"));
	}

	@Test
	public void templatesListedAndPulledFromTheServer() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File served = tmp.newFolder("served");
		// Two files are served: the two-sheet book and the blank one-sheet template.
		book(served).renameTo(new File(served, "b-prices.xls"));
		blankTemplates(served);
		new File(served, "resources/template.xls").renameTo(new File(served, "a-blank.xls"));
		TemplateServer server = new TemplateServer(8086, served);
		File pulled = new File(tmp.getRoot(), "2.xls");
		MapperWizard wizard = new MapperWizard();
		wizard.setWorkingDir(tmp.getRoot().getPath() + "/");
		try {
			Future<String> got = call(() -> wizard.downloadFromServer());
			answer(JOptionPane.OK_OPTION, "ann", -1);
			answer(JOptionPane.OK_OPTION, null, 1);
			assertEquals("2.xls", got.get());
			assertEquals("Sheet1", new WorkBookHandle(pulled.getPath()).getWorkSheets()[0].getSheetName());
			assertEquals(2, new WorkBookHandle(pulled.getPath()).getWorkSheets().length);
		} finally {
			server.stop();
			pulled.delete();
		}
		// a login that then gets no listing (server gone) is asked for again on the next try
		assertEquals("", call(() -> wizard.downloadFromServer()).get(20, java.util.concurrent.TimeUnit.SECONDS));
		Future<String> again = call(() -> wizard.downloadFromServer());
		// After that failed listing, the login is asked for again.
		answer(JOptionPane.OK_OPTION, "ann", -1);
		assertEquals("", again.get(20, java.util.concurrent.TimeUnit.SECONDS));
	}

	/**
	 * Needs no display. /proc/self/fd exists only on Linux, where it lists the open descriptors of
	 * this JVM.
	 */
	@Test
	public void mappedFileLeavesNoCopyAndNoOpenFile() throws Exception {
		File xls = book(tmp.getRoot());
		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		// Names already in the temporary folder, so only ExtenXLS_ copies made by this call count.
		java.util.List<String> copies = java.util.Arrays.asList(tmpDir.list());
		int open = new File("/proc/self/fd").list().length;
		// The mapped buffer's capacity equals the file length, for example the full byte size of
		// book.xls.
		assertEquals(xls.length(), MapperWizard.mapLittleEndianFile(xls.getPath()).capacity());
		assertEquals(open, new File("/proc/self/fd").list().length);
		for (String n : tmpDir.list())
			assertFalse(n, n.startsWith("ExtenXLS_") && !copies.contains(n));
	}
}
