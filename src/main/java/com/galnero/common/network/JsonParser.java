/*
 * Subclasses implement parser(JSONObject), and parser(String) turns text into an object and passes
 * it on. Any exception there, including one thrown by the subclass, is only printed, so callers
 * cannot tell that a parse failed.
 */
package com.galnero.common.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {

	public void parser(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			parser(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void parser(JSONObject json) throws Exception;

	/**
	 * Returns true when the key is missing or its value is not an object, or when the object's
	 * text is blank or "null". An empty object prints as "{}", so it counts as not empty.
	 */
	public static final boolean isEmpty(JSONObject obj, String key) {

		boolean isEmpty = true;
		try {

			JSONObject jobj = obj.optJSONObject(key);
			if (jobj != null) {
				String value = jobj.toString().trim();
				isEmpty = TextUtils.isEmpty(value);
				if (!isEmpty) {
					isEmpty = "null".equalsIgnoreCase(value);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			isEmpty = true;
		}
		return isEmpty;
	}
	
	// Returns the first of the given keys present in obj, or null if none is.
	public static final String findKey(JSONObject obj, String... key) {
		
		for (String find : key) {
			if (obj.has(find)) {
				return find;
			}
		}
		
		return null;
	}
}
