package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.model.DataTreeCellRenderer;

import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * A scroll pane around the tree of the mapping document, its nodes drawn by the DataTreeCellRenderer.
 */
public class TreeViewPanel extends JScrollPane {

	private static final long serialVersionUID = 1L;
	private final JTree tree;

	public TreeViewPanel(JTree tree) {
		super(tree);
		this.tree = tree;
		tree.setCellRenderer(new DataTreeCellRenderer());
	}

	public JTree getTree() {
		return tree;
	}
}
