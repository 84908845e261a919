package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;

 @SuppressWarnings({"rawtypes", "unchecked"})
public class XMLDataObject extends DataObjectImpl implements DataObject {
	static final long serialVersionUID = 33445566778899L;

	 private Object originalKey = null;
		
	 void setOriginalKey(Object originalKey) {
		 this.originalKey = originalKey;
	 }
	 public Object getOriginalKey() {
		 return originalKey;
	 }
	 /**
	  * returns the value at the row idx and column colnm.
	  * if no value is found, the parent object's value for colnm is returned.
	  */
	 @Override
	 public Object getVal(Object idx, String colnm) {
		Object o = super.getVal(idx, colnm);
		// The fallback happens only on null, and the parent is asked for the column without a row.
		if (o == null && getParentObject() != null) {
			 return ((DataObject) getParentObject()).getVal(colnm);
		}
		return o;
	 }
	
	 /**
	  * returns the value of the named column in the first row,
	  * without falling back to the parent object
	  * @param nm
	  * @return Object
	  */
	 public Object getValForNode(String nm) {
		 // Reads only row 0.
		 return super.getVal(new Integer(0), nm);
		 
	 }

	 public void activate() {}
	 public void init() {}

	/**
	 * 
	 * Method for child subdocs since other DO's have this method to do
	 * this sort of thing, this is here for symmetry
	 * 
	 * @param rownum
	 */
	public SimpleDataObject getDataObject(int rownum) {
	
			// A rownum equal to getNumRows() passes this check. initNode then rejects any rownum
			// not below getData().size() and hands back the object unfilled.
			if (this.getNumRows() >= rownum) {
				XMLDataObject ddobj = new XMLDataObject();
				initNode(rownum, ddobj); 
				return ddobj;
			} else
				return null;
		
		}
	
	public void initNode(int rownum, XMLDataObject cobj) {
		// A bad row is logged, not thrown, and cobj is left as it was.
		if (rownum >= this.getData().size())
			Logger.logInfo("Invalid Row Number in getVal.");
		else 
			this.setDataFromDO(rownum,this,cobj);
	}


}
