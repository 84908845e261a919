/*
 * Edits and runs the queries of a tree of RDF data objects. showNode clears and refills the
 * parameter table; for a query node it also fills the SQL and name fields, reads the driver, URL
 * and login from the node's parent, picks a result panel and reruns the query into a tab.
 * Parameters travel as a comma-joined list of name|default|source entries, parsed by loadParams
 * and rebuilt from the table by buildParamString. Saving writes the table and SQL back into
 * queryNode, checks the count of ? marks, stores the node and rebuilds the tab. Result panels are
 * cached per connection name, and selectQueryPanel needs the connection fields set before it
 * creates one.
 */
package com.brilalor.ExtenXLS.ui.mapper;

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

public class QueryParamPanel extends JPanel implements TreeNodeListener, DataObjectActionListener {
  private static final long serialVersionUID = 6492113250608007336L;
  /**
   * Connection settings copied from the connection node in showNode; selectQueryPanel passes them
   * to connect when it creates a new panel.
   */
  String dbDriver = "", dbUrl = "", dbUser = "", dbPassword = "";
  /**
   * currentNode is the last node shown, of any kind, and is what onDeleteParam acts on.
   */
  RdfDataObject currentNode = null;
  /**
   * queryNode is the last query node shown and is what onSaveQuery writes to; connectionNode is
   * the parent of that query.
   */
  RdfDataObject queryNode = null, connectionNode = null;
  /**
   * Keeps track of unique Parameter strings between all the Query nodes
   */
  Hashtable paramStrings = new Hashtable();

  boolean verbose = false;
  // Components
  JSplitPaneWrapper splitPane = new JSplitPaneWrapper();
  JTabbedPane mainTabs = new JTabbedPane();
  JPanel leftPanel = new JPanel();
  JPanel rightPanel = new JPanel();
  JLabel titleLabel = new JLabel();
  JTextField queryNameField = new JTextField();
  JLabel nameLabel = new JLabel();
  JPanel buttonPanel = new JPanel();
  JScrollPane sqlScrollPane = new JScrollPane();
  JTextArea sqlTextArea = new JTextArea();
  JButton newParamButton = new JButton();
  JButton deleteParamButton = new JButton();
  JScrollPane paramScrollPane = new JScrollPane();
  JTable paramTable = new JTable();
  JButton saveButton = new JButton();
  ConnectionPanel connectionPanel = new ConnectionPanel();
  JTabbedPane resultTabs = new JTabbedPane();
  DataObjectControllerPanel queryPanel = new DataObjectControllerPanel();
  JWrappingLabel descriptionLabel = new JWrappingLabel();
  JLabel statusLabel = new JLabel();
  ImageIcon queryIcon = new ImageIcon();
  ImageIcon connectionIcon = new ImageIcon();

  /**
   * Replaced by a new model in setObjects rather than refilled.
   */
  DataObjectComboBoxModel selectedObjects = new DataObjectComboBoxModel();

  MatteBorder editorBorder = new MatteBorder();
  TitledBorder paramBorder = new TitledBorder();
  TitledBorder sqlBorder = new TitledBorder();

  DefaultTableModel paramTableModel = new DefaultTableModel();

  ExtenBeanFactory beanFactory;
  GenericDataObject dataObject;

  String tabName = "";

  String paramNames[] = null;

  int newQueryCount = 0;

  /**
   * Result panels keyed by connection name, so queries on one connection share a single panel and
   * its open connection.
   */
  Hashtable queryPanels = new Hashtable();

  int displayMode = 1;
  javax.swing.JPopupMenu popupMenu = new javax.swing.JPopupMenu();

  public QueryParamPanel() {}

  /**
   * Receives changed DataObjects and updates the editor for them.
   *
   * @param toChange DataObject that changed
   */
  public void dataChanged(final DataObject toChange) {
    // If a change is observed in the RdfTreeModel's RDF
    // update the editor to display the new values for
    // the changed DataObject.
    if (toChange.getKeyColName().equalsIgnoreCase("connection_name")) {
      // Only connection and range objects trigger a redisplay; changes to objects with any other
      // key column are ignored.
      nodeChanged((RdfDataObject)toChange);
    } else if (toChange.getKeyColName().equalsIgnoreCase("range")) {
      nodeChanged((RdfDataObject)toChange);
    }

  }

