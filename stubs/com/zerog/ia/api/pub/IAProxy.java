/*
 * Plain stand-in for the installer API's IAProxy (outside code that no registry serves): the installer
 * variables an action reads and sets, held in a map.
 */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IAProxy {
	private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z0-9_]+)\\$");
	private final Map<String, Object> variables;

	protected IAProxy(Map<String, Object> variables) {
		this.variables = new HashMap<>(variables);
	}

	/** replaces each $NAME$ with the variable's value; an unknown variable becomes empty */
	public String substitute(String text) {
		Matcher m = VARIABLE.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			Object v = variables.get(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(v == null ? "" : v.toString()));
		}
		m.appendTail(out);
		return out.toString();
	}

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}
}
