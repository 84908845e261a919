package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.ExtenBeanFactory;
import com.brilalor.ExtenBean.GenericDataObject;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.db.ConnectionManager;
import com.brilalor.swingtools.JAttentionDialog;
import com.brilalor.toolkit.Logger;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.Connection;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * <b>DataObjectControllerPanel</b> 
 *  query panel that connects to a database and builds its data objects.
 *  </p><br>
 */
public class DataObjectControllerPanel extends QueryPanel {

  private static final long serialVersionUID = 5433480056342106074L;
  
  private String url = "";

  private String user = "";
  private String password = "";
  private String driver = "";
  private String sql = "";
  private List sqlParams = null; // bound in order to the ?'s of sql

  private GenericDataObject queryObject = null;
  private ConnectionManager connectionManager = null;
  private RdfDataObject dataObjectSource = null;
  private ExtenBeanFactory factory;

  private String sourceName = "";

  public void setDataObjectSource(RdfDataObject dos) {
    dataObjectSource = dos;
  }

  // counts failed connection attempts; the error dialog is only shown for the first one
  int connectionErrorCount = 0;

  void showAttentionDialog(String s, String strTitle) {
    try {
      // Make a beep
      Toolkit.getDefaultToolkit().beep();

      // pop-up a message
      JAttentionDialog m_warningDlg = new JAttentionDialog(strTitle);
      m_warningDlg.setText(s);
      m_warningDlg.setVisible(true);
    }
    catch (Exception e) {
    }

  }

  /**
   * Instantiates the DataObjectControllerPanel
   * 
   */
  public DataObjectControllerPanel() {
  }

  // set when any connection parameter changed since the connection manager was last created
  boolean changed = false;

  public void setSql(String v) {
    sql = v;
  }

  public void setSqlParams(List v) {
    sqlParams = v;
  }

  /**
   * Builds an empty data object without SQL and passes it as its own source, so dataObjectSource
   * is not used here.
   */
  public void createDataObject() {
    queryObject = new GenericDataObject();
    table = new DataObjectTable(model);
    initialize(queryObject, factory, queryObject);
  }

  // rebuilds the data object from the current SQL and redraws the panel
  public void refresh() throws Exception {
    queryObject = new GenericDataObject();
    queryObject.setSQL(sql);
    queryObject.setSQLParams(sqlParams);
    queryObject.setFactory(factory);
    factory.initDataObject(queryObject);
    this.initialize(queryObject, factory, dataObjectSource);
    setVisible(true);
    setBorder(null);
    validate();
    repaint();
  }

  /**
   * Compares with equals on the stored value, so a null argument throws; the fields start as empty
   * strings so the comparison never fails on the stored side.
   */
  private void updateConnectionParams(String url, String user, String password, String driver) {
    if (!this.url.equals(url)) {
      this.url = url;
      changed = true;
    }
    if (!this.user.equals(user)) {
      this.user = user;
      changed = true;
    }
    if (!this.password.equals(password)) {
      this.password = password;
      changed = true;
    }
    if (!this.driver.equals(driver)) {
      this.driver = driver;
      changed = true;
    }
  }

  /**
   * An empty url means dbName is looked up as a DataSource in the naming context instead. Failures
   * are logged and leave the previous factory in place.
   */
  public void initConnection(String dbName,String url, String user, String password, String driver) throws Exception {
    try {
      	Connection conn=null;
        if(!url.equals("")){
          try {
        	// creates a connection manager
            createConnectionManager(url, user, password, driver);
            conn = connectionManager.getConnection();
            connectionErrorCount = 0;
          } catch (Exception ex) {
            // Only the first failure in a run shows a dialog, so repeated retries against a dead
            // database do not stack pop-ups; a success resets the count.
            if (connectionErrorCount == 0)
              showAttentionDialog("Error in DataObjectControllerPanel: " + ex.toString(), "Error Initializing Connections");
            connectionErrorCount++;
          // Returns without building a factory, so the old one stays in use.
          return;
          }
        }else{
          // no url given: look the data source up by name in the naming context
          Context initialContext= new InitialContext();
		  if (initialContext == null) {
		     Logger.logInfo("CellBinder.initDBFactoryUseContext() Cannot get Initial Context.");
		     return;
		  }
          DataSource datasource = (DataSource) initialContext.lookup(dbName);
          conn  = datasource.getConnection();		         	
        }
        factory = new ExtenBeanFactory(conn);

    } catch (Exception ex) {Logger.logInfo("CellBinder.initDBFactoryUseContext() Cannot get connection " + ex);}
  }

  /**
   * A new ConnectionManager is only built when some parameter changed since one was last built;
   * otherwise the existing manager and its connections are reused.
   */
  private void createConnectionManager(String url, String user, String password, String driver) {
    updateConnectionParams(url, user, password, driver);
    setPreferredSize(new Dimension(444, 240));
    if (changed) {
      try {
        connectionManager = new ConnectionManager(url, user, password, driver);
        // cleared only once a manager for these parameters is built, so a retry builds it again
        changed = false;
      } catch (Exception e) {
        // the previous manager is for other parameters: it must not be asked for a connection
        connectionManager = null;
        this.showAlertDialog(e.toString(), "Error Loading DataObjectPanel");
      }
    }
  }

  /**
   * alert message dialog
   */
  public static void showAlertDialog(String s, String strTitle) {
    try {
      Toolkit.getDefaultToolkit().beep();
      JAttentionDialog m_warningDlg = new JAttentionDialog(strTitle);
      m_warningDlg.setText(s);
      m_warningDlg.setLocation(200, 200);
      m_warningDlg.setVisible(true);
    } catch (Exception e) {
    }
  }

  /**
   * Returns the superclass's data object, not the queryObject field.
   */
  public DataObject getDataObject2() {
    return super.getDataObject();
  }

  public RdfDataObject getDataObjectSource() {
    return dataObjectSource;
  }

  public ExtenBeanFactory getFactory() {
    return factory;
  }

  public void setFactory(ExtenBeanFactory factory) {
    this.factory = factory;
  }

  public String getSourceName() {
    return sourceName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }
}
