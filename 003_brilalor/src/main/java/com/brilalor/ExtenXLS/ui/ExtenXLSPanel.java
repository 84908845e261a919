package com.brilalor.ExtenXLS.ui;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.NameHandle;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.ExtenXLS.ui.mapper.ExplorerPanel;
import com.brilalor.ExtenXLS.ui.mapper.ExtenXLSMapperTree;
import com.brilalor.ExtenXLS.ui.mapper.MapperSheetTable;
import com.brilalor.ExtenXLS.ui.mapper.MapperTree;
import com.brilalor.swingtools.XtenFileFilter;
import com.brilalor.toolkit.ExceptionListener;
import com.brilalor.toolkit.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

/**
 * The workbook side of the mapper: the sheets of the template in tabs, with a combo of the
 * workbook's named ranges above them.
 */
public abstract class ExtenXLSPanel extends JPanel implements ExtenXLSMapperTree {

	private static final long serialVersionUID = 1L;
	/**
	 * Built in a field initializer, before the fields below are set; WorkBookPanel's constructor
	 * only stores this, and calling back into the panel from there would find namedRangeCombo and
	 * JButton2 still null.
	 */
	public WorkBookPanel workBookPanel1 = new WorkBookPanel(this);
	protected WorkBookHandle book = null;
	protected ExceptionListener el = null;
	/** Shows the named range chosen in the combo; enabled once a workbook is loaded. */
	protected JButton JButton2 = new JButton("Show");
	protected JComboBox namedRangeCombo = new JComboBox();

	public ExtenXLSPanel() {
		setLayout(new BorderLayout());
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		bar.add(new JLabel("Named ranges:"));
		bar.add(namedRangeCombo);
		bar.add(JButton2);
		JButton2.setEnabled(false);
		JButton2.addActionListener(e -> showNamedRange());
		add(bar, BorderLayout.NORTH);
		add(workBookPanel1, BorderLayout.CENTER);
	}

	/** A yes/no question; true for yes. */
	public boolean askQuestion(String question) {
		return JOptionPane.showConfirmDialog(this, question, "Spreadsheet Mapper", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/** Fills the combo with the names of the loaded workbook's named ranges. */
	public void initNamedRangeCombo() {
		// Cleared first so a reload keeps no names from the workbook before; with no workbook the
		// combo stays empty.
		namedRangeCombo.removeAllItems();
		if (workBookPanel1.getWorkBook() == null)
			return;
		NameHandle[] names = workBookPanel1.getWorkBook().getNamedRanges();
		for (int i = 0; i < names.length; i++)
			namedRangeCombo.addItem(names[i].getName());
	}

	void showNamedRange() {
		// Any failure, including no workbook or an unknown name, is logged as a warning and
		// nothing is shown.
		try {
			String name = (String) namedRangeCombo.getSelectedItem();
			if (name == null)
				return;
			// The first character of the expression string is dropped and the rest read as a range
			// reference.
			String ref = workBookPanel1.getWorkBook().getNamedRange(name).getExpressionString().substring(1);
			CellRange range = new CellRange(ref, workBookPanel1.getWorkBook());
			Vector renderers = workBookPanel1.getSheetRenderers();
			for (int i = 0; i < renderers.size(); i++) {
				((ExtenXLSCellRenderer) renderers.get(i)).setSelectedRange(range);
				((ExtenXLSCellRenderer) renderers.get(i)).ensureSelectedRangeIsVisible();
			}
		} catch (Exception e) {
			Logger.logWarn("ExtenXLSPanel could not show named range: " + e);
		}
	}

	public void setExceptionListener(ExceptionListener listener) {
		el = listener;
	}

	public WorkBookPanel getWorkBookPanel() {
		return workBookPanel1;
	}

	/** File>Open: chooses an .xls template and loads it into the mapper. */
	public void openFile(ActionEvent e) {
		// Starts in the process's working directory; the filter offers only .xls files.
		JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
		XtenFileFilter filter = new XtenFileFilter();
		filter.addExtension("xls");
		filter.setDescription("Excel Spreadsheet Templates");
		fc.setFileFilter(filter);
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			// Failures are logged and, when a listener is set, passed to it; nothing is rethrown.
			loadTemplate(fc.getSelectedFile().getPath());
		} catch (Exception ex) {
			Logger.logWarn("Opening XLS File: " + fc.getSelectedFile() + " : " + ex);
			if (el != null)
				el.exceptionThrown(ex);
		}
	}

	/** Loads the template through the mapper frame around this panel, which records it in the document. */
	protected void loadTemplate(String path) throws Exception {
		JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
		// A MapperTree panel inside an ExplorerPanel hands the load to loadFromFile and skips the
		// combo and Show button steps below.
		if (this instanceof MapperTree && frame instanceof ExplorerPanel) {
			((MapperTree) this).loadFromFile(path, (ExplorerPanel) frame);
			return;
		}
		// The path is set before initXLS reads it, and the combo is filled only once the new
		// workbook is shown.
		workBookPanel1.setXLSTemplateFilePath(path);
		workBookPanel1.initXLS();
		book = workBookPanel1.getWorkBook();
		initNamedRangeCombo();
		JButton2.setEnabled(true);
	}

	/** The table showing one sheet; the mapper's tables take drops. */
	protected ExtenXLSTable createSheetTable(WorkSheetHandle sheet) {
		MapperSheetTable table = new MapperSheetTable(new WorkSheetTableModel(sheet));
		// Null when the panel is not inside an ExplorerPanel.
		table.setExplorer((ExplorerPanel) SwingUtilities.getAncestorOfClass(ExplorerPanel.class, this));
		return table;
	}

	/** Query nodes of the mapping document, by label. */
	public Hashtable getQueries() {
		// Keyed by toString, so of several queries with one label only the last found, depth
		// first, is kept.
		Hashtable queries = new Hashtable();
		Vector nodes = new Vector();
		collect(getRoot(), "query_name", nodes);
		for (int i = 0; i < nodes.size(); i++)
			queries.put(nodes.get(i).toString(), nodes.get(i));
		return queries;
	}

	/** Connection nodes of the mapping document. */
	public DataObject[] getConnections() {
		Vector nodes = new Vector();
		collect(getRoot(), "connection_name", nodes);
		// An empty array, never null, when there is no tree or no connection node.
		return (DataObject[]) nodes.toArray(new DataObject[nodes.size()]);
	}

	private TreeNode getRoot() {
		// No tree, or a root that is not a TreeNode, gives no queries and no connections.
		if (getTree() == null || !(getTree().getModel().getRoot() instanceof TreeNode))
			return null;
		return (TreeNode) getTree().getModel().getRoot();
	}

	/**
	 * Depth first, parent before children; a matching node's children are still searched.
	 */
	private static void collect(TreeNode node, String keyColName, Vector found) {
		if (node == null)
			return;
		if (node instanceof RdfDataObject && keyColName.equals(((RdfDataObject) node).getKeyColName()))
			found.add(node);
		for (int i = 0; i < node.getChildCount(); i++)
			collect(node.getChildAt(i), keyColName, found);
	}
}
