/*
 * Opens an LDAP connection through JNDI with simple bind credentials, runs a search over the
 * configured base for every object class, and logs each attribute of each result before logging
 * the response controls. Every setting is fixed in the environment table built here. Any
 * NamingException from connecting, searching or iterating ends the walk and is logged as an error.
 */
package com.brilalor.security;

import com.brilalor.ExtenBean.ExtenDataObject;
import com.brilalor.toolkit.Logger;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapDirectoryDumper extends ExtenDataObject {
	private static final long serialVersionUID = -1638181734788755828L;

	@SuppressWarnings("unchecked")
	public static void dumpDirectory(String[] args) {
		try {
			// Create the initial directory context
			Hashtable env = new Hashtable();

			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, "ldap://directory.example/");

			env.put(Context.SECURITY_PRINCIPAL, "uid=directory-user,dc=example,dc=com");
			env.put(Context.SECURITY_CREDENTIALS, "<ldap-password>");


		// Creating the context with null request controls is what connects and binds, so bad
		// credentials surface here as a NamingException.
		LdapContext authenticationContext = new InitialLdapContext(env,null);
		// list every entry under the base
		NamingEnumeration<SearchResult> searchEnum = authenticationContext.search(
				"dc=example,dc=com", "(objectclass=*)", null);
		while (searchEnum.hasMore())
		{
			SearchResult result = searchEnum.next();
			Attributes attribs = result.getAttributes();
			// getAll returns a raw NamingEnumeration, so this cast is the unchecked one suppressed
			// on the method.
			NamingEnumeration<Attribute> attribEnum = (NamingEnumeration<Attribute>)attribs.getAll();
			while (attribEnum.hasMore())
			{
				Logger.log(attribEnum.next());
			}
		}
		Logger.log(authenticationContext.getResponseControls());
		}
		catch (NamingException e) {
			Logger.logErr(e);
		}

	}

}
