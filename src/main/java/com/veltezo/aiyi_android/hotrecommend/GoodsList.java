/*
 * Describes one recommended goods item. fromJson parses the response's goodsList array into a new
 * list, reading every field as a string. Setters exist only for id, praise count and praise flag,
 * so those are the only values that can change after parsing.
 */
package com.veltezo.aiyi_android.hotrecommend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热荐商品：由 RECOMMEND_HOME 返回的 {"goodsList":[{id,name,price,image,praiseCount,rePraise}]} 解析
 */
public class GoodsList {

	private String id;
	private String name;
	private String price;
	private String image;
	private String praiseCount;
	private String rePraise;// "1" 已赞，"0" 未赞

	public GoodsList() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}

	public String getpraiseCount() {
		return praiseCount;
	}

	public void setpraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getRePraise() {
		return rePraise;
	}

	public void setRePraise(String rePraise) {
		this.rePraise = rePraise;
	}

	/**
	 * 解析整个返回结果，出错时返回 null
	 */
	public static List<GoodsList> fromJson(String result) {
		// Any missing key or wrong type throws JSONException, and the whole call then returns null
		// instead of a partial list. An empty array gives an empty list.
		try {
			JSONArray array = new JSONObject(result).getJSONArray("goodsList");
			List<GoodsList> list = new ArrayList<GoodsList>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				GoodsList goods = new GoodsList();
				// getString also turns a numeric JSON value into its text, so an id of 5 is stored
				// as "5".
				goods.id = json.getString("id");
				goods.name = json.getString("name");
				goods.price = json.getString("price");
				goods.image = json.getString("image");
				goods.praiseCount = json.getString("praiseCount");
				goods.rePraise = json.getString("rePraise");
				list.add(goods);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
