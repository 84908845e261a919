/*
 * Swing panel that edits and runs SQL queries kept as nodes of an RDF-backed tree. Tree and data
 * events reach displayNode, which branches on the node's key column: a query node loads its SQL,
 * parameters and parent connection, picks a result panel and runs the query; a range node shows
 * only its parameter bindings; any other node clears the view. Parameters live in paramModel as
 * name, value and third-column rows, and are saved as "name|value|third" entries joined by commas,
 * or "none". The run button calls saveQuery, which writes SQL and parameters back to queryNode,
 * checks that the "?" count matches the rows, stores the node and re-executes. Because saveQuery
 * uses queryNode and executeQuery uses resultPanel, a query node must have been displayed before
 * either is called.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.DataObjectActionListener;
import com.brilalor.ExtenBean.ExtenBeanFactory;
import com.brilalor.ExtenBean.GenericDataObject;
import com.brilalor.ExtenBean.Utils;
import com.brilalor.ExtenBean.model.DataObjectComboBoxModel;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenBean.model.TreeNodeListener;
import com.brilalor.swingtools.JAttentionDialog;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;
import com.symantec.itools.javax.swing.JSplitPaneWrapper;
import com.symantec.itools.javax.swing.JWrappingLabel;
import com.symantec.itools.javax.swing.borders.MatteBorder;
import com.symantec.itools.javax.swing.borders.TitledBorder;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Methods for creating and managing queries
 */

public class DataObjectPanel2 extends JPanel implements TreeNodeListener, DataObjectActionListener {

	private static final long serialVersionUID = 7698130137512686142L;

	/**
	 * Connection settings copied from the current connection node in displayNode;
	 * switchResultPanel passes them to each result panel it creates, so they must be set before
	 * that call.
	 */
	String driver = "";
	String dbUrl = "";
	String userName = "";
	String password = "";

	/**
	 * selectedNode is whatever was displayed last, queryNode the last query node shown, and
	 * connectionNode the parent of that query node.
	 */
	RdfDataObject selectedNode = null;
	RdfDataObject queryNode = null;
	RdfDataObject connectionNode = null;
	/**
	 * Maps a parameter name to its whole raw entry text, e.g. "id" to "id|5|session".
	 */
	Hashtable paramStrings = new Hashtable();

	// log column widths when resizing
	boolean debugWidths = false;

	JSplitPaneWrapper splitPane = new JSplitPaneWrapper();
	JTabbedPane tabPane = new JTabbedPane();

	JPanel topPanel = new JPanel();
	JPanel queryPanel = new JPanel();

	JLabel queryNameLabel = new JLabel();
	JTextField queryNameField = new JTextField();
	JLabel sqlLabel = new JLabel();
	JPanel paramPanel = new JPanel();

	JScrollPane sqlScroll = new JScrollPane();
	JTextArea sqlArea = new JTextArea();

	JButton newParamButton = new JButton();
	JButton deleteParamButton = new JButton();
	JScrollPane paramScroll = new JScrollPane();
	JTable paramTable = new JTable();
	JButton runButton = new JButton();

	ConnectionListPanel connectionPanel = new ConnectionListPanel();
	JTabbedPane queryTabs = new JTabbedPane();
	DataObjectControllerPanel resultPanel = new DataObjectControllerPanel();

	// description and title labels

	JWrappingLabel descriptionLabel = new JWrappingLabel();
	JLabel titleLabel = new JLabel();

	ImageIcon upIcon = new ImageIcon();
	ImageIcon downIcon = new ImageIcon();
	DataObjectComboBoxModel dataObjects = new DataObjectComboBoxModel();
	
