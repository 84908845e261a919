package com.brilalor.ExtenXLS.eventui.editor;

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
import javax.swing.SwingConstants;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

/**
 * DataObjectPanel
 * <p/>
 * This is the main SQL editor interface panel.
 *
 */

public class DataObjectPanel extends javax.swing.JPanel implements com.brilalor.ExtenBean.model.TreeNodeListener, com.brilalor.ExtenBean.DataObjectActionListener {

    private static final long serialVersionUID = -3868291246669094485L;
    String driver = "";
    String dbURL = "";
    String username = "";
    String password = "";
    RdfDataObject currentNode = null; // current selected node in the tree
    RdfDataObject queryNode = null; // current selected query
    RdfDataObject connectionNode = null; // current connection node
    Hashtable resultPanels = new Hashtable();
    int errorCount = 0;
    protected Hashtable paramBindings = new Hashtable(); // list of param bindings on a page
    private RdfDataObject rootNode = null;
    boolean debug = false;
    static final int rowHeight = 25;

    protected JSplitPaneWrapper splitPane = new JSplitPaneWrapper();
    protected JTabbedPane queryTabs = new JTabbedPane();
    protected JPanel queryPanel = new JPanel();
    protected JPanel headerPanel = new JPanel();
    protected JLabel queryNameLabel = new JLabel();
    protected JTextField queryNameField = new JTextField();
    protected JLabel connectionLabel = new JLabel();
    protected JPanel parametersPanel = new JPanel();
    protected JScrollPane sqlScroll = new JScrollPane();
    protected JTextArea sqlText = new JTextArea();
    protected JScrollPane paramScroll = new JScrollPane();
    protected ParameterTable parameterTable = new ParameterTable();
    protected JButton fetchButton = new JButton();
    protected ConnectionListPanel connectionPanel = new ConnectionListPanel();
    //Result variables    
    protected JTabbedPane resultTabs = new JTabbedPane();
    protected DataObjectControllerPanel resultPanel = new DataObjectControllerPanel();
    protected JWrappingLabel introLabel = new JWrappingLabel();
    protected JLabel resultTitleLabel = new JLabel();
    protected DataObjectComboBoxModel dataObjectSet = new DataObjectComboBoxModel();

    protected MatteBorder matteBorder = new MatteBorder();
    protected TitledBorder sqlBorder = new TitledBorder();
    protected TitledBorder paramsBorder = new TitledBorder();
    ExtenBeanFactory beanFactory;
    GenericDataObject dataObject;
    String title = "";
    String[] paramNames = null;
    int newQueryCount = 0;
    private boolean saving = false;
    int executeErrors = 0;
    int initialIndex = 1;
    JPopupMenu popupMenu = new JPopupMenu();

    /**
     * centerOnScreen
     *
     * @param window The component (window) that you want to center.
     */
    private void centerOnScreen(Component window) {
        // Obtain the size the component wants to have
        Dimension windowSize = window.getSize();
        // Obtain the screen size.
        Dimension screenDim = this.getToolkit().getScreenSize();
        // Compute the top-left position of the component.
        int x = (screenDim.width - windowSize.width) / 2;
        // If the window is larger than the screen, x or y is negative and the window overlaps the
        // top-left edge.
        int y = (screenDim.height - windowSize.height) / 2;
        window.setLocation(x, y);
    }

    /**
     * The set of data sources the user can choose from.  The first
     * data source becomes the current connection.
     *
     * @param dos - The set of data sources the user can choose from.
     */
    public void setData(DataObject[] dos) {
        dataObjectSet = new DataObjectComboBoxModel(dos);
        // An empty array replaces the model but leaves connectionNode unchanged.
        if (dos.length > 0)
            // this is the database we are going to deal with
            connectionNode = new RdfDataObject(dos[0]);
    }

    public void nodeChanged(RdfDataObject node) {
        // While saveQuery is writing values into the node, saving is true and change notifications
        // are ignored. This stops the node from being redisplayed, and its query re-run, in the
        // middle of a save.
        if (node.getNumRows() > 0 && !saving)
            displayNode(node);
        // checks for selected nodes having rows (may not if first time)
    }


