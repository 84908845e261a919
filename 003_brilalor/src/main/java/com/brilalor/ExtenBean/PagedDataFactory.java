/*
 * Loads one page of rows into a PageableDataObject by building SQL from a base query plus an
 * optional WHERE clause, running it, and keeping only the rows of the requested page. The pageSize
 * and absolutePage set through PagedList decide in getDataObject whether a page is read here or
 * the whole result goes through the PersistenceEngine. Rows are stored in a Hashtable keyed by the
 * lookup column with their read order recorded separately, and after each load the cursor and the
 * BOF and EOF flags are set from the row count.
 */
package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;

public class PagedDataFactory extends ExtenBeanFactory implements PagedList {
	/**
	 * factory - the persistant store where the data will be retrieved and stored from
	 */	
	protected PersistenceEngine factory;
	private String tableName;
	private String lookupField;
	private String baseSql;
	private String whereClause;
	
	/**
	 * 0 means no paging; pages are numbered from 1.
	 */
	private int pageSize = 0;
	private int absolutePage = 1;
	
	public PagedDataFactory(PersistenceEngine factory, String tableName, String lookupField, String baseSql) {
		super();
		this.factory = factory;
		this.tableName = tableName;
		this.lookupField = lookupField;
		this.baseSql = baseSql;
	}

	/**
	 * Copies the factory's sequence name onto the object, when one is set, before the engine
	 * creates the record, then logs the new record's lookup-field value from row 0.
	 */
	protected DataObject getNewDataObject(PageableDataObject obj) throws SQLException {
		if (getSequenceName() != null) {
			obj.setSequenceName(getSequenceName());
		}
		DataObject ret = factory.createNewDataObject(obj);
		Logger.logInfo("Factory new user id: " + ret.getVal(0, lookupField));
		return ret;
	}
	
	protected DataObject getDataObject(DataObject object) throws SQLException {
		DataObject sqlSet = buildSql(object);
		if (pageSize > 0) {
			// Page 3 with size 10 starts at row 21; a size of zero or less loads the whole set
			// through the engine instead.
			int startRow = ((absolutePage-1) * pageSize)+1;
			return initDataObject((PageableDataObject) sqlSet,
							startRow, pageSize);
		} else {
			return factory.initDataObject((PageableDataObject) sqlSet);
		}
	}
	
	public DataObject initDataObject(PageableDataObject object, int startRow, int pageSize) throws SQLException {
		int count;
		
		object.setIsNew(false);
		// count keeps the page size because the read loop below counts pageSize down, and the page
		// number is derived from count afterwards.
		count = pageSize;
		// On this path the inherited DataObject overload does the load, and this method sets no
		// further page, cursor or BOF/EOF state.
		if (pageSize < 1)
			// no paging: load all rows
			return initDataObject((DataObject) object);
		// Row numbers are 1-based; anything lower starts at the first row.
		if (startRow < 1)
			startRow = 1;
		
		object.setPageSize(pageSize);
		
		String sSQL;
		ResultSet rSet;
		ResultSetMetaData rMeta;
		Hashtable data = new Hashtable();
		Object key = null;
		
		
		sSQL = object.getSQL();
		rSet = doQuery(sSQL);
		if (DEBUG) log("Query is: " + sSQL);
		try {
			// Defaults to the first column when no column matches the lookup field.
			int keyColNum = 0;
			rMeta = rSet.getMetaData();
			int colCount = rMeta.getColumnCount();
			colinfo[] colInfo = new colinfo[colCount];
			
			for (int i = 0; i < colInfo.length; i++) {
				colinfo info = new colinfo(rMeta, i);
				if (object.getDOLookupField() != null && 
						info.toString().equalsIgnoreCase(object.getDOLookupField())) {
					keyColNum = i;
				}
				// If several columns report as key, the last one becomes the key column.
				if (info.isKey()) {
					object.setKeyCol(info);
				}
				colInfo[i] = info;
			}
			object.setColinfo(colInfo);
			
			// With no key column from the metadata, the named key column is marked as key; with no
			// name either, the object becomes read-only.
			if (object.getKeyCol() == null) {
				// set keycol
				if (object.getKeyColName() != null) {
					colinfo kc = object.getColinfoByName(object.getKeyColName());
					kc.setIsKey(true);
					object.setKeyCol(kc);
				} else {
					if (DEBUG) log("Cannot set key for DataObject.  Setting Read Only.");
					object.setIsUpdateable(false);
				}
			}
			// With no lookup field, the key column name is used, and rows are keyed by the key
			// column's number.
			if (object.getDOLookupField() == null) {
				// set lookup field
				object.setDOLookupField(object.getKeyColName());
				if (object.getKeyCol() != null)
					keyColNum = object.getKeyCol().getColNum();
			}			
			Object currDO = null;
			int nextRow = 0;
			// rowCount counts every next() call made while skipping plus each row read, so it
			// reflects the position reached, not only rows loaded.
			int rowCount = 0;

			// set to the top row.
			while (startRow-- > 1) {
				rSet.next();
				rowCount++;
			}
			// Reads at most pageSize rows and stops early when the result set runs out.
			while (pageSize-- > 0 && rSet.next()) {
				rowCount++;
				Object[] row = new Object[colCount];
				int i = 0;
				
				// get rows 
				for (; i< row.length; i++)
					row[i] = rSet.getObject(i+1);
				// Rows are keyed by the lookup value, so two rows with the same key keep only the
				// later one, and a null key makes Hashtable throw NullPointerException.
				data.put(row[keyColNum], row);
				if (DEBUG) log("Putting " + row[keyColNum] + " into data " + nextRow);
				
				// Each key gets its position 0, 1, 2 and so on, keeping the read order that the
				// Hashtable does not hold.
				object.addOrderByItem(nextRow++, row[keyColNum]);
			}
			// check if last page.
			if (!rSet.next())
				object.setIsLastPage(true);
			else
				object.setIsLastPage(false);

			// isLastPage was set by trying one row past the page: true only when no further row
			// followed.
			if (DEBUG) log("Total rows: " + rowCount);
			if (DEBUG) log("Total count: " + count);
			// Starting at row 21 with size 10 skips 20 rows and reads 10, so rowCount 30 gives (29
			// / 10) + 1 = 3.
			object.setAbsolutePage(((rowCount-1) / count)+1);
				
			nextRow = 0;
			object.setData(data);
			rSet.close();
			if (STMTCLOSE) statement.close();
		} catch (SQLException sqle) {
			if (DEBUG) log("SQLException loading data for object " +
					object.toString() + "." + sqle);
			throw sqle; // a failed load is not an empty set
		}
		// A non-empty load leaves the cursor on the first row; an empty one leaves index -1 with
		// BOF and EOF both true.
		if (object.getNumRows() > 0) {
			object.moveFirst();
			object.setEOF(false);
			object.setBOF(false);
		} else {
			object.setIndex(-1);
			object.setEOF(true);
			object.setBOF(true);
		}
		return object;
	}

