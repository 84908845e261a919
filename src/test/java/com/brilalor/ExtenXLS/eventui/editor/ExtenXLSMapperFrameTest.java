/*
 * Drives the mapper frame started by its own main on a real display. The MapperWindows helpers
 * click on the event thread and let the test thread answer the modal file choosers and option
 * panes those clicks open. The first two tests share one frame, made once in start; before each
 * test it is de-iconified and raised, because the first test ends by iconifying it. They read the
 * editor tree's root data object through root() and detect New by a change of its identity. The
 * third test builds panels directly against a local MySQL database that holds mapper_products.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import static com.brilalor.ExtenXLS.ui.MapperWindows.*;
import static org.junit.Assert.*;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenXLS.ui.ExtenXLSTable;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ExtenXLSMapperFrame.main under a display, driven through its own buttons and menus. */
public class ExtenXLSMapperFrameTest {

	/**
	 * Gives each test a fresh folder for book.xls and the saved .doml files, deleted after the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Static so all tests share the single frame found in start; it is never reset between tests.
	 */
	static ExtenXLSMapperFrame mapper;

	@BeforeClass
	public static void start() throws Exception {
		// An assumption failing in @BeforeClass skips the whole class, so no test runs without a
		// display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// main reads resources/template.doml from the working directory, so the file must be there
		// before main runs.
		templateInWorkingDir();
		ExtenXLSMapperFrame.main(new String[0]);
		// main hands back no frame; it leaves its JFrame in the system properties under this key,
		// which is how the test reaches it.
		JFrame f = (JFrame) System.getProperties().get(ExtenXLSMapperFrame.MAPPER_CLASS_NAME);
		// find returns null until the frame shows and holds an ExtenXLSMapperFrame, so await keeps
		// polling, up to 20 s.
		mapper = (ExtenXLSMapperFrame) await(() -> f.isShowing() ? find(f, ExtenXLSMapperFrame.class) : null);
	}

