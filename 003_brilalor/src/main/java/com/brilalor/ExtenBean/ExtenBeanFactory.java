package com.brilalor.ExtenBean;

import com.brilalor.pool.ConnectionPool;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This class is a datatype factory: it loads, stores, updates and removes
 * DataObjects over a JDBC connection.
 */
public class ExtenBeanFactory implements PersistenceEngine {
	
	/**
	 * When a pool is in use, every doQuery and doUpdate replaces this with a connection taken from
	 * the pool.
	 */
	public Connection conn;
	int i = 0;
	protected boolean showsqloutput = false;
	protected boolean stripTimestampMills = false;
	protected boolean DEBUG = false;
	protected boolean STMTCLOSE = true;
	private String sequenceName;
	public DatabaseMetaData dbmd;
		
	/**
	 * Holds only the most recently prepared statement. The close calls made after each query rely
	 * on no other query having been prepared in between.
	 */
	public PreparedStatement statement;
	private ConnectionPool connectionPool;
	private boolean usePool = false;

	/**
	 * Timestamp values are wrapped in single quotes by default, while date values get no
	 * delimiters.
	 */
	private String tsBeginDelim = "'";
	private String tsEndDelim = "'";
	private String dateBeginDelim = "";
	private String dateEndDelim = "";
	private String dateFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Formats both dates and timestamps written into SQL. It is built from dateFormat here and
	 * rebuilt by setDateFormat.
	 */
	SimpleDateFormat dfmt = new SimpleDateFormat(this.dateFormat);
	/**
	 * Used only to time-stamp debug messages.
	 */
	SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss:SSSS");
	
    
    
   /**
    * Set to true to print dynamic sql statements being executed to the standard out    	
    * @param b
    */
	public void setShowSQLOut(boolean b){
		showsqloutput = b;
	}
	
	/**
	 * Setting to true will strip milliseconds values from Timestamps 
	 * @param b
	 */
	public void setStripTimestampMills(boolean b){
		this.stripTimestampMills = b;
	}
	
	/**
	 * These define beginning and ending markup for TimeStamp fields
	 * i.e. 12/2/2005 3:23:00 PM could look like #12/2/2005 3:23:00 PM#
	 * in MS Access or '12/2/2005 3:23:00 PM' in MySQL
	 * @param s
	 */
	public void setTsBeginDelim(String s){
		tsBeginDelim = s;
	}
	
	/**
	 * ibid
	 * @param s
	 */
	public void setTsEndDelim(String s){
			tsEndDelim = s;
	}
	
	/**
	 * This defines markup for Date fields
	 * i.e. 12/25/2005 could look like 12/25/2005
	 * in MS Access or '12/25/2005' in MySQL
	 * @param s
	 */
	public void setDateBeginDelim(String s){
		dateBeginDelim = s;
	}
	/**
	 * This defines markup for Date fields
	 * i.e. 12/25/2005 could look like 12/25/2005
	 * in MS Access or '12/25/2005' in MySQL
	 * @param s
	 */
	public void setDateEndDelim(String s){
			dateEndDelim = s;
	}

	public String getDateFormat() {
		return this.dateFormat;
	}
	
	/**
	 * Define date format for tests against dates within queries.
	 * @param s
	 */
	public void setDateFormat(String s) {
		this.dateFormat = s;
		// SimpleDateFormat keeps the pattern it was built with, so changing dateFormat alone would
		// have no effect.
		dfmt = new SimpleDateFormat(this.dateFormat);
	}
	
	/**
	 * enable debug comments
	 * @param b
	 */
	public void setDebug(boolean b){
		DEBUG = b;
	}
	/**
	 * Common method to print or log messages 
	 * @param s
	 */
	public void log(String s) {
		Logger.logInfo("ExtenBeanFactory " + s);
	}
	/**
	 * Common method to print or log ERROR messages 
	 * @param s
	 */
	public void logerr(String s) {
		Logger.logWarn("ExtenBeanFactory " + s);
	}
	
	/**
	 * set both begin & end date delimiters to the specified String value.
	 * @param s
	 */
	public void setDateDelim(String s) {
		dateBeginDelim = s;
		dateEndDelim = s;
	}
	public void setDateDelim(String s, String e) {
		dateBeginDelim = s;
		dateEndDelim = e;
	}
	
