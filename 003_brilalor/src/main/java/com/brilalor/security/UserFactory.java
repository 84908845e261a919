package com.brilalor.security;

import com.brilalor.ExtenBean.ExtenBeanFactory;
import com.brilalor.pool.ConnectionPool;
import com.brilalor.toolkit.Logger;

/**
 * Factory for creating User
 */
public class UserFactory extends ExtenBeanFactory {

	String driver = "";
	String connstr = ""; // connection string
	String user = ""; // Database user name
	String pass = ""; // Database password
	ConnectionPool connectionPool = null;

	public String resource_fieldname = "resource";
	protected String userUserField = ""; // email
	protected String userPasswordField = "";
	protected String userTableName = "";
	protected String userIdeField = "";

	@Override
	public java.sql.Connection getConn() {
		try {
			// Runs on every call; init() returns at once while the connection is open.
			init();	// each time, in case the connection was closed
		} catch (Exception e) {
			throw new RuntimeException("Could not reconnect UserFactory connection." + e);
		}
		return conn;
	}

	public void setSettings(String[] settings) {
		// Reads indexes 1-4, so the array needs at least five entries.
		userTableName = settings[1];
		userUserField = settings[2];
		userPasswordField = settings[3];
		userIdeField = settings[4];

	}

	/**
	 * Reverses cryptUserPass: URL-decode first, then decrypt with the same key.
	 */
	public static final String decryptUserPass(String src, String key) throws Exception {
		src = java.net.URLDecoder.decode(src, "utf-8");
		com.brilalor.crypto.DESCrypter crypt = new com.brilalor.crypto.DESCrypter(key);
		src = crypt.decrypt(src, true);
		return src;
	}

	public static final String cryptUserPass(String src, String key) throws Exception {
		com.brilalor.crypto.DESCrypter crypt = new com.brilalor.crypto.DESCrypter(key);
		src = crypt.encrypt(src, true);
		// URL-encoded after encryption so the result can travel in URLs and settings text.
		src = java.net.URLEncoder.encode(src, "utf-8");
		return src;
	}

	public UserFactory() {
	}

	public UserFactory(ConnectionPool connectionPool, String[] settings) {
		this.connectionPool = connectionPool;
		try {
			// On failure conn stays null and init() fetches one later from the pool.
			conn = this.connectionPool.getConnection();
		} catch (Exception e) {
			Logger.logErr("UserFactory constructor failed getting db connection.", e);
		}
		setSettings(settings);
	}

	public UserFactory(java.sql.Connection conn, String[] settings) {
		this.conn = conn;
		setSettings(settings);
	}

	public UserFactory(String[] settings) {
		try { // settings 0-3: driver, connection string, database user and password
			connectionPool = new ConnectionPool(settings[0], settings[1], settings[2], settings[3]);
		} catch (Exception e) {
			Logger.logErr("UserFactory constructor failed loading the db driver.", e);
		}
		setSettings(settings);
		// setSettings has just read indexes 1-4 as table fields; these lines must follow it to
		// replace them with indexes 4-7, where this array layout keeps them.
		userTableName = settings[4];
		userUserField = settings[5];
		userPasswordField = settings[6];
		userIdeField = settings[7];
	}

	/**
	 * @return the resource_fieldname
	 */
	public String getResourceFieldname() {
		return resource_fieldname;
	}

	/**
	 * @param resource_fieldname the resource_fieldname to set
	 */
	public void setResourceFieldname(String resource_fieldname) {
		this.resource_fieldname = resource_fieldname;
	}

	/**
	 * init - refresh connection
	 */
	public void init() throws Exception {
		// The pool is needed only when conn is null or closed; a factory built from a bare
		// Connection has no pool.
		if (conn != null) {
			if (!conn.isClosed()) return; // no init necessary
			else // closed for whatever reason, re-get
				conn = connectionPool.getConnection();
		} else { // null connection
			conn = connectionPool.getConnection();
		}
	}

	public User getUser() {
		User u = new User();
		u.setUserField(userUserField);
		u.setPasswordField(userPasswordField);
		u.setTableName(userTableName);
		u.setKeyCol(userIdeField);
		// Refreshes the connection before the factory is handed to the user.
		conn = getConn();
		u.setFactory(this);

		return u;
	}

	/**
	 * @return the userUserField
	 */
	public String getUserField() {
		return userUserField;
	}

	/**
	 * @param userUserField the userUserField to set
	 */
	public void setUserField(String userUserField) {
		this.userUserField = userUserField;
	}

	/**
	 * @return the userIdeField
	 */
	public String getUserIdeField() {
		return userIdeField;
	}

	/**
	 * @param userIdeField the userIdeField to set
	 */
	public void setUserIdeField(String userIdeField) {
		this.userIdeField = userIdeField;
	}

	/**
	 * @return the userPasswordField
	 */
	public String getUserPasswordField() {
		return userPasswordField;
	}

	/**
	 * @param userPasswordField the userPasswordField to set
	 */
	public void setUserPasswordField(String userPasswordField) {
		this.userPasswordField = userPasswordField;
	}

	/**
	 * @return the userTableName
	 */
	public String getUserTableName() {
		return userTableName;
	}

	/**
	 * @param userTableName the userTableName to set
	 */
	public void setUserTableName(String userTableName) {
		this.userTableName = userTableName;
	}

	/**
	 * @return the userUserField
	 */
	public String getUserUserField() {
		return userUserField;
	}

	/**
	 * @param userUserField the userUserField to set
	 */
	public void setUserUserField(String userUserField) {
		this.userUserField = userUserField;
	}

}
