package com.brilalor.ExtenBean;

/**
 * dataChanged returns void, so a listener cannot veto or answer a change.
 */
public interface DataObjectActionListener {
	
	/**
	 * Fired when DO is updated or changed in any way
	 * @param dobj DataObject updated
	 */
	public void dataChanged(com.brilalor.ExtenBean.DataObject dobj);

}
