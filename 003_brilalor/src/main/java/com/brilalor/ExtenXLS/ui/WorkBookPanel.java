package com.brilalor.ExtenXLS.ui;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.TreeNodeListener;
import com.brilalor.ExtenXLS.ExtenXLS;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.brilalor.ExtenXLS.WorkSheetHandle;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;

/**
 * Shows a workbook one sheet a tab, each sheet in a table made by the owning panel.
 * Tree node changes are handed on to the owning panel.
 */
public class WorkBookPanel extends JPanel implements TreeNodeListener {

	private static final long serialVersionUID = 1L;
	private final ExtenXLSPanel owner;
	private final JTabbedPane sheetTabs = new JTabbedPane(JTabbedPane.BOTTOM);
	private final Vector sheetTables = new Vector();
	/**
	 * Kept so that listeners also reach the tables built on a later load.
	 */
	private final Vector tableModelListeners = new Vector();
	private WorkBookHandle workBook = null;
	private String templatePath = "";

	public WorkBookPanel(ExtenXLSPanel owner) {
		super(new BorderLayout());
		this.owner = owner;
		add(sheetTabs, BorderLayout.CENTER);
	}

	public WorkBookHandle getWorkBook() {
		return workBook;
	}

	public void setXLSTemplateFilePath(String path) {
		templatePath = path;
	}

	/** Loads the workbook at the template path. */
	public void initXLS() throws Exception {
		// A failed load throws before show, so the sheets shown before stay in place.
		show(new WorkBookHandle(templatePath));
	}

	/** Loads the workbook from the bytes of an .xls file. */
	public void initXLS(byte[] bytes) throws Exception {
		show(ExtenXLS.getXLS(new ByteArrayInputStream(bytes)));
	}

	private void show(WorkBookHandle book) {
		// Old tabs and tables are dropped; every stored listener is added again to each new model.
		workBook = book;
		sheetTabs.removeAll();
		sheetTables.clear();
		WorkSheetHandle[] sheets = book.getWorkSheets();
		for (int i = 0; i < sheets.length; i++) {
			// The owner picks the table class, so mapper panels get tables that take drops.
			ExtenXLSTable table = owner.createSheetTable(sheets[i]);
			for (int j = 0; j < tableModelListeners.size(); j++)
				table.getModel().addTableModelListener((TableModelListener) tableModelListeners.get(j));
			sheetTables.add(table);
			sheetTabs.addTab(sheets[i].getSheetName(), new JScrollPane(table));
		}
		revalidate();
		repaint();
	}

	/** The sheet tables, in sheet order. */
	public List getSheetTables() {
		// The live list, not a copy: its contents change on the next load.
		return sheetTables;
	}

	/** The renderers that draw the sheets, in sheet order. */
	public Vector getSheetRenderers() {
		Vector renderers = new Vector();
		for (int i = 0; i < sheetTables.size(); i++)
			renderers.add(((ExtenXLSTable) sheetTables.get(i)).getExtenXLSCellRenderer());
		return renderers;
	}

	/** Listens to the models of the sheets shown now and of those loaded later. */
	public void addTableModelListener(TableModelListener l) {
		// A listener already added is not added twice.
		if (tableModelListeners.contains(l))
			return;
		tableModelListeners.add(l);
		for (int i = 0; i < sheetTables.size(); i++)
			((ExtenXLSTable) sheetTables.get(i)).getModel().addTableModelListener(l);
	}

	public void nodeChanged(RdfDataObject node) {
		// Dropped when the owner is not a TreeNodeListener.
		if (owner instanceof TreeNodeListener)
			((TreeNodeListener) owner).nodeChanged(node);
	}

	public void valueChanged(TreeSelectionEvent e) {
		if (owner instanceof TreeNodeListener)
			((TreeNodeListener) owner).valueChanged(e);
	}
}
