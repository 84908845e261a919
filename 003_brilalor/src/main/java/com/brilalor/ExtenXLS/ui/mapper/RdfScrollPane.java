package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.model.DataTreeCellRenderer;

import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;

/**
 * The scrolling view of the mapping document's tree: a TreePopupPanel, whose popup menu edits the
 * nodes the DataTreeCellRenderer draws. The tree panel makes a new one on every refresh of the
 * same tree, so the handlers of the one before are taken off the tree first.
 */
public class RdfScrollPane extends TreePopupPanel {

	private static final long serialVersionUID = 1L;

	public RdfScrollPane(JTree tree) {
		// The old handlers go before super adds its own, so a refresh leaves one set on the tree,
		// not one per pane.
		super(withoutPopupHandlers(tree));
		// Set after super runs, replacing the tree's renderer.
		tree.setCellRenderer(new DataTreeCellRenderer());
	}

	static JTree withoutPopupHandlers(JTree tree) {
		for (MouseListener l : tree.getMouseListeners())
			if (l instanceof TreePopupPanel.MouseHandler)
				tree.removeMouseListener(l);
		for (TreeSelectionListener l : tree.getTreeSelectionListeners())
			if (l instanceof TreePopupPanel.SelectionHandler)
				tree.removeTreeSelectionListener(l);
		return tree;
	}
}