	/**
	 * create an ExtenBeanFactory based on your database service 
	 * @param con
	 */
	public ExtenBeanFactory(Connection con) {
		conn = con;
	}
	
	public ExtenBeanFactory(){};
	
	@Override
	public void finalize(){
		// Only drops the reference; the connection is not closed here.
		conn = null;
	}
		
	/**
	 * Load the DataObject's column info and data rows from its SQL query
	 * (or from its whole table when no query is set).
	 * Each row is stored as an Object[] keyed by its lookup value.
	 * 
	 * @param dob
	 * @return DataObject
	 * @throws SQLException
	 */
	public DataObject initDataObject(DataObject dob) throws SQLException {
		dob.setIsNew(false);
		if (DEBUG){
			log("Start Init DataObject: "+ df.format(new Date()) );
		}			
		String Q = dob.getSQL();
		Hashtable h_data = new Hashtable();

		ResultSet RS = null;
		
		if (DEBUG)
			log("Query is: "+ Q);
		// With no SQL set, the whole table is loaded; with no table name either, null is returned.
		if (Q.equals("")) {
			if (dob.getTableName() == null)
				return null;
			Q = "SELECT * FROM " + dob.getTableName();
		}
		RS = doQuery(Q, dob instanceof DataObjectImpl ? ((DataObjectImpl) dob).getSQLParams() : null);
		// With no result set, the object comes back unchanged except that isNew is now false.
		if (RS == null)
			return dob;
		if (DEBUG)
			log("Done executing query.  Begin colinfo pop: "+ df.format(new Date()) );

		try {
			ResultSetMetaData md;
			md = RS.getMetaData();

			int cnum_count = md.getColumnCount();
			colinfo[] cols = new colinfo[cnum_count];
			int key_col_int = 0; // index of the lookup column within each data row
			
			if (DEBUG)
				log("About to iterate cols and set key & lookup: "+ df.format(new Date()) );
			for (int i = 0; i < cols.length; i++) {
				if(DEBUG) log("About to create colinfo: "+ df.format(new Date()) );
				colinfo ci = new colinfo(md, i );
				
				if(DEBUG) log("Done creating colinfo: "+ df.format(new Date()) );
				
				if (ci.isKey())
					dob.setKeyCol(ci);
				cols[i] = ci;
			}
			dob.setColinfo(cols);
            			
			if (DEBUG)
				log("About to set key & lookup: "+ df.format(new Date()) );
			if (dob.getKeyCol()==null && dob.getKeyColName()==null){
				if(DEBUG) log("Cannot set key for DataObject.  Setting Read Only.");
				dob.setIsUpdateable(false);
			}else if (dob.getKeyColName() != null) {
				String kcol = dob.getKeyColName();
				colinfo keyci = dob.getColinfoByName(kcol);
				if (keyci == null)
					logerr("ERROR: DataObject key column: " + kcol + " not found." );
				keyci.setIsKey(true);
				dob.setKeyCol(keyci);
			}
			// The lookup field defaults to the key column name. With no key column, key_col_int
			// stays 0 and the first column serves as the lookup value.
			if (dob.getDOLookupField() == null) {
				dob.setDOLookupField(dob.getKeyColName());
				if(dob.getKeyCol()!=null)
					key_col_int = dob.getKeyCol().getColNum();
			} else 
				key_col_int = dob.getColNumByName(dob.getDOLookupField());

			int rownum = 0;

			if (DEBUG)
				log("Start populating DataObject Data: "+ df.format(new Date()) );
			while (RS.next()) {
				Object[] dr = new Object[cnum_count];

				// the row index is advanced before the read, so each read uses the 1-based JDBC column index
				for (int j = 0; j < cnum_count;) {
					if (cols[j].getIsCLOB()) {
						dr[j++] = getStringFromCLOB(RS, j);
					} else if (cols[j].getIsBLOB()) {
						dr[j++] = getStringFromBLOB(RS, j);
					} else {
						try {
							// j is incremented before getObject runs, so a failed read leaves that
							// slot null and the loop still moves on.
							dr[j++] = RS.getObject(j);
						} catch (Exception e) {
							if (DEBUG) Logger.logWarn("ExtenBeanFactory.initDataObject() problem loading value into DataObject: "+e.toString());
						}
					}
				}// end iterate columns, now adding DataRow			
	
				// Rows whose lookup value is null are neither stored nor ordered. A duplicate
				// lookup value replaces the earlier row in h_data, while rownum still advances.
				if (dr[key_col_int]!=null)
				{
					h_data.put(dr[key_col_int], dr);// keyed by lookup value
					if (DEBUG)
						log("Putting " + dr[key_col_int] + " into data " + rownum);
					dob.addOrderByItem(rownum++, dr[key_col_int]);
				}
			} // end while RS.next		
			dob.setData(h_data);
			
			// The result set is closed before the shared statement that produced it.
			RS.close();
			if(STMTCLOSE){
				statement.close();
			}
			if (DEBUG)
				log("DataObject init complete: "+ df.format(new Date()) );

		} catch (SQLException sqle) {
			// SQL errors are logged, not rethrown; the object is returned with whatever was set
			// before the failure.
			logerr("ERROR: SQLException loading data failed for object " + dob.toString()+"." + sqle);
		}

		return dob;
	}

