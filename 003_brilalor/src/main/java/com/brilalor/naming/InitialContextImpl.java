/*
 * Keeps one JVM-wide table of name-to-object bindings behind the JNDI Context interface. Each Name
 * overload turns its Name into a '/'-joined string through key and then calls the String overload,
 * so both forms reach the same entries. bind refuses a name that is already taken, rebind
 * overwrites and unbind removes. list and listBindings both go through enumerate, which keeps the
 * keys under a prefix. Subcontexts, renaming, composing and environment changes throw
 * OperationNotSupportedException.
 */
package com.brilalor.naming;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * In-memory naming context. Every instance works on the same table, so an object bound through one
 * InitialContextFactoryImpl context is found through every other one in this JVM.
 * Names are flat: a Name stands for its components joined by '/'.
 */
public class InitialContextImpl implements Context {
	/**
	 * Static, so every instance reads and writes this one table. Keys are the flat strings built
	 * by key. Hashtable accepts no null key or value, so passing null throws NullPointerException.
	 */
	private static final Hashtable bindings = new Hashtable();

	/**
	 * Holds no state of its own.
	 */
	public InitialContextImpl() {
	}

	/**
	 * A Name with components a, b, c gives "a/b/c". An empty Name gives "", which enumerate treats
	 * as the root.
	 */
	private static String key(Name name) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < name.size(); i++)
			s.append(i > 0 ? "/" : "").append(name.get(i));
		return s.toString();
	}

	public Object lookup(String name) throws NamingException {
		Object o = bindings.get(name);
		// No null can be stored in the table, so a null from get always means the name is unbound,
		// and that is reported as NameNotFoundException.
		if (o == null)
			throw new NameNotFoundException(name);
		return o;
	}

	public Object lookup(Name name) throws NamingException {
		return lookup(key(name));
	}

	public void bind(String name, Object obj) throws NamingException {
		// The check and the put happen under the table's lock, so two concurrent binds of one name
		// cannot both succeed.
		synchronized (bindings) {
			if (bindings.containsKey(name))
				throw new NameAlreadyBoundException(name);
			bindings.put(name, obj);
		}
	}

	public void bind(Name name, Object obj) throws NamingException {
		bind(key(name), obj);
	}

	public void rebind(String name, Object obj) throws NamingException {
		// Replaces any earlier binding without checking for one.
		bindings.put(name, obj);
	}

	public void rebind(Name name, Object obj) throws NamingException {
		rebind(key(name), obj);
	}

	public void unbind(String name) throws NamingException {
		// Removing a name that is not bound does nothing.
		bindings.remove(name);
	}

	public void unbind(Name name) throws NamingException {
		unbind(key(name));
	}

	/**
	 * Lists the names bound below the given name ("" lists every binding).
	 */
	public NamingEnumeration list(String name) throws NamingException {
		return enumerate(name, false);
	}

	public NamingEnumeration list(Name name) throws NamingException {
		return list(key(name));
	}

	public NamingEnumeration listBindings(String name) throws NamingException {
		return enumerate(name, true);
	}

	public NamingEnumeration listBindings(Name name) throws NamingException {
		return listBindings(key(name));
	}

	private NamingEnumeration enumerate(String name, boolean withObjects) {
		// With name "a" the prefix is "a/", so "a/b" is listed as "b" and "a/b/c" as "b/c", while
		// "a" itself and "ab" are skipped. An empty name gives an empty prefix, which every key
		// matches.
		String prefix = name.equals("") ? "" : name + "/";
		Vector found = new Vector();
		// The matches are copied while the lock is held, so the returned enumeration works on a
		// snapshot taken at one moment.
		synchronized (bindings) {
			for (Enumeration e = bindings.keys(); e.hasMoreElements();) {
				String n = (String) e.nextElement();
				if (!n.startsWith(prefix))
					continue;
				Object o = bindings.get(n);
				String rest = n.substring(prefix.length());
				// list returns each remaining name with the class name of its object, and
				// listBindings returns the name with the object itself.
				found.add(withObjects ? new Binding(rest, o) : new NameClassPair(rest, o.getClass().getName()));
			}
		}
		NamingEnumerationImpl ne = new NamingEnumerationImpl();
		ne.setEnumeration(found.elements());
		return ne;
	}

	public NameParser getNameParser(String name) throws NamingException {
		return new NameParserImpl();
	}

	public NameParser getNameParser(Name name) throws NamingException {
		return new NameParserImpl();
	}

	/**
	 * A new empty table on each call, because this context keeps no environment.
	 */
	public Hashtable getEnvironment() throws NamingException {
		return new Hashtable();
	}

	/**
	 * The table is shared, so closing one context releases nothing.
	 */
	public void close() throws NamingException {
	}

	public String getNameInNamespace() throws NamingException {
		return "";
	}

	public void rename(String oldName, String newName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public void rename(Name oldName, Name newName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public void destroySubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public void destroySubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public Context createSubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public Context createSubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	/**
	 * Links are not stored separately, so this resolves a name exactly as lookup does.
	 */
	public Object lookupLink(String name) throws NamingException {
		return lookup(name);
	}

	public Object lookupLink(Name name) throws NamingException {
		return lookup(name);
	}

	public String composeName(String name, String prefix) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public Name composeName(Name name, Name prefix) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public Object addToEnvironment(String propName, Object propVal) throws NamingException {
		throw new OperationNotSupportedException();
	}

	public Object removeFromEnvironment(String propName) throws NamingException {
		throw new OperationNotSupportedException();
	}
}
