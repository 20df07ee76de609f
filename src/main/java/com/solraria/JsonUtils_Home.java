/*
 * Pulls the "data" member out of a JSON object string and returns it as text.
 */
package com.solraria;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils_Home {
	public static String getItems(String content) {
		JSONObject json = null;
		String data = null;
		try {
			json = new JSONObject(content);
			data = json.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stays null when parsing fails or the "data" key is missing, since the exception is only
		// printed.
		return data;
	}
}