	/* test method */
	private void printHierarchy(DataObject top){
		DataObjectQueryParser dbo = new DataObjectQueryParser();
		String[] parts = dbo.getQueryParts(top.getSQL());
		System.out.println("ExtenBeanFactory creating hierarchy: " + parts[0]);
		
	}
	
	/**
	 * Create a UTF-8 string from the bytes of the given BLOB column
	 * @return the trimmed text, or "NULL" if the column is null or unreadable
	 */
	public String getStringFromBLOB(ResultSet RS, int jj) {
			//create a byte array to hold the bytes of the BLOB
	    byte[] blobData;
	
		//create a String to hold the data
		String cData = "NULL";
		
		int length = -1;
		
	    //use a try block in case there are problems reading the byte stream
	    try
	    {
	      //get the byte data from the column
	      blobData = RS.getBytes(jj);
	      if (blobData!=null)
	      {
	    	    
	    	  //convert the byte data into a String using the UTF-8 encoding
	    	  cData = new String(blobData, "UTF-8");
	    	  
	    	  //trim the String of any wasted white space
	    	  cData = cData.trim();
	    	}
	    }
	    catch(Exception e)
	    {
	    	logerr("WARNING: Exception in getting String from CLOB" + e);
	    }
	    
	    
	    //return the String
	    return cData;
	}
	
