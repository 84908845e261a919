package com.brilalor.ExtenBean.model;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.PersistenceEngine;

/**
 * The QueryTableModel under the name the ui mapper uses.
 */
public class DataObjectTableModel extends QueryTableModel {
	private static final long serialVersionUID = -6405372386290474123L;

	public DataObjectTableModel(DataObject dataObject, PersistenceEngine engine) {
		// The rows are loaded at once through the engine; a failed load is only logged.
		super(dataObject, engine);
	}
}