    /**
     * valueChanged
     *
     * @param tse TreeSelectionEvent
     */
    public void valueChanged(TreeSelectionEvent tse) {
        TreePath path = tse.getPath();
        RdfDataObject selected = (RdfDataObject) path.getLastPathComponent();
        // Nodes with no rows are ignored, so the display keeps the previous selection.
        if (selected.getNumRows() > 0)
            // checks for selected nodes having rows (may not if first time)
            displayNode(selected);
    }

    /**
     * dataChanged
     *
     * @param dataObject DataObject
     */
    public void dataChanged(DataObject dataObject) {
        if (debug) Logger.logInfo("ExtenDataObjectPanel.dataChaged():" + dataObject.toString());
        nodeChanged((RdfDataObject) dataObject);
    }

    /**
     * shows an alert window with the passed
     * messsage
     */
    public void showAlert(String msg, String title) {
        try {
            Toolkit.getDefaultToolkit().beep();
            JAttentionDialog ad = new JAttentionDialog(title);
            ad.setText(msg);
            centerOnScreen(ad);
            ad.setVisible(true);
        } catch (Exception e) {
            Logger.logErr(e);
        }
    }

    /**
     * clear out all results and reset the query display
     */
    public void clearQueryDisplay() {
        // setSelectedIndex(0) throws when there are no tabs, and that case is ignored here.
        try {
            resultTabs.setSelectedIndex(0);
        } catch (Exception e) {// null pointer
        }
        resultTabs.setEnabled(false);
        sqlText.setText("");
        sqlText.setEnabled(false);

    }

    /**
     * initialize a new connection to the selected datatype
     */
    public void initConnection() {
        try {
            String cName = connectionNode.buildLabel();
            // Result panels are cached under the connection label, driver, URL, username and
            // password joined together. Returning to a query on the same connection reuses that
            // panel and its connection.
            if (resultPanels.get(cName + driver + dbURL + username + password) != null)
                resultPanel = (DataObjectControllerPanel) resultPanels.get(cName + driver + dbURL + username + password);
            else {
                resultPanel = new DataObjectControllerPanel();
                resultPanel.setDataObjectSource(connectionNode);
                resultPanel.initConnection(cName, dbURL, username, password, driver);
                resultPanels.put(cName + driver + dbURL + username + password, resultPanel);
            }
        } catch (Exception e) {
            showAlert(e.toString(), "Error Initializing Connection");
        }
    }

    /**
     * displayNode
     *
     * @param node RdfDataObject
     */
    public void displayNode(RdfDataObject node) {
        currentNode = node;
        try {
            // A null key column marks the root node, and any exception while reading it also
            // aborts the display. In both cases currentNode has already been updated while the
            // display is left as it was.
            if (node.getKeyColName() == null) // root node
                return; // return right away if root node
        } catch (Exception e) { // empty model??
            return;
        }
        Object qn = null;
        // Every display starts by clearing the parameter table and the collected bindings, and
        // locks the table. Each branch below decides whether to make it editable again.
        resetParameters();
        parameterTable.setEditable(false);
        if (node.getKeyColName().equals("query_name")) { // a query is selected
            queryNode = node;
            fetchButton.setEnabled(true);
            sqlText.setEnabled(true);
            // Query fields are always read from row 0 of the node.
            sqlText.setText(node.getStringVal(0, "SQL"));
            queryNameField.setText(node.getStringVal(0, "query_name"));
            qn = node.getStringVal(0, "query_name");
            Object o = node.getVal(0, "parameters");
            if (o != null)
                setParameters(o.toString());
            // This is a reference comparison: connectionNode follows the parent of whichever query
            // is selected.
            if ((RdfDataObject) node.getParent() != connectionNode)
                // this DataObject must be the child of the connection node
                connectionNode = (RdfDataObject) node.getParent();

            // Driver, URL and credentials are reloaded only when the parent is a connection node.
            // Otherwise the previous values and resultPanel stay in use for this query.
            if (connectionNode.getKeyColName().equals("connection_name")) {
                connectionPanel.setDataObject(connectionNode);
                driver = connectionNode.getStringVal(0, "driver");
                dbURL = connectionNode.getStringVal(0, "dbURL");
                username = connectionNode.getStringVal(0, "username");
                password = connectionNode.getStringVal(0, "password");
                initConnection();
            }
            // Now run the query
            try {
                // After a failed pass, errorCount is 1, so the next selection skips execution and
                // the reset below sets the count to 0. The selection after that runs SQL again. A
                // failure therefore suppresses exactly one later run.
                if (errorCount == 0) { // don't keep trying sql queries that don't continue to work...
                    // SQL that ends with the exact, case-sensitive text "TABLE" is treated as a
                    // table dump. It is never executed; the result tabs go back to the first tab
                    // and are disabled.
                    if (!node.getStringVal(0, "SQL").endsWith("TABLE"))
                        executeQuery();
                    else { // it's a table dump
                        try {
                            resultTabs.setSelectedIndex(0);
                        } catch (Exception e) {
                        }
                        resultTabs.setEnabled(false);
                    }
                }
            } catch (Exception e) {
                // Returning here skips the setEditable(true) below, so the parameter table stays
                // non-editable after a failed pass.
                errorCount++;
                return;
            }
            errorCount = 0;
            parameterTable.setEditable(true);
        } else if (node.getKeyColName().equals("range")) {
            // this is a page-bound node which has a parameter value binding
            Object o = node.getVal(0, "parambinding");
            if (o != null)
                setParameters(o.toString());
            // A range node shows only its parameter bindings. The SQL area is cleared and
            // disabled.
            clearQueryDisplay(); // clears the data and sql fields
            parameterTable.setEditable(true);
        } else if (node.getKeyColName().equals("templatepath"))
            parameterTable.setEditable(true);
        else
            clearQueryDisplay();
        parameterTable.validate();
        repaint();
    }

