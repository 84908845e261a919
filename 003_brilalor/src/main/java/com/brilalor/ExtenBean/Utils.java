package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.util.List;
import java.util.Map;

/**
 * Generic Utility methods for MVC
 *
 */
 @SuppressWarnings({"rawtypes", "unused"})
public class Utils {
	
	/**
	 * For filling in "?" in DB SQL with the appropriate parameters from the request

	 * binds individual ?'s (or, byName, the named placeholders, which become ?'s) to variables
	 * from Request ParamStr string; the Map values are added to bound in the order of the ?'s
	 * (I.E. RequestMap), for the statement to bind them
	 * 
	 * @param SQL
	 * @param paramStr
	 * @param values
	 * @param byName
	 * @param bound
	 * @return the SQL with a ? for each bound value
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String handleDBParams(String SQL, String paramStr, Map values, boolean byName, List bound) {

		Object value = "";
		int pos = 0, from = 0;
		// An empty paramStr returns the SQL unchanged and adds nothing to bound.
		if (paramStr.length() == 0)
			return SQL;
		String[] params;
		// Only a colon past index 1 splits the string. "a:b" has its colon at index 1, so it stays
		// one parameter.
		if (paramStr.indexOf(":") > 1) {
			params = StringTool.getTokensUsingDelim(paramStr, ":"); // multiple parms
		} else {
			params = new String[1];
			params[0] = paramStr; // one parm
		}
		for (int t = 0; t < params.length; t++) {
			try {
				params[t] = StringTool.allTrim(params[t]);

				String prm = "?";
				String paramName = params[t];
				// Text after "|" is not part of the lookup name, so "id|int" looks up "id".
				if (paramName.indexOf("|") > -1) {
					paramName = paramName.substring(0, params[t].indexOf("|"));
				}
				if (byName) {
					prm = paramName;
				}
				// A missing value skips this parameter and leaves its placeholder in place. A
				// non-String value fails the cast, is logged below, and is skipped.
				value = (String) values.get(paramName);
				if ((pos > -1) && (value != null)) {

					// try to get the param
					pos = byName ? SQL.indexOf(prm) : SQL.indexOf(prm, from);
					if (pos >= 0) {
						String head = SQL.substring(0, pos);
						String tail = SQL.substring(pos + prm.length());
						SQL = head + "?" + tail;
						from = pos + 1;
						// The index is the number of "?" before pos, so bound follows SQL order.
						// With head "a=? and b=", the value goes in at index 1.
						bound.add(head.length() - head.replace("?", "").length(), value);
					} else {
						Logger.logWarn("Report Definition SQL missing parameter.  Variable: " + prm + " not found in SQL: " + SQL);
						// A placeholder that is not found also stops all later parameters.
						break;
					}
				}
			} catch (Exception err) {
				Logger.logWarn("problem handling SQL parameters in CellBinder: " + err);
			}
		}
		return SQL;
	}
}
