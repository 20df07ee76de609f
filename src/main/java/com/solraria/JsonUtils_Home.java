package com.solraria;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils_Home {
	public static String getItems(String content) {
		JSONObject j = null;
		String d = null;
		try {
			j = new JSONObject(content);
			d = j.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return d;
	}
}