  /**
   * Expects a non-empty array: the first element becomes the connection node, which a later query
   * node may replace in showNode.
   */
  public void setObjects(final DataObject[] objectsToSet) {
    //Set the DataObjects into the ComboBoxModel
    //for use in the ComboBox
    selectedObjects = new DataObjectComboBoxModel(objectsToSet);
    connectionNode = new RdfDataObject(objectsToSet[0]);

  }

  public void nodeChanged(final RdfDataObject node) {
    showNode(node);
  }


  /**
   * The last component of the selected path is cast to RdfDataObject, so the tree must hold only
   * such nodes.
   */
  public void valueChanged(final TreeSelectionEvent tse) {
    // user is browsing
    showNode((RdfDataObject)tse.getPath().getLastPathComponent());
  }

  /**
   * currentNode is set even for nodes that are then ignored because their key column is null or
   * reading it throws.
   */
  public void showNode(final RdfDataObject node) {
    currentNode = node;
    try {
      if (node.getKeyColName() == null) {
        return;
      }
    } catch (Exception e) {
      return;
    }
    RdfDataObject parent = null;
    // The table is emptied before any branch runs, so a node without parameters shows an empty
    // table.
    clearParamTable();

    // The DataObject is a QUERY
    if (node.getKeyColName().equals("query_name")) {

      queryNode = node;
      saveButton.setEnabled(true);
      sqlTextArea.setEnabled(true);
      sqlTextArea.setText(node.getStringVal(0, "SQL"));
      queryNameField.setText(node.getStringVal(0, "query_name"));
      node.getStringVal(0, "query_name");
      // A null parameters value leaves the table empty.
      Object o = node.getVal(0, "parameters");
      if (o != null) {
        loadParams(o.toString());
      }
      // First check if query belongs to the connection
      if (((RdfDataObject) node.getParent()) != connectionNode) {
        this.connectionNode = (RdfDataObject) node.getParent();
      }
      // Credentials and result panel are refreshed only when the parent is a connection node;
      // otherwise rebuildQueryTab runs against whichever queryPanel was last selected.
      if (connectionNode.getKeyColName().equals("connection_name")) {
    	  connectionPanel.setConnection(connectionNode);
    	  this.dbDriver = connectionNode.getStringVal(0, "driver");
    	  this.dbUrl = connectionNode.getStringVal(0, "dbURL");
          this.dbUser = connectionNode.getStringVal(0, "username");
          this.dbPassword = connectionNode.getStringVal(0, "password");
          this.selectQueryPanel();
        }
      rebuildQueryTab();
    }
    else // The DataObect is a RANGE
    if (node.getKeyColName().equals("range")) {
      // Display the parameters
      Object o = node.getVal(0, "parambinding");
      if (o != null) {
        loadParams(o.toString());
      }
      this.resetEditor();
    }
    else {
      this.resetEditor();
    }
    repaint();
  }


  public void onTreeNodeChanged(TreeModelEvent tme) {
    Logger.logInfo("DataObjectPanel Node change detected: " + tme.getPath().toString());
  }




  /**Recurse each child nodes and set the ParamString object
   *
   * @param root The last root parent from which to start recursing
   */
  public void collectParameters(RdfDataObject root) {
    // Depth first: each child's subtree is visited before the child itself is checked, so nested
    // queries are collected too.
    List children = root.getChildObjects();
    RdfDataObject child = null;
    for (int i=0; i < children.size();i++) {
      child = (RdfDataObject)children.get(i);
      collectParameters(child);
      if (child.getKeyColName().equals("query_name")) {
        String queryID = child.getStringVal(0, "query_name");
        String paramString = child.getStringVal(0, "parameters");
        // A parameters value of none, in any letter case, adds nothing.
        if (!paramString.equalsIgnoreCase("none")) {
          addParamString(paramString);
        }
      }
      else if (child.getKeyColName().equals("connection_name")) {
      }
    }
  }

  public void addParamString(String param) {
    // The key is the text before the first |, so id|5|session is stored under id, and a later
    // entry with the same name replaces the earlier one.
    String params[] = StringTool.getTokensUsingDelim(param, "|");
    if (params.length > 0) {
      paramStrings.put(params[0], param);
    }
  }


  public ConnectionPanel getConnectionPanel() {
    return connectionPanel;
  }

