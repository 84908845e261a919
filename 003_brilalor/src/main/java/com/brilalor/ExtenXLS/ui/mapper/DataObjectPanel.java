/*
 * Edits and runs the SQL query nodes of an RDF data-object tree and shows their results in tabs.
 * Tree events (nodeChanged, valueChanged, dataChanged) lead to displayNode, which fills the SQL
 * text and parameter table from the chosen node, reads connection settings from a query's parent,
 * gets a cached or new DataObjectControllerPanel through initConnection and may run the query. The
 * fetch button writes the edited SQL and parameters back to the query node, checks the '?' count
 * against the parameter rows, stores the node and reruns it through runQuery. The fields
 * currentNode, queryNode, connectionNode and resultPanel are set by displayNode and initConnection
 * and read by onFetch and runQuery, so a query node must be displayed before a fetch does
 * anything.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.DataObjectActionListener;
import com.brilalor.ExtenBean.ExtenBeanFactory;
import com.brilalor.ExtenBean.GenericDataObject;
import com.brilalor.ExtenBean.Utils;
import com.brilalor.ExtenBean.model.DataObjectComboBoxModel;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.TreeNodeListener;
import com.brilalor.swingtools.JAttentionDialog;
import com.brilalor.toolkit.Logger;
import com.symantec.itools.javax.swing.JSplitPaneWrapper;
import com.symantec.itools.javax.swing.JWrappingLabel;
import com.symantec.itools.javax.swing.borders.MatteBorder;
import com.symantec.itools.javax.swing.borders.TitledBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;

/**
 * This panel provides a query editor for the query and parameter binding nodes
 * of {@link com.brilalor.ExtenBean.DataObject}s, and displays the query results.
 * <p/>
 * The {@link DataObjectControllerPanel} drives most of the
 * data aspects of this panel.
 *
 */
