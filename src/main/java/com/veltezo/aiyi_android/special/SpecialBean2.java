/*
 * Holds one product entry of a topic list and builds it from a server JSON object. fromJson reads
 * each known key only when it is present and otherwise keeps a default: an empty string, "0" for
 * isSupport, 0 for praise_count and an empty image list. The result goes through the full
 * constructor. Instances stay mutable through their setters, and SpecialListAdapter changes
 * isSupport after a like request succeeds.
 */
package com.veltezo.aiyi_android.special;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题item
 */

public class SpecialBean2 {

	/**
	 * Filled by fromJson in the JSON array's order, so it is never null there but may be empty;
	 * the no-argument constructor leaves it null.
	 */
	private List<SpecialImage> listImage;
	private String goods_name;
	private String isCollect;//用户是否收藏
	/**
	 * Kept as a string, but SpecialListAdapter runs Integer.parseInt on it, reading 0 as not liked
	 * and any other number as liked, so it must hold an integer string.
	 */
	private String isSupport;// 用户是否赞
	private String goods_price;// 商品价格
	private String goods_id;// 商品ID
	private String goods_taobao;//商品淘宝链接
	private String goods_intro;//商品简介文字描述
	private String goods_aliId;//阿里图片空间ID
	private int  praise_count;

	
	public String getGoods_aliId() {
		return goods_aliId;
	}
	public void setGoods_aliId(String goods_aliId) {
		this.goods_aliId = goods_aliId;
	}
	/**
	 * Leaves every field null or zero, unlike fromJson, which fills in defaults.
	 */
	public SpecialBean2() {
		super();
	}
	public String getGoods_taobao() {
		return goods_taobao;
	}
	public void setGoods_taobao(String goods_taobao) {
		this.goods_taobao = goods_taobao;
	}
	public String getIsCollect() {
		return isCollect;
	}
	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}
	public String getIsSupport() {
		return isSupport;
	}
	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}
	public List<SpecialImage> getListImage() {
		return listImage;
	}
	public void setListImage(List<SpecialImage> listImage) {
		this.listImage = listImage;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_intro() {
		return goods_intro;
	}
	public void setGoods_intro(String goods_intro) {
		this.goods_intro = goods_intro;
	}
	public int getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}
	/**
	 * Throws JSONException when a present key cannot be read as the type asked for, for example a
	 * non-numeric praise_count through getInt, or a listImage that is not an array. A missing key
	 * is never an error.
	 */
	public static SpecialBean2 fromJson(JSONObject json) throws JSONException {
		List<SpecialImage> listImage=new ArrayList<SpecialImage>();
		String goods_name="";
		String isCollect="";
		String isSupport="0";// 没有时按未赞
		String goods_price="";
		String goods_id="";
		String goods_taobao="";
		String goods_intro="";
		String goods_aliId="";
		int praise_count=0;
		if(json.has("isSupport")){
			isSupport=json.getString("isSupport");
		}
		if(json.has("goods_price")){
			goods_price=json.getString("goods_price");
		}
		if(json.has("goods_id")){
			goods_id=json.getString("goods_id");
		}
		if(json.has("goods_name")){
			goods_name=json.getString("goods_name");
		}
		if(json.has("goods_intro")){
			goods_intro=json.getString("goods_intro");
		}
		// Each element must be a JSON object for getJSONObject, and each is turned into one
		// SpecialImage by SpecialImage.fromJson, so list position matches array position.
		if (json.has("listImage")) {// 商品图片
			JSONArray arrayImage = json.getJSONArray("listImage");
			for (int i = 0; i < arrayImage.length(); i++) {
				listImage.add(SpecialImage.fromJson(arrayImage.getJSONObject(i)));
			}
		}
		if(json.has("isCollect")){
			isCollect=json.getString("isCollect");
		}
		if(json.has("goods_taobao")){
			goods_taobao=json.getString("goods_taobao");
		}
		if(json.has("goods_aliId")){
			goods_aliId=json.getString("goods_aliId");
		}
		if(json.has("praise_count")){
			praise_count=json.getInt("praise_count");
		}
		// The arguments must keep the constructor's parameter order, since several neighbouring
		// parameters are all Strings and a swap would still compile.
		return new SpecialBean2(listImage, goods_name, isCollect,
				isSupport, goods_price, goods_id,goods_taobao,goods_intro,goods_aliId,praise_count);
	}
	
	/**
	 * Stores the given list object itself rather than a copy, so later changes to that list show
	 * through this bean.
	 */
	public SpecialBean2(List<SpecialImage> listImage, String goods_name,
			String isCollect, String isSupport, String goods_price,
			String goods_id, String goods_taobao,String goods_intro,String goods_aliId,int praise_count) {
		super();
		this.listImage = listImage;
		this.goods_name = goods_name;
		this.isCollect = isCollect;
		this.isSupport = isSupport;
		this.goods_price = goods_price;
		this.goods_id = goods_id;
		this.goods_taobao=goods_taobao;
		this.goods_intro=goods_intro;
		this.goods_aliId=goods_aliId;
		this.praise_count=praise_count;
	}
	@Override
	public String toString() {
		return "SpecialBean2 [listImage=" + listImage + ", goods_name="
				+ goods_name + ", isCollect=" + isCollect + ", isSupport="
				+ isSupport + ", goods_price=" + goods_price + ", goods_id="
				+ goods_id + ", goods_taobao=" + goods_taobao
				+ ", goods_intro=" + goods_intro + ", goods_aliId="
				+ goods_aliId + ", praise_count=" + praise_count + "]";
	}

	
	
}