	@Before
	public void shown() throws Exception {
		// invokeAndWait ensures the frame is restored before the test queues its first click.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			try {
				mapper.setIcon(false);
			} catch (java.beans.PropertyVetoException e) {
			}
			// Robot drags in the second test move in screen coordinates, so this window must be on
			// top for them to land on it.
			javax.swing.SwingUtilities.getWindowAncestor(mapper).toFront();
		});
	}

	/**
	 * Reads Swing state, so callers run it inside await, whose callables run on the event thread.
	 */
	RdfDataObject root() {
		return (RdfDataObject) mapper.getEditorPanel().getDataObjectSource().getRootNode();
	}

	@Test
	public void newTemplateSaveAsAndReturn() throws Exception {
		// Kept so await can detect the New template by reference (!=) rather than by equality.
		RdfDataObject before = root();
		// click only queues doClick and returns at once, because the button may open a modal
		// dialog.
		click(mapper.getEditorPanel().getNewButton());
		await(() -> root() != before);
		assertEquals("connection_name", ((RdfDataObject) root().getChildAt(0)).getKeyColName());
		assertNotNull(mapper.getPropertiesPanel().getParamBindings().get("min_price|0|"));	// the query's binding

		File xls = book(tmp.getRoot());
		// The File menu item at index 1 opens a file chooser, which choose then answers with the
		// workbook.
		click((AbstractButton) mapper.getFileMenu().getMenuComponent(1));
		choose(xls);
		// book() writes two sheets, Sheet1 and Totals, so two tables mean the whole workbook is
		// loaded.
		await(() -> mapper.getMapperPanel().getWorkBookPanel().getSheetTables().size() == 2);
		// Index 1 is Totals, whose A1 cell book() set to "Sum".
		ExtenXLSTable totals = (ExtenXLSTable) mapper.getMapperPanel().getWorkBookPanel().getSheetTables().get(1);
		assertTrue(totals instanceof RangeDropTable);
		assertEquals("Sum", totals.getModel().getValueAt(0, 0));
		// selecting the root then asks nothing: the template it names is the one loaded
		javax.swing.SwingUtilities.invokeLater(() -> mapper.getEditorPanel().getTree().setSelectionPath(new javax.swing.tree.TreePath(root())));
		// An empty invokeAndWait flushes the event queue, so the selection queued above has been
		// handled before the windows are checked for a dialog.
		javax.swing.SwingUtilities.invokeAndWait(() -> {});
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertFalse(w.isShowing() && find(w, javax.swing.JOptionPane.class) != null);

		File doml = new File(tmp.getRoot(), "saved.doml");
		// The Save button opens a chooser, so this is a save-as to the file named by choose.
		click(mapper.getEditorPanel().getSaveButton());
		choose(doml);
		await(() -> doml.exists());
		// The root's toString is the saved path in brackets, for example "[/tmp/…/saved.doml]".
		await(() -> root().toString().equals("[" + doml.getPath() + "]"));	// the root names the saved file
		// The saved document refers to the workbook by its file name.
		assertTrue(new String(Files.readAllBytes(doml.toPath())).contains("book.xls"));

		// Revert Changes reloads the document as saved, under its own name
		for (Component c : mapper.getFrameMenuBar().getComponents())
			if (c instanceof JButton && "Revert Changes".equals(((JButton) c).getText()))
				click((JButton) c);
		// Revert asks for confirmation first; YES lets it reload.
		answer(javax.swing.JOptionPane.YES_OPTION);
		await(() -> ("[" + doml.getPath() + "]").equals(root().toString()));

		// The menu bar buttons have no getter, so they are found by their label text.
		for (Component c : mapper.getFrameMenuBar().getComponents())
			if (c instanceof JButton && "Return to Wizard".equals(((JButton) c).getText()))
				click((JButton) c);
		// Returning to the wizard iconifies this internal frame; the next test's @Before restores
		// it.
		await(() -> mapper.isIcon());
	}

	@Test
	public void queryRowsDroppedOnASheetMapARange() throws Exception {
		RdfDataObject before = root();
		click(mapper.getEditorPanel().getNewButton());
		await(() -> root() != before);
		click((AbstractButton) mapper.getFileMenu().getMenuComponent(1));
		// Same New and workbook load as the first test, so this test does not depend on that one
		// having run.
		choose(book(tmp.getRoot()));
		// Waits for both sheet tables, then returns Sheet1's table, the drop target.
		RangeDropTable sheet = (RangeDropTable) await(() -> mapper.getMapperPanel().getWorkBookPanel().getSheetTables().size() == 2
				? mapper.getMapperPanel().getWorkBookPanel().getSheetTables().get(0) : null);
		RdfDataObject query = (RdfDataObject) root().getChildAt(0).getChildAt(0);
		javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(new Object[] { root(), root().getChildAt(0), query });
		javax.swing.SwingUtilities.invokeLater(() -> mapper.getEditorPanel().getTree().setSelectionPath(path));
		// Selecting the query fills result panels; the one whose table has three rows holds that
		// query's results.
		javax.swing.JTable results = (javax.swing.JTable) await(() -> {
			for (DataObjectControllerPanel p : mapper.getPropertiesPanel().getResultPanels())
				if (p.getTable().getRowCount() == 3)
					return p.getTable();
			return null;
		});
		// Rows 0–2, columns 0–1 dropped on row 4, column 1 (zero-based) map the cell B5; three
		// rows by two columns give B5:C7.
		drag(results, 0, 0, 2, 1, sheet, 4, 1);
		RdfDataObject mapped = (RdfDataObject) await(() -> query.getChildCount() > 0 ? query.getChildAt(0) : null);
		assertEquals("Sheet1!B5:C7", mapped.getStringVal(0, "range"));
		// a second drop under the query shows in the tree; Cancel in its editor takes out its outline too
		javax.swing.SwingUtilities.invokeAndWait(() -> mapper.getEditorPanel().getTree().setSelectionPath(path));
		// One row by two columns dropped on row 9, column 5 would cover F10:G10.
		drag(results, 0, 0, 0, 1, sheet, 9, 5);
		RdfDataObject second = (RdfDataObject) await(() -> query.getChildCount() > 1 ? query.getChildAt(1) : null);
		// getRowForPath returns -1 for a path the tree does not show, so a row index means the new
		// node is visible.
		assertTrue(mapper.getEditorPanel().getTree().getRowForPath(second.getTreePath()) > -1);
		// The editor frame for that drop sits in the main frame's layered pane, so it is searched
		// for from there.
		click(((DataObjectEditorFrame) find(((JFrame) javax.swing.SwingUtilities.getWindowAncestor(mapper)).getLayeredPane(), DataObjectEditorFrame.class)).getPropertiesPanel().cancelButton);
		await(() -> query.getChildCount() == 1);
		// The renderer keys its outlines by range text; only the first drop's range is left.
		assertEquals("[Sheet1!B5:C7]", sheet.getExtenXLSCellRenderer().ranges.keySet().toString());
		// a query with four parameters runs; its parameter rows dragged onto E10 map a parameter range
		DataObjectPanel editor = mapper.getPropertiesPanel();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			mapper.getEditorPanel().getTree().setSelectionPath(path);
			// Four '?' markers match the four name|value| entries, separated by ':', that
			// loadParameters receives.
			editor.sqlText.setText("SELECT id, name, price FROM mapper_products WHERE price > ? AND id > ? AND id < ? AND price < ?");
			editor.parameterTable.loadParameters("min_price|0|:min_id|1|:max_id|9|:max_price|200|");
		});
		// The fetch refills the same results table found earlier, so its row count shows the new
		// query ran.
		click(editor.fetchButton);
		await(() -> results.getRowCount() == 2);
		// SQL whose '?' count differs from the parameter rows is not run; with parameters "none" it is
		javax.swing.SwingUtilities.invokeAndWait(() -> editor.sqlText.setText("SELECT id FROM mapper_products"));
		click(editor.fetchButton);
		dismiss("Parameter Information Incorrect");
		javax.swing.SwingUtilities.invokeAndWait(() -> {});
		assertEquals(3, results.getColumnCount());
		// "none" clears the parameter rows, so SQL without '?' now matches and runs.
		javax.swing.SwingUtilities.invokeAndWait(() -> editor.parameterTable.loadParameters("none"));
		click(editor.fetchButton);
		await(() -> results.getColumnCount() == 1);
		// The four parameter rows are loaded again so they can be dragged.
		javax.swing.SwingUtilities.invokeAndWait(() -> editor.parameterTable.loadParameters("min_price|0|:min_id|1|:max_id|9|:max_price|200|"));
		// Rows 0–3 of column 0 land on E10; the asserted range E10:G13 spans the four rows and
		// three columns.
		drag(editor.parameterTable, 0, 0, 3, 0, sheet, 9, 4);
		// The parameter mapping is the second child because the cancelled drop was removed.
		RdfDataObject param = (RdfDataObject) await(() -> query.getChildCount() > 1 ? query.getChildAt(1) : null);
		assertEquals("Sheet1!E10:G13", param.getStringVal(0, "range"));
		// Save as loads the template again: its sheets outline the mapped range
		click(mapper.getEditorPanel().getSaveButton());
		choose(new File(tmp.getRoot(), "mapped.doml"));
		// Loading again builds new sheet tables, so the table is fetched afresh instead of reusing
		// sheet.
		await(() -> ((RangeDropTable) mapper.getMapperPanel().getWorkBookPanel().getSheetTables().get(0)).getExtenXLSCellRenderer().ranges.containsKey("Sheet1!B5:C7"));
	}

	@Test
	public void queryPanelAndEditorOfNullsAndDecimals() throws Exception {
		// Needs a running MySQL server with test_db and its mapper_products table.
		String url = "jdbc:mysql://127.0.0.1:3306/test_db?useSSL=false";
		// The casts give one null date column and one null numeric column beside the decimal
		// price; id = 1 yields the single row.
		QueryPanel p = new QueryPanel("SELECT id, CAST(NULL AS DATE) d, CAST(NULL AS SIGNED) n, price FROM mapper_products WHERE id = 1",
				java.sql.DriverManager.getConnection(url, "brilalor", "brilalor"), null);
		assertEquals(1, p.getTable().getRowCount());
		new DataObjectEditorPanel().populate(p.getDataObject());	// a null date, a null number, a decimal
		// System properties are shared by the whole JVM, so the current loader is kept and
		// restored in the finally block.
		Object loader = System.getProperties().get(RdfDataObject.EXTENBEAN_LOADER_NAME);
		// Answers only the keys "defaults_" plus a column name, for columns n and d; every other
		// key gets null.
		System.getProperties().put(RdfDataObject.EXTENBEAN_LOADER_NAME, new com.brilalor.toolkit.ResourceLoader("extenbean") {
			public String getResourceString(String k) {
				return k.equals("defaults_n") ? "javax.swing.JSpinner|true" : k.equals("defaults_d") ? "javax.swing.JComboBox|true|list|A,B|a,b" : null;
			}
		});
		try {
			DataObjectEditorPanel e = new DataObjectEditorPanel();
			e.populate(p.getDataObject());	// a configured spinner on a null number
			assertFalse(((javax.swing.JComboBox) e.components.get("d")).isEditable());	// an enabled list takes no typed text
		} finally {
			System.getProperties().put(RdfDataObject.EXTENBEAN_LOADER_NAME, loader);
		}
		// setQuery reruns on the same panel, replacing the three-column result with a one-column
		// one.
		p.setQuery("SELECT id FROM mapper_products");
		assertEquals(1, p.getTable().getColumnCount());
		ParameterTable t = new ParameterTable();	// two parameters set in a row are both kept
		t.setParameter("a|1|");
		t.setParameter("b|2|");
		assertEquals("[a, b]", "[" + t.getValueAt(1, 0) + ", " + t.getValueAt(2, 0) + "]");	// below the blank row
		// a driver that cannot load fails the connection; the manager of the earlier parameters is not used
		DataObjectControllerPanel c = new DataObjectControllerPanel();
		// Starts with a working connection whose driver class name is empty; the final count of 1
		// shows this call added no error.
		c.initConnection("c", url, "brilalor", "brilalor", "");
		// The failing call opens modal error dialogs, so it runs on another thread while the test
		// thread closes them in order.
		java.util.concurrent.Future<?> f = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
			c.initConnection("c", url, "brilalor", "brilalor", "no.such.Driver");
			return null;
		});
		dismiss("Error Loading DataObjectPanel");
		dismiss("Error Initializing Connections");
		// get waits for the call to finish and rethrows any exception from it, so the count is
		// read only after the call ends.
		f.get();
		assertEquals(1, c.connectionErrorCount);
	}
}
