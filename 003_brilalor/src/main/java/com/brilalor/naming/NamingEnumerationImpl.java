/*
 * Adapts a plain Enumeration, given through setEnumeration, to JNDI's NamingEnumeration, and both
 * method pairs read that same enumeration. Before setEnumeration or after close the field is null,
 * so iterating then throws NullPointerException.
 */
package com.brilalor.naming;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class NamingEnumerationImpl implements NamingEnumeration {
	private Enumeration enumeration = null;
	
	void setEnumeration(Enumeration enumeration) {
		this.enumeration = enumeration;
	}
	public void close() throws NamingException {
		enumeration = null;
	}

	public boolean hasMore() throws NamingException {
		return enumeration.hasMoreElements();
	}

	public Object next() throws NamingException {
		return enumeration.nextElement();
	}

	public boolean hasMoreElements() {
		return enumeration.hasMoreElements();
	}

	public Object nextElement() {
		return enumeration.nextElement();
	}

}
