package com.brilalor.ExtenBean.model;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree model over a tree of RdfDataObjects. It listens to the selection of its JTree and tells
 * its TreeNodeListeners which node was selected.
 */
public class RdfTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 4650180232263113466L;

	private JTree tree;
	private Vector listeners = new Vector();

	public RdfTreeModel(JTree tree) {
		// The root starts as null; the tree shows nothing until setRoot is called.
		super(null);
		this.tree = tree;
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Reads the tree's current selection, so a cleared selection gives null and no
				// listener is called.
				Object node = RdfTreeModel.this.tree.getLastSelectedPathComponent();
				if (node instanceof RdfDataObject)
					fireNodeChanged((RdfDataObject) node, e);
			}
		});
	}

	public void addListener(TreeNodeListener l) {
		// A listener added twice is told only once.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/**
	 * Registers the workbook panel for the selected nodes.
	 */
	public void addNodeToSelection(TreeNodeListener panel) {
		addListener(panel);
	}

	public void fireNodeChanged(RdfDataObject node, TreeSelectionEvent e) {
		for (int i = 0; i < listeners.size(); i++)
			((TreeNodeListener) listeners.get(i)).nodeChanged(node);
	}

	public Object getRootNode() {
		return getRoot();
	}

	public Object getDataRoot() {
		return getRootNode();
	}

	public Object getRootDataObject() {
		return getRootNode();
	}

	/**
	 * Adds child under parent and tells the tree.
	 */
	public void addNode(RdfDataObject parent, RdfDataObject child) {
		parent.addChild(child);
		// The index is looked up after the add, so it is wherever addChild put the child.
		nodesWereInserted(parent, new int[] {parent.getIndex(child)});
	}

	public void insertNode(RdfDataObject parent, RdfDataObject child) {
		addNode(parent, child);
	}

	/**
	 * Reloads the last node of the path, then shows and selects it.
	 */
	public void refreshPath(TreePath path) {
		// Reloaded first, then shown and selected, so the structure change does not undo the
		// selection.
		reload((TreeNode) path.getLastPathComponent());
		tree.makeVisible(path);
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	public void refreshNode(RdfDataObject node) {
		refreshPath(node.getTreePath());
	}

	public void selectNode(TreeNode[] path) {
		tree.setSelectionPath(new TreePath(path));
	}

	public void selectNode(RdfDataObject node) {
		selectNode(node.getPath());
	}

	/**
	 * Takes the selected node out of the tree; its remove() then takes it out of the store.
	 */
	public void removeSelected() {
		Object node = tree.getLastSelectedPathComponent();
		// Nothing is done when no node is selected or the root is selected.
		if (!(node instanceof RdfDataObject) || ((RdfDataObject) node).getParent() == null)
			return;
		RdfDataObject child = (RdfDataObject) node;
		RdfDataObject parent = (RdfDataObject) child.getParent();
		// Taken before the removal, because nodesWereRemoved needs the child's old position.
		int idx = parent.getIndex(child);
		parent.remove(child);
		nodesWereRemoved(parent, new int[] {idx}, new Object[] {child});
	}

	public void removeMappedRecords() {
		removeSelected();
	}
}
