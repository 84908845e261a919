/*
 * Describes the SQL side of a data object: table name, query text, key column by name or colinfo,
 * updateability, row data map, transaction calls and parent foreign key.
 */
package com.brilalor.ExtenBean;

import java.util.Map;

public interface SQLObject {
	String getTableName();
	void setTableName(String name);
	String getSQL();
	void setSQL(String sql);
	String getKeyColName();
	void setKeyCol(String colname);
	void setKeyCol(colinfo ci);
	colinfo getKeyCol();
	void setIsUpdateable(boolean b);
	boolean getIsUpdateable();
	void setData(Map data);
	boolean rollBack();
	boolean beginTrans();
	void setParentForeignKey (String fk);
	String getParentForeignKey();
	int getParentId(); 
}
