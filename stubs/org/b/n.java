/*
 * Stand-in for the outside JSON library used by JSONDataObject: a JSON object,
 * an adapter over org.json.JSONObject with the members JSONDataObject calls.
 */
package org.b;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class n {
	final JSONObject jo;

	n(JSONObject jo) {
		this.jo = jo;
	}

	/** The value under key, or null when there is none. */
	public Object d(String key) {
		return jo.opt(key);
	}

	/** The string under key; throws c when it is missing or not a string. */
	public String if_(String key) {
		try {
			return jo.getString(key);
		} catch (JSONException e) {
			throw new c(e);
		}
	}

	/** The keys. */
	public Iterator<String> do__3() {
		return jo.keys();
	}

	/** The number of keys. */
	public int if__2() {
		return jo.length();
	}
}