  /**
   * Returns the query panels shown in the result tabs.
   * @return
   */
  public DataObjectControllerPanel[] getQueryPanels() {
    // Each tab component is cast to DataObjectControllerPanel, so the tabs must hold only such
    // panels; with no tabs an empty array is returned.
    int numQueries = this.resultTabs.getComponentCount();
    DataObjectControllerPanel[] panels = new DataObjectControllerPanel[numQueries];
    if (numQueries > 0) {
      for (int i = 0; i < numQueries; i++) {
        panels[i] = (DataObjectControllerPanel)resultTabs.getComponent(i);
      }
    }
    return panels;
  }

  /**
   * Sets the tab name of this editor
   * @param tabName
   */
  public void setTabName(String tabName) {
    this.tabName = tabName;
  }
  void onSaveQuery(ActionEvent e) {
    // The table and SQL are written into the node before the count check, so they change in memory
    // whatever the check reports.
    queryNode.setVal(0, "parameters", buildParamString());
    queryNode.setVal(0, "SQL", sqlTextArea.getText());

    // Check for correct param counts..
    if (validateParamCount()) {
      this.selectQueryPanel();
      try {
        // A failed store only shows the error; the tab is still rebuilt with the edited SQL.
        queryNode.store();
      } catch (SQLException ex) {
        showError("Error Saving Query Changes", ex.toString());
      }
      rebuildQueryTab();
    }

  }


  /**
   * Selects the query result panel for the current connection, creating it when needed
   */
  public void selectQueryPanel() {

    try {
      // Example: two queries under a connection named sales reuse the panel stored under sales,
      // and only the first of them calls connect.
      String cxName = this.connectionNode.getConnectionName();
      if (queryPanels.get(cxName) != null) {
        queryPanel = (DataObjectControllerPanel)queryPanels.get(cxName);
	  } else {
		queryPanel = new DataObjectControllerPanel();
		queryPanel.setEngine(this.connectionNode);
		queryPanel.connect(cxName, dbDriver, dbUrl, dbUser, dbPassword);
        queryPanels.put(cxName, queryPanel);
      }
    } catch (Exception e1) {
    }
  }

  /**
   * Sets the default query editor
   */
  public void resetEditor() {
    try {
      // With no tabs setSelectedIndex throws, which is ignored so the rest of the reset still
      // runs.
      resultTabs.setSelectedIndex(0);
    } catch(Exception e){}
    resultTabs.setEnabled(false);
    sqlTextArea.setText("");
    sqlTextArea.setEnabled(false);
    saveButton.setEnabled(false);
    this.setPreferredSize(new Dimension(515, 180));
  }



  void rebuildQueryTab() {
    queryPanel.setEngine(queryNode);
    resultTabs.setEnabled(true);
    String sql = sqlTextArea.getText();
    // Parameter values keyed by parameter name
    Hashtable paramHash = new Hashtable();
    List bound = new Vector(); // the values, bound to the ?'s of sql
    // Rows with a null name are skipped. The names are joined with ":", for example "a:b" (as it splits them), and
    // passed with a name-to-value map to Utils.handleDBParams. When there are no parameters the
    // SQL is used unchanged.
    StringBuffer sbuf = new StringBuffer(50);
    // Only the name column and the value column are read; the source column plays no part here.
    // Rows a=1 and b=2 give the map {a=1, b=2}.
    for (int i=0;i < paramTable.getRowCount();i++) {
      // Create a ":"-delimited string in a StringBuffer
      if (paramTableModel.getValueAt(i,0) != null) {
        sbuf.append(paramTableModel.getValueAt(i,0));
        sbuf.append(":");
        paramHash.put(paramTableModel.getValueAt(i,0), paramTableModel.getValueAt(i,1));
      }
    } // endfor qparam panel size
    if (sbuf.length() < 1) {
      sbuf.append("none");
    }
    else {
      // lop last separator off
      sbuf.setLength(sbuf.length() - 1);
      sql = Utils.handleDBParams(sql, sbuf.toString(), paramHash, true, bound);
    }

    // Must set engine prior to sql
    queryPanel.setSql(sql);
    queryPanel.setSqlParams(bound);

    try {
      // Load errors are shown, but the panel is still added as a tab below.
      queryPanel.load();
    }
    catch(Exception e1) {
      showError(e1.toString(), "Error Executing SQL");
    }
    queryPanel.setLayout(new GridLayout(1,1));
    // An empty name field gets a numbered name that is also written back to the field, so the next
    // rebuild finds and replaces the same tab.
    if (queryNameField.getText().equals("")) {
      StringBuffer tabName = new StringBuffer("New Query ");
      tabName.append(String.valueOf(++newQueryCount));
      resultTabs.add(tabName.toString(), queryPanel);
      queryNameField.setText(tabName.toString());
    }
    else {

      // Tabs titled with the query name are removed before the panel is re-added, so rerunning a
      // query replaces its earlier tab.
      for (int i = 0; i < resultTabs.getTabCount(); i++) {
        String tabTitle = resultTabs.getTitleAt(i);
        if (tabTitle.equals(queryNameField.getText())) {
          resultTabs.remove(i);
        }
      }
      resultTabs.add(queryNameField.getText(), queryPanel);
    }
    resultTabs.setSelectedComponent(queryPanel);
    queryPanel.setVisible(true);
  }

