/*
 * Serializable row-and-column data contract: column names and colinfo metadata, values read by
 * column for the current or a given row, writes, load, store and remove, row count, and one row as
 * an array or as a child object.
 */
package com.brilalor.ExtenBean;

import java.io.Serializable;
import java.util.List;

public interface SimpleDataObject extends Serializable{
	
	public List getColNames();
	
	boolean getIsMultiple();
	
	colinfo[] getColinfo();
	
	colinfo getColinfoByName(String colname);
	
	void load() throws Exception; 
	
	void store() throws Exception; 
	
	void remove() throws Exception;

    Object getVal(String colname); 

	Object getVal(int row, String colname); 

	String getStringVal(int row, String col); 
	
	String getStringVal(String columname); 
	
	int getNumRows(); 

	void setVal(String col, Object objectValue); 
	
	void setVal(int row, String col, Object objectValue); 
	
	boolean isNew();

	SimpleDataObject getDataObject(int row);

	Object [] getDataRow(int row); 

	
}
