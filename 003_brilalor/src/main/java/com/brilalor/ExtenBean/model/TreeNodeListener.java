/*
 * Tree selection listener that is also told of node changes.
 */
package com.brilalor.ExtenBean.model;

import javax.swing.event.TreeSelectionListener;

public interface TreeNodeListener extends TreeSelectionListener{

public void nodeChanged(RdfDataObject node);

}
