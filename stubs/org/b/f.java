/*
 * Stand-in for the outside JSON library used by JSONDataObject: a JSON array,
 * an adapter over org.json.JSONArray with the members JSONDataObject calls.
 */
package org.b;

import org.json.JSONArray;
import org.json.JSONException;

public class f {
	final JSONArray ja;

	public f() {
		this(new JSONArray());
	}

	f(JSONArray ja) {
		this.ja = ja;
	}

	/** Parses JSON array text. */
	public f(String json) {
		try {
			ja = new JSONArray(json);
		} catch (JSONException e) {
			throw new c(e);
		}
	}

	/** The length. */
	public int a() {
		return ja.length();
	}

	/** The element at i. */
	public Object b(int i) {
		try {
			return ja.get(i);
		} catch (JSONException e) {
			throw new c(e);
		}
	}

	/** The array at i. */
	public f case_(int i) {
		try {
			return new f(ja.getJSONArray(i));
		} catch (JSONException e) {
			throw new c(e);
		}
	}

	/** The object at i. */
	public n int_(int i) {
		try {
			return new n(ja.getJSONObject(i));
		} catch (JSONException e) {
			throw new c(e);
		}
	}
}