    public void treeNodeChanged(TreeModelEvent tme) {
        Logger.logInfo("ExtenDataObjectPanel: TreeNode Changed: " + tme.getPath().toString());
    }

    /**
     * add a param binding parameter from the selectde query
     * or template path node dataobject node
     *
     * @param toRegParams
     */
    public void registerParameters(RdfDataObject toRegParams) {
        rootNode = toRegParams; // save this to be used in subroutines
        // cycle through the tree ... and add a param binding  
        // to the list for all selected items
        java.util.List ar = rootNode.getChildObjects();
        // This is depth-first: each child's subtree is registered before the child itself is
        // examined.
        for (int i = 0; i < ar.size(); i++) {
            RdfDataObject rdo = (RdfDataObject) ar.get(i);
            registerParameters(rdo);
            if (rdo.getKeyColName().equals("query_name")) {
                Object qn = rdo.getStringVal(0, "query_name");

                // Query nodes whose parameters value is "none", in any letter case, add no
                // binding.
                if (!rdo.getStringVal(0, "parameters").equalsIgnoreCase("none"))
                    addParamBinding(rdo);
                // add a param binding parameter from the selected query node
            } else if (rdo.getKeyColName().equals("connection_name")) {
                // connection nodes carry no parameter bindings
            } else if (rdo.getKeyColName().equals("range"))
                if (rdo.getStringVal(0, "parambinding") != null) // only add params with a parambinding
                    addParamBinding(rdo); // add a param binding parameter from the selectde query or template path node dataobject node
        }
    }

    public void addParamBinding(DataObject param) {
        String binding = param.getStringVal(0, "parambinding");
        // a query node has no parambinding: its parameters are its binding, as in getAllParameterBindings
        if (param.getColinfoByName("parambinding") == null)
            binding = param.getStringVal(0, "parameters");
        // Bindings are keyed by their parambinding text, so a later node with the same binding
        // replaces the earlier one.
        paramBindings.put(binding, param);
    }


