package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;

import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * colinfo holds information about a database column in Hashtable.
 * The information is obtained from both the JDBC ResultSetMetaData and the
 * DatabaseMetaData.
 */
public class colinfo implements Serializable {

	static final long serialVersionUID = 8953074398490899210L;
	
	private Hashtable info = new Hashtable();
	private String tableName = "";
	private String columnName;
	private int colNum;
	private boolean includeClassName = false;
	private boolean key = false;

	private boolean quoteDate = true;
	private boolean debug = false;

	private String delim = "'";
	private String typeName = "";
	private String javaType = "";
	private boolean blob = false;
	private boolean clob = false;
	private boolean numeric = false;
	private boolean floatType = false;
	private boolean date = false;
	private boolean booleanType = false;
	private boolean timestamp = false;

	/**
	 * Return the column number this information represents.
	 */
	public int getColNum() {
		return colNum;
	}

	public void setColNum(int col) {
		colNum = col;
	}

	/**
	 * colinfo.getJavaType returns the column datatype - as per the Java Type field e.g. Long etc.
	 */
	public String getJavaType() {
		return javaType;
	}

	public void setTableName(String s) {
		tableName = s;
	}

	/**
	 * Return if this column can be null or not.
	 * @return <code>true</code> column can be null, <code>false</code> otherwise.
	 */
	public boolean isNullable() {
		// Throws a NullPointerException if no "nullable" entry was stored, which happens when the
		// metadata lookup failed or the name/number constructor was used.
		if (info.get("nullable").equals(new Integer(ResultSetMetaData.columnNullable)))
			return true;
		return false;
	}

	/**
	 * Return the table name this column belongs to.
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Return the column name.
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * Set the column name
	 */
	public void setColumnName(String s) {
		columnName = s;
		info.put("name", columnName);

	}

	/**
	 * Return if this column is key.
	 * @return <code>true</code> column is key, <code>false</code> otherwise.
	 */
	public boolean isKey() {
		return key;
	}

	/**
	 * Set the is this column key flag.
	 * @param b true - is key column, or <code>false</code>.
	 */
	public void setIsKey(boolean b) {
		key = b;
	}

	/**
	 * @return the information hashtable.
	 */
	public Hashtable getInfo() {
		return info;
	}

	public void setInfo(Hashtable h) {
		info = h;
	}

	public String toString() {
		return (String) info.get("name");
	}

	/**
	 * Defines how to delimit this column e.g.
	 * Integer numbers, ""
	 * Strings, "'"
	 * Dates, Times, etc. "'"
	 * @param s
	 */
	public void setDelim(String s) {
		// A null delimiter is logged and stored as "", so getDelim never returns null.
		if (s == null) {
			Logger.logWarn("colinfo has a null delimiter: " + this.toString() + ".  " +
					"Check your driver version and ensure that there is a supported column data type in colinfo for:" +
					typeName);
			s = "";
		}
		delim = s;
	}

	/**
	 * Returns the delimiter used to encapsulate this column e.g.
	 * ' if a string column, or the empty string if a numeric type.
	 * This is used when updating/inserting rows
	 * @return
	 */
	public String getDelim() {
		return delim;
	}

	/**
	 * Identifies whether this column is of datatype BLOB
	 * @return
	 */
	public boolean getIsBLOB() {
		return blob;
	}

	/**
	 * Identifies whether this column is of datatype CLOB
	 * @return
	 */
	public boolean getIsCLOB() {
		return clob;
	}

	/**
	 * Identifies whether this column is of datatype NUMERIC
	 * @return
	 */
	public boolean getIsNumeric() {
		return numeric;
	}

	public boolean getIsFloat() {
		return floatType;
	}

	/**
	 * Identifies whether this column is of datatype DATE or TIME or DATETIME
	 * @return
	 */
	public boolean getIsDate() {
		return date;
	}

	public boolean getIsBoolean() {
		return booleanType;
	}

