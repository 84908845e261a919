package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.util.Map;

/**
 * Generic Utility methods for MVC
 *
 */
 @SuppressWarnings({"rawtypes", "unused"})
public class Utils {
	
	/**
	 * For filling in "?" in DB SQL with the appropriate parameters from the request

	 * replaces individual ?'s with variables from Request ParamStr string uses
	 * the Map values for replacement (I.E. RequestMap)
	 * 
	 * @param SQL
	 * @param paramStr
	 * @param values
	 * @param byName
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	public static String handleDBParams(String SQL, String paramStr, Map values, boolean byName) {

		Object myobj = "";
		int pos = 0;
		if (paramStr.length() == 0)
			return SQL;
		String[] params;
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
				String defaultVal = params[t];
				if (defaultVal.indexOf("|") > -1) {
					defaultVal = defaultVal.substring(0, params[t].indexOf("|"));
				}
				if (byName) {
					prm = defaultVal;
				}
				myobj = (String) values.get(defaultVal);
				if ((pos > -1) && (myobj != null)) {

					// try to get the param
					pos = SQL.indexOf(prm);
					if (pos >= 0) {
						String head = SQL.substring(0, pos);
						String tail = SQL.substring(pos + prm.length());
						SQL = head + myobj + tail;
					} else {
						Logger.logWarn("Report Definition SQL missing parameter.  Variable: " + prm + " not found in SQL: " + SQL);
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