    public DataObjectPanel() {
        super();
        // The same value sets the panel height (348), the query tab height (348 - 50 = 298) and
        // the divider position (348 / 2 = 174).
        int length = 348; //initial panel length
        //used so that we can set the actual location
        //of the splitPane's divider.

        parameterTable.clearParameters();
        this.setOpaque(false);
        this.setLayout(new GridLayout(1, 1, 0, 0));
        this.setFont(new Font("SansSerif", Font.PLAIN, 12));
        this.setSize(380, length);
        sqlBorder.setTitleFont(new Font("SansSerif", Font.BOLD, 10));
        sqlBorder.setTitle("SQL Statement");
        sqlBorder.setTitleColor(Color.black);
        paramsBorder.setTitleFont(new Font("SansSerif", Font.BOLD, 10));
        paramsBorder.setTitle("Parameters");
        paramsBorder.setTitleColor(Color.black);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setContinuousLayout(true);
        splitPane.setLastDividerLocation(200);
        this.add(splitPane);
        splitPane.add(queryTabs, JSplitPane.LEFT);
        queryTabs.setFont(new Font("SansSerif", Font.BOLD, 10));
        queryTabs.setBounds(1, 1, 380, length - 50);
        // With a null layout, the setBounds calls below are the only thing that positions the
        // child components.
        queryPanel.setLayout(null);
        queryTabs.add(queryPanel);
        //the query panel - where one can type SQL
        queryPanel.setVisible(false);
        queryPanel.setPreferredSize(new Dimension(378, 28));
        headerPanel.setLayout(null);
        queryPanel.add(headerPanel);
        headerPanel.setBounds(0, 0, 355, 44);
        queryNameLabel.setText("Query Name:");
        headerPanel.add(queryNameLabel);
        queryNameLabel.setForeground(Color.black);
        queryNameLabel.setFont(new Font("SansSerif", Font.BOLD, 10));
        queryNameLabel.setBounds(7, 5, 65, 15);
        queryNameField.setEditable(false);
        headerPanel.add(queryNameField);
        queryNameField.setFont(new Font("SansSerif", Font.BOLD, 10));
        queryNameField.setBounds(84, 5, 270, 18);
        connectionLabel.setText("Connection:");
        connectionLabel.setForeground(Color.black);
        connectionLabel.setFont(new Font("SansSerif", Font.BOLD, 10));
        connectionLabel.setBounds(7, 24, 65, 15);
        parametersPanel.setLayout(null);
        parametersPanel.setBounds(1, 71, 380, 284);
        sqlScroll.setAutoscrolls(true);
        sqlScroll.setOpaque(true);
        sqlScroll.setBorder(sqlBorder);
        sqlScroll.setBounds(2, -1, 355, 79);
        sqlText.setLineWrap(true);
        sqlText.setWrapStyleWord(true);
        sqlText.setToolTipText("Enter your query here");
        sqlScroll.getViewport().add(sqlText);
        sqlText.setFont(new Font("SansSerif", Font.BOLD, 10));
        sqlText.setBounds(0, 0, 380, 57);
        paramScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        paramScroll.setOpaque(true);
        paramScroll.setBorder(paramsBorder);
        paramScroll.setBounds(0, 84, 355, 133);
        parameterTable.setCellSelectionEnabled(true);
        parameterTable.setEditable(true);
        parameterTable.setToolTipText("enter parameter variable information");
        paramScroll.getViewport().add(parameterTable);
        parameterTable.setFont(new Font("Dialog", Font.BOLD, 10));
        parameterTable.setPreferredSize(new Dimension(0, 0));
        parameterTable.setFillsViewportHeight(true);
        parameterTable.setBounds(0, 0, 380, 0);
        parametersPanel.add(paramScroll);
        fetchButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fetchButton.setText("save and refresh");
        fetchButton.setActionCommand("fetch");
        fetchButton.setAlignmentY(0.0F);
        fetchButton.setToolTipText("fetch data for this query");
        fetchButton.setBackground(new Color(204, 204, 204));
        fetchButton.setForeground(Color.black);
        fetchButton.setFont(new Font("SansSerif", Font.BOLD, 10));
        fetchButton.setBounds(259, 7, 119, 14);
        queryPanel.add(parametersPanel);
        queryPanel.add(fetchButton);
        queryPanel.add(sqlScroll);
        connectionPanel.setAlignmentY(0.0F);
        connectionPanel.setBackground(Color.lightGray);
        connectionPanel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        connectionPanel.setBounds(2, 21, 380, 293);
        connectionPanel.setVisible(false);
        queryTabs.add("Connections", connectionPanel); // the connection list, a tab beside the query editor

        queryTabs.setSelectedIndex(0);
        queryTabs.setSelectedComponent(queryPanel);
        queryTabs.setPreferredSize(new Dimension(767, 338));
        splitPane.add(resultTabs, JSplitPane.RIGHT);
        queryTabs.setTitleAt(0, "Query Editor");
        resultTabs.setTabPlacement(javax.swing.JTabbedPane.BOTTOM);
        resultTabs.setFont(new Font("SansSerif", Font.BOLD, 10));
        resultTabs.setPreferredSize(new Dimension(767, 227));
        resultPanel.setLayout(null);
        resultTabs.add(resultPanel);

        // the results panel - where data displays
        resultPanel.setBounds(2, 2, 380, 45);
        try {
            introLabel.setText(
                    "Your query results will display here when you press the 'fetch data' button above.");
        } catch (PropertyVetoException ex) {
        }
        resultPanel.add(introLabel);
        introLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 10));
        introLabel.setBounds(9, 29, 244, 55);
        introLabel.setPreferredSize(new Dimension(190, 199));
        resultTitleLabel.setText("Query Data Display");
        resultPanel.add(resultTitleLabel);
        resultTitleLabel.setForeground(Color.black);
        resultTitleLabel.setBounds(6, 3, 125, 25);
        resultTitleLabel.setPreferredSize(new Dimension(190, 247));
        resultTabs.setSelectedIndex(0);
        resultTabs.setSelectedComponent(resultPanel);
        resultTabs.setTitleAt(0, "Intro");
        ActionHandler handler = new ActionHandler();
        fetchButton.addActionListener(handler);
        addKeyListener(new KeyHandler());
        MouseHandler mouseHandler = new MouseHandler();
        fetchButton.addMouseListener(mouseHandler);
        parameterTable.addMouseListener(mouseHandler);
        paramScroll.addMouseListener(mouseHandler);
        addMouseListener(mouseHandler);
        addContainerListener(new ContainerHandler());
        VetoableListener listener = new VetoableListener();
        parameterTable.addVetoableChangeListener(listener);
        // set the preferred size first so that the
        // splitPane divider location set below applies
        setPreferredSize(new Dimension(769, 512));
        setBorder(null);
        // This must follow setPreferredSize, as the comment above says; it places the divider 174
        // px from the top.
        splitPane.setDividerLocation(length / 2);
        splitPane.setDividerSize(6);
    }

    /**
     * this is called when the parent container is resized...
     * we want to readjust based on the new container size.
     *
     * @param width the new width
     */
    public void resizeLayout(int width) {
        // Only the widths of some components follow the new width; the other bounds here are fixed
        // values.
        queryTabs.setBounds(1, 1, width, getHeight() - 50);
        headerPanel.setBounds(0, 0, 266, 21);
        queryNameField.setBounds(77, 7, 175, 14);
        parametersPanel.setBounds(7, 63, 371, 77);
        sqlScroll.setBounds(7, 28, 371, 63);
        sqlText.setBounds(0, 0, width, 57);
        paramScroll.setBounds(0, 28, 371, 126);
        paramScroll.getVerticalScrollBar().setPreferredSize(new Dimension(10, 78));
        parameterTable.setBounds(0, 0, width, 0);
        connectionPanel.setBounds(2, 21, width, 293);
        resultPanel.setBounds(2, 2, width, 45);
    }

    public ConnectionListPanel getConnectionPanel() {
        return connectionPanel;
    }

    /**
     * getResultPanels
     *
     * @return the result panels shown in the result tabs
     */
    public DataObjectControllerPanel[] getResultPanels() {
        // Every component of resultTabs is cast, so only DataObjectControllerPanel instances may
        // be added as result tabs.
        int ct = resultTabs.getComponentCount();
        DataObjectControllerPanel[] panels = new DataObjectControllerPanel[ct];
        for (int i = 0; i < ct; i++)
        panels[i] = (DataObjectControllerPanel) resultTabs.getComponent(i);
        return panels;
    }

    /**
     * Sets this ExtenDataObjectPanel's title
     *
     * @param title The title to set on this panel
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * For a range node the parameter string is written back as its parambinding. Nothing is stored
     * or executed for it.
     */
    void saveQuery(ActionEvent evt) {
        if (currentNode != null) {
            if (currentNode.getKeyColName().equals("query_name")) {
                saving = true;
                // The parameter string and SQL are written into the query node before the
                // parameter count check runs.
                queryNode.setVal(0, "parameters", getParameterString());
                queryNode.setVal(0, "SQL", sqlText.getText());
                if (checkParameterCount()) {
                    initConnection();
                    if (queryNode != null) {
                        try {
                            queryNode.store();
                        } catch (SQLException se) {
                            // If storing fails, an alert is shown but the query is still executed
                            // with the edited SQL.
                            showAlert("Error Saving Query Changes", se.toString());
                        }
                        executeQuery();
                    }
                }
                saving = false;
            } else if (currentNode.getKeyColName().equals("range"))
                // store the parameter bindings on the range node
                currentNode.setVal(0, "parambinding", getParameterString());
        }
    }


    void executeQuery() {
        resultPanel.setDataObjectSource(queryNode);
        resultTabs.setEnabled(true);
        String sql = sqlText.getText();
        // process the parameters associated with this query        	
        Hashtable ht = new Hashtable();
        // add all parameters to the parameter list string for handleDBParams call
        StringBuffer params = new StringBuffer(50);
        List bound = new java.util.ArrayList(); // the values, bound to the ?'s of sql
        // Only rows with a non-null name in column 0 are used. For example, rows ("a","1") and
        // ("b","2") give params "a:b:" before trimming, and ht {a=1, b=2}.
        for (int i = 0; i < parameterTable.getRowCount(); i++) {
            if (parameterTable.getModel().getValueAt(i, 0) != null) {
                params.append(parameterTable.getModel().getValueAt(i, 0));
                params.append(":");
                ht.put(parameterTable.getModel().getValueAt(i, 0), parameterTable.getModel().getValueAt(i,
                        1));
            }
        }
        // replace params 
        if (params.length() < 1)
        params.append("none");
        else {
        params.setLength(params.length() - 1);
        sql = Utils.handleDBParams(sql, params.toString(), ht, false, bound);
        }

        resultPanel.setSql(sql);
        resultPanel.setSqlParams(bound);
        try {
            resultPanel.refresh();
            executeErrors = 0;
        } catch (Exception e) {
            // Only the first failure in a run of consecutive failures shows an alert. A successful
            // refresh resets the count, so the next failure alerts again.
            if (executeErrors == 0)
            showAlert(e.toString(), "Error Executing SQL");
            executeErrors++;
            return;
        }
        // Be sure that the recent execution is displayed as a tab, if necessary, else just display
        resultPanel.setLayout(new GridLayout(1, 1));
        // An unnamed query gets "New Query N", where N counts unnamed executions in this panel:
        // the first is "New Query 1". The name is written back to the field, so later runs of this
        // query reuse that tab title.
        if (queryNameField.getText().equals("")) {
            String qn = "New Query " + String.valueOf(++newQueryCount);
            resultTabs.add(qn, resultPanel);
            queryNameField.setText(qn);
        } else {
            // Any tab already titled with this query name is removed before the panel is added
            // again, so each query name keeps a single result tab.
            for (int i = 0; i < resultTabs.getTabCount(); i++)
                if (resultTabs.getTitleAt(i).equals(queryNameField.getText()))
                    // reuse tabs that already have the same name
                    resultTabs.remove(i);
            resultTabs.add(queryNameField.getText(), resultPanel);
        }
        resultTabs.setSelectedComponent(resultPanel);
        resultPanel.setVisible(true);
        resultPanel.setPreferredSize(new Dimension(381, 156));
    }


    public void setParameters(String param) {
        // load the parameter string into the parameter table
        parameterTable.loadParameters(param);
    }

    /**
     * Handle any key events
     */
    void onKeyReleased(KeyEvent e) {
    }

    void onComponentChanged(ComponentEvent e) {
    }

    // checks # of possible params (i.e. "?") against selected parameters;
    private boolean checkParameterCount() {
        // This counts every '?' byte in the SQL, including any inside quoted literals, and
        // compares the total with the parameter table's row count.
        int paramCount = 0;
        int definedParams = parameterTable.getModel().getRowCount();
        // the single "none" row of a query without parameters is no parameter
        if (definedParams == 1 && "none".equals(parameterTable.getModel().getValueAt(0, 0)))
            definedParams = 0;
        // getBytes uses the platform default charset. '?' is a single byte in ASCII-compatible
        // encodings.
        String sql = new String(sqlText.getText());
        byte[] b = new byte[0];
        b = sql.getBytes();
        // iterate through loking for number of ? (param indicators
        for (int i = 0; i < b.length; i++)
            if (b[i] == 63) // it's a '?'
                paramCount++;
        if (paramCount == definedParams)
            return true;
        else
            if (paramCount > definedParams) {
                // The alert reports the difference, for example 3 '?' against 1 row gives "You
                // have 2 unassigned parameters".
                showAlert("You have " + (paramCount - definedParams) +
                        " unassigned parameters in your SQL text.", "Parameter Information Incorrect");
            } else if (paramCount < definedParams)
                showAlert("You have " + (definedParams - paramCount) +
                        " defined more parameters than are in your SQL text.", "Parameter Information Incorrect");
        return false;
    }

    void onComponentAdded(ContainerEvent e) {
        //an object is added to the container
    }


    /**
     * return a String repst of all params currently selected in this panel
     */
    public String getParameterString() {
        return parameterTable.getParameterString();
    }

    /**
     * return a String repst of all param bindings registered in the current tree,
     * as a single comma-separated string
     */
    public String getAllParameterBindings() {
        StringBuffer bindings = new StringBuffer();
        // 1 run through and register all parameters in tree, starting at the root node
        RdfDataObject treeRoot = (RdfDataObject) rootNode.getTreePath().getPath()[0];
        registerParameters(treeRoot);
        // 2 build a string of all current bindings
        Enumeration pbe = paramBindings.elements();
        while (pbe.hasMoreElements()) {
            DataObject d = (DataObject) pbe.nextElement();
            if (d.getColinfoByName("parambinding") != null)
                bindings.append(d.getStringVal(0, "parambinding"));
            else if (d.getColinfoByName("parameters") != null)
                bindings.append(d.getStringVal(0, "parameters"));
            else
                bindings.append("none");
            bindings.append(",");
        }
        // With no bindings the result is "none". Otherwise the trailing comma is removed, so
        // "A,B," becomes "A,B".
        if (bindings.length() < 1)
        bindings.append("none");
        else
        bindings.setLength(bindings.length() - 1);
        return bindings.toString();
    }


    /**
     * @return the registered param bindings
     */
    public Hashtable getParamBindings() {
        return paramBindings;
    }


    void refreshParameters() {
        parameterTable.initTable();
    }

    void resetParameters() {
        parameterTable.clearParameters();
        paramBindings.clear();
    }

    void onParameterVetoed(PropertyChangeEvent e) throws PropertyVetoException {
    }

    // Action Events Handler
    protected class ActionHandler implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Any action hides the popup menu first, even when the source is not the fetch button.
            popupMenu.setVisible(false);
            if (ae.getSource() == fetchButton)
                saveQuery(ae);
        }
    }

    // Component Handler
    protected class ComponentHandler extends ComponentAdapter {
        public ComponentHandler() {
        }
    }


    protected class ContainerHandler extends ContainerAdapter {
        public ContainerHandler() {
        }

        @Override
        public void componentAdded(ContainerEvent e) {
            if (e.getSource() == DataObjectPanel.this)
                onComponentAdded(e);
        }
    }

    protected class KeyHandler extends KeyAdapter {
        public KeyHandler() {
        }

        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getSource() == DataObjectPanel.this)
                onKeyReleased(e);
        }
    }

    protected class VetoableListener implements VetoableChangeListener {
        public VetoableListener() {
        }

        /**
         * @param evt PropertyChangeEvent
         */
        public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
            if (evt.getSource() == parameterTable)
                onParameterVetoed(evt);
        }
    }

    protected class MouseHandler extends MouseAdapter {
        public MouseHandler() {
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The scroll pane is also checked, so pressing in the empty area below the table rows
            // still opens the parameter popup.
            if (e.getSource() == parameterTable)
                parameterTable.showPopupMenu(e);
            else if (e.getSource() == paramScroll)
                parameterTable.showPopupMenu(e);
        }

        /**
         * mouseClicked
         *
         * @param e MouseEvent
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getSource() == parameterTable)
                parameterTable.showPopupMenu(e);
            else if (e.getSource() == paramScroll)
                parameterTable.showPopupMenu(e);
        }
    }
}
