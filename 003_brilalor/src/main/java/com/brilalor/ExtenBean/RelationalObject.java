package com.brilalor.ExtenBean;

import java.util.List;
import java.util.Vector;

/**
 * A node in a parent/child tree with a numeric level.
 */
public interface RelationalObject {
	
	/**
	 * @return a List of all direct child RelationalObjects
	 */
	List getChildObjects();
	
	/**
	 * @return a Vector of all descendant RelationalObjects,
	 * 		whatever level they are on.
	 */
	Vector getAllChildrenInHeirarchy();
	
	/**
	 * True when there is at least one direct child.
	 */
	boolean hasChildren();
	
	void addChildObject(RelationalObject child);
	
	void setParent(RelationalObject parent);
	
	RelationalObject getParentObject();
	
	void setLevel(int level);
	
	int getLevel();
	
}