	MatteBorder matteBorder = new MatteBorder();
	TitledBorder paramBorder = new TitledBorder();
	TitledBorder sqlBorder = new TitledBorder();
	/**
	 * Backs paramTable: column 0 is the parameter name, column 1 its value and column 2 the third
	 * field of the saved entry.
	 */
	DefaultTableModel paramModel = new DefaultTableModel();
	ExtenBeanFactory beanFactory;
	GenericDataObject dataObject;
	String initialQuery = "";
	String[] paramNames = null;
	/**
	 * Numbers the "New Query N" tab titles that executeQuery makes for unnamed queries.
	 */
	int newQueryCount = 0;
	/**
	 * Caches one result panel per connection label, so queries on the same connection share a
	 * panel.
	 */
	Hashtable resultPanels = new Hashtable();
	int initialIndex = 1;
	/**
	 * Rebuilt on each showParamPopup call and hidden on every mouse press or click in the table.
	 */
	JPopupMenu popupMenu = new JPopupMenu();

	
	@Override
	public void dataChanged(DataObject dobj) {
		// Only nodes keyed by "connection_name" or "range" refresh the display; data changes on
		// any other node are ignored.
		if(dobj.getKeyColName().equalsIgnoreCase("connection_name")) nodeChanged((RdfDataObject)dobj);
		else if(dobj.getKeyColName().equalsIgnoreCase("range")){
			nodeChanged((RdfDataObject)dobj);
		}
		
	}
	
	public void setDataObjects(DataObject[] dataObjs) {
		this.dataObjects = new DataObjectComboBoxModel(dataObjs);

		// The first element becomes the initial connection node, so the array must hold at least
		// one element.
		connectionNode = new RdfDataObject(dataObjs[0]);
	}

	public void nodeChanged(RdfDataObject node) {
		displayNode(node);
	}

	public void valueChanged(TreeSelectionEvent e) {

		displayNode((RdfDataObject) e.getPath().getLastPathComponent());

	}

	public void displayNode(RdfDataObject _node) {
		// selectedNode is set before the key check, so a node with no key column still becomes the
		// target of deleteParameter.
		selectedNode = _node;
		try {
			if (_node.getKeyColName() == null)
				return;
		} catch (Exception e) {
			return;
		}
		Object temp = null;

		// Rows from the previously shown node are dropped before this node's parameters load.
		clearParameters();

		// query node
		if (_node.getKeyColName().equals("query_name")) {
			queryNode = _node;
			// set/show appropriate controls for a query node
			runButton.setEnabled(true);
			sqlArea.setEnabled(true);
			sqlArea.setText(_node.getStringVal(0, "SQL"));
			queryNameField.setText(_node.getStringVal(0, "query_name"));
			String name = _node.getStringVal(0, "query_name");
			temp = _node.getVal(0, "parameters");
			if (temp != null)
				loadParameters(temp.toString());

			// A reference comparison; whenever the parent differs, it becomes the connection whose
			// settings are read below.
			if ((RdfDataObject) _node.getParent() != connectionNode) { // new selection, refresh the connection selection panel
				this.connectionNode = (RdfDataObject) _node.getParent();

			}

			// Settings and the result panel are only refreshed for a real connection parent;
			// otherwise the previous driver, URL and result panel stay in use for executeQuery.
			if (this.connectionNode.getKeyColName().equals("connection_name")) {
				connectionPanel.setDataObject(connectionNode);
				this.driver = connectionNode.getStringVal(0, "driver");
				this.dbUrl = connectionNode.getStringVal(0, "dbURL");
				this.userName = connectionNode.getStringVal(0, "username");
				this.password = connectionNode.getStringVal(0, "password");
				switchResultPanel();

			}
			executeQuery();
		}

		// if we're a cellRange we need to show our parameters not our query
		else if (_node.getKeyColName().equals("range")) {
			// clear and show parameters applicable for the cell range
			temp = _node.getVal(0, "parambinding");
			// A range keeps its parameters under "parambinding", in the same comma and "|" format
			// as a query's "parameters".
			if (temp != null)
				loadParameters(temp.toString());
			clearQueryView();
		}

		// clear out view
		else {
			clearQueryView();

		}

		repaint();
	}

	public void logNodeChange(TreeModelEvent e) {

		Logger.logInfo("DataObjectPanel Node change detected: " + e.getPath().toString());
	}

