package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;

import java.util.Hashtable;

import javax.swing.JTree;

/**
 * The mapper's view of the mapping document: its tree, its queries by label and its connections.
 */
public interface ExtenXLSMapperTree {

	/**
	 * May return null; the ui panel then reports no queries or connections.
	 */
	public JTree getTree();

	public Hashtable getQueries();

	public DataObject[] getConnections();
}
