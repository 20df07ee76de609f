/*
 * Holds one message entry with title, content and time, built from a JSON object by fromJson.
 */
package com.veltezo.aiyi_android.mine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息：noticeList 中的一条 {title, content, time}
 */
public class MyMsgData {

	private String title;
	private String content;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	/**
	 * JSONObject.getString throws when a key is missing, so an entry lacking any of the three keys
	 * fails as a whole.
	 */
	public static MyMsgData fromJson(JSONObject json) throws JSONException {
		MyMsgData data = new MyMsgData();
		data.title = json.getString("title");
		data.content = json.getString("content");
		data.time = json.getString("time");
		return data;
	}
}
