package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenXLS.ui.mapper.RdfScrollPane;

import javax.swing.JTree;

/**
 * The eventui name of the mapping document's tree view: the ui mapper's RdfScrollPane.
 */
public class TreeViewPanel extends RdfScrollPane {

	private static final long serialVersionUID = 1L;

	public TreeViewPanel(JTree tree) {
		// The super constructor first strips earlier popup handlers off the tree.
		super(tree);
	}
}
