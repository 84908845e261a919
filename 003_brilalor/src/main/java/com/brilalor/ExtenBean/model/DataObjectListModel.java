package com.brilalor.ExtenBean.model;

/**
 * The ConnectionListModel under the name the ui mapper uses.
 */
public class DataObjectListModel extends ConnectionListModel {
	/**
	 * Changing this id stops instances serialized before from being read back.
	 */
	private static final long serialVersionUID = -3525118309846152231L;
}
