package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.ExtenBeanFactory;
import com.brilalor.ExtenBean.GenericDataObject;
import com.brilalor.ExtenBean.model.RdfDataObject;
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
 * Class to render a DataObject Controller:<br>
 * - Allows the user to specify DataObject connection properties (url, driver)
 * or a JNDI data source
 * - Allows a user to query data from a DataObject
 */
public class DataObjectControllerPanel extends AbstractDataObjectPanel {
	/**
	 * Fields start as empty strings so setConnectionParams can call equals on them without a null
	 * check; a first non-empty value marks the panel dirty.
	 */
	private static final long serialVersionUID = 5433480056342106074L;
	private String url = "";
	private String user = "";
	private String password = "";
	private String driver = "";
	private String sql = "";
	private List sqlParams = null; // bound in order to the ?'s of sql
	private GenericDataObject dataObject = null; 
	private com.brilalor.db.ConnectionManager connections = null;
	private RdfDataObject engine = null;
	
	//	supports for mapping
	private ExtenBeanFactory factory;
	private String markupFile = "";
		
	/**
	 * Counts consecutive failed url connects; only the first failure in a run shows an alert, and
	 * a successful connect resets it to zero.
	 */
	int errorCount = 0;
	/**
	 * Set when any connection parameter changes; openConnection builds a new ConnectionManager
	 * only while this is true and clears it once one is built.
	 */
	boolean dirty = false;
	
	public void setEngine(RdfDataObject engine) {
		this.engine = engine;
	}
	
	/**
	 * show a dialog
	 * @param msg
	 * @param title
	 */
	void showAlert(String msg, String title) {
		// Any failure while showing the dialog is swallowed, so an alert never throws back into
		// the caller.
		try {
			Toolkit.getDefaultToolkit().beep();
			JAttentionDialog ad = new JAttentionDialog(title);
			ad.setText(msg);
			ad.setVisible(true);
		} catch(Exception alertEx) {
			;// do nothing
		}
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setSqlParams(List sqlParams) {
		this.sqlParams = sqlParams;
	}

	/**
	 * Binds an empty GenericDataObject, passing it both as data object and engine, so the panel
	 * shows no query results.
	 */
	public void reset() {
		dataObject = new GenericDataObject();
		table = new DataTable(dataModel);
		init(dataObject, factory, dataObject);
	}
	
	/**
	 * run the DataObject
	 * @throws Exception
	 */
	public void load() throws Exception {

    	// The factory must be set and initialised before binding; factory is null until connect
    	// succeeds or setFactory is called.
    	dataObject = new GenericDataObject();
    	dataObject.setSQL(sql); 
    	dataObject.setSQLParams(sqlParams);
    	dataObject.setFactory(factory);
    	factory.initDataObject(dataObject);
    	
		init(dataObject, factory, engine);
		
		setVisible(true);
		setBorder(null);
		
		validate();
		repaint();
	}
	
	/**
	 * Each parameter is compared with equals on the stored value, so a null argument replaces a
	 * stored value but a later comparison against that null value would throw.
	 */
	private void setConnectionParams (String newUrl, String newUser, String newPassword, String newDriver)  {
		if  (!url.equals(newUrl)) {
			url = newUrl;
			dirty = true;
		}
		if  (!this.user.equals(newUser)) {
			this.user = newUser;
			dirty = true;
		}
		if  (!this.password.equals(newPassword)) {
			this.password = newPassword;
			dirty = true;
		}
		if  (!driver.equals(newDriver)) {
			driver = newDriver;
			dirty = true;
		}

	}
	
	/**
	 * Creates the factory from a connection opened with the given url,
	 * or looked up through the JNDI name when the url is empty.
	 * @throws Exception 
	 */
	public void connect (String jndi, String url, String user, String password, String driver) throws Exception {
        try {
        	Connection conn = null;
        	// A non-empty url takes precedence; the JNDI name is used only when url is exactly "".
        	if(!url.equals("")) {
                try {
                	openConnection(url, user, password, driver);
                	conn = connections.getConnection();
                	errorCount = 0;
                } catch (Exception exc) {
                    // A failed connect returns early, leaving the existing factory in place.
                    if (errorCount == 0) {
                        showAlert("Error in DataObjectControllerPanel: " + exc.toString(), "Error Initializing Connections");
                    }
                    errorCount++;
                    return;
                }
        	} else {
        		Context initialContext = new InitialContext();
        		if (initialContext == null) {
        			Logger.logInfo("CellBinder.initDBFactoryUseContext() Cannot get Initial Context.");
        			return;
        		}
        		javax.sql.DataSource ds = (DataSource) initialContext.lookup(jndi); 
        		conn = ds.getConnection();
        	}
            // Reached only when a connection was obtained on one of the two branches; lookup or
            // connection errors fall to the outer catch and are only logged.
            factory = new ExtenBeanFactory(conn);
        } catch (Exception e) {
            Logger.logInfo("CellBinder.initDBFactoryUseContext() Cannot get connection " + e);
        }		
	}

	/*
	 * Opens a database connection.
	 * @param newurl The new url value.
	 */
	private void openConnection(String newurl, String user, String password, String driver) {
	    /*
	     * Make sure values are set and update view as well.
	     */
	    setConnectionParams(newurl, user, password, driver);
	    setPreferredSize(new Dimension(444, 240));
	    if (dirty) {
	        try {
	            connections = new com.brilalor.db.ConnectionManager(url, user, password, driver);
	            dirty = false;
	        } catch (Exception e) {
	            // No manager for these parameters: connect fails instead of using the previous
	            // one, and a retry builds it again.
	            connections = null;
	            DataObjectControllerPanel.showErrorDialog(e.toString(), "Error Loading DataObjectPanel");
	        }
	    }
	}
	
	/**
	 * Shows an error dialog to the user.
	 * @param message The message to show.
	 */
	public static void showErrorDialog(String message, String title) {
		try	{
			Toolkit.getDefaultToolkit().beep();
			JAttentionDialog ad = new JAttentionDialog(title);
			ad.setText(message);
			ad.setLocation(200, 200);
			ad.setVisible(true);
		} catch(Exception alertEx) {
			;// do nothing
		}
	}	
	public DataObject getDataObject() {
		return super.getDataObject();
	}

	public RdfDataObject getEngine() {
		return engine;
	}

	public ExtenBeanFactory getFactory() {
		return factory;
	}

	public void setFactory(ExtenBeanFactory factory) {
		this.factory = factory;
	}

	public String getMarkupFile() {
		return markupFile;
	}

	public void setMarkupFile(String markupFile) {
		this.markupFile = markupFile;
	}	

}
