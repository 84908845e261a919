/*
 * Holds a name as an ordered list of string components in one vector. The add methods append or
 * insert in place and return this same object for chaining. clone builds a new vector with the
 * same components, so adding to the copy leaves the original unchanged. Both addAll methods cast
 * their argument to NameImpl to reach its list through getVals, so they accept only this class.
 */
package com.brilalor.naming;

import com.brilalor.toolkit.CompatibleVector;

import java.util.Collections;
import java.util.Enumeration;

import javax.naming.InvalidNameException;
import javax.naming.Name;

public class NameImpl implements Name {
	private static final long serialVersionUID = 4387233472850688497L;
	CompatibleVector vals = new CompatibleVector();

	@Override
	public Object clone() {
		NameImpl clone = new NameImpl();
		CompatibleVector cloneVals = new CompatibleVector();
		cloneVals.addAll(vals);
		clone.setVals(cloneVals);
		return clone;
	}
	
	public Object remove(int pos) throws InvalidNameException{
		return vals.remove(pos);
	}

	public String get(int posn) {
		return vals.get(posn).toString();
	}

	public Enumeration getAll() {
		return vals.elements();
	}

	public Name getPrefix(int posn) {
		return null;
	}

	public Name getSuffix(int posn) {
		return null;
	}

	public Name add(String comp) throws InvalidNameException {
		vals.add(comp);
		return this;
	}

	public Name addAll(int posn, Name n) throws InvalidNameException {
		vals.addAll(posn, ((NameImpl) n).getVals());
		return this;
	}

	public Name addAll(Name suffix) throws InvalidNameException {
		vals.addAll(((NameImpl) suffix).getVals());
		return this;
	}

	public int size() {
		return vals.size();
	}

	public boolean isEmpty() {
		return vals.size() == 0;
	}

	/**
	 * Compares components pairwise as strings; if one name is a prefix of the other, the shorter
	 * sorts first. For example, [a,b] against [a,c] returns "b".compareTo("c"), which is negative,
	 * and [a] against [a,b] returns 1 - 2 = -1.
	 */
	public int compareTo(Object obj) {
		Name n = (Name) obj;
		for (int i = 0; i < size() && i < n.size(); i++) {
			int c = get(i).compareTo(n.get(i));
			if (c != 0)
				return c;
		}
		return size() - n.size();
	}

	public boolean endsWith(Name n) {
		// True when the last n.size() components equal n's components in the same order; an empty
		// n always matches.
		return n.size() <= size() && vals.subList(size() - n.size(), size()).equals(Collections.list(n.getAll()));
	}

	public boolean startsWith(Name n) {
		return n.size() <= size() && vals.subList(0, n.size()).equals(Collections.list(n.getAll()));
	}

	public Name add(int posn, String comp) throws InvalidNameException {
		vals.add(posn, comp);
		return this;
	}

	CompatibleVector getVals() {
		return vals;
	}

	void setVals(CompatibleVector vals) {
		this.vals = vals;
	}
}