	// go through rdf tree and bind parameters
	public void collectParameters(RdfDataObject node) {

		List v = node.getChildObjects();

		for (int i = 0; i < v.size(); i++) {
			RdfDataObject nd = (RdfDataObject) v.get(i);
			collectParameters(nd);
			if (nd.getKeyColName().equals("query_name")) {
				String queryName = nd.getStringVal(0, "query_name");
				String params = nd.getStringVal(0, "parameters");
				if (!params.equalsIgnoreCase("none"))
					indexParameterString(params);
			}

			else if (nd.getKeyColName().equals("connection_name")) {

			}
		}
	}

	/**
	 * The key is the text before the first "|", e.g. "id|5|session" is stored under "id"; a later
	 * entry with the same name replaces the earlier one.
	 */
	public void indexParameterString(String param) {

		String name = "";
		String[] tokens = StringTool.getTokensUsingDelim(param, "|");
		if (tokens.length > 0) {
			name = tokens[0];
			paramStrings.put(name, param);
		}

	}

	public ConnectionListPanel getConnectionPanel() {
		return connectionPanel;
	}

	public DataObjectControllerPanel[] getResultPanels() {
		int cnt = queryTabs.getComponentCount();
		DataObjectControllerPanel[] arry = new DataObjectControllerPanel[cnt];
		for (int i = 0; i < cnt; i++) {
			// The cast holds because executeQuery is the only place in this class that adds tabs,
			// and it adds result panels.
			arry[i] = (DataObjectControllerPanel) queryTabs.getComponent(i);
		}

		return arry;
	}

	public void setInitialQuery(String query) {
		initialQuery = query;
	}

	void saveQuery(ActionEvent event) {
		// build parameter string from table

		queryNode.setVal(0, "parameters", buildParamString());

		queryNode.setVal(0, "SQL", sqlArea.getText());
		if (validateParameters() == true) {
			switchResultPanel();

			// store new query
			try {
				queryNode.store();
			} catch (SQLException ex) {
				this.showError("Error Saving Query Changes", ex.toString());
			}

			// execute query
			executeQuery();
		}
	}

	public void switchResultPanel() {
		try {
			// The connection label is the cache key: the first request for a label builds and
			// initializes a panel from the current settings, later ones reuse it. Any exception is
			// swallowed and leaves resultPanel unchanged.
			String label = connectionNode.buildLabel();
			// do we need to create a new result panel?
			if (resultPanels.get(label) != null)
				resultPanel = (DataObjectControllerPanel) resultPanels.get(label);
			else {
				resultPanel = new DataObjectControllerPanel();
				resultPanel.setDataObjectSource(connectionNode);
				resultPanel.initConnection(label, dbUrl, userName, password, driver);

				resultPanels.put(label, resultPanel);

			}
		} catch (Exception e) {}

	}

	public void clearQueryView() {
		try {
			// Selecting tab 0 fails when there are no tabs yet, which is ignored.
			queryTabs.setSelectedIndex(0);
		} catch (Exception d) {}
		queryTabs.setEnabled(false);
		sqlArea.setText("");
		sqlArea.setEnabled(false);
		runButton.setEnabled(false);
		this.setPreferredSize(new Dimension(515, 180));

	}