	public boolean getIsTimestamp() {
		return timestamp;
	}

	/**
	 * Returns colinfo.typeName which is the JDBC Object type name,
	 * as returned by calling getColumnTypeName(int column) on a resultsetmetadata obj,
	 * e.g. INT4, VARCHAR etc. - dependent on database and driver
	 * @return
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @return a delimiter to be used for this column;
	 * based on the JDBC data type as returned by ResultSetMetaData.getColumnTypeName(int)
	 * Most of these are delimited with the single quote: '
	 * Only numeric datatypes should be delimited with nothing.
	 * If the datatype is unrecognized, the delimiter is reported as the empty string ""
	 */
	public String getColDelim() {
		// Each call overwrites typeName from the info table and sets type flags as a side effect,
		// so it also has to run for isBLOB, isNumeric and the other getters to hold. The flags are
		// only ever set true here, never cleared, except blob and numeric in some branches.
		// With no "typename" entry (setData caught an SQLException before storing it) the type is
		// "", an unknown type.
		typeName = (String) info.getOrDefault("typename", "");
		if (debug) Logger.logInfo("Colinfo " + this.toString() + " initializing colDelim for type: " + typeName);
		if (typeName.equalsIgnoreCase("INTEGER")) {
			numeric = true;
			javaType = "Integer";
			return new String("");

		} else if (typeName.equalsIgnoreCase("INTEGER UNSIGNED")) {
			numeric = true;
			javaType = "Integer";
			return new String("");

		} else if (typeName.equalsIgnoreCase("BOOL")) {
			booleanType = true;
			javaType = "Boolean";
			return new String("");

		} else if (typeName.equalsIgnoreCase("INT2")) {
			numeric = true;
			javaType = "Integer";
			return new String("");

		} else if (typeName.equalsIgnoreCase("INT")) {
			numeric = true;
			javaType = "Integer";
			return new String("");

		} else if (typeName.equalsIgnoreCase("INT4")) {
			numeric = true;
			javaType = "Integer";
			return new String("");

		} else if (typeName.equalsIgnoreCase("TINYINT")) {
			numeric = true;
			javaType = "int";
			return new String("");

		} else if (typeName.equalsIgnoreCase("TINYINT UNSIGNED")) {
			numeric = true;
			javaType = "int";
			return new String("");

		} else if (typeName.equalsIgnoreCase("TINY")) {
			numeric = true;
			javaType = "int";
			return new String("");

		} else if (typeName.equalsIgnoreCase("FLOAT")) {
			numeric = true;
			javaType = "Float";
			return new String("");

		} else if (typeName.equalsIgnoreCase("BIGINTEGER")) {
			numeric = true;
			javaType = "BigDecimal";
			return new String("");

		} else if (typeName.equalsIgnoreCase("CHAR")) {
			javaType = "char";
			return new String("'");

		} else if (typeName.equalsIgnoreCase("NUMBER")) {
			javaType = "Float";
			numeric = true;
			return new String("");

		} else if (typeName.equalsIgnoreCase("NUMERIC")) {
			javaType = "Float";
			floatType = true;
			return new String("");

		} else if (typeName.equalsIgnoreCase("VARCHAR")) {
			javaType = "String";
			return new String("'");

		} else if (typeName.equalsIgnoreCase("VARCHAR2")) {
			javaType = "String";
			return new String("'");

		} else if (typeName.equalsIgnoreCase("DECIMAL")) {
			javaType = "Float";
			numeric = true;
			return new String("");

		} else if (typeName.equalsIgnoreCase("BIGINT")) {
			numeric = true;
			javaType = "Long";
			return new String("");

		} else if (typeName.equalsIgnoreCase("BIGDECIMAL")) {
			numeric = true;
			javaType = "BigDecimal";
			return new String("");

		} else if (typeName.equalsIgnoreCase("TIMESTAMP")) {
			javaType = "java.sql.Timestamp";
			timestamp = true;
			return new String("'");

		} else if (typeName.equalsIgnoreCase("DATETIME")) {
			javaType = "java.sql.Timestamp";
			date = true;
			return new String("'");

		} else if (typeName.equalsIgnoreCase("DATE")) {
			javaType = "java.sql.Date";
			date = true;
			// quoteDate is always true here, so DATE columns are always quoted.
			if (quoteDate) return new String("'");
			else return new String("");

		} else if (typeName.equalsIgnoreCase("TIME")) {
			javaType = "java.sql.Time";
			date = true;
			return new String("'");

		} else if (typeName.equalsIgnoreCase("LONG")) {
			javaType = "Long";
			numeric = true;
			return new String("");

		} else if (typeName.equalsIgnoreCase("CLOB")) {
			javaType = "String";
			clob = true;
			return new String("'");

		} else if (typeName.equalsIgnoreCase("BLOB")) {
			javaType = "String";
			blob = true;
			return new String("'");

		} else if (typeName.equalsIgnoreCase("TEXT")) {
			javaType = "String";
			blob = true;
			return new String("'");

		} else if (typeName.equalsIgnoreCase("SMALLINT")) {
			javaType = "Integer";
			blob = false;
			return new String("");

		} else if (typeName.equalsIgnoreCase("INT UNSIGNED")) {
			javaType = "Integer";
			blob = false;
			return new String("");

		} else if (typeName.equalsIgnoreCase("SHORT")) {
			javaType = "Integer";
			numeric = true;
			blob = false;
			return new String("");

		} else if (typeName.equalsIgnoreCase("VARBINARY")) {
			javaType = "String";
			numeric = false;
			blob = true;
			return new String("");

		} else if (typeName.equalsIgnoreCase("LONGLONG")) {
			javaType = "Long";
			numeric = true;
			blob = false;
			return new String("");

		} else if (typeName.equalsIgnoreCase("UNKNOWN")) {
			javaType = "Float";
			numeric = true;
			blob = false;
			return new String("");
		} else {
			// Unknown types fall back to String with an empty delimiter, so their values go out
			// unquoted.
			Logger.logErr("Colinfo encountered unknown JDBC datatype: " + typeName);
			javaType = "String";
			numeric = false;
			blob = false;
			return "";                                 // default to a non-delimited statement
		}
	}

