package com.brilalor.ExtenBean.model;

import com.brilalor.ExtenBean.DataObject;

import javax.swing.AbstractListModel;

/**
 * List over the rows of a DataObject. Row 0 is the object itself, so that an edit of a one-row
 * node (a connection) changes the node; other rows are copies made by getDataObject(row).
 */
public class ConnectionListModel extends AbstractListModel {
	private static final long serialVersionUID = 5019137722457218455L;

	private DataObject dataObject;

	public void setDataObject(DataObject d) {
		// Read before the swap, so listeners hear that the old rows went before the new rows came
		// in.
		int old = getSize();
		dataObject = d;
		if (old > 0)
			fireIntervalRemoved(this, 0, old - 1);
		if (getSize() > 0)
			fireIntervalAdded(this, 0, getSize() - 1);
	}

	public int getSize() {
		// Without column info the object counts as empty, whatever row count it reports.
		return (dataObject == null || dataObject.getColinfo() == null) ? 0 : dataObject.getNumRows();
	}

	public Object getElementAt(int index) {
		return (index == 0) ? dataObject : dataObject.getDataObject(index);
	}
}