	void executeQuery() {
		resultPanel.setDataObjectSource(queryNode);

		queryTabs.setEnabled(true);
		String rawSQL = sqlArea.getText();

		// build params
		StringBuffer sqlParams = new StringBuffer(50);
		Hashtable t = new Hashtable();
		List bound = new Vector(); // the values, bound to the ?'s of rawSQL
		// loop through parameter values
		for (int i = 0; i < paramTable.getRowCount(); i++) {
			// Rows with no name are skipped. Names are joined with ":" (as handleDBParams splits
			// them) and each name maps to its value in t, e.g. rows (a,1),(b,2) give "a:b" and {a=1,b=2}.
			if (paramModel.getValueAt(i, 0) != null) {
				sqlParams.append(paramModel.getValueAt(i, 0));
				sqlParams.append(":");
				t.put(paramModel.getValueAt(i, 0), paramModel.getValueAt(i, 1));
			}
		}
		// With no named rows the SQL runs unchanged and the bound list stays empty.
		if (sqlParams.length() < 1)
			sqlParams.append("none");
		else {
			// Drops the trailing separator.
			sqlParams.setLength(sqlParams.length() - 1);
			//   build sql
			rawSQL = Utils.handleDBParams(rawSQL, sqlParams.toString(), t, true, bound);
		}
		resultPanel.setSql(rawSQL);
		resultPanel.setSqlParams(bound);
		try {
			resultPanel.refresh();
		} catch (Exception ex) {
			showError(ex.toString(), "Error Executing SQL");
		}
		resultPanel.setLayout(new GridLayout(1, 1));
		// An unnamed query gets a new numbered tab and that name is written into the field; a
		// named one first drops every tab with the same title and then adds its panel again, so
		// each query name keeps one tab.
		if (queryNameField.getText().equals("")) {
			String queryName = "New Query " + String.valueOf(++newQueryCount);
			queryTabs.add(queryName, resultPanel);
			queryNameField.setText(queryName);
		} else {
			for (int i = 0; i < queryTabs.getTabCount(); i++) {
				if (queryTabs.getTitleAt(i).equals(queryNameField.getText()))
					queryTabs.remove(i);
			}

			queryTabs.add(queryNameField.getText(), resultPanel);
		}
		queryTabs.setSelectedComponent(resultPanel);
		resultPanel.setVisible(true);
	}

