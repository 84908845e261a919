package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;

import java.io.Serializable;

/**
 *	GenericDataObject represents a SQL query (as SQL property) where the 
 *	Java classnames of the datatype columns will be used as types.
 *
 * A GenericDataObject requires as little configuration as setting the 
 * SQL query property via the setSQL(sql) method and the data factory via setFactory()
 */
public class GenericDataObject extends ExtenDataObject implements Serializable{
	
	/**
	 * Changing this breaks deserialization of instances serialized with the current value.
	 */
	private static final long serialVersionUID = 3592763539389003405L;
	
	// Constructors
	public GenericDataObject(){  	
  }
   
	public GenericDataObject(String _sql){
    	this.setSQL(_sql);
    } 
    /**
     * Get a single GenericDataObject of data from this GenericDataObject definition by row #
     * @param row
     * @return
     */
    @Override
    public SimpleDataObject getDataObject(int row){
    		if (this.getNumRows() > row){
    			GenericDataObject gdo = new GenericDataObject();
    			initNode(row, gdo);
    			return gdo;
    	}
    	return null;
    }

    /**
	 * Initialize a dataobject with the given data row of this object
	 * 
	 * @param row
	 * @param dataobj
	 */
	public void initNode(int row, DataObject dataobj){
		// Valid rows run from 0 to the data size minus one.
		if (row >= this.getData().size()){
			Logger.logInfo("Invalid Row Number in getVal.");
		}else{			
			setDataFromDO(row, this, dataobj);
		}
	}

	@Override
	public String toString(){
		// Without a key column, the value of the first column in row 0 is used.
		if (this.getKeyColName() == null)
			return this.getStringVal(0, this.getColinfo()[0].toString());
		return this.getStringVal(0, this.getKeyColName());
	}
}
