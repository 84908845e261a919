/*
 * Contract for a backing store that takes a JDBC Connection and loads, updates, stores, removes
 * and creates DataObjects, each call able to throw SQLException.
 */
package com.brilalor.ExtenBean;

import java.sql.Connection;
import java.sql.SQLException;

public interface PersistenceEngine {

	void setConnection(Connection conn);

	DataObject initDataObject (DataObject dto) throws SQLException;
	
	boolean updateDataObject (DataObject dto) throws SQLException;
	
	boolean storeDataObject (DataObject dto) throws SQLException;
	
	boolean removeDataObject (DataObject dto) throws SQLException;
	
	DataObject createNewDataObject (DataObject dto) throws SQLException;
	
}
