/*
 * Maps clause-type constants to the text used when building a query, through the static getText.
 */
package com.brilalor.ExtenBean;

import java.util.HashMap;

/**
 * Helps build a parsed abstract syntax for various different syntaxes.
 */
class ParsedSyntaxHelper extends HashMap {

	private static final long serialVersionUID = -2985577869805303192L;

	public static final int LANGUAGE_SQL = 0;
	public static final int LANGUAGE_XQUERY = 1;
	public static final int LANGUAGE_XQL = 2;
	
	public static final int TYPE_JOIN_SIMPLE = 0;
	public static final int TYPE_JOIN_INNER = 1;
	public static final int TYPE_JOIN_OUTER = 2;
	public static final int TYPE_JOIN_LEFT = 3;
	public static final int TYPE_JOIN_RIGHT = 3;
	public static final int TYPE_SELECT_CLAUSE = 4;
	public static final int TYPE_FROM_CLAUSE = 5;
	public static final int TYPE_WHERE_CLAUSE = 6;
	public static final int TYPE_ORDERBY_CLAUSE = 7;
	public static final int TYPE_TABLENAME = 8;
	public static final int TYPE_FIELDS_CLAUSE = 9;
	
	/**
	 * Only what chooses the result; type is not read. SELECT and FROM give their keywords, a table
	 * name comes from the first parent entry, and any other constant gives "type unimplemented". A
	 * null parent becomes a one-element array holding "none".
	 */
	static String getText(String[] objParent, int what, int type) {
		String out = "unimplemented";
		if (objParent == null) {
			objParent = new String[1];
			objParent[0] = "none";
		}
		switch (what){
		case TYPE_SELECT_CLAUSE:
			out = "SELECT";
			break;
		case TYPE_FROM_CLAUSE:
			out = "FROM";
			break;
		case TYPE_TABLENAME:
			out = objParent[0];
			break;
		case TYPE_FIELDS_CLAUSE:
			// Needs at least three parent entries; the one-element array used for a null parent
			// has only one, so this throws ArrayIndexOutOfBoundsException.
			out = objParent[2];
			break;		
		default:
			out = "type unimplemented";
			break;
		}
		return out;
	}

}