	/**
	 * Create a string from up to 10000 bytes of the given CLOB column
	 * @return
	 */
	public String getStringFromCLOB(ResultSet RS, int jj) {
			//create a byte array to hold the bytes of the CLOB
			byte[] clobData = new byte[10000];
					
			//create a String to hold the data
			String cData = "NULL";
			
			@SuppressWarnings("unused")
			int length = -1;
			
			//use a try block in case there are problems reading the byte stream
			try
			{
				                
		        //read the character string from the column
				RS.getAsciiStream(jj).read(clobData);
		     
		        cData = new String(clobData);
		        
		        cData = cData.trim();
			}
			
			catch(Exception e)
			{
				logerr("WARNING: Exception in getting String from CLOB" + e);
			}
			
	  
			return cData;
	}
	
	
	/**
	 * Updates the database for each changed row if the DataObject
	 * is updateable.
	 * The format of the update sentence is:
	 * UPDATE table SET column=value ...WHERE keyColumn = value
	 */
	public boolean updateDataObject(DataObject dobean) throws SQLException {
		dobean.setIsNew(false);
		// Make sure we're a updateable data model.
		if (!dobean.getIsUpdateable()) {
			log("WARNING: DataObject: " + dobean.toString() + " is not updateable");
			return false;
		}
		;
		
		String Q = "";
		colinfo[] cols = dobean.getColinfo();
		cols[0].getInfo();
		colinfo key_colinfo = cols[0];
		
		String tab_name = dobean.getTableName();
		String whereclause = "";

		Map dobh = dobean.getData();
		Object[] changedrows = dobean.getChangedRows();			
		Object[] row;
		
		if (DEBUG)
			log("INFO: Type of changed rows key column: "
				+ changedrows[0]);
		if (DEBUG)
			log("INFO: Type of data rows key column: "
				+ dobh.get(String.valueOf(changedrows[0])));

		if (changedrows.length > 0) {
			for (int i = 0; i < changedrows.length; i++) {
				// Changed rows are found by their lookup key. A missing row returns false, and
				// rows processed earlier have already been written and committed.
				row = (Object[]) dobh.get(changedrows[i]);
				if (row ==null)
					return false;
				
                if(DEBUG) log(String.valueOf(changedrows[i]));
				StringBuffer ks = new StringBuffer("UPDATE "+tab_name) ;
				List params = new ArrayList();
					
				ks.append(" SET ");
				String uClause = "";
				
				
				Object keyval = "";
				String keycolumnname="";
				
				
				for (int jj=0; jj<cols.length;jj++){
					colinfo col_colinfo = cols[jj];
					if (DEBUG)
						log("INFO: Processing column: " + jj
							+ " " + col_colinfo.getColumnName());
		
					// Null values are left out of the SET list, so those columns keep their
					// current database value.
					if (row[col_colinfo.getColNum()] != null) {
						Object valu = row[col_colinfo.getColNum()];
						// Use the correct delimeter for column type
						String dlim = col_colinfo.getDelim();
		
						if (DEBUG)
							log("INFO: Value of column: " + String.valueOf(valu));
						if (DEBUG)
							log("INFO: Delimiter of column: " + dlim);
		
						if (col_colinfo.isKey()) {
							// the key is not set, it is used in the WHERE clause
							keyval = valu;
							keycolumnname = col_colinfo.toString();
						} else if ((col_colinfo.getIsTimestamp() && !String.valueOf(valu).equals("")) || valu instanceof Timestamp) {
							String dt = dfmt.format(valu);
							if (this.stripTimestampMills && dt.lastIndexOf(".") > -1) dt = dt.substring(0,dt.lastIndexOf("."));
							ks.append( col_colinfo.toString() + "=" + tsBeginDelim + dt + tsEndDelim+", ");
					
						} else if ((col_colinfo.getIsDate() && !String.valueOf(valu).equals(""))){
							valu = dfmt.format(valu);
							ks.append( col_colinfo.toString() + "=" + dateBeginDelim + (String)valu + dateEndDelim+", ");
						} else {
		
							if (DEBUG)
								log("INFO: Field is Nullable " + col_colinfo.isNullable());
							// return false if user tries to enter null data for a non-null field.
							if(valu == null && !col_colinfo.isNullable()){
								log("ERROR: ExtenBeanFactory.updateDataObject failed.  Null value entered for non-null field: "+col_colinfo.toString());
								return false;
							}
						
							ks.append( col_colinfo.toString() + "=");
		
							// include null check for delimless objects
							if (dlim.equalsIgnoreCase("") && String.valueOf(valu).equals(""))
								ks.append( "null" );
							else {
								ks.append( "?" );
								if (dlim.equalsIgnoreCase(""))
									params.add( valu );
								else
									params.add( String.valueOf(valu) );
							}
								
							ks.append(", ");
					
						}
					}
				}
				if (ks.toString().endsWith(", ")){
					// Removes only the trailing comma. Example: "a=?, b=?, " becomes "a=?, b=? ".
					ks.deleteCharAt(ks.length()-2);
				}
				ks.append( " WHERE "+ keycolumnname + " = ?");
				params.add(keyval);
				
				doUpdate(ks.toString(), params);
				// Each row is committed on its own. A failed commit is only logged, and the row is
				// still removed from the changed list.
				try{
					conn.commit(); 
				}catch(Exception e){
					Logger.logWarn("ExtenBeanFactory.updateDataObject could not commit update:" + e.toString());
				}
				
				dobean.removeChangedRow(keyval);
			}
		} else
			return false;

		return true;
	}
	
