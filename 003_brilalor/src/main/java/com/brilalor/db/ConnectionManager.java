package com.brilalor.db;

import com.brilalor.pool.ConnectionPool;

/**
 * The ConnectionPool, built with its arguments in the order (url, user, password, driver).
 */
public class ConnectionManager extends ConnectionPool {

	public ConnectionManager(String url, String user, String password, String driver) throws ClassNotFoundException {
		// Passed on in the pool's order (driver, url, user, password).
		super(driver, url, user, password);
	}
}
