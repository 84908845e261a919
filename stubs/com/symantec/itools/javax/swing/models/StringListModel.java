// Stand-in for the Symantec iTools string list model (no registry serves it): a list model filled from a string array.
package com.symantec.itools.javax.swing.models;

import javax.swing.DefaultListModel;

public class StringListModel extends DefaultListModel<Object> {

	private static final long serialVersionUID = 1L;

	public void setItems(String[] items) {
		clear();
		for (String s : items)
			addElement(s);
	}
}