	/**
	 * insert this DataObject, creating a new dataobject
	 * @throws SQLException 
	 * 
	 */
	public boolean storeDataObject(DataObject dobean) throws SQLException {
		// Make sure we're a updateable data model.
		if (!dobean.getIsUpdateable()) {
			log("DataObject: " + dobean.toString() + " is not updateable");
			return false;
		}
		;
		
		colinfo[] cols = dobean.getColinfo();
		cols[0].getInfo();
		colinfo key_colinfo = cols[0];
		String tab_name = dobean.getTableName();
		String whereclause = "";

		Map dobh = dobean.getData();
		Object[] changedrows;
		Object[] row;
		StringBuffer sql = new StringBuffer("");
		List params = new ArrayList();
		changedrows = dobean.getChangedRows();

		if (changedrows.length > 0) {

				// Only the first changed row is inserted.
				row = (Object[]) dobh.get(changedrows[0]);
				// Build an insert statement...
				sql = new StringBuffer("INSERT INTO " + tab_name + " (");
				for (int jj = 0; jj < cols.length; jj++) {
					colinfo col = cols[jj];
					// The value loop below applies the same non-null test, so the column list and
					// the value list stay aligned.
					if (row[col.getColNum()] != null) {
						sql.append(col.toString());
						sql.append(", ");
					}
				}
				// Removes the trailing comma, leaving "(a, b )".
				sql.deleteCharAt(sql.length()-2);
				sql.append(") VALUES(");

				Object valu = "";
				for (int jj = 0; jj < cols.length; jj++) {
					colinfo col = cols[jj];
					if (row[col.getColNum()] != null) {
						//Use the correct delimeter for column type
						valu = row[col.getColNum()];
						String dlim = col.getDelim();
						if(DEBUG) log("Field is nullable "+col.isNullable());
						// return false if user tries to enter null data for a non-null field.
						if(String.valueOf(valu).equalsIgnoreCase("") && !col.isNullable()){
							log("Null value entered for non-null field");
							return false;
						}
						
						// non-empty timestamps and dates are formatted and wrapped in the timestamp or date
						// delimiters, as updateDataObject does
						if ((col.getIsTimestamp() || col.getIsDate()) && !String.valueOf(valu).equals("")){							
							try{
								boolean ts = col.getIsTimestamp() || valu instanceof Timestamp;
								valu = dfmt.format(valu);
								sql.append(ts ? tsBeginDelim : dateBeginDelim);
								sql.append(valu);
								sql.append(ts ? tsEndDelim : dateEndDelim);
							}catch(IllegalArgumentException e){ // value is kept as is
								// A value the formatter rejects is bound unchanged in place of the
								// formatted text.
								sql.append("?");
								params.add(valu);

							}
							sql.append(", ");
						}else{
							// include null check for delimless objects
							if (dlim.equalsIgnoreCase("") && valu.equals(""))
								sql.append("null");
							else {
								sql.append("?");
								params.add(dlim.equalsIgnoreCase("") ? valu : (String) valu);
							}
							sql.append(", ");
						}
					}
				}
				sql.deleteCharAt(sql.length()-2);
				sql.append(")");
		}
		dobean.setIsNew(false);
		
		String query = sql.toString();
		
		try {
			// No commit is issued here, so whether the insert persists depends on the connection's
			// auto-commit mode.
			doUpdate(query, params);
		
		} catch (Exception e) {
			logerr("ERROR: could not remove dataobject: " + e.toString());
			return false;
		}

		return true;
	}

	public ResultSet doQuery(String Q) throws SQLException{
		return doQuery(Q, null);
	}

	// uses a connection from the pool when one was set via setConnection; binds params, when
	// given, in order to the ?'s of Q
	public ResultSet doQuery(String Q, List params) throws SQLException{
		// Each call takes a fresh pool connection and overwrites conn.
		if(usePool)
			conn = connectionPool.getConnection();
	
		if(conn==null)
				throw new SQLException("ExtenBeanFactory.doQuery() Got null Connection from Connectionpool.");
		statement = conn.prepareStatement(Q);
		for (int p = 0; params != null && p < params.size(); p++)
			statement.setObject(p + 1, params.get(p));
		
		// The caller must close both the returned result set and the statement field.
		return statement.executeQuery();
	}
	
	// execute multiple queries
	public void doUpdate(String[] Qs) throws SQLException {
		try {
			if(usePool)
				conn = connectionPool.getConnection();
			
			Statement stmt = conn.createStatement();
	
			for (int i = 0; i < Qs.length; i++) {
				if (DEBUG)
					log("Query [" + i + "]:" + Qs[i]);
				// The queries run in order on one Statement. A failure stops the rest, and queries
				// already executed stay applied.
				stmt.executeUpdate(Qs[i]);
			}
			stmt.close();
		} catch (SQLException sqle) {
			logerr("SQLException. " + sqle);
			logerr("Query: " + Arrays.toString(Qs));
			try {
				statement.close();
			} catch (SQLException sqle1) {
				log("Couldn't close Statment");
			}
			throw sqle;
		}
	}
	