	boolean confirm(String message) {
		try {
			Toolkit.getDefaultToolkit().beep();
			// True only when the user answers Yes; closing the dialog, answering No or any dialog
			// failure gives false.
			if (JOptionPane.showConfirmDialog(this, message, "ExtenXLS DB Panel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void showError(String sError, String sTitle) {
		try {
			Toolkit.getDefaultToolkit().beep();
			// Failures while building or showing the dialog are logged and not rethrown.
			JAttentionDialog JAD = new JAttentionDialog(sTitle);

			JAD.setText(sError);

			centerOnScreen(JAD);
			JAD.setVisible(true);

		} catch (Exception x) {
			Logger.logErr(x);
		}
	}

	/**
	 * Centers the specified JFrame or JDialog on the screen
	 *
	 * @param target JFrame or JDialog to be centered on the screen
	 */
	public static void centerOnScreen(Component target) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialog = target.getSize();
		// if the screen is narrower than 640, fill the whole screen instead
		if (screen.width >= 640)
			target.setLocation((screen.width - dialog.width) / 2, (screen.height - dialog.height) / 2);
		else {
			target.setLocation(0, 0);
			target.setSize(screen); // just show full size
		}
	}

	void deleteParameter(ActionEvent event) {
		if (selectedNode == null)
			return;
		// Nothing happens without a displayed node and a selected row.
		if (paramTable.getSelectedRow() < 0)
			return;
		String paramName = "";
		int r = paramTable.getSelectedRow();
		if (r > -1) {
			paramName = (String) paramModel.getValueAt(paramTable.getSelectedRow(), 0);
			if (confirm("Delete the " + paramName + " parameter?") != true)
				return;
			// check to see if we've bound it to a cell range -- if so we have to delete this range
			// as well
			if (selectedNode.getKeyColName().equals("range")) {
				try {
					if (!this.confirm("Confirm Delete: " + paramName + " is mapped to CellRange :" + selectedNode.getStringVal(0, "range")))
						return;
					RdfTreeModel model = (RdfTreeModel) selectedNode.getTree().getModel();
					model.removeSelected();
					selectedNode.remove();
				} catch (SQLException e) {
					this.showError(e.toString(), "Could Not Delete Parmeter From RDF");
				}
			}
			paramModel.removeRow(paramTable.getSelectedRow());
			paramStrings.remove(paramName);
			// For a query node the new parameter string is set only in memory; it is stored the
			// next time saveQuery runs.
			if (selectedNode.getKeyColName().equals("query_name")) {
				selectedNode.setVal(0, "parameters", buildParamString());

			}
		}
	}

	void addParameter(ActionEvent event) {
		// New rows go to the top of the table.
		paramModel.insertRow(0, newParameterRow());
	}

	private void loadParameters(String paramStr) {

		// Entries are split on commas and columns on "|", e.g. "id|5|session,name|x" gives rows
		// (id, 5, session) and (name, x, null): a missing value becomes "" and a missing third
		// field stays null.
		String[] params = StringTool.splitString(paramStr, ",");
		String[] columns = null;
		Object[] rowVals = null;
		for (int i = 0; i < params.length; i++) {
			columns = StringTool.splitString(params[i], "|");
			rowVals = new Object[3];
			rowVals[0] = columns[0];
			if (columns.length > 1)
				rowVals[1] = columns[1];
			else
				rowVals[1] = "";
			if (columns.length > 2)
				rowVals[2] = columns[2];

			paramModel.addRow(rowVals);

			paramStrings.put(rowVals[0], params[i]);
		}
		paramTable.revalidate();

	}

	void handleKeyReleased(KeyEvent event) {
	}

	void handleComponentHidden(ComponentEvent event) {
	}

	void showParamPopup(MouseEvent event) {
		// Only buttons other than the first open the menu. The delete item is offered only while a
		// row is selected, and the menu sits at the click's x, level with the top of the table.
		if (event.getButton() != MouseEvent.BUTTON1) {
			popupMenu.setVisible(false);
			popupMenu = new JPopupMenu();
			deleteParamButton.setText("delete parameter");
			newParamButton.setText("new parameter   ");
			if (paramTable.getSelectedRow() > -1)
				popupMenu.add(deleteParamButton);
			popupMenu.add(newParamButton);
			// the table's position on screen can change, so read it each time
			Point ptLocation = paramTable.getLocationOnScreen();
			int x = event.getX() + (int) ptLocation.getX();
			int y = 0 + (int) ptLocation.getY();
			popupMenu.setLocation(new Point(x, y));
			popupMenu.setVisible(true);
		}
	}

	void handleRunPressed(MouseEvent event) {

	}

	private boolean validateParameters() {
		int count;
		byte[] findBytes;
		byte[] sqlBytes;
		int questionCount = 0;
		// Every "?" byte anywhere in the SQL text is counted, e.g. "a=? and b=?" with one row
		// reports 1 unassigned parameter.
		findBytes = "?".getBytes();
		count = paramTable.getRowCount();
		// the single "none" row of a query without parameters is no parameter
		if (count == 1 && "none".equals(paramModel.getValueAt(0, 0)))
			count = 0;
		sqlBytes = sqlArea.getText().getBytes();
		for (int i = 0; i < sqlBytes.length; i++) {
			if (sqlBytes[i] == findBytes[0])
				questionCount++;
		}
		if (questionCount == count)
			return true;
		if (questionCount > count) {
			showError("You have " + (questionCount - count) + " unassigned parameters in your SQL text.", "Parameter Information Incorrect");
		} else if (questionCount < count) {
			showError("You have " + (count - questionCount) + " defined more parameters than are in your SQL text.", "Parameter Information Incorrect");
		}

		return false;
	}

	void handleComponentAdded(ContainerEvent event) {

	};

	// build parameter string from table
	public String buildParamString() {
		StringBuffer params = new StringBuffer(50);
		// An empty table gives "", while a table whose first row has no name gives "none".
		if(paramModel.getRowCount()<1)
			return "";
		if ((String) paramModel.getValueAt(0, 0) != null) { // we must have actual entries
			// Each row adds "name|value|third,", e.g. (id, 5, session) and (n, x, session) give
			// "id|5|session,n|x|session" once the trailing comma is cut.
			for (int i = 0; i < paramTable.getRowCount(); i++) {				
				params.append((String) paramModel.getValueAt(i, 0));
				params.append("|");
				params.append(paramModel.getValueAt(i, 1));
				params.append("|");
				params.append(paramModel.getValueAt(i, 2));
				params.append(",");
			}
		}
		if (params.length() < 1)
			params.append("none");
		else
			params.setLength(params.length() - 1);
		Logger.logInfo("Created ParamString: " + params.toString());
		return params.toString();
	};

	private Object[] newParameterRow() {
		Object[] ret = new Object[3];
		// Numbered from the current row count, e.g. with 2 rows the new one is "New Parameter 3".
		int np = paramTable.getRowCount() + 1;
		ret[0] = "New Parameter " + np;
		ret[1] = "-1";
		ret[2] = "session";
		return ret;
	}

	void clearParameters() {
		if (paramModel.getRowCount() > 0) {
			// Rows are removed from the end, so every index stays valid while the table shrinks.
			while (paramModel.getRowCount() > 0) {
				paramModel.removeRow(paramModel.getRowCount() - 1);
			}
		}
		resizeColumns();
		paramTable.removeAll();
		paramTable.revalidate();
	}

	/**
	 * Sets each column's preferred width to the widest rendered cell in a matching column, with a
	 * floor of 25; cells are read from row index 1 on. Called from clearParameters after all rows
	 * are gone, so there every column gets 25.
	 */
	private void resizeColumns() {
		Dimension size = null;
		TableColumn column = null;
		int cellWidth = 0;
		int columns = 0;
		Vector cols = new Vector();

		columns = paramModel.getColumnCount();
		for (int i = 0; i < columns; i++)
			cols.add(paramModel.getColumnName(i));

		int rows = paramModel.getRowCount();
		for (int i = 0; i < paramTable.getColumnCount(); i++) {
			int width = 25;
			cellWidth = 0;
			column = paramTable.getColumnModel().getColumn(i);
			// Only columns whose header matches a model column name are measured; others keep the
			// floor width.
			if (cols.indexOf(column.getHeaderValue()) > -1) {
				for (int r = 1; r < rows; r++) {
					Object testValue = paramTable.getValueAt(r, i);
					if (testValue != null && !testValue.equals(""))
						cellWidth = (int) paramTable.getDefaultRenderer(paramModel.getColumnClass(i)).getTableCellRendererComponent(paramTable,
								testValue, false, false, r, i).getPreferredSize().getWidth();
					if (cellWidth > width)
						width = cellWidth;
				}
			}
			if (this.debugWidths)
				Logger.logInfo("Initializing width of column " + i + ": cellWidth = " + width);
			column.setPreferredWidth(width);
		}
	}

	void handleTableVeto(PropertyChangeEvent e)
	  throws PropertyVetoException{}

	class MouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			// Any press or click first hides an open popup, then routes the event by its source.
			popupMenu.setVisible(false);
			Object source = e.getSource();
			if (source == runButton)
				handleRunPressed(e);
			else if (source == paramTable)
				showParamPopup(e);
		}

		public void mouseClicked(MouseEvent e) {
			popupMenu.setVisible(false);
			if (e.getSource() == paramTable)
				showParamPopup(e);
		}
	}

	class ContainerHandler extends ContainerAdapter {
		public void componentAdded(ContainerEvent e) {
			// Forwards only container events whose source is this panel itself.
			if (e.getSource() == DataObjectPanel2.this)
				handleComponentAdded(e);
		}
	}

	class KeyReleasedHandler extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			if (e.getSource() == DataObjectPanel2.this)
				handleKeyReleased(e);
		}
	}

	class ComponentHiddenHandler extends ComponentAdapter {
		public void componentHidden(ComponentEvent e) {
			if (e.getSource() == deleteParamButton)
				handleComponentHidden(e);
		}
	}

	/**
	 * Routes the run button to saveQuery and the two popup buttons to deleteParameter and
	 * addParameter.
	 */
	class ButtonActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == runButton)
				saveQuery(e);
			else if (source == deleteParamButton)
				deleteParameter(e);
			else if (source == newParamButton)
				addParameter(e);
		}
	}

	class TableVetoHandler implements VetoableChangeListener {
		public void vetoableChange(PropertyChangeEvent e)
				throws PropertyVetoException {

			if (e.getSource() == paramTable)
				handleTableVeto(e);
		}
	}
}