	/**
	 * Marks the object as one last page with no page size, then loads every row through the
	 * inherited DataObject overload.
	 */
	public DataObject initDataObject(PageableDataObject object) throws SQLException {
		object.setPageSize(0);
		object.setAbsolutePage(1);
		object.setIsLastPage(true);
		initDataObject((DataObject) object);
		if (object.getNumRows() > 0) {
			object.moveFirst();
			object.setEOF(false);
			object.setBOF(false);
		} else {
			object.setIndex(-1);
			object.setEOF(true);
			object.setBOF(true);
		}
		return object;
	}
	
	/**
	 * Page 2 of size 25 starts at row 26.
	 */
	public DataObject initDataObjectByPage(PageableDataObject obj, int pageNumber, int pageSize) throws SQLException {
		return initDataObject(obj, ((pageNumber-1) * pageSize)+1, pageSize);
	}
	
	public DataObject createNewDataObject(PageableDataObject bean) throws SQLException {
		// get new blank DO
		bean = (PageableDataObject) createNewDataObject((DataObject) bean);
		bean.moveFirst();
		bean.setEOF(false);
		bean.setBOF(false);
		return bean;
	}

	protected void deleteDataObject(DataObject bo) throws SQLException {
		DataObject user = buildSql(bo);
		// Loads the matching record through the engine before asking the engine to remove it.
		user = factory.initDataObject((PageableDataObject) user);
		factory.removeDataObject((PageableDataObject) user);
	}
	
    private DataObject buildSql(DataObject bean) {
    	// A null or empty clause uses baseSql alone; otherwise the clause is appended, so a where
    	// of "id = 5" gives baseSql followed by " WHERE id = 5".
    	if (whereClause == null || "".equals(whereClause)) {
    		Logger.logInfo(baseSql);
			bean.setSQL(baseSql);
    	} else {
    		Logger.logInfo(baseSql + " WHERE " + whereClause);
    		bean.setSQL(baseSql + " WHERE " + whereClause);
    	}
    	Logger.logInfo("Should see a SQL statement above, where = " + whereClause);
    	return bean;
	}

    protected void setWhere(String sql) {
    	whereClause = sql;
    }
    
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setAbsolutePage(int absolutePage) {
		this.absolutePage = absolutePage;
	}
	
	/**
	 * Makes getDataObject load the whole result set through the engine.
	 */
	public void setNoPaging() {
		pageSize = 0;
		absolutePage = 1;
	}
}