	// Updates the database: executes sql with the given values bound in order
	private void doUpdate(String sql, List params) throws SQLException {
		try {
			log(sql);
			if(usePool)
				conn = connectionPool.getConnection();
			statement = conn.prepareStatement(sql);
			// JDBC parameters are 1-based, and the list order must match the order of the '?'
			// marks in sql.
			for (int p = 0; p < params.size(); p++)
				statement.setObject(p + 1, params.get(p));
			statement.executeUpdate();
			
			if(STMTCLOSE){
				statement.close();
			}
		} catch (SQLException sqle) {
			logerr("ERROR: SQLException. " + sqle);
			logerr("ERROR: Failed Query is: " + sql);
			try {
				statement.close();
			} catch (SQLException sqle1) {
				log("Couldn't close Statment");
			}
			throw sqle;
		}
	}
	
	// Updates the database: executes sql
	public void doUpdate(String sql) throws SQLException {
		try {
			log(sql);
			if(usePool)
				conn = connectionPool.getConnection();
			statement = conn.prepareStatement(sql);
			statement.executeUpdate();
			
			if(STMTCLOSE){
				statement.close();
			}
		} catch (SQLException sqle) {
			logerr("ERROR: SQLException. " + sqle);
			logerr("ERROR: Failed Query is: " + sql);
			try {
				statement.close();
			} catch (SQLException sqle1) {
				log("Couldn't close Statment");
			}
			throw sqle;
		}

	}
	
	/**
	 * createNewDataObject returns a new DataObject with 
	 * the nextval or max val of the lookup field
	 * 
	 * @param extdob	The DataObject
	 * @return	A new DataObject, or null if a row with the new id already exists
	 * @throws SQLException
	 */
	public DataObject createNewDataObject(DataObject extdob) throws SQLException {
		extdob.setIsNew(true);
		// if no dolookupfield field, set this to the key value
		if(extdob.getDOLookupField()==null) {
			extdob.setDOLookupField(extdob.getKeyColName());
		}
		ResultSet RS = null;
		int hiid = 0;
		// get next highest id
		if (extdob.isPageable()) {
			hiid = getHiID((PageableDataObject) extdob);
		} else {
			hiid = getHiID(extdob);
		}
		// if we've been passed a SQL identifier we'll use it here
		// otherwise create one on the fly
		if (extdob.getSQL().equalsIgnoreCase("")) {
			extdob.setSQL("SELECT * FROM "	+ extdob.getTableName() + " WHERE " + extdob.getDOLookupField()
							+ " = " + String.valueOf(hiid));
		}
			
		extdob.setId(hiid);
		try {
			RS = doQuery(extdob.getSQL());
			// A row already holding the new id makes this return null.
			if (RS.next()) {// if we already have a new dataobject
				return null;
			}
			RS.close();
			
			if(STMTCLOSE){
				statement.close();
			}
		} catch (SQLException e) {
			logerr("ERROR: createNewDataObject failed: " + e);
		}
		
		// Initialize the DataObject & prepare data fields for future update/insertion
		extdob = initDataObject(extdob);
		
		// When no row exists, an empty row is built with only the key set. Example: hiid 42 is
		// stored as BigDecimal 42, both as the map key and as the key value, so lookups must use a
		// BigDecimal.
		if (extdob.getDataRow(0)==null) {
	        // Prepare column array
			Object[] rw = new Object[extdob.getColinfo().length];
			// Add the newid as the keyId
			int i = extdob.getKeyCol().getColNum();
			rw[i] = new BigDecimal(hiid);
			extdob.getData().put(new BigDecimal(hiid), rw);
			
			BigDecimal dataval = new BigDecimal(hiid);
			extdob.addOrderByItem(0, rw[i]);	
									
			extdob.setVal(extdob.getKeyColName(), dataval);
			return extdob;
		} else {
				createNewDataObject(extdob);
		}
		return extdob;
	}

