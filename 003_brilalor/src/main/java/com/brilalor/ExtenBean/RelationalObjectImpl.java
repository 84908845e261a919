/*
 * A Hashtable that is also one node of a tree, holding an ordered Vector of direct children, a
 * parent link and a level that stays -1 until set. addChildObject only appends; the child's parent
 * and level are set separately through setParent and setLevel.
 */
package com.brilalor.ExtenBean;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RelationalObjectImpl extends Hashtable implements RelationalObject {
	
	private static final long serialVersionUID = 3619391377371440913L;
	private Vector childObjects = new Vector();
	private RelationalObject parentObject = null;
	private int level = -1;
	
	/**
	 * Depth-first with descendants first: for A whose child B has child C, A returns [C, B], since
	 * each child's own descendants are added before the direct children.
	 */
	public Vector getAllChildrenInHeirarchy(){
		Vector tempVector = new Vector();
		List children = getChildObjects();
		for (int i = 0; i < children.size(); i++){
			RelationalObject child = (RelationalObject) children.get(i);
			tempVector.addAll(child.getAllChildrenInHeirarchy());
		}
		tempVector.addAll(children);
		return tempVector;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public int getLevel(){
		return level;
	}
	
	public void addChildObject(RelationalObject childobject) {
		childObjects.add(childobject);
	}
	
	/**
	 * Returns the internal Vector itself, so changes made by a caller change this node's children.
	 */
	public List getChildObjects() {
		return childObjects;
	}
	
	public boolean hasChildren() {
		return (childObjects.size() > 0);
	}

	public RelationalObject getParentObject() {
		return parentObject;
	}
	
	public void setParent(RelationalObject parent) {
		parentObject = parent;
	}

}