	public colinfo(String colName, int col) {
		colNum = col;
		info.put("name", colName);
		this.columnName=colName;
	}

	/**
	 * Create from a database and resultset metadata.
	 * @param dbmd database metadata to get PRIMARY KEY and autoincrement from.
	 * @param rsmd resultset metadata
	 * @param colNum the column number from 1 to number of columns.
	 * @see DatabaseMetaData
	 * @see ResultSetMetaData
	 */
	public colinfo(DatabaseMetaData dbmd, ResultSetMetaData rsmd, int colNum) {
		// setData has to run first, because getColDelim reads the "typename" entry it stores.
		this.setData(dbmd, rsmd, colNum);
		setDelim(getColDelim());
	}

	/**
	 * @param dbmd java.sql.DatabaseMetaData
	 * @param rsmd java.sql.ResultSetMetaData
	 * @param col int
	 */
	public void setData(DatabaseMetaData dbmd, ResultSetMetaData rsmd, int col) {
		// col is the one-based JDBC column number here, unlike the zero-based constructor below.
		colNum = col;

		String KeyColumnName;
		java.util.Vector keys = new java.util.Vector(); // stores key column name(s)

		try {
			// Some drivers cannot reliably return the table name
			try {
				tableName = rsmd.getTableName(col);
			} catch (Exception tnae) {
				Logger.logWarn("colinfo setData could not get tablename from metadata: " + tnae.toString());
			}
			columnName = rsmd.getColumnName(col);
			// Determine whether col is the primary key
			// @note::getPrimaryKeys - not supported by all DBMS's/drivers
			KeyColumnName = "";
			if (dbmd != null) {
				// tableName may still be "" if getTableName failed. getPrimaryKeys uses the
				// default catalog and schema.
				ResultSet keysResultSet = dbmd.getPrimaryKeys(null, null, tableName);
				int kcount = -1;
				// @note: returns multiple rows of column names - 1 per key
				while (keysResultSet.next()) {
					KeyColumnName = keysResultSet.getString(4);
					// kcount starts at -1 so the first key goes to index 0. The keys vector is
					// filled but only KeyColumnName is read afterwards.
					keys.add(++kcount, KeyColumnName);
					if (debug) Logger.logInfo("KeyColumnName = " + KeyColumnName);
					if (columnName.equalsIgnoreCase(KeyColumnName)) break; // one of a composite key's columns
				}
				keysResultSet.close();
			}

			// KeyColumnName is this column's name when it is one of the primary-key columns. With a
			// null dbmd, KeyColumnName stays "".
			if (columnName.equalsIgnoreCase(KeyColumnName)) {
				setIsKey(true);
			}

			info.put("label", rsmd.getColumnLabel(col));
			if (includeClassName)
				info.put("classname", rsmd.getColumnClassName(col));
			info.put("name", columnName);

			info.put("type", new Integer(rsmd.getColumnType(col)));
			info.put("typename", rsmd.getColumnTypeName(col));
			info.put("table", tableName);
			info.put("autoincrement", new Boolean(rsmd.isAutoIncrement(col)));

			info.put("nullable", new Integer(rsmd.isNullable(col)));
			info.put("readonly", new Boolean(rsmd.isReadOnly(col)));
		} catch (SQLException sqle) {
			// Entries after a failing call are not stored, which leaves later lookups such as
			// "nullable" or "typename" missing.
			Logger.logWarn("colinfo error getting column " + String.valueOf(col) + ".  " + sqle);
		}catch (NullPointerException ne) {
			Logger.logWarn("Empty metadata getting column " + String.valueOf(col) + ".  " + ne);
		}
	}

