/*
 * Declares the contract for a serializable, table-like data set whose rows are read by index and
 * whose columns are read by name through colinfo metadata. It also adds getters and setters for a
 * PersistenceEngine factory, lifecycle calls that throw SQLException, tracking of changed rows,
 * and registration and firing of DataObjectActionListener events.
 */
package com.brilalor.ExtenBean;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Because the interface extends Serializable, any non-transient field an implementation holds must
 * itself be serializable, or writing the object fails with NotSerializableException.
 */
public abstract interface DataObject extends com.brilalor.ExtenBean.SimpleDataObject, com.brilalor.ExtenBean.RelationalObject, com.brilalor.ExtenBean.SQLObject, java.io.Serializable{

public abstract PersistenceEngine getFactory();
public abstract void setFactory(PersistenceEngine o);

/**
 * load, activate, passivate, store and remove each declare SQLException, so every caller must
 * handle database failures.
 */
public abstract void load() throws java.sql.SQLException;

public abstract void activate() throws java.sql.SQLException;

public abstract void passivate() throws java.sql.SQLException;

public abstract void init();

public abstract Hashtable getOrderByHash();
public abstract void addOrderByItem(int x, Object o);

public abstract void setDOLookupField(String s);
public abstract String getDOLookupField();

// get reference to datarows
public abstract Map getData();
      
public abstract void setColinfo(colinfo[] cis);
public abstract colinfo[] getColinfo();

public abstract Vector getColnames();   
public abstract colinfo getColinfoByName(String s);
public abstract int getColNumByName(String s) ;
  
/**
 * Values can be read by row number, by a row object, or with no row given; in the one-argument
 * form the implementation chooses the row.
 */
public abstract Object getVal(int rowNum, String s);
public abstract Object getVal(Object row, String s);
public abstract Object[] getDataRow(int i);
public abstract Object getVal(String s);
public abstract String getStringVal(int rowNum, String s);
public abstract int getNumRows();

public abstract DataObject getChildByName(String name);

/**
 * The two-argument setVal takes no row number, so the implementation chooses which row it writes,
 * just as getVal(String) does.
 */
public abstract void setVal(int dataRow, String col, Object val) ;
public abstract void setVal(String col, Object val) ;

public abstract void store() throws java.sql.SQLException;
public abstract void remove() throws java.sql.SQLException;

public abstract boolean getIsNew();
public abstract void setIsNew(boolean b);
public abstract boolean getIsMultiple();
public abstract void setIsMultiple(boolean b);
public abstract boolean isPageable();

public abstract boolean getCascadeUpdates();
public abstract void setCascadeUpdates(boolean batchUpdate);

/* ACCESSORS (GET/SET) FOR ROWS CHANGED, ADDED OR DELETED ************/
public abstract  int getChangedRowCount(); // this is #new + #updated + #deleted
public abstract Object[] getChangedRows();	// this is new+updated+deleted rows

public abstract void removeChangedRow(Object row);
public abstract void removeChangedRows(); // removes all changed
    
public abstract void addDataObjectActionListener(DataObjectActionListener listener);
public abstract void removeDataObjectActionListener(DataObjectActionListener listener);
public abstract void removeDataObjectActionListeners();
public abstract List getDataObjectActionListeners();
/**
 * fireDataObjectActionEvent takes the DataObject to report, which is the same type that
 * DataObjectActionListener.dataChanged receives.
 */
public abstract void fireDataObjectActionEvent(com.brilalor.ExtenBean.DataObject dobj);
public abstract int getId();
public abstract void setId(int i);
}
