package com.brilalor.ExtenBean.model;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.RelationalObject;
import com.brilalor.ExtenBean.XMLDataObject;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.WorkBook;
import com.brilalor.ExtenXLS.binder.CellBinderUtils;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A node of a mapping document (.rdf / .doml): one element, its attributes as the columns of row 0,
 * its child elements as child objects. The node type is told by the key column: "templatepath"
 * (the workbook root), "connection_name", "query_name", "stream" (datasource), "name" (named
 * range) and "range" (cell range).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RdfDataObject extends XMLDataObject implements MutableTreeNode {
	static final long serialVersionUID = 7160315519406421773L;

	/** directory that template paths are relative to: the one of the last document named */
	static String baseDirectory = System.getProperty("user.dir") + File.separator;

	// child type of each node type: the type that CellBinderUtils.createNewNode makes
	private static final String[][] CHILD_TYPES = {{"templatepath", "connection_name"}, {"connection_name", "query_name"},
		{"query_name", "cellrange"}, {"stream", "cellrange"}, {"name", "range"}};

	// Not serialized: a node read back finds its JTree through its parent, and a root has none
	// until setTree.
	private transient JTree tree = null;
	private String label = null;
	private String displayName = null;
	private String displayField = null;
	private String nodeName = null;

	public RdfDataObject() {
	}

	/**
	 * Copy of row 0 of d, with its columns, table, key, SQL and factory; no parent, no children.
	 */
	public RdfDataObject(DataObject d) {
		initFromDataObject(d);
	}

	/**
	 * Loads through the factory; a failure is logged and leaves the node as it was.
	 */
	@Override
	public void load() {
		try {
			super.load();
		} catch (SQLException e) {
			Logger.logErr("RdfDataObject.load() failed for " + this, e);
		}
	}

	public static String getBaseDirectory() {
		return baseDirectory;
	}

	/**
	 * Names a new node's table and gives it the columns of that table's "do_" prototype in
	 * resources/extenbean (the first column is the key).
	 */
	public static void assignTableName(RdfDataObject node, String name) {
		node.setTableName(name);
		// Column indexes follow the order of the resource list; an empty list makes cols[0] below
		// throw.
		String[] names = StringTool.getTokensUsingDelim(new ResourceLoader("resources/extenbean").getResourceString("do_" + name + "_cols"), ",");
		colinfo[] cols = new colinfo[names.length];
		for (int i = 0; i < cols.length; i++)
			cols[i] = new colinfo(names[i], i);
		node.setColinfo(cols);
		// The first listed column is the key, which decides the node type and its label.
		node.setKeyCol(cols[0]);
	}

	// ---- tree of the child objects ----

	public TreeNode getParent() {
		return (TreeNode) getParentObject();
	}

	public TreeNode getChildAt(int childIndex) {
		// Every child must be a TreeNode, or this cast fails.
		return (TreeNode) childobjs.get(childIndex);
	}

	public int getChildCount() {
		return childobjs.size();
	}

	public int getIndex(TreeNode node) {
		return childobjs.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return !hasChildren();
	}

	public Enumeration<? extends TreeNode> children() {
		// Unchecked view: a child that is no TreeNode shows up only when the enumeration is read.
		return Collections.enumeration((List<TreeNode>) childobjs);
	}

	/**
	 * Inserts child at index, taking it from any previous parent first.
	 */
	public void insert(MutableTreeNode child, int index) {
		RdfDataObject node = (RdfDataObject) child;
		// Detached first so the node is never listed under two parents; a child already here is
		// counted at index in the list without it.
		node.detach();
		childobjs.insertElementAt(node, index);
		node.setParent((RelationalObject) this);
		// Inherits the parent's factory only when the child has none of its own.
		if (node.getFactory() == null)
			node.setFactory(getFactory());
	}

	public void remove(int index) {
		remove((MutableTreeNode) getChildAt(index));
	}

	/**
	 * Takes the child out of the tree. The child keeps its parent object, so that a following
	 * remove() still finds its element under the parent in the store.
	 */
	public void remove(MutableTreeNode node) {
		childobjs.remove(node);
	}

	public void removeFromParent() {
		detach();
	}

	public void setParent(MutableTreeNode newParent) {
		setParent((RelationalObject) newParent);
	}

	public void setUserObject(Object object) {
		// String.valueOf turns null into "null", so this can set a label but never clear one.
		setLabel(String.valueOf(object));
	}

	// takes this node out of its parent's children
	void detach() {
		// Only the parent's list changes; the parent reference stays, which a later remove()
		// relies on.
		if (getParentObject() != null)
			getParentObject().getChildObjects().remove(this);
	}

	public void addChild(RdfDataObject child) {
		addChildObject(child);
	}

	public TreeNode[] getPath() {
		Vector v = new Vector();
		// Walks from this node up to the root, inserting at the front, so the path starts at the
		// root.
		for (TreeNode n = this; n != null; n = n.getParent())
			v.add(0, n);
		return (TreeNode[]) v.toArray(new TreeNode[v.size()]);
	}

	public TreePath getTreePath() {
		return new TreePath(getPath());
	}

	public TreePath getNodePath() {
		return getTreePath();
	}

	public RdfDataObject getNode() {
		return this;
	}

	/**
	 * The JTree showing this node, set on the root and found by the children through their parent.
	 */
	public JTree getTree() {
		// A root with no tree set gives null, and so does a node whose parent is not an
		// RdfDataObject.
		if (tree == null && getParentObject() instanceof RdfDataObject)
			return ((RdfDataObject) getParentObject()).getTree();
		return tree;
	}

	public void setTree(JTree tree) {
		this.tree = tree;
	}

	// ---- names and labels ----

	/**
	 * The label shown for the node: one set by setLabel, else the value of the display field or
	 * of the key column.
	 */
	public String buildLabel() {
		if (label != null)
			return label;
		String f = (displayField != null) ? displayField : getKeyColName();
		// A field with no matching column gives the table name instead of failing on the lookup.
		if (f == null || getColinfoByName(f) == null)
			return getTableName();
		return getStringVal(0, f);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public void newRoot(String name) {
		setDisplayName(name);
	}

	public void setDisplayField(String field) {
		displayField = field;
	}

	public void setRangeName(String field) {
		setDisplayField(field);
	}

	public void setKeyField(String field) {
		setDisplayField(field);
	}

	public void setKeyName(String field) {
		setKeyField(field);
	}

	/**
	 * The text of the node in a tree: its display name, else its label, else key:value.
	 */
	@Override
	public String toString() {
		if (displayName != null)
			return displayName;
		if (label != null)
			return label;
		return super.toString();
	}

	/**
	 * Logical name of the node; unless set, the value of its key column.
	 */
	public String getNodeName() {
		if (nodeName != null)
			return nodeName;
		// String.valueOf turns a null table name into the text "null", so this branch never
		// returns null.
		if (getKeyColName() == null || getColinfoByName(getKeyColName()) == null)
			return String.valueOf(getTableName());
		return getStringVal(0, getKeyColName());
	}

	public void setNodeName(String name) {
		nodeName = name;
	}

	public String getPrefix() {
		return getKeyColName();
	}

	public String getConnectionName() {
		return getStringVal(0, "connection_name");
	}

	// ---- children of a type ----

	/**
	 * The type of the children that can be created under this node; null for none.
	 */
	public String getChildType() {
		for (int i = 0; i < CHILD_TYPES.length; i++)
			if (CHILD_TYPES[i][0].equals(getKeyColName()))
				return CHILD_TYPES[i][1];
		return null;
	}

	/**
	 * A new blank node of the child type, not yet added: its columns, key and default values set.
	 * A new query's SQL is one that runs on any connection, as the window runs it at once.
	 */
	public RdfDataObject createChild() throws Exception {
		String t = getChildType();
		if (t == null)
			throw new Exception("No child can be created under " + this);
		// Only a new query gets SQL here; other child types keep what createNewNode gave them.
		RdfDataObject child = CellBinderUtils.createNewNode(getFactory(), t);
		if (t.equals("query_name"))
			child.setVal("SQL", "SELECT 1");
		return child;
	}

	/**
	 * Walks this node and its subtree: each node with a "range" value is added to dos, its
	 * CellRange in wb to ranges, and range to node to map. dos and map may be null.
	 */
	public void collectRanges(Vector dos, Vector ranges, Hashtable map, WorkBook wb) {
		// A node without a range column is skipped, but its children are still walked.
		Object r = (getColinfoByName("range") == null) ? null : getValForNode("range");
		if (r != null && !r.toString().equals("")) {
			try {
				// The CellRange is built first, so a bad range adds nothing to any collection;
				// ranges must not be null.
				ranges.add(new CellRange(r.toString(), wb));
				if (dos != null)
					dos.add(this);
				if (map != null)
					map.put(r.toString(), this);
			} catch (Exception e) {
				// One bad range is skipped with a warning so that the rest of the walk goes on.
				Logger.logWarn("RdfDataObject.collectRanges() skips range " + r + ": " + e);
			}
		}
		for (int i = 0; i < childobjs.size(); i++)
			if (childobjs.get(i) instanceof RdfDataObject)
				((RdfDataObject) childobjs.get(i)).collectRanges(dos, ranges, map, wb);
	}

	// ---- look in a tree (DataTreeCellRenderer) ----

	public Icon getClosedIcon() {
		return UIManager.getIcon("Tree.closedIcon");
	}

	public Icon getOpenIcon() {
		return UIManager.getIcon("Tree.openIcon");
	}

	public Icon getLeafIcon() {
		return UIManager.getIcon("Tree.leafIcon");
	}

	public Icon getSelectedIcon() {
		return getOpenIcon();
	}

	public Color getTextColor() {
		return Color.black;
	}

	/**
	 * null: the renderer's default font
	 */
	public Font getNodeFont() {
		return null;
	}

	public String getToolTipText() {
		// Same text as the tree label, prefixed by the table name, such as a query node's table
		// before its name.
		return getTableName() + ": " + buildLabel();
	}
}
