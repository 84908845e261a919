/*
 * Shows the rows of a DataObject's SQL query in a scrollable table. One constructor wraps a query
 * and a JDBC connection in a GenericDataObject with an ExtenBeanFactory, and the other takes both
 * parts ready-made; both then go through init. init builds a DataObjectTableModel over the object
 * and places the table in a one-cell grid inside a logo scroll pane. setQuery later swaps the SQL
 * and rebuilds the model, so it needs a DataObject and engine set first; the no-argument
 * constructor sets neither.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.ExtenBeanFactory;
import com.brilalor.ExtenBean.GenericDataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.model.DataObjectTableModel;
import com.brilalor.swingtools.BrilalorLogoScrollPane;

import java.awt.Font;
import java.awt.GridLayout;
import java.sql.Connection;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * AbstractDataObjectPanel shows a table that is sourced from an arbitrary DataObject.
 */
public class AbstractDataObjectPanel extends JPanel {
	private static final long serialVersionUID = -9122941784276080053L;
	private transient PersistenceEngine persistenceEngine;
	private DataObject dataObject;
	DataObjectTableModel dataModel;
	BrilalorLogoScrollPane scrollPane;
	/**
	 * Built while dataModel is still null, because fields initialize in order; init and setQuery
	 * install the real model through setModel.
	 */
	DataTable table = new DataTable(dataModel);

	public void setQuery(String query){
        dataObject.setSQL(query);
        // A fresh model is built for each query so the table reads rows for the new SQL, not rows
        // cached by the old model.
        dataModel=new DataObjectTableModel(dataObject, persistenceEngine);
        table.setModel(dataModel);
	}
	public AbstractDataObjectPanel() {
	}

	public AbstractDataObjectPanel(String query, Connection conn, DataObject tableModel ) {
		dataObject = new GenericDataObject();
		dataObject.setSQL(query);
        persistenceEngine=new ExtenBeanFactory(conn);
        init(dataObject, persistenceEngine, tableModel);
    	validate();
	}

	public AbstractDataObjectPanel(DataObject dataobject, PersistenceEngine pe, DataObject displayedTableModel ) {
		init(dataobject, pe,  displayedTableModel);
	}
	
	void init(DataObject dataobject, PersistenceEngine pe, DataObject displayedTableModel){
		persistenceEngine=pe;
		this.dataObject=dataobject;
		dataModel=new DataObjectTableModel(dataObject, persistenceEngine);		
		// Clears earlier children so a repeated init does not stack a second scroll pane in the
		// one-cell grid.
		this.removeAll();
        // The DataObject the table displays is passed separately from the one that feeds the
        // model, and the two may differ.
        table.setDataObject(displayedTableModel);        
		GridLayout gridLayout1 = new GridLayout(1,1);
		gridLayout1.setColumns(1);
		this.setLayout(gridLayout1);
		table.setAutoscrolls(true);
		table.setModel(dataModel);
		table.setBorder(null);
		table.setFont(new Font("Tahoma", Font.PLAIN, 12));
		table.getTableHeader().setFont(new Font("Tahoma", Font.PLAIN, 12));
		table.autoSizeColumns();

   	    scrollPane = new BrilalorLogoScrollPane();
   	     scrollPane.getViewport().add(table);
		scrollPane.setViewportView(table);
		
		scrollPane.setBackgroundImage(new ImageIcon("images/extenxls_mapper_back.gif") );
		scrollPane.getViewport().setBorder(null);
		scrollPane.setBorder(null);
		scrollPane.setAutoscrolls(true);
       
		this.add(scrollPane);
	}
	
	public JTable getTable(){
		return table;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	/**
	 * Only replaces the reference; the table keeps its old model until setQuery builds one from
	 * this object.
	 */
	public void setDataObject(DataObject dataObject) {
		this.dataObject = dataObject;
	}

}