	// sets connection without appropriating connection from pool
	public void setConnection(Connection c){
		this.conn = c;
		try {
			// A metadata failure is logged and leaves dbmd as it was.
			this.dbmd = c.getMetaData();
		} catch (SQLException e) {
			logerr("ERROR: creating DataObjectFactory failed: "+e);
		}
	}
	
	// appropriates connection from pool
	   public void setConnection(ConnectionPool cp) {
	    	// Set first so that every later query and update also pulls its connection from the
	    	// pool.
	    	usePool = true;
	    	connectionPool = cp;
	    	try {
				this.conn = connectionPool.getConnection();
			} catch (SQLException e2) {
				logerr("ERROR: in ExtenBeanFactory: " + e2.toString());
			}			
		    try {
				this.dbmd = conn.getMetaData();
			} catch (SQLException e1) {
				logerr("ERROR: creating DataObjectFactory failed: "+e1);
			}		    
	    }
		
	/**
	 * Delete this DataObject
	 */
	public boolean removeDataObject(DataObject dob) throws SQLException {
		String query = "";
		String tab_name = "";

		if (!dob.getIsUpdateable()) {
			log("WARNING: DataObject: " + dob.toString() + " is not updateable");
			return false;
		}
		

		tab_name = dob.getTableName();
		String valdelim = dob.getColinfoByName(dob.getDOLookupField()).getDelim();
		
		// use lookup field for removal
		StringBuffer ks = new StringBuffer("DELETE FROM " + tab_name);
		ks.append(" WHERE "+ dob.getDOLookupField() + " = ?");
		query = ks.toString();
		try {
			// Deletes every row whose lookup field equals row 0's value, which is bound as a
			// String.
			doUpdate(query, Arrays.asList(new Object[] {dob.getStringVal(0,dob.getDOLookupField())}));
		} catch (Exception e) {
			logerr("ERROR: could not remove dataobject: " + e.toString());
			return false;
		}

		return true;
	}
	
	public void setSequenceName(String sequencename){
		sequenceName = sequencename;
	}
	
	public String getSequenceName(){
		return sequenceName;
	}

	/**
	 * Get the next id for the DataObject's table: the max value of its
	 * lookup field plus one
	 * @return
	 */
	public int getHiID(DataObject UserData) {
		int returnInt = -1;
		ResultSet RS = null;
		
		try {
			String intColumnName = UserData.getDOLookupField();
			// Example: lookup field "id" on table t gives "SELECT MAX(id) AS MAXid FROM t".
			RS = doQuery("SELECT MAX(" + intColumnName + ") AS MAX" + intColumnName
					+ " FROM " + UserData.getTableName());
			
			while (RS.next()) {
				// On an empty table MAX is null, so parseInt throws. The exception is caught,
				// returnInt stays -1, and 0 is returned. A maximum of 41 yields 42.
				returnInt = Integer.parseInt(RS.getString("MAX" + intColumnName));
			}
			RS.close();
			if(STMTCLOSE){
				statement.close();
			}
		} catch (Exception e) {
			logerr("Could not getHiID: " + e);
		}
		returnInt += 1;
		return returnInt;
	}
	
	// reads the next id from the object's sequence via nextVal FROM DUAL (Oracle syntax)
	public int getHiID(PageableDataObject pdo) {
		int returnInt = -1;
		ResultSet RS = null;
		if (DEBUG) log("Sequence name: "+ pdo.getSequenceName());
		if(pdo.getSequenceName()==null){ // if no sequence name set, pull one by querying the db
			return getHiID((DataObject)pdo);
		}
		try {
			String sn = pdo.getSequenceName();
			// Uses Oracle sequence syntax and only works where the DUAL table exists.
			RS = doQuery("SELECT " + sn + ".nextVal AS NEXT_ID FROM DUAL");
			
			while (RS.next()) {
				returnInt = Integer.parseInt(RS.getString("NEXT_ID"));
			}
			RS.close();
			if(STMTCLOSE){
				statement.close();
			}
		} catch (Exception e) {
			logerr("Could not getHiID: " + e);
		}
		// No increment here because nextVal already advances the sequence. On failure -1 is
		// returned.
		return returnInt;
	}
	
	public Connection getConn(){
		return this.conn;
	}
	
	public void setConn(Connection c){
		this.conn = c;
	}

}
