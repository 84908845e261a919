package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Vector;

/**
 * Parses SQL strings into DataObject definitions and builds
 * queries from DataObject definitions.
 */
public class DataObjectQueryParser {
	/**
	 * Set only by openConnection; stays null until then, and also when the connection attempt
	 * fails.
	 */
	private Connection connection = null;
	
	public DataObjectQueryParser(){	}
	
	/**
	 *  A static program instance for testing purposes.
	 *  
	 * @param args	
	 */
	public static void main(String[] args) {				
	 String query = "SELECT customers.first_name, orders.shipping_address FROM customers, orders WHERE orders.customer_id = customers.customer_id ORDER BY customers.first_name";
	 DataObjectQueryParser parser = new DataObjectQueryParser();
	 GenericDataObject test = new GenericDataObject();
	 test.setSQL(query);
	 
	 // Must run before the factory is built, because the factory receives the connection field as
	 // it is at that moment.
	 parser.openConnection();
	 test.setFactory(new ExtenBeanFactory(parser.connection));
	 try{
		 test.load();
	 }catch(Exception e){
		 System.err.println(e);
	 }
	 
	 String qr = parser.getQuery(test);
	 
	 System.out.println("Got SQL: ");
	 System.out.println(qr);
	 System.out.println("done.");


	}
	/**
	 * Stub: should build the hierarchical DataObjects from the query
	 * and return the top DataObject.
	 * @param qr
	 * @return always null
	 */
	public DataObject parse(String qr){
		return null;
	}
	
	/**
	 * Generate an SQL query from DataObject definitions
	 * and return it in a String
	 * @param top
	 * @return
	 */
	public String getQuery(DataObject top){
		Vector objects = new Vector();

		String head = ParsedSyntaxHelper.getText(null, ParsedSyntaxHelper.TYPE_SELECT_CLAUSE, 0);
		String fields = ParsedSyntaxHelper.getText(getQueryParts(top), ParsedSyntaxHelper.TYPE_FIELDS_CLAUSE, 0);
		String from = ParsedSyntaxHelper.getText(null, ParsedSyntaxHelper.TYPE_FROM_CLAUSE, 0);		
		String tables = ParsedSyntaxHelper.getText(getQueryParts(top), ParsedSyntaxHelper.TYPE_TABLENAME, 0);
		
		// The four pieces are joined in this fixed order with single spaces.
		return head+" "+fields +" "+ from + " "+ tables;
	}
	
	/** Stub.
	 * Takes a query as a String and returns an array of its parts;
	 * currently only the FROM ... section is filled in.
	 * @param qr
	 * @return
	 */
	public String[] getQueryParts(String qr){
			// Only parts[0] is filled in; the other five entries stay null.
			String[] parts = new String[6];
			String qrc = qr.toUpperCase();
			
			// The keywords are found in an uppercased copy so they match in any case, but the text
			// is cut from the original. Example: "select a FROM t1, t2 WHERE x" gives "FROM t1, t2
			// ". If either keyword is missing, indexOf returns -1 and substring throws.
			String fields = qr.substring(qrc.indexOf("FROM"), qrc.indexOf("WHERE"));
			parts[0] = fields;
			
			String[] children = StringTool.getTokensUsingDelim(fields, ",");
			for(int i=0;i<children.length;i++){
					System.out.println("DataObjectQueryParser creating child nodes...");
			}
		return parts;
	}	
	/**
	 * Takes a DataObject and returns an array of its query parts:
	 * table name, key column name, column names, and the parent table,
	 * foreign key and parent id ("top" when there is no parent)
	 * @param dobj
	 * @return
	 */
	public String[] getQueryParts(DataObject dobj){
		String[] parts = new String[6];
		parts[0] = dobj.getTableName();
		parts[1] = dobj.getKeyColName();
		parts[2] = dobj.getColnames().toString();
		if (dobj.getParentObject()!=null){
			parts[3] = ((DataObject)dobj.getParentObject()).getTableName();
			parts[4] = dobj.getParentForeignKey();
			parts[5] = String.valueOf(dobj.getParentId());			
		}else{ // then this is the top node of the tree
			// "top" in parts 3 to 5 marks the root, where there is no parent table, foreign key or
			// parent id.
			parts[3] = "top";
			parts[4] = "top";
			parts[5] = "top";			
		}
		return parts;
	}	
	
	  /**
	   * Open the test database connection
	   */
	  private Connection openConnection() {
		String driver="com.mysql.jdbc.Driver";
		String url = "jdbc:mysql://db.example/sample_db" +
               "?ZeroDateTimeBehavior=convertToNull" +
               "&useNewIO=true";
		  String user = "DB_USER";
		  String passwd = "DB_PASSWORD";
		
        try {
        	// The driver is loaded reflectively and registered with DriverManager before
        	// getConnection is asked for a connection.
        	Class d = Class.forName(driver);
			Driver dr = (Driver)d.newInstance();
			DriverManager.registerDriver(dr);
			try{
			connection = DriverManager.getConnection(url , user, passwd);
			} catch (Exception e){
				// A failed getConnection is only logged, so the method returns null.
				Logger.logInfo(e.toString());
			}
		} catch (Exception ex) {
			Logger.logWarn("Connection to database failed: " + ex.toString());
		}
		
		return connection;
	}
}
