/*
 * Turns the whole text into a one-component NameImpl without splitting it on any separator.
 */
package com.brilalor.naming;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

class NameParserImpl implements NameParser {

	public Name parse(String text) throws NamingException {
		Name nameImpl = new NameImpl();
		nameImpl.add(text);
				
		return nameImpl;
	}

}