	/**
	 * Create from resultset metadata.
	 * @param rsmd resultset metadata
	 * @param col the zero-based column index
	 */
	public colinfo(ResultSetMetaData rsmd, int col) {
		// colNum keeps the zero-based index; col is raised to the one-based JDBC index, e.g. 0
		// becomes 1.
		colNum = col;
		col++;
		try {
			// Some drivers cannot reliably return the table name
			try {
				tableName = rsmd.getTableName(col);
			} catch (Exception tnae) {
				Logger.logWarn("colinfo setData could not get tablename from metadata: " + tnae.toString());
			}
			columnName = rsmd.getColumnName(col);

			// A column is marked as key only when its name is empty. This constructor does no
			// primary-key lookup.
			if (columnName.equalsIgnoreCase("")) {
				setIsKey(true);
			}

			info.put("label", rsmd.getColumnLabel(col));
			if (includeClassName)
				info.put("classname", rsmd.getColumnClassName(col));
			info.put("name", columnName);

			info.put("type", new Integer(rsmd.getColumnType(col)));
			info.put("typename", rsmd.getColumnTypeName(col));
			info.put("table", tableName);
			info.put("autoincrement", new Boolean(rsmd.isAutoIncrement(col)));

			info.put("nullable", new Integer(rsmd.isNullable(col)));
			info.put("readonly", new Boolean(rsmd.isReadOnly(col)));
		} catch (SQLException sqle) {
			Logger.logWarn("Colinfo error getting column " + String.valueOf(colNum) + ".  " + sqle);
		}catch (NullPointerException ne) {
			Logger.logWarn("Empty metadata getting column " + String.valueOf(colNum) + ".  " + ne);
		}
		// Runs even after a caught exception; if "typename" was never stored, the type is unknown.
		setDelim(getColDelim());

	}

}
