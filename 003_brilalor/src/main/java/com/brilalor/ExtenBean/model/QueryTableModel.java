/*
 * Shows a DataObject as a Swing table: the constructor hands it the engine and loads it once, then
 * the accessors read its rows and colinfo columns, finding each cell by column name.
 */
package com.brilalor.ExtenBean.model;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.toolkit.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * Table over the rows of a DataObject, loaded through the given engine: one row per data row,
 * one column per colinfo.
 */
public class QueryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 2186457353019813377L;

	private DataObject dataObject;

	public QueryTableModel(DataObject dataObject, PersistenceEngine engine) {
		this.dataObject = dataObject;
		if (dataObject == null || engine == null)
			return;
		dataObject.setFactory(engine);
		// A failed load is only logged, leaving the table with whatever the object already holds.
		try {
			dataObject.load();
		} catch (Exception e) {
			Logger.logErr("QueryTableModel could not load " + dataObject.getSQL(), e);
		}
	}

	private colinfo[] cols() {
		return (dataObject == null || dataObject.getColinfo() == null) ? new colinfo[0] : dataObject.getColinfo();
	}

	public int getRowCount() {
		// Testing the columns first keeps getNumRows from being called when the object is null.
		return (cols().length == 0) ? 0 : dataObject.getNumRows();
	}

	public int getColumnCount() {
		return cols().length;
	}

	@Override
	public String getColumnName(int col) {
		return cols()[col].toString();
	}

	public Object getValueAt(int row, int col) {
		return dataObject.getVal(row, cols()[col].toString());
	}
}