  /**
   * Displays a confirmation dialog and asks for a yes.
   */

  boolean confirm(String msg) {
    try {
      Toolkit.getDefaultToolkit().beep();
      int ok = JOptionPane.showConfirmDialog(this, msg, "ExtenXLS DB Panel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      // OK_OPTION and YES_OPTION share the value 0, so choosing Yes returns true; No, closing the
      // dialog, or any exception returns false.
      if (ok != JOptionPane.OK_OPTION) {
        return false;
      }
      return true;
    }
    catch(Exception e) {
      return false;
    }
  }





  public void showError(String _errDetail, String _shortMsg) {
    JAttentionDialog ad;
    try {
      Toolkit.getDefaultToolkit().beep();
      // The short message goes to the constructor and the detail text to setText.
      ad = new JAttentionDialog(_shortMsg);
      ad.setText(_errDetail);
      QueryParamPanel.centerComponent(ad);
      ad.setVisible(true);
    } catch (Exception x) {
      Logger.logErr(x);
    }
  }

  /**
   * Centers using the component's current size. Example: a 400x200 dialog on a 1280x1024 screen
   * goes to (440, 412); screens narrower than 640 pixels instead place it at the origin sized to
   * fill the screen.
   */
  public static void centerComponent(Component component)
  {
    Dimension scrSize=Toolkit.getDefaultToolkit().getScreenSize();
    Dimension cmpSize=component.getSize();
    if (scrSize.width >= 640)
      component.setLocation((scrSize.width - cmpSize.width)/2, (scrSize.height - cmpSize.height)/2);
    else {
      component.setLocation(0, 0);
      component.setSize(scrSize);
    }
  }


  void onDeleteParam(ActionEvent e) {
    if (currentNode == null) {
      return;
    }
    // Needs a node on display and a selected row.
    if (paramTable.getSelectedRow() < 0) {
      return;
    }
    if (paramTable.getSelectedRow() > -1) {
      String paramName = (String)paramTableModel.getValueAt(paramTable.getSelectedRow(),0);
      if(this.confirm("Delete the " + paramName + " parameter?")) {
        // Range parameters need a second confirmation, and declining it cancels the whole delete;
        // accepting removes the mapped records and then the range node from the store.
        if (currentNode.getKeyColName().equals("range")) {
          try {
            if (!confirm("Confirm Delete: " + paramName + " is mapped to CellRange :" + this.currentNode.getStringVal(0, "range")))
                return;
            // First remove mapped records, then record itself
            ((RdfTreeModel)currentNode.getTree().getModel()).removeMappedRecords();
            currentNode.remove();
          } catch (SQLException ex) {
            // A failed delete shows the error, yet the row is still removed from the table below.
            this.showError(ex.toString(), "Could Not Delete Parmeter From RDF");
          }
        }
        // The row goes by its selected index, then its entry goes by name from paramStrings.
        paramTableModel.removeRow(paramTable.getSelectedRow());
        paramStrings.remove(paramName);
        //If it is a QUERY node then update the parameterString field
        if (currentNode.getKeyColName().equals("query_name")) {
          // For a query only the in-memory parameters value is rebuilt from the remaining rows;
          // nothing is stored until save.
          currentNode.setVal(0,"parameters", this.buildParamString());
        }
      }
    }

  }
  void onNewParam(ActionEvent e) {
    // New rows go at the top, with the defaults from newParamRow.
    paramTableModel.insertRow(0,newParamRow());
  }

  private void loadParams(String paramString) {
    //Populate GUI components
    String[] params = StringTool.splitString(paramString, ",");
    String[] pValues = null;
    for (int i = 0; i < params.length; i++) {
      pValues = StringTool.splitString(params[i], "|");
      Object[] row = new Object[3];
      row[0] = pValues[0];
      if (pValues.length > 1) {
        row[1] = pValues[1];
      }
      else {
        row[1] = "";
      }
      if (pValues.length > 2) {
        row[2] = pValues[2];
      }
      paramTableModel.addRow(row);
      paramStrings.put(row[0], params[i]);
    }
    paramTable.revalidate();
  }

  // begin wired UI Event methods
  void onKeyReleased(KeyEvent ke) {
  }

  void onButtonHidden(ComponentEvent ce) {
  }

  void showParamPopup(MouseEvent me) {
    // Any button but the left one opens the menu. It is rebuilt each time from the two shared
    // buttons, and delete is offered only while a row is selected.
    if (me.getButton() != MouseEvent.BUTTON1) {
      popupMenu.setVisible(false);
      popupMenu = new JPopupMenu();

      deleteParamButton.setText("delete parameter");
      newParamButton.setText("new parameter   ");

      if (paramTable.getSelectedRow() > -1) {
        popupMenu.add(deleteParamButton);
      }
      popupMenu.add(newParamButton);

      Point loc = paramTable.getLocationOnScreen();
      // x follows the click and y is the table's top on screen, so the menu opens along the
      // table's top edge.
      int w = me.getX() + (int) loc.getX();
      int h = (int) loc.getY();
      popupMenu.setLocation(new Point(w, h));
      popupMenu.setVisible(true);
    }
  }

  void onSaveMousePressed(MouseEvent me) {
  }

  /**
   * Counts ? bytes in the SQL, including any inside quoted text. Example: where a=? and b=? with
   * one table row gives 2 against 1 and reports one unassigned parameter.
   */
  private boolean validateParamCount() {
    
    byte[] s = "?".getBytes();
    int paramCount = 0;
    int numParams = paramTableModel.getRowCount();
    byte[] q = sqlTextArea.getText().getBytes();
    for (int i = 0; i < q.length; i++) {
      if (q[i] == s[0]) {
        paramCount++;
      }
    }
    if (paramCount == numParams) {
      return true;
    }
    else if (paramCount > numParams) {
      showError("You have " + (paramCount - numParams) + " unassigned parameters in your SQL text.", "Parameter Information Incorrect");
    }
    else if (paramCount < numParams) {
      showError("You have " + (numParams - paramCount) + " defined more parameters than are in your SQL text.", "Parameter Information Incorrect");
    }

    // Saving is allowed even when the counts differ; the message only warns
    return true;
  }

  void onComponentAdded(ContainerEvent ce) {
  }

  //end wired UI event methods

  /**Flattens the params in the paramTable into a comma delimited string
   *
   */
  public String buildParamString() {
    StringBuffer sbuf = new StringBuffer(50);
    // No rows yields an empty string, while rows whose first name is null yield none.
    if (paramTableModel.getRowCount() < 1) return "";
    if ((String)paramTableModel.getValueAt(0,0) != null) {
      // Example: rows id,5,session and name,x,session give id|5|session,name|x|session once the
      // trailing comma is cut; null cells appear as the text null.
      for (int i=0;i < paramTable.getRowCount();i++) {
        // Create a string in following format:
        // paramName|defaultValue|varSource,
        sbuf.append((String)paramTableModel.getValueAt(i,0));
        sbuf.append("|");
        sbuf.append(paramTableModel.getValueAt(i,1));
        sbuf.append("|");
        sbuf.append(paramTableModel.getValueAt(i,2));
        sbuf.append(",");
      } // endfor qparam panel size
    }
    if (sbuf.length() < 1) {
      sbuf.append("none");
    }
    else {
      sbuf.setLength(sbuf.length() - 1);
    }
    Logger.logInfo("Created ParamString: " + sbuf.toString());
    return sbuf.toString();
  }

  /**
   * Creates a new Row of Paramter data
   */
  private Object[] newParamRow() {
    Object[] row = new Object[3];
    // The number is the row count plus one, so with two rows the new one is New Parameter 3, with
    // value -1 and source session.
    int i = paramTable.getRowCount() + 1;
    row[0] = "New Parameter " + i;
    row[1] = "-1";
    row[2] = "session";
    return row;

  }

  void clearParamTable() {
    // Don't attempt to clear IF the table is already cleared
    if (paramTableModel.getRowCount() > 0) {
      // Rows are removed from the last index down so the remaining indexes stay valid while
      // deleting.
      for (int i = paramTableModel.getRowCount();i > 0;i--) {
        paramTableModel.removeRow(i - 1);
      }
    }
    resizeParamColumns();
    paramTable.removeAll();
    paramTable.revalidate();
  }

  /**
   * Each column whose header matches a model column name gets a preferred width of at least 25
   * pixels, widened to the largest rendered width of its nonempty cells from row index 1 on.
   */
  private void resizeParamColumns() {

    Vector columnsToResize = null;

    int maxWidth = 25;

    int minWidth = 0;

    Object sampleCellValue = null;

    String sampleCellString = null;
    TableColumn column = null;
    Dimension comp = null;
    columnsToResize = new Vector();

    //Get the columns to be resized
    for (int i = 0; i < paramTableModel.getColumnCount(); i++) {
      columnsToResize.add(paramTableModel.getColumnName(i));
    }

    int numRows = paramTableModel.getRowCount();
    for (int c = 0; c < paramTable.getColumnCount(); c++) {
      maxWidth = 25; // arbitrary
      minWidth = 0;
      column = paramTable.getColumnModel().getColumn(c);
      // Suppress resize of columns other than the ones marked to be resized
      if (columnsToResize.indexOf(column.getHeaderValue()) > -1) {
        for (int r = 1; r < numRows; r++) {
          sampleCellValue = paramTable.getValueAt(r, c);
          if ( (sampleCellValue != null) && (!sampleCellValue.equals(""))) {
            comp = paramTable
            .getDefaultRenderer(paramTableModel.getColumnClass(c))
            .getTableCellRendererComponent(
            paramTable, sampleCellValue,
            false, false, r, c).getPreferredSize();
            minWidth = (int)comp.getWidth();
          }
          if (minWidth > maxWidth) {
            maxWidth = minWidth;
          }
        } // endfor r (rows)
      } //endif column needs to resize
      if (verbose) {
        Logger.logInfo("Initializing width of column " +
        c + ": " + "cellWidth = " + maxWidth);
      }
      column.setPreferredWidth(maxWidth);
    } // endfor c (columns

  }

  void onTableVetoableChange(PropertyChangeEvent pce) throws PropertyVetoException {
  }


  // begin listeners
  class ParamVetoListener implements VetoableChangeListener {

    public void vetoableChange(PropertyChangeEvent pce) throws PropertyVetoException {
      // Passes on only changes that come from the parameter table.
      if (pce.getSource() == paramTable) {
        onTableVetoableChange(pce);
      }
    }

  }

  class KeyReleaseAdapter extends KeyAdapter {

    @Override
    public void keyReleased(KeyEvent ke) {
      if (ke.getSource() == QueryParamPanel.this) {
        onKeyReleased(ke);
      }
    }

  }

  class ButtonHiddenAdapter extends ComponentAdapter {

    @Override
    public void componentHidden(ComponentEvent ce) {
      if (ce.getSource() == deleteParamButton) {
        onButtonHidden(ce);
      }
    }

  }


  /**
   * Sends the save, delete and new-parameter buttons to their handlers; any other source is
   * ignored.
   */
  class ActionRouter implements ActionListener {

    public void actionPerformed(ActionEvent ae) {

      Object src = ae.getSource();
      if (src == saveButton) {
        onSaveQuery(ae);
      }
      else if (src == deleteParamButton) {
        onDeleteParam(ae);
      }
      else if (src == newParamButton) {
        onNewParam(ae);
      }
    }

  }

  class ParamMouseAdapter extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent me) {

      // Any press first hides an open popup, then a press on the table may reopen it.
      popupMenu.setVisible(false);
      Object src = me.getSource();
      if (src == saveButton) {
        onSaveMousePressed(me);
      }
      else if (src == paramTable) {
        showParamPopup(me);
      }
    }


    @Override
    public void mouseClicked(MouseEvent me) {

      popupMenu.setVisible(false);
      Object src = me.getSource();
      if (src == paramTable) {
        showParamPopup(me);
      }
    }

  }

  class ContainerAddedAdapter extends ContainerAdapter {
    @Override
    public void componentAdded(ContainerEvent ce) {
      if (ce.getSource() == QueryParamPanel.this) {
        onComponentAdded(ce);
      }
    }
  }
}
