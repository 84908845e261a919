package com.brilalor.ExtenXLS.ui.mapper;

import static com.brilalor.ExtenXLS.ui.MapperWindows.*;
import static org.junit.Assert.*;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenXLS.ui.ExtenXLSCellRenderer;
import com.brilalor.ExtenXLS.ui.ExtenXLSTable;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ExplorerPanel.main under a display, driven through its own buttons and menus. */
public class ExplorerPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One window is shared by every test, so each test sees whatever document the previous test
	 * left. Tests that need a fresh document click New first.
	 */
	static ExplorerPanel explorer;

	@BeforeClass
	public static void start() throws Exception {
		// Skipping here skips the whole class, since every test drives the same on-screen frame.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		templateInWorkingDir();
		ExplorerPanel.main(new String[0]);
		// main publishes its frame as a system property under MAPPER_CLASS_NAME, and it is read
		// back from there.
		JFrame f = (JFrame) System.getProperties().get(ExplorerPanel.MAPPER_CLASS_NAME);
		// Returns only once the frame is showing and holds an ExplorerPanel.
		explorer = (ExplorerPanel) await(() -> f.isShowing() ? find(f, ExplorerPanel.class) : null);
	}

	@Before
	public void shown() throws Exception {
		// A test may leave the explorer iconified (Return to Wizard does), so each test first
		// restores it and raises its window on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				explorer.setIcon(false);
			} catch (java.beans.PropertyVetoException e) {
			}
			SwingUtilities.getWindowAncestor(explorer).toFront();
		});
	}

	/**
	 * Read fresh on each call. Tests compare the returned object by identity to tell when a New or
	 * Open has replaced the document.
	 */
	RdfDataObject root() {
		return (RdfDataObject) explorer.getLeftPanel().getEditorModel().getRootNode();
	}

	/**
	 * Only direct children of the menu bar are searched. Returns null when none carries that text.
	 */
	static JButton button(String text) {
		for (Component c : explorer.getFrameMenuBar().getComponents())
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
		return null;
	}

	@Test
	public void newSaveAsAndOpen() throws Exception {
		// New replaces the root object, so waiting for a different instance is the signal that the
		// reload finished.
		RdfDataObject before = root();
		click(explorer.getLeftPanel().getNewButton());
		await(() -> root() != before);
		assertEquals("connection_name", ((RdfDataObject) root().getChildAt(0)).getKeyColName());

		File doml = new File(tmp.getRoot(), "saved.doml");
		click(explorer.getLeftPanel().getSaveButton());
		choose(doml);
		await(() -> doml.exists());
		// Awaited rather than asserted at once, because the root is renamed after the save
		// completes.
		await(() -> root().toString().equals("[" + doml.getPath() + "]"));	// the root names the saved file
		String saved = new String(Files.readAllBytes(doml.toPath()));
		assertTrue(saved, saved.contains("mapper_products"));

		RdfDataObject fresh = root();
		click(explorer.getLeftPanel().getNewButton());
		await(() -> root() != fresh);
		click(explorer.getLeftPanel().getOpenButton());
		choose(doml);
		// Open is done once the root's factory points at the chosen file.
		await(() -> doml.getPath().equals(((com.brilalor.ExtenBean.XMLDataObjectFactory) root().getFactory()).getXMLFile()));
		assertEquals("products", ((RdfDataObject) root().getChildAt(0).getChildAt(0)).getStringVal(0, "query_name"));
	}

	@Test
	public void templateSheetsAndMappedRange() throws Exception {
		File xls = book(tmp.getRoot());
		// Entry 1 of the File menu opens a template. Moving that item breaks both tests that click
		// it.
		click((AbstractButton) explorer.getFileMenu().getMenuComponent(1));
		choose(xls);
		// Sheet tables are built after the chooser returns, so wait until both exist.
		await(() -> explorer.getMapperPanel().getWorkBookPanel().getSheetTables().size() == 2);
		ExtenXLSTable sheet = (ExtenXLSTable) explorer.getMapperPanel().getWorkBookPanel().getSheetTables().get(0);
		assertEquals("Gauge", sheet.getModel().getValueAt(1, 0));
		// Awaited because the renderer may not be ready yet. Cell (1,1) must render as the bold
		// text "129.5".
		JLabel price = (JLabel) await(() -> sheet.prepareRenderer(sheet.getCellRenderer(1, 1), 1, 1));
		assertEquals("129.5", price.getText());
		assertTrue(price.getFont().isBold());
		assertTrue(root().getStringVal(0, "templatepath").endsWith("book.xls"));
		// selecting the root then asks nothing: the template it names is the one loaded
		SwingUtilities.invokeLater(() -> explorer.getLeftPanel().getTree().setSelectionPath(new TreePath(root())));
		// This empty task runs after the selection task queued above, so any dialog the selection
		// raised is already showing when the windows are scanned.
		SwingUtilities.invokeAndWait(() -> {});
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertFalse(w.isShowing() && find(w, JOptionPane.class) != null);

		// a mapping document with a range under its query: opening it loads its template; selecting the range highlights it
		File doml = new File(tmp.getRoot(), "mapped.doml");
		// In this document query q holds a single cellrange, Sheet1!A2:B3. Queries p and r carry
		// only parameters, which the summary below must still include.
		Files.write(doml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workbook templatepath=\"" + xls.getPath()
				+ "\"><connection connection_name=\"c\" driver=\"\" dbURL=\"\" username=\"\" password=\"\" enable_pooling=\"false\">"
				+ "<query query_name=\"q\" SQL=\"SELECT 1\" keycol=\"\" parameters=\"none\">"
				+ "<cellrange range=\"Sheet1!A2:B3\" data_type=\"\" numrows=\"2\" shiftexisting=\"false\" continue_formats=\"true\" fieldbinding=\"name,price\"/>"
				+ "</query><query query_name=\"p\" SQL=\"SELECT 1\" keycol=\"\" parameters=\"a|1|\"/><query query_name=\"r\" SQL=\"SELECT 1\" keycol=\"\" parameters=\"b|2|\"/>"
				+ "</connection></workbook>").getBytes());
		click(explorer.getLeftPanel().getOpenButton());
		choose(doml);
		// Path to the range: root, then connection, then query q, then its first cellrange.
		RdfDataObject range = (RdfDataObject) await(() -> root().getChildCount() > 0
				&& root().getChildAt(0).getChildAt(0).getChildCount() > 0 ? root().getChildAt(0).getChildAt(0).getChildAt(0) : null);
		// The highlight lands in the first sheet's renderer, so that sheet must be loaded before
		// the range is selected.
		await(() -> explorer.getMapperPanel().getWorkBookPanel().getSheetTables().size() == 2);
		explorer.getLeftPanel().getTree().setSelectionPath(new TreePath(new Object[] { root(), root().getChildAt(0),
				root().getChildAt(0).getChildAt(0), range }));
		ExtenXLSCellRenderer r = (ExtenXLSCellRenderer) explorer.getMapperPanel().getSheetRenderers().get(0);
		assertEquals("Sheet1!A2:B3", await(() -> r.getSelectedRange()).toString());
		String summary = explorer.getPropertiesPanel().getParameterSummary();	// both queries' parameters
		assertTrue(summary, summary.contains("a|1|") && summary.contains("b|2|"));
	}

	@Test
	public void revertAndReturnToWizard() throws Exception {
		click(explorer.getLeftPanel().getNewButton());
		// Awaits a non-null root after New; that root is kept to detect the reload.
		RdfDataObject loaded = (RdfDataObject) await(() -> root());
		// Gives Revert something to undo; the fresh document's templatepath is empty.
		root().setVal("templatepath", "changed.xls");
		click(button("Revert Changes"));
		answer(JOptionPane.YES_OPTION);
		await(() -> root() != loaded);
		assertEquals("", root().getStringVal(0, "templatepath"));

		click(button("Return to Wizard"));
		// Return to Wizard iconifies the explorer. shown() restores it before the next test.
		await(() -> explorer.isIcon());
	}

	@Test
	public void queryRunsAndDraggedCellsMap() throws Exception {
		click(explorer.getLeftPanel().getNewButton());
		File xls = book(tmp.getRoot());
		click((AbstractButton) explorer.getFileMenu().getMenuComponent(1));
		choose(xls);
		MapperSheetTable sheet = (MapperSheetTable) await(() -> explorer.getMapperPanel().getWorkBookPanel().getSheetTables().size() == 2
				? explorer.getMapperPanel().getWorkBookPanel().getSheetTables().get(0) : null);
		RdfDataObject query = (RdfDataObject) root().getChildAt(0).getChildAt(0);
		TreePath path = new TreePath(new Object[] { root(), root().getChildAt(0), query });
		SwingUtilities.invokeLater(() -> explorer.getLeftPanel().getTree().setSelectionPath(path));
		// The result panel is recognised by its row count: mapper_products holds three rows, as
		// panelsOnTheirOwn also asserts.
		DataTable results = (DataTable) await(() -> {
			for (DataObjectControllerPanel p : explorer.getPropertiesPanel().getResultPanels())
				if (p.getTable().getRowCount() == 3)
					return p.getTable();
			return null;
		});
		// Column 1 is name in the query's id, name, price order.
		assertEquals("Gauge", String.valueOf(results.getValueAt(0, 1)));
		// the Connections tab lists the query's connection; picking it opens its editor
		ConnectionPanel connections = explorer.getPropertiesPanel().getConnectionPanel();
		SwingUtilities.invokeAndWait(() -> {
			// Selecting the first connection opens its editor popup. Cancel closes it again, and
			// the first tab is then selected so the SQL fields are visible.
			explorer.getPropertiesPanel().queryTabs.setSelectedComponent(connections);
			connections.connectionList.setSelectedIndex(0);
		});
		await(() -> connections.popupMenu.isVisible());
		click(((ExtenBeanComponentPanel) connections.popupMenu.getComponent(0)).cancelButton);
		await(() -> !connections.popupMenu.isVisible());
		SwingUtilities.invokeAndWait(() -> explorer.getPropertiesPanel().queryTabs.setSelectedIndex(0));
		// "save and refresh" stores the edited SQL in the query node and runs it
		DataObjectPanel editor = explorer.getPropertiesPanel();
		SwingUtilities.invokeAndWait(() -> {
			// Four ? placeholders need four parameter rows. In the loaded string ':' separates
			// rows and each row is name|value|.
			editor.sqlText.setText("SELECT id, name, price FROM mapper_products WHERE price > ? AND id > ? AND id < ? AND price < ?");
			editor.paramTable.loadParameters("min_price|0|:min_id|1|:max_id|9|:max_price|200|");
		});
		click(editor.fetchButton);
		// The filter drops one of the three rows.
		await(() -> results.getRowCount() == 2);
		assertTrue(query.getStringVal(0, "SQL").endsWith("price < ?"));

		// drag name and price of two rows onto A6 of the sheet
		drag(results, 0, 1, 1, 2, sheet, 5, 0);
		RdfDataObject mapped = (RdfDataObject) await(() -> query.getChildCount() > 0 ? query.getChildAt(0) : null);
		assertEquals("Sheet1!A6:B7", mapped.getStringVal(0, "range"));
		assertEquals("name,price", mapped.getStringVal(0, "fieldbinding"));
		File doml = new File(tmp.getRoot(), "mapped.doml");
		click(explorer.getLeftPanel().getSaveButton());
		choose(doml);
		await(() -> doml.length() > 0);
		assertTrue(new String(Files.readAllBytes(doml.toPath())).contains("range=\"Sheet1!A6:B7\""));
		// the editor frame opened on the drop: Cancel takes the range out again
		DataObjectEditorFrame frame = (DataObjectEditorFrame) find(((JFrame) SwingUtilities.getWindowAncestor(explorer)).getLayeredPane(), DataObjectEditorFrame.class);
		assertSame(mapped, frame.getDataObject());
		click(frame.getComponentPanel().cancelButton);
		await(() -> query.getChildCount() == 0);
		// the parameter rows dragged onto D4 map a parameter range bound to them
		drag(editor.paramTable, 0, 0, 3, 0, (MapperSheetTable) explorer.getMapperPanel().getWorkBookPanel().getSheetTables().get(0), 3, 3);
		RdfDataObject param = (RdfDataObject) await(() -> query.getChildCount() > 0 ? query.getChildAt(0) : null);
		assertEquals("Sheet1!D4:F7", param.getStringVal(0, "range"));
		assertEquals("min_price|0|,min_id|1|,max_id|9|,max_price|200|", param.getStringVal(0, "parambinding"));
		DataObjectEditorFrame paramFrame = (DataObjectEditorFrame) find(((JFrame) SwingUtilities.getWindowAncestor(explorer)).getLayeredPane(), DataObjectEditorFrame.class);
		// a second drop under the query shows in the tree; Cancel in its editor takes out its outline too
		SwingUtilities.invokeAndWait(() -> explorer.getLeftPanel().getTree().setSelectionPath(path));
		// A single row (0) of name and price is dropped at A10.
		drag(results, 0, 1, 0, 2, (MapperSheetTable) explorer.getMapperPanel().getWorkBookPanel().getSheetTables().get(0), 9, 0);
		RdfDataObject second = (RdfDataObject) await(() -> query.getChildCount() > 1 ? query.getChildAt(1) : null);
		assertTrue(explorer.getLeftPanel().getTree().getRowForPath(second.getTreePath()) > -1);
		click(((DataObjectEditorFrame) find(((JFrame) SwingUtilities.getWindowAncestor(explorer)).getLayeredPane(), DataObjectEditorFrame.class)).getComponentPanel().cancelButton);
		await(() -> query.getChildCount() == 1);
		// With the second range cancelled, only the parameter range keeps an outline in the
		// renderer.
		assertEquals("[Sheet1!D4:F7]", ((ExtenXLSTable) explorer.getMapperPanel().getWorkBookPanel().getSheetTables().get(0)).getExtenXLSCellRenderer().ranges.keySet().toString());
		click(paramFrame.getComponentPanel().cancelButton);
		// a query whose ? count differs from its parameter rows is not run; one with parameters "none" is
		SwingUtilities.invokeAndWait(() -> editor.sqlText.setText("SELECT id, name, price FROM mapper_products"));
		click(editor.fetchButton);
		// The SQL now has no ? but four parameter rows remain, so a warning is shown and the query
		// is not run.
		dismiss("Parameter Information Incorrect");
		SwingUtilities.invokeAndWait(() -> {});
		// Results still hold the two rows of the earlier filtered run.
		assertEquals(2, results.getRowCount());
		// "none" means no parameters, so the plain three-row query runs.
		SwingUtilities.invokeAndWait(() -> editor.paramTable.loadParameters("none"));
		click(editor.fetchButton);
		await(() -> results.getRowCount() == 3);
	}

	@Test
	public void panelsOnTheirOwn() throws Exception {
		// Needs the MySQL test_db at DB with the mapper_products table.
		java.sql.Connection conn = java.sql.DriverManager.getConnection(DB, "brilalor", "brilalor");
		AbstractDataObjectPanel rows = new AbstractDataObjectPanel("SELECT name FROM mapper_products", conn, null);
		assertEquals(3, rows.getTable().getRowCount());
		rows.setQuery("SELECT name FROM mapper_products WHERE id = 1");
		// setQuery reloads into the same model instance the table already shows.
		assertSame(rows.dataModel, rows.getTable().getModel());

		ParameterTable params = new ParameterTable();
		params.addParameter("a|1|");
		params.addParameter("b|2|");
		assertEquals(3, params.getModel().getRowCount());	// the table's blank row and the two
		MapperTable sheet = new MapperTable(new com.brilalor.ExtenXLS.ui.WorkSheetTableModel(
				new com.brilalor.ExtenXLS.WorkBookHandle(book(tmp.getRoot()).getPath()).getWorkSheets()[0]));
		assertEquals("", sheet.parseRangeSpec("0,0^1,1")[1]);	// no binding names

		// a connect whose manager cannot be made (unknown driver) keeps the factory; it does not query the old database
		DataObjectControllerPanel control = new DataObjectControllerPanel();
		control.connect("", DB, "brilalor", "brilalor", "com.mysql.jdbc.Driver");
		Object factory = control.getFactory();
		// The failing connect raises two modal dialogs, so it runs on another thread while this
		// one dismisses them in order.
		java.util.concurrent.Future<?> failed = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
			control.connect("", DB, "brilalor", "brilalor", "no.such.Driver");
			return null;
		});
		dismiss("Error Loading DataObjectPanel");
		dismiss("Error Initializing Connections");
		// Rethrows anything the failing connect threw.
		failed.get();
		assertSame(factory, control.getFactory());
	}

	static final String DB = "jdbc:mysql://127.0.0.1:3306/test_db?useSSL=false";

	@Test
	public void editorTakesNullsDecimalsAndEmptyCombos() throws Exception {
		java.sql.Connection conn = java.sql.DriverManager.getConnection(DB, "brilalor", "brilalor");
		com.brilalor.ExtenBean.GenericDataObject bean = new com.brilalor.ExtenBean.GenericDataObject();
		// Typed NULL columns (date, integer, char) check that the editor loads empty values of
		// each kind.
		bean.setSQL("SELECT price, CAST(NULL AS DATE) AS made, CAST(NULL AS SIGNED) AS qty, CAST(NULL AS CHAR) AS cnt,"
				+ " 'x' AS kind, 'Gauge' AS pick FROM mapper_products WHERE id = 1");
		bean.setFactory(new com.brilalor.ExtenBean.ExtenBeanFactory(conn));
		bean.load();
		bean.setKeyCol(bean.getColinfo()[0]);
		// The loader is global in the system properties. It is swapped only around loadDataObject
		// and restored in finally, so other tests see the original.
		Object loader = System.getProperties().get(RdfDataObject.EXTENBEAN_LOADER_NAME);
		System.getProperties().put(RdfDataObject.EXTENBEAN_LOADER_NAME, new com.brilalor.toolkit.ResourceLoader("extenbean") {
			public String getResourceString(String k) {
				// cnt becomes a spinner, kind a combo filled by a query that fails, and pick a
				// combo with the fixed items Gauge and Probe.
				return k.equals("defaults_cnt") ? "javax.swing.JSpinner|true"
						: k.equals("defaults_kind") ? "javax.swing.JComboBox|true|SELECT x FROM no_such_table|usebeanfactory"
						: k.equals("defaults_pick") ? "javax.swing.JComboBox|true|-|Gauge,Probe|Gauge,Probe" : super.getResourceString(k);
			}
		});
		ExtenBeanComponentPanel panel = new ExtenBeanComponentPanel();
		try {
			panel.loadDataObject(bean);
		} finally {
			System.getProperties().put(RdfDataObject.EXTENBEAN_LOADER_NAME, loader);
		}
		assertFalse(((javax.swing.JComboBox) panel.components.get("pick")).isEditable());	// typed text would not be saved
		bean.setFactory(null);
		panel.saveChanges();
		// The decimal keeps both places through the editor, unlike the sheet's rendered "129.5".
		assertEquals("129.50", bean.getStringVal(0, "price"));
	}


	/** Right-clicks the selected node with the mouse and picks the popup item whose command starts so. */
	static void popup(TreePopupPanel panel, String command) throws Exception {
		javax.swing.JTree tree = panel.getTree();
		java.awt.Point p = new java.awt.Point();
		SwingUtilities.invokeAndWait(() -> {
			// Bounds are read on the event thread. The click point is 5 px into the selected row,
			// at its vertical middle.
			java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
			p.setLocation(tree.getLocationOnScreen());
			p.translate(r.x + 5, r.y + r.height / 2);
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(p.x, p.y);
		// A real right-click through Robot, so the tree's own popup trigger handling runs.
		robot.mousePress(java.awt.event.InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON3_DOWN_MASK);
		PopupMenuItem item = (PopupMenuItem) await(() -> {
			for (Component c : panel.popupMenu.getComponents())
				if (c instanceof PopupMenuItem && ((PopupMenuItem) c).actionCommand.startsWith(command))
					return c;
			return null;
		});
		// The item is activated by a mouse-release event dispatched on the event thread.
		SwingUtilities.invokeLater(() -> item.dispatchEvent(new java.awt.event.MouseEvent(item, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
	}

	@Test
	public void treePopupCopiesPastesMakesAndDeletesNodes() throws Exception {
		RdfDataObject before = root();
		click(explorer.getLeftPanel().getNewButton());
		await(() -> root() != before);
		TreePopupPanel panel = (TreePopupPanel) find(explorer.getLeftPanel().getEditorPanel(), TreePopupPanel.class);
		RdfDataObject connection = (RdfDataObject) root().getChildAt(0);
		RdfDataObject query = (RdfDataObject) connection.getChildAt(0);
		SwingUtilities.invokeAndWait(() -> panel.getTree().setSelectionPath(new TreePath(new Object[] { root(), connection, query })));
		popup(panel, "copy");
		// Paste becomes enabled only after a copy.
		await(() -> panel.pasteEnabled);
		popup(panel, "paste");
		await(() -> connection.getChildCount() == 2);
		// The pasted copy is inserted at index 0, ahead of the original.
		assertTrue(connection.getChildAt(0).toString().contains("Copy of"));

		SwingUtilities.invokeAndWait(() -> panel.getTree().setSelectionPath(new TreePath(new Object[] { root(), connection })));
		popup(panel, "new");
		await(() -> connection.getChildCount() == 3);
		// A new query is appended last and carries runnable default SQL.
		assertEquals("query_name", ((RdfDataObject) connection.getChildAt(2)).getKeyColName());
		assertEquals("SELECT 1", ((RdfDataObject) connection.getChildAt(2)).getStringVal(0, "SQL"));	// runs as made

		RdfDataObject copy = (RdfDataObject) connection.getChildAt(0);
		SwingUtilities.invokeAndWait(() -> panel.getTree().setSelectionPath(new TreePath(new Object[] { root(), connection, copy })));
		popup(panel, "delete");
		answer(JOptionPane.YES_OPTION);
		// Checks that the copy itself is gone, not just that the count dropped.
		await(() -> connection.getChildCount() == 2 && connection.getIndex(copy) < 0);

		SwingUtilities.invokeAndWait(() -> panel.getTree().setSelectionPath(new TreePath(new Object[] { root(), connection, query })));
		popup(panel, "properties");
		java.awt.Window dropup = (java.awt.Window) await(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof DropupMenu && w.isShowing())
					return w;
			return null;
		});
		// The properties window is disposed so it does not stay open over later tests.
		SwingUtilities.invokeAndWait(dropup::dispose);
	}
}
