/*
 * Covers TemplateFileHandler's save and pull flows, running each blocking handler call on a worker
 * thread while the test thread answers its chooser and option panes. Saving a new workbook yields
 * a .doml file of the same base name that refers to it. Pulling uses a TemplateServer on port
 * 8086, first over a folder with no templates and then over one with the blank templates.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import static com.brilalor.ExtenXLS.ui.MapperWindows.*;
import static org.junit.Assert.*;

import com.brilalor.ExtenXLS.WorkBookHandle;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import templateserver.TemplateServer;

/** The template wizard, eventui copy: a new template with its mapping document, and a template pulled from the server stand-in. */
public class TemplateFileHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void saveTemplateThenPullOne() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = tmp.getRoot();
		// The handler copies these blank files from resources under the working directory.
		blankTemplates(dir);
		TemplateFileHandler handler = new TemplateFileHandler();
		handler.setWorkingDir(dir.getPath() + "/");
		// chooseXlsTemplate blocks on a modal chooser, so it must not run on the test thread that
		// answers it.
		Future<String> doml = Executors.newSingleThreadExecutor().submit(() -> handler.chooseXlsTemplate(TemplateFileHandler.MODE_SAVE));
		choose(new File(dir, "costs.xls"));
		assertEquals(new File(dir, "costs.doml").getPath(), doml.get());
		assertTrue(new File(dir, "costs.xls").exists());
		// After initRootNode the document refers to the workbook by its bare file name.
		assertTrue(handler.initRootNode(true));
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(dir, "costs.doml").toPath())).contains("templatepath=\"costs.xls\""));

		// a login that lists nothing is asked for again on the next pull
		TemplateServer none = new TemplateServer(8086, new File(dir, "none"));
		try {
			Future<String> got = Executors.newSingleThreadExecutor().submit(() -> handler.downloadServerTemplate());
			answer(JOptionPane.OK_OPTION, "bob", -1);
			// A pull that lists nothing yields an empty string.
			assertEquals("", got.get());
		} finally {
			none.stop();
		}
		// The same port is reused, which works only because the first server was stopped.
		TemplateServer server = new TemplateServer(8086, new File(dir, "resources"));
		File pulled = new File(dir, "1.xls");
		try {
			Future<String> got = Executors.newSingleThreadExecutor().submit(() -> handler.downloadServerTemplate());
			answer(JOptionPane.OK_OPTION, "ann", -1);
			// The first listed template, picked at combo index 0, is saved as 1.xls in the working
			// directory.
			answer(JOptionPane.OK_OPTION, null, 0);
			assertEquals("1.xls", got.get());
			assertEquals("Sheet1", new WorkBookHandle(pulled.getPath()).getWorkSheets()[0].getSheetName());
		} finally {
			server.stop();
			pulled.delete();
		}
	}
}
