/*
 * Supplies JNDI with a new InitialContextImpl on every request and does not read the environment
 * table passed in.
 */
package com.brilalor.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class InitialContextFactoryImpl implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		return new InitialContextImpl();
	}
	
	
}