public class DataObjectPanel extends JPanel implements TreeNodeListener,
		DataObjectActionListener {

    private static final long serialVersionUID2 = -4474076595160509432L;
    
	/**
	 * Connection settings copied from the connection node in displayNode; together with the
	 * connection name they form the connectionCache key.
	 */
	String driver = "";

	String dbUrl = "";
	String username = "";
	String password = "";

	/**
	 * currentNode is the last node passed to displayNode, of any kind; queryNode is the last query
	 * node shown; connectionNode is that query's parent or, after setDataObjects, the first object
	 * given.
	 */
	RdfDataObject currentNode = null;
	RdfDataObject queryNode = null;
	RdfDataObject connectionNode = null;
	
	/**
	 * Maps the joined key (name, driver, URL, user, password) to the panel built for it, so
	 * reselecting a query on the same settings reuses the connected panel instead of connecting
	 * again.
	 */
	Hashtable connectionCache = new Hashtable();

	/**
	 * Consecutive exceptions while auto-running a query in displayNode; while it is non-zero
	 * displayNode runs nothing, and it returns to zero once a query node displays without an
	 * exception.
	 */
	int failureCount = 0;
	/**
	 * Keyed by a node's parambinding or parameters string; a second node with the same string
	 * replaces the first.
	 */
	protected Hashtable parameterMap = new Hashtable();
	/**
	 * Set by registerParameters to the node it is called with; after recursion it holds the last
	 * node visited, and getParameterSummary climbs from it to the tree's root.
	 */
	private RdfDataObject rootNode = null;

	boolean debugEnabled = false;
	static final int DEFAULT_MARGIN = 25;

	//Begin component definitions
	protected JSplitPaneWrapper splitPane = new JSplitPaneWrapper();
	protected JTabbedPane queryTabs = new JTabbedPane();
	protected JPanel queryPanel = new JPanel();
	protected JPanel queryNamePanel = new JPanel();
	protected JLabel queryNameLabel = new JLabel();
	protected JTextField queryNameField = new JTextField();
	protected JLabel connectionLabel = new JLabel();
	protected JPanel paramPanel = new JPanel();
	protected JScrollPane sqlScrollPane = new JScrollPane();
	protected JTextArea sqlText = new JTextArea();
	protected JScrollPane paramScrollPane = new JScrollPane();
	protected ParameterTable paramTable = new ParameterTable();
	protected JButton fetchButton = new JButton();
	protected ConnectionPanel connectionPanel = new ConnectionPanel();
	protected JTabbedPane resultTabs = new JTabbedPane();
	protected DataObjectControllerPanel resultPanel = new
			DataObjectControllerPanel();
	protected JWrappingLabel resultMessage = new JWrappingLabel();
	protected JLabel resultTitle = new JLabel();
	protected DataObjectComboBoxModel dataObjects = new DataObjectComboBoxModel();
	protected MatteBorder matteBorder = new MatteBorder();
	protected TitledBorder sqlBorder = new TitledBorder();
	protected TitledBorder paramBorder = new TitledBorder();

	ExtenBeanFactory beanFactory;
	GenericDataObject genericObject;

	String sourceName = "";
	String[] paramNames = null;
	/**
	 * Numbers result tabs of untitled queries: "New Query 1", "New Query 2" and so on.
	 */
	int newQueryCount = 0;
	/**
	 * True only while onFetch writes to queryNode, so nodeChanged ignores any change that arrives
	 * in that window.
	 */
	private boolean updating = false;

	/**
	 * Consecutive load failures in runQuery; only the first in a run opens a dialog, so repeated
	 * failures don't stack dialogs.
	 */
	int executeFailures = 0;

	int defaultIndex = 1;

	JPopupMenu popupMenu = new JPopupMenu();

	//End component definitions
	//Begin custom methods
	private void centerComponent(Component form) {
		Dimension window = form.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		// Centres on the screen, not on this panel: a 400x300 dialog on a 1920x1080 screen gets
		// left 760, top 390.
		int left = (screen.width - window.width) / 2;
		int top = (screen.height - window.height) / 2;
		form.setLocation(left, top);
	}

	public void setDataObjects(DataObject[] newObjects) {

		// An empty array still replaces the model but leaves connectionNode as it was.
		dataObjects = new DataObjectComboBoxModel(newObjects);
		if (newObjects.length > 0) {
			connectionNode = new RdfDataObject(newObjects[0]);
		}
	}

	/* (non-Javadoc)
	 * @see com.brilalor.ExtenBean.model.TreeNodeListener#nodeChanged(com.brilalor.ExtenBean.model.RdfDataObject)
	 */
	public void nodeChanged(RdfDataObject node) {
		// Only nodes with at least one row are shown.
		if (node.getNumRows() > 0 && !updating) {
			displayNode(node);
		}
	}

	public void valueChanged(TreeSelectionEvent e) {

		// The last path component is the selected node; the cast needs the tree to hold
		// RdfDataObjects.
		RdfDataObject node = (RdfDataObject) e.getPath().getLastPathComponent();
		// set the fields for this rdf doc
		if (node.getNumRows() > 0) {
			displayNode(node);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brilalor.ExtenBean.DataObjectActionListener#dataChanged(com.brilalor.ExtenBean.DataObject)
	 */
	public void dataChanged(DataObject dobj) {
			if (debugEnabled) {
				Logger.logInfo("ExtenDataObjectPanel.dataChaged():" + dobj.toString());
			}
			// The cast needs dobj to be an RdfDataObject, or a ClassCastException is thrown.
			nodeChanged((RdfDataObject) dobj);
		}

	public void showAttentionDialog(String msg, String title) {
		try {
			// Beeps and opens a centred dialog; any exception is logged, not thrown, so callers on
			// error paths go on.
			Toolkit.getDefaultToolkit().beep();
			JAttentionDialog attention = new JAttentionDialog(title);
			attention.setText(msg);
			centerComponent(attention);
			attention.setVisible(true);
		} catch (Exception e) {
			Logger.logErr(e);
		}
	}

	public void clearQueryView() {
		try {
			// With no result tabs this throws IndexOutOfBoundsException, which is ignored.
			resultTabs.setSelectedIndex(0);
		} catch (Exception e) {
		}

		resultTabs.setEnabled(false);
		sqlText.setText("");
		sqlText.setEnabled(false);
	}

	/**
	 * Connections are cached per connection name plus driver, URL, user name and password.
	 */
	public void initConnection() {
		try {
			// A null connectionNode throws here; like a failed connect, the exception ends up in
			// the error dialog.
			String connName = connectionNode.getNodeName();
			// Example key: name "db1", driver "d", URL "u", user "x", password "y" give "db1duxy".
			if (connectionCache.get(connName + driver + dbUrl + username + password) != null) {
				resultPanel = (DataObjectControllerPanel)connectionCache.get(connName + driver + dbUrl + username + password);
			} else {
				resultPanel = new DataObjectControllerPanel();
				resultPanel.setEngine(connectionNode);
				// If connect throws, the panel is not cached, yet resultPanel already refers to
				// it.
				resultPanel.connect(connName, dbUrl, username, password, driver);
				connectionCache.put(connName + driver + dbUrl + username + password, resultPanel);
			}
		} catch (Exception e) {
			showAttentionDialog(e.toString(), "Error Initializing Connection");
		}
	}

	public void displayNode(RdfDataObject node) {
		// Set before the key check, so even a node that is then skipped becomes the target of the
		// next fetch.
		currentNode = node;
		try {
			// A missing or unreadable key column returns at once, leaving the table and query view
			// as they were.
			if (node.getKeyColName() == null) {
				return;
			}
		} catch (Exception ex) {
			return;
		}
		Object obj = null;
		// Empties both the table and parameterMap, so registrations made by registerParameters are
		// dropped here.
		clearParameters();
		// Kept read-only until the branch below succeeds.
		paramTable.setEditable(false);
		if (node.getKeyColName().equals("query_name")) {
			queryNode = node;
			fetchButton.setEnabled(true);

			sqlText.setEnabled(true);
			sqlText.setText(node.getStringVal(0, "SQL"));
			queryNameField.setText(node.getStringVal(0, "query_name"));
			String connection = node.getStringVal(0, "query_name");
			obj = node.getVal(0, "parameters");
			if (obj != null) {
				setParameterText(obj.toString());
			}

			// The connection of a query is always its parent node.
			if ((RdfDataObject) node.getParent() != connectionNode) {
				connectionNode = (RdfDataObject) node.getParent();
			}

			// Only a connection_name parent supplies settings; otherwise the earlier driver, URL
			// and login stay and no connection is set up.
			if (connectionNode.getKeyColName().equals("connection_name")) {

				connectionPanel.setConnection(connectionNode);

				driver = connectionNode.getStringVal(0, "driver");
				dbUrl = connectionNode.getStringVal(0, "dbURL");
				username = connectionNode.getStringVal(0,
						"username");
				password = connectionNode.getStringVal(0,
						"password");

				initConnection();
			}
			try {
				// Auto-runs only when the previous attempt did not throw; a statement whose text
				// ends in "TABLE" is not run and the result tabs are reset instead.
				if (failureCount == 0) {
					if (!node.getStringVal(0, "SQL").endsWith("TABLE")) {
						runQuery();
					} else {
						try {
							resultTabs.setSelectedIndex(0);
						} catch (Exception e) {
						}
						resultTabs.setEnabled(false);
					}
				}
			} catch (Exception e) {
				// Returns with the table still read-only and without validate or repaint.
				failureCount++;
				return;
			}
			failureCount = 0;
			paramTable.setEditable(true);
		} else if (node.getKeyColName().equals("range")) {
			// Range nodes load their parameter binding into the table but have no query to show.
			obj = node.getVal(0, "parambinding");
			if (obj != null) {
				setParameterText(obj.toString());
			}
			clearQueryView();
			paramTable.setEditable(true);
		} else if (node.getKeyColName().equals("templatepath")) {
			paramTable.setEditable(true);
		} else {
			clearQueryView();
		}
		paramTable.validate();
		this.repaint();
	}

	/* (non-Javadoc)
	 * @see com.brilalor.ExtenBean.model.TreeNodeListener#treeNodesChanged(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesChanged(TreeModelEvent e) {
		Logger.logInfo("ExtenDataObjectPanel: TreeNode Changed: " + e.getPath().toString());
	}

	/**
	 * Recursively registers the parameter bindings of the query and range
	 * nodes below the given node
	 *
	 * @param parentNode RdfDataObject
	 */
	public void registerParameters(RdfDataObject parentNode) {
		// Depth-first: each child's subtree is registered before the child itself.
		rootNode = parentNode;

		RdfDataObject node;
		List nodes = rootNode.getChildObjects();
		for (int i = 0; i < nodes.size(); ++i) {

			node = ((RdfDataObject) nodes.get(i));
			registerParameters(node);

			if (node.getKeyColName().equals("query_name")) {
				String query = node.getStringVal(0, "query_name");
				// A query is registered unless its parameters read "none" in any case.
				if (!node.getStringVal(0, "parameters").equalsIgnoreCase("none")) {
					addParameter(node);
				}
			} else if (node.getKeyColName().equals("connection_name")) {
			} else if (node.getKeyColName().equals("range")) {
				String range = node.getStringVal(0, "parambinding");
				// A range is registered whenever it has a non-null binding.
				if (range != null) {
					addParameter(node);
				}
			}
		}
	}

	/**
	 * adds a parameter definition to the table of parameter bindings
	 *
	 * @param node The node
	 */
	public void addParameter(DataObject node) {
		// a query node has no parambinding: it is keyed by its parameters, as getParameterSummary reads it
		String tName = node.getStringVal(0, node.getColinfoByName("parambinding") != null ? "parambinding" : "parameters");
		parameterMap.put(tName, node);
	}

	//End custom methods
	public DataObjectPanel() {
		super();
		//Component Setup
		int contentHeight = 348;

		// Sizes and positions below are absolute on null-layout panels; resizeLayout changes some
		// of them later.
		paramTable.clearParameters();
		setOpaque(false);
		setLayout(new GridLayout(1, 1, 0, 0));
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setSize(380, contentHeight);
		sqlBorder.setTitleFont(new Font("SansSerif", Font.BOLD, 10));
		sqlBorder.setTitle("SQL Statement");
		sqlBorder.setTitleColor(java.awt.Color.black);
		paramBorder.setTitleFont(new Font("SansSerif", Font.BOLD, 10));
		paramBorder.setTitle("Parameters");
		paramBorder.setTitleColor(java.awt.Color.black);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setContinuousLayout(true);
		splitPane.setLastDividerLocation(200);

		add(splitPane);
		// In a vertical split LEFT is the top, so the query tabs sit above the result tabs.
		splitPane.add(queryTabs, JSplitPane.LEFT);
		queryTabs.setFont(new Font("SansSerif", Font.BOLD, 10));
		queryTabs.setBounds(1, 1, 380, contentHeight - 50);
		queryPanel.setLayout(null);
		queryTabs.add(queryPanel);
		queryPanel.setVisible(false);
		queryPanel.setPreferredSize(new Dimension(378, 28));
		queryNamePanel.setLayout(null);
		queryPanel.add(queryNamePanel);
		queryNamePanel.setBounds(0, 0, 355, 44);
		queryNameLabel.setText("Query Name:");
		queryNamePanel.add(queryNameLabel);
		queryNameLabel.setForeground(Color.black);
		queryNameLabel.setFont(new Font("SansSerif", Font.BOLD, 10));
		queryNameLabel.setBounds(7, 5, 65, 15);
		queryNameField.setEditable(false);
		queryNamePanel.add(queryNameField);
		queryNameField.setFont(new Font("SansSerif", Font.BOLD, 10));
		queryNameField.setBounds(84, 5, 270, 18);
		connectionLabel.setText("Connection:");
		connectionLabel.setForeground(java.awt.Color.black);
		connectionLabel.setFont(new Font("SansSerif", Font.BOLD, 10));
		connectionLabel.setBounds(7, 24, 65, 15);
		paramPanel.setLayout(null);
		paramPanel.setBounds(1, 71, 380, 284);
		sqlScrollPane.setAutoscrolls(true);
		sqlScrollPane.setOpaque(true);
		sqlScrollPane.setBorder(sqlBorder);
		sqlScrollPane.setBounds(2, -1, 355, 79);
		sqlText.setLineWrap(true);
		sqlText.setWrapStyleWord(true);
		sqlText.setToolTipText("Enter your query here");
		sqlScrollPane.getViewport().add(sqlText);
		sqlText.setFont(new Font("SansSerif", Font.BOLD, 10));
		sqlText.setBounds(0, 0, 380, 57);
		paramScrollPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		paramScrollPane.setOpaque(true);
		paramScrollPane.setBorder(paramBorder);
		paramScrollPane.setBounds(0, 84, 355, 133);
		paramTable.setCellSelectionEnabled(true);
		paramTable.setEditable(true);
		paramTable.setToolTipText("enter parameter variable information");
		paramScrollPane.getViewport().add(paramTable);
		paramTable.setFont(new Font("Dialog", Font.BOLD, 10));
		paramTable.setPreferredSize(new Dimension(0, 0));
		paramTable.setFillsViewportHeight(true);
		paramTable.setBounds(0, 0, 380, 0);
		paramPanel.add(paramScrollPane);
		fetchButton.setHorizontalTextPosition(SwingConstants.CENTER);
		fetchButton.setText("save and refresh");
		fetchButton.setActionCommand("fetch");
		fetchButton.setAlignmentY(Component.TOP_ALIGNMENT);
		fetchButton.setToolTipText("fetch data for this query");
		fetchButton.setBackground(new Color(204, 204, 204));
		fetchButton.setForeground(java.awt.Color.black);
		fetchButton.setFont(new Font("SansSerif", Font.BOLD, 10));
		fetchButton.setBounds(259, 7, 119, 14);
		queryPanel.add(paramPanel);
		queryPanel.add(fetchButton);
		queryPanel.add(sqlScrollPane);
		connectionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		connectionPanel.setBackground(java.awt.Color.lightGray);
		connectionPanel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		connectionPanel.setBounds(2, 21, 380, 293);
		connectionPanel.setVisible(false);
		// Added as the second tab, so queryPanel stays at index 0 for setTitleAt below.
		queryTabs.add("Connections", connectionPanel);	// the connection list, a tab beside the query editor
		queryTabs.setSelectedIndex(0);
		queryTabs.setSelectedComponent(queryPanel);
		queryTabs.setPreferredSize(new Dimension(767, 338));
		splitPane.add(resultTabs, JSplitPane.RIGHT);
		queryTabs.setTitleAt(0, "Query Editor");
		resultTabs.setTabPlacement(JTabbedPane.BOTTOM);
		resultTabs.setFont(new Font("SansSerif", Font.BOLD, 10));
		resultTabs.setPreferredSize(new Dimension(767, 227));
		resultPanel.setLayout(null);
		// The first result tab is the Intro placeholder; getResultPanels expects every tab to be a
		// DataObjectControllerPanel.
		resultTabs.add(resultPanel);
		resultPanel.setBounds(2, 2, 380, 45);
		// setText declares PropertyVetoException, which is ignored here.
		try {
			resultMessage.setText(
					"Your query results will display here when you press the 'fetch data' button above.");
		} catch (PropertyVetoException e) {

		}

		resultPanel.add(resultMessage);
		resultMessage.setFont(new Font("SansSerif", Font.PLAIN, 10));
		resultMessage.setBounds(9, 29, 244, 55);
		resultMessage.setPreferredSize(new Dimension(190, 199));
		resultTitle.setText("Query Data Display");
		resultPanel.add(resultTitle);
		resultTitle.setForeground(Color.black);
		resultTitle.setBounds(6, 3, 125, 25);
		resultTitle.setPreferredSize(new Dimension(190, 247));
		resultTabs.setSelectedIndex(0);
		resultTabs.setSelectedComponent(resultPanel);
		resultTabs.setTitleAt(0, "Intro");
		//End Component Setup
		//Begin user code
		//Create handlers and add them to components.
		ActionHandler ah = new ActionHandler();
		// Only the fetch button has an action handler; the key, container and veto handlers call
		// methods with empty bodies.
		fetchButton.addActionListener(ah);
		KeyHandler kh = new KeyHandler();
		addKeyListener(kh);
		MouseHandler mh = new MouseHandler();
		fetchButton.addMouseListener(mh);
		paramTable.addMouseListener(mh);
		paramScrollPane.addMouseListener(mh);
		addMouseListener(mh);
		ContainerHandler ch = new ContainerHandler();
		addContainerListener(ch);
		VetoListener vl = new VetoListener();
		paramTable.addVetoableChangeListener(vl);
		//End user code
		setPreferredSize(new Dimension(769, 512));
		setBorder(null);
		// Puts the divider at 348 / 2 = 174 pixels.
		splitPane.setDividerLocation(contentHeight / 2);
		splitPane.setDividerSize(6);
	}

	public void resizeLayout(int panelWidth) {
		// Only widths follow panelWidth; the tab height is the panel height minus 50 and the other
		// bounds are fixed.
		queryTabs.setBounds(1, 1, panelWidth, this.getHeight() - 50);
		queryNamePanel.setBounds(0, 0, 266, 21);
		queryNameField.setBounds(77, 7, 175, 14);
		paramPanel.setBounds(7, 63, 371, 77);
		sqlScrollPane.setBounds(7, 28, 371, 63);
		sqlText.setBounds(0, 0, panelWidth, 57);
		paramScrollPane.setBounds(0, 28, 371, 126);
		paramScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(10, 78));
		
		paramTable.setBounds(0, 0, panelWidth, 0);
		connectionPanel.setBounds(2, 21, panelWidth, 293);
		resultPanel.setBounds(2, 2, panelWidth, 45);
	}

	public ConnectionPanel getConnectionPanel() {
		return connectionPanel;
	}

	public DataObjectControllerPanel[] getResultPanels() {
		// Component count equals tab count here, since runQuery only adds result panels as tabs.
		int n = resultTabs.getComponentCount();
		DataObjectControllerPanel[] panels = new DataObjectControllerPanel[n];
		for (int i = 0; i < n; i++) {
			panels[i] = (DataObjectControllerPanel)resultTabs.getComponent(i);
		}
		return panels;
	}
	
	public void setSourceName(String name) {
		sourceName = name;
	}

	void onFetch(ActionEvent event) {
		// save changes and fetch the data
		if (currentNode != null) {
			// Only query and range nodes can be saved; other nodes ignore the button.
			if (currentNode.getKeyColName().equals("query_name")) {
				updating = true;
				// queryNode is the query that displayNode last set alongside currentNode.
				queryNode.setVal(0, "parameters", getParameterText());

				queryNode.setVal(0, "SQL", sqlText.getText());

				// If the counts differ, the new SQL and parameters stay on the node but are
				// neither stored nor run.
				if (validateParameterCount()) {

					initConnection();
					if (queryNode != null) {
						try {
							// A failed store is reported, yet the query below still runs with the
							// edited text.
							queryNode.store();
						}
						catch (SQLException sqle) {
							showAttentionDialog(sqle.toString(),
								 "Error Saving Query Changes");
						}

						runQuery();
					}
				}
				updating = false;
			} else if (currentNode.getKeyColName().equals("range")) {
				// Range nodes only write their binding; nothing is stored or run.
				currentNode.setVal(0, "parambinding", getParameterText());
			}
		}
	}

	/**
	 * run the current query and show its results
	 */
	void runQuery() {

		// The engine is set to queryNode each time because resultPanel may be a cached panel.
		resultPanel.setEngine(queryNode);
		resultTabs.setEnabled(true);

		// swap out parameters for values
		String sqlstmt = sqlText.getText();
		StringBuffer ptext = new StringBuffer(50);
		Hashtable paramValues = new Hashtable();
		List bound = new java.util.ArrayList(); // the values, bound to the ?'s of sqlstmt
		// Rows with a null name are skipped; rows ("id","5") and ("name","x") give the name text
		// "id:name". A null value cell makes Hashtable.put throw.
		for (int i = 0; i < paramTable.getRowCount(); i++) {
			if (paramTable.getModel().getValueAt(i, 0) != null) {
				ptext.append(paramTable.getModel().getValueAt(i, 0));
				ptext.append(":");
				paramValues.put(paramTable.getModel().getValueAt(i, 0),
					paramTable.getModel().getValueAt(i, 1));

			}
		}
		// do replacement of params
		if (ptext.length() < 1) {
			// simply pass default
			ptext.append("none");
		} else {
			// Drops the trailing colon before the names and values are handed on.
			ptext.setLength(ptext.length() - 1);
			sqlstmt = Utils.handleDBParams(sqlstmt, ptext.toString(), paramValues, false, bound);
		}

		resultPanel.setSql(sqlstmt);
		// The values collected in bound become the statement's parameters.
		resultPanel.setSqlParams(bound);
		try {
			// now fill data
			resultPanel.load();
			executeFailures = 0;
		} catch (Exception e) {
			// Only the first failure in a run opens a dialog; the return leaves the tabs
			// unchanged.
			if (executeFailures == 0) {
				showAttentionDialog(e.toString(), "Error Executing SQL");
			}
			executeFailures++;
			return;
		}

		resultPanel.setLayout(new GridLayout(1, 1));
		String atTitle;
		// An empty query name gives a fresh "New Query n" title, which is also written back to the
		// name field.
		if (queryNameField.getText().equals("")) {
			atTitle = "New Query " + String.valueOf(++newQueryCount);
			resultTabs.add(atTitle, resultPanel);
			queryNameField.setText(atTitle);
		} else {
			// Earlier tabs titled with this query's name are removed before the panel is added
			// under that name.
			for (int i = 0; i < resultTabs.getTabCount(); i++) {
				if (resultTabs.getTitleAt(i).equals(queryNameField.getText())) {
					resultTabs.remove(i);
				}
			}
			resultTabs.add(queryNameField.getText(), resultPanel);
		}

		resultTabs.setSelectedComponent(resultPanel);
		resultPanel.setVisible(true);
		resultPanel.setPreferredSize(new Dimension(381, 156));
	}

	public void setParameterText(String pText) {
		paramTable.loadParameters(pText);
	}

	void onKeyReleased(KeyEvent event) {
	}

	void onComponentEvent(ComponentEvent event) {
	}

	//Begin private methods
	private boolean validateParameterCount() {
		int n = 0;
		int pCount = paramTable.getModel().getRowCount();
		// the single "none" row of a query without parameters is no parameter
		if (pCount == 1 && "none".equals(paramTable.getModel().getValueAt(0, 0)))
			pCount = 0;
		String str = "";
		byte[] bstr = sqlText.getText().getBytes();
		// Counts every '?' byte, including any inside quoted text: "a=? and b=?" with one
		// parameter row gives n=2 and the message "1 unassigned parameters".
		for (int y = 0; y < bstr.length; y++) {
			if (bstr[y] == '?') {
				n++;
			}
		}
		if (n == pCount) {
			return true;
		} else if (n > pCount) {
			str = "You have " + String.valueOf(n - pCount) +
					" unassigned parameters in your SQL text.";
			showAttentionDialog(str, "Parameter Information Incorrect");
		} else if (n < pCount) {
			str = "You have " + String.valueOf(pCount - n) +
					" defined more parameters than are in your SQL text.";
			showAttentionDialog(str, "Parameter Information Incorrect");
		}
		return false;
	}

	void onComponentAdded(ContainerEvent event) {
	}
	//End private methods

	public String getParameterText() {
		return paramTable.getParameterString();
	}

	/**
	 * Provides a parameter summary for the whole data model
	 * @return String of comma delimited Parameter Names as defined in the
	 * data model of the XLS
	 */
	public String getParameterSummary() {
		// rootNode must already be set by an earlier registerParameters call; the walk restarts at
		// the first node of its tree path. parameterMap is not cleared first.
		registerParameters((RdfDataObject) rootNode.getTreePath().getPath()[0]);
		Enumeration myEnum = parameterMap.elements();
		StringBuffer sb = new StringBuffer();
		// Order follows Hashtable enumeration, which is unspecified; a range "a" and a query "b"
		// give "a,b" or "b,a".
		while (myEnum.hasMoreElements()) {
			DataObject param = (DataObject) myEnum.nextElement();
			if (param.getColinfoByName("parambinding") != null) {
				sb.append(param.getStringVal(0, "parambinding"));
			} else if (param.getColinfoByName("parameters") != null) {
				sb.append(param.getStringVal(0, "parameters"));
			} else {
				sb.append("none");
			}
			sb.append(",");
		}
		// An empty map gives "none", otherwise the trailing comma is dropped.
		if (sb.length() < 1) {
			// simply pass default
			sb.append("none");
		} else {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 *
	 * @return Hashtable
	 *
	 */
	public Hashtable getParameterMap() {
		return parameterMap;
	}

	void reloadParameters() {
		paramTable.initTable();
	}

	void clearParameters() {
		paramTable.clearParameters();
		parameterMap.clear();
	}

	void onParameterVetoed(PropertyChangeEvent event) throws
			PropertyVetoException {
	}

	//Begin private classes
	protected class ActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// The popup is hidden on any action before the source is checked.
			popupMenu.setVisible(false);
			Object object = event.getSource();
			if (object == fetchButton) {
				onFetch(event);
			}
		}
	}

	// The KeyHandler is used to handle keyboard events for
	//   this component.
	protected class KeyHandler extends KeyAdapter {
		public KeyHandler() {
		}

		public void keyReleased(KeyEvent event) {
			Object object = event.getSource();
			if (object == DataObjectPanel.this) {
				onKeyReleased(event);
			}
		}
	}

	protected class MouseHandler extends MouseAdapter {
		public MouseHandler() {
		}

		/**
		 * Both clicks and presses on the table or its scroll pane go to the table, which decides
		 * whether a popup shows.
		 */
		public void mouseClicked(MouseEvent e) {
			Object obj = e.getSource();
			if (obj == paramTable) {
				paramTable.showPopupMenu(e);
			} else if (obj == paramScrollPane) {
				paramTable.showPopupMenu(e);
			}
		}

		public void mousePressed(MouseEvent e) {
			Object obj = e.getSource();
			if (obj == paramTable) {
				paramTable.showPopupMenu(e);
			} else if (obj == paramScrollPane) {
				paramTable.showPopupMenu(e);
			}
		}
	}

	protected class ComponentHandler extends ComponentAdapter {
		public ComponentHandler() {
		}
	}

	protected class ContainerHandler extends ContainerAdapter {
		public ContainerHandler() {
		}

		public void componentAdded(ContainerEvent event) {
			Object object = event.getSource();
			if (object == DataObjectPanel.this) {
				onComponentAdded(event);
			}
		}
	}

	protected class VetoListener implements VetoableChangeListener {

		public VetoListener() {
		}

		/**
		 * onParameterVetoed has an empty body, so no table change is vetoed.
		 */
		public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
			Object obj = event.getSource();
			if (obj == paramTable) {
				onParameterVetoed(event);
			}
		}
	}

}
