package com.brilalor.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out one shared JDBC connection, opened on first use and opened again when it
 * is closed or no longer valid. Callers do not close or return it.
 */
public class ConnectionPool {

	String driver, url, user, password;
	Connection conn = null;

	public ConnectionPool(String driver, String url, String user, String password) throws ClassNotFoundException {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		// With a null or empty driver nothing is loaded explicitly, and DriverManager finds the
		// driver itself.
		if (driver != null && driver.length() > 0)
			Class.forName(driver);
	}

	public synchronized Connection getConnection() throws SQLException {
		// isValid waits at most 5 seconds. A closed or invalid connection is replaced by a new one
		// from DriverManager.
		if (conn == null || !conn.isValid(5))
			conn = DriverManager.getConnection(url, user, password);
		return conn;
	}
}
