/*
 * Immutable holder of a shared item's title, image and link, built from a JSON object by fromJson.
 */
package com.veltezo.aiyi_android.aiyispeak.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱意说中分享的专题（纸飞机）：标题、图片和专题ID(link)。缺少的键为""。
 */
public class ShareEntity {

	private String title;
	private String image;
	private String link;

	public ShareEntity(String title, String image, String link) {
		super();
		this.title = title;
		this.image = image;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	@Override
	public String toString() {
		return "ShareEntity [title=" + title + ", image=" + image + ", link="
				+ link + "]";
	}

	public static ShareEntity fromJson(JSONObject jsonObject) throws JSONException {
		String title = "";
		String image = "";
		String link = "";
		// Each key is optional; getString turns non-string values into text, so a numeric link 12
		// becomes "12".
		if (jsonObject.has("title")) {
			title = jsonObject.getString("title");
		}
		if (jsonObject.has("image")) {
			image = jsonObject.getString("image");
		}
		if (jsonObject.has("link")) {
			link = jsonObject.getString("link");
		}
		return new ShareEntity(title, image, link);
	}
}
