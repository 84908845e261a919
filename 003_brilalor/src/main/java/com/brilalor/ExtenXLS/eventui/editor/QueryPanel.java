/*
 * A panel that shows the results of an SQL query in a DataObjectTable inside a logo scroll pane.
 * initialize builds a QueryTableModel from a DataObject that holds the SQL and a PersistenceEngine
 * that runs it. It then clears the panel and adds the table in a fresh scroll pane. setQuery
 * changes the SQL on the stored DataObject and swaps a new model into the same table. The table is
 * also bound to a second DataObject that the constructors pass in separately.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.ExtenBeanFactory;
import com.brilalor.ExtenBean.GenericDataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.model.QueryTableModel;
import com.brilalor.swingtools.BrilalorLogoScrollPane;

import java.awt.Font;
import java.awt.GridLayout;
import java.sql.Connection;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;

public class QueryPanel extends JPanel {

    private static final long serialVersionUID = -9122941784276080053L;
    /**
     * Transient, so the engine is not written out when the panel is serialized.
     */
    private transient PersistenceEngine engine;
    private DataObject dataObject;
    QueryTableModel model;
    BrilalorLogoScrollPane scrollPane;
    DataObjectTable table = new DataObjectTable(model);

    /**
     * Needs dataObject and engine from a constructor or setDataObject. The old model is replaced,
     * not updated, so the table re-reads everything through the new model.
     */
    public void setQuery(String sql) {
        dataObject.setSQL(sql);
        model = new QueryTableModel(dataObject, engine);
        table.setModel(model);
    }

    public QueryPanel() {
    }

    /**
     * Given a query String, an open Connection, and a DataObject,
     * sets up a table model for the query and binds the table to the DataObject.
     *
     * @param sqlQuery
     * @param dbconnection
     * @param theTable the DataObject used by the table
     */
    public QueryPanel(String sqlQuery, Connection dbconnection, DataObject theTable) {
        super();
        // The SQL goes into a new GenericDataObject. The caller's theTable is kept apart as the
        // table's bound object.
        dataObject = new GenericDataObject();
        dataObject.setSQL(sqlQuery);
        // The open connection is wrapped in an ExtenBeanFactory, which serves as the persistence
        // engine for the model.
        engine = new ExtenBeanFactory(dbconnection);
        table.setDataObject(theTable);

        // builds the model, sets it on the table and adds the scroll pane
        initialize(dataObject, engine, theTable);
        this.validate();
    }

    public QueryPanel(DataObject dataObject, PersistenceEngine engine, DataObject theTable) {
        initialize(dataObject, engine, theTable);

    }

    void initialize(DataObject dataObject, PersistenceEngine engine, DataObject theTable) {
        this.engine = engine;
        this.dataObject = dataObject;
        model = new QueryTableModel(this.dataObject, this.engine);

        // Clearing first keeps a repeated initialize from stacking a second scroll pane under the
        // grid layout.
        this.removeAll();

        table.setDataObject(theTable);

        GridLayout gridLayout = new GridLayout(1, 1);
        gridLayout.setColumns(1);
        this.setLayout(gridLayout);
        table.setAutoscrolls(true);
        table.setModel(model);
        table.setBorder(null);
        Font f = new Font("Tahoma", Font.PLAIN, 12);
        table.setFont(f);
        table.getTableHeader().setFont(f);
        // Column fitting runs after setModel so that widths follow the query's columns and data.
        table.fitColumnsToContent();

        scrollPane = new BrilalorLogoScrollPane();
        scrollPane.getViewport().add(table);
        // setViewportView sets the table as the viewport's view; the add on the line before it
        // places the same table.
        scrollPane.setViewportView(table);
        scrollPane.setBackgroundImage(new ImageIcon("images/extenxls_mapper_back.gif"));
        scrollPane.getViewport().setBorder(null);
        scrollPane.setBorder(null);
        scrollPane.setAutoscrolls(true);
        add(scrollPane);

    }

    public JTable getTable() {
        return table;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    /**
     * Only swaps the object that setQuery later writes SQL into; the current model keeps reading
     * the old one.
     */
    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }
}
