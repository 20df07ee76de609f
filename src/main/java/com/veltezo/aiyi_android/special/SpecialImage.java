/*
 * Special topic image with type, width, height and url, all kept as strings; callers convert width
 * and height when they need numbers.
 */
package com.veltezo.aiyi_android.special;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题商品图片：type 为"3"是内容图，宽高为像素数字
 */
public class SpecialImage {

	private String type;
	private String width;
	private String height;
	private String url;

	public String getType() {
		return type;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Every key is required; a missing one makes getString throw and no image is built.
	 */
	public static SpecialImage fromJson(JSONObject json) throws JSONException {
		SpecialImage image = new SpecialImage();
		image.type = json.getString("type");
		image.width = json.getString("width");
		image.height = json.getString("height");
		image.url = json.getString("url");
		return image;
	}
}
