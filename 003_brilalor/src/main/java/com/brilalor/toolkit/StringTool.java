package com.brilalor.toolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String helpers: tokenizing, replacing, trimming and conversions between
 * database (first_name), Java (firstName) and friendly (First Name) names.
 */
public class StringTool {

	/** The tokens of s between occurrences of delim, leaving out empty ones. */
	public static String[] getTokensUsingDelim(String s, String delim) {
		List<String> out = new ArrayList<String>();
		// delim is taken literally, not as a regex. Example: "a,,b" with "," gives "a" and "b".
		for (String t : s.split(Pattern.quote(delim)))
			if (t.length() > 0)
				out.add(t);
		return out.toArray(new String[0]);
	}

	/** Literal split on delim; empty parts inside are kept, trailing empty parts are dropped. */
	public static String[] splitString(String s, String delim) {
		// Example: "a,,b," with "," gives "a", "", "b".
		return s.split(Pattern.quote(delim));
	}

	/** Replaces every occurrence of find in s by repl. */
	public static String replaceText(String s, String find, String repl) {
		return s.replace(find, repl);
	}

	public static String allTrim(String s) {
		return s.trim();
	}

	/** Keeps only the characters of s that occur in allowed. */
	public static String UseOnlyChars(String allowed, String s) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
			if (allowed.indexOf(s.charAt(i)) > -1)
				out.append(s.charAt(i));
		return out.toString();
	}

	/** "first_name" gives "firstName". */
	public static String convertDBtoJavaStyleConvention(String s) {
		StringBuffer out = new StringBuffer();
		boolean up = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '_') {
				// An underscore raises the next letter only when something came before it. "_id"
				// gives "id", and "a__b" gives "aB".
				up = out.length() > 0;
			} else {
				out.append(up ? Character.toUpperCase(c) : c);
				up = false;
			}
		}
		return out.toString();
	}

	/** True where s has a word break before index i: an upper case letter after a lower case one or a digit. */
	static boolean wordStart(String s, int i) {
		// In "dbURL" the 'U' after 'b' starts a word but the 'R' after 'U' does not, so an acronym
		// stays one word. In "a1B" the 'B' after a digit starts one.
		return i > 0 && Character.isUpperCase(s.charAt(i)) && Character.isLetterOrDigit(s.charAt(i - 1))
				&& !Character.isUpperCase(s.charAt(i - 1));
	}

	/** "firstName" gives "first_name"; null gives null. */
	public static String convertJavaStyletoDBConvention(String s) {
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			// Example: "dbURL" gives "db_url".
			if (wordStart(s, i))
				out.append('_');
			out.append(Character.toLowerCase(s.charAt(i)));
		}
		return out.toString();
	}

	/** "firstName" and "first_name" give "First Name", "dbURL" gives "Db URL". */
	public static String convertJavaStyletoFriendlyConvention(String s) {
		StringBuffer out = new StringBuffer();
		boolean up = true;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '_') {
				out.append(' ');
				up = true;
				continue;
			}
			// A letter after a word break keeps its own case, while a letter after '_' is raised.
			// This keeps the two input styles giving the same result.
			if (wordStart(s, i))
				out.append(' ');
			out.append(up ? Character.toUpperCase(c) : c);
			up = false;
		}
		return out.toString();
	}

	/** "x" gives "getX". */
	public static String getGetMethodNameFromVar(String var) {
		// An empty var throws StringIndexOutOfBoundsException.
		return "get" + Character.toUpperCase(var.charAt(0)) + var.substring(1);
	}

	/** "x" gives "setX". */
	public static String getSetMethodNameFromVar(String var) {
		return "set" + Character.toUpperCase(var.charAt(0)) + var.substring(1);
	}

	/**
	 * The variable name of a get method, from its name or its Method.toString() form
	 * ("public int a.B.getFirstName()" gives "firstName"); null when it is not a get method.
	 */
	public static String getVarNameFromGetMethod(String meth) {
		int paren = meth.indexOf('(');
		// Example: "public int a.B.getFirstName()" is cut at '(', then after the last '.', then
		// after the last space, leaving "getFirstName".
		String name = paren > -1 ? meth.substring(0, paren) : meth;
		name = name.substring(name.lastIndexOf('.') + 1);
		name = name.substring(name.lastIndexOf(' ') + 1);
		// "get" alone, "isX" and other names not starting with "get" give null.
		if (!name.startsWith("get") || name.length() < 4)
			return null;
		return Character.toLowerCase(name.charAt(3)) + name.substring(4);
	}
}
