/*
 * Holds one banner image entry: a type, a goods id, an image URL and a height and width, all kept
 * as strings. fromJson turns the "bannerImageList" array of a response object into a list of
 * entries.
 */
package com.veltezo.aiyi_android.home.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexBean {

	private String bi_type;

	private String bi_gosId;

	private String bi_url;

	/**
	 * Height and width stay strings and are not parsed here.
	 */
	private String bi_height;

	private String bi_width;

	public String getBi_height() {
		return bi_height;
	}

	public void setBi_height(String bi_height) {
		this.bi_height = bi_height;
	}

	public String getBi_width() {
		return bi_width;
	}

	public void setBi_width(String bi_width) {
		this.bi_width = bi_width;
	}

	public IndexBean() {
		super();
	}

	public IndexBean(String bi_type, String bi_gosId, String bi_url) {
		super();
		this.bi_type = bi_type;
		this.bi_gosId = bi_gosId;
		this.bi_url = bi_url;
	}

	public IndexBean(String bi_type, String bi_gosId, String bi_url,
			String bi_height, String bi_width) {
		super();
		this.bi_type = bi_type;
		this.bi_gosId = bi_gosId;
		this.bi_url = bi_url;
		this.bi_height = bi_height;
		this.bi_width = bi_width;
	}

	public String getBi_type() {
		return bi_type;
	}

	public void setBi_type(String bi_type) {
		this.bi_type = bi_type;
	}

	public String getBi_gosId() {
		return bi_gosId;
	}

	public void setBi_gosId(String bi_gosId) {
		this.bi_gosId = bi_gosId;
	}

	public String getBi_url() {
		return bi_url;
	}

	public void setBi_url(String bi_url) {
		this.bi_url = bi_url;
	}

	/**
	 * Height and width are left out of this text.
	 */
	@Override
	public String toString() {
		return "IndexBean [bi_type=" + bi_type + ", bi_gosId=" + bi_gosId
				+ ", bi_url=" + bi_url + "]";
	}

	/**
	 * Returns an empty list when "bannerImageList" is absent. On a JSONException, it returns the
	 * entries added before the bad item.
	 */
	public static List<IndexBean> fromJson(JSONObject jsonObj) {

		List<IndexBean> indexBeans = new ArrayList<IndexBean>();

		try {
			if (jsonObj.has("bannerImageList")) {

				JSONArray jsonArray = jsonObj.getJSONArray("bannerImageList");

				// These values are declared outside the loop, so a key missing from an item keeps
				// the previous item's value instead of "". For example, if item 0 has bi_type "1"
				// and item 1 lacks it, item 1 also gets "1".
				String bi_type = "";

				String bi_gosId = "";

				String bi_url = "";

				String bi_height = "";

				String bi_width = "";

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.getJSONObject(i);

					if (item.has("bi_height"))
						bi_height = item.getString("bi_height");

					if (item.has("bi_url"))
						bi_url = item.getString("bi_url");

					if (item.has("bi_width"))
						bi_width = item.getString("bi_width");

					if (item.has("bi_gosId"))
						bi_gosId = item.getString("bi_gosId");

					if (item.has("bi_type"))
						bi_type = item.getString("bi_type");

					IndexBean indexBean = new IndexBean(bi_type, bi_gosId,
							bi_url, bi_height, bi_width);

					indexBeans.add(indexBean);

				}

				return indexBeans;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return indexBeans;
	}
}
