/*
 * Holds one goods entry as string fields plus a Boolean isShowButton flag.
 * getCollectGoodsListEditData builds an entry from a JSONObject. Each key is optional and defaults
 * to "", present values are trimmed, and isShowButton is set to false.
 */
package com.veltezo.aiyi_android.home.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectGoodsList {

	private String goods_name;

	private String goods_price;

	private String goods_image;

	private String goods_id;

	private String collect_id;

	private String goods_taobao;

	private String goods_aliId;

	/**
	 * A Boolean object, so it is null after the no-argument or four-argument constructor; only the
	 * JSON factory and the eight-argument constructor set it.
	 */
	private Boolean isShowButton;

	public String getGoods_aliId() {
		return goods_aliId;
	}

	public void setGoods_aliId(String goods_aliId) {
		this.goods_aliId = goods_aliId;
	}

	public String getCollect_id() {
		return collect_id;
	}

	public void setCollect_id(String collect_id) {
		this.collect_id = collect_id;
	}

	public Boolean getIsShowButton() {
		return isShowButton;
	}

	public void setIsShowButton(Boolean isShowButton) {
		this.isShowButton = isShowButton;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public String getGoods_taobao() {
		return goods_taobao;
	}

	public void setGoods_taobao(String goods_taobao) {
		this.goods_taobao = goods_taobao;
	}

	/**
	 * goods_aliId is not included in this text.
	 */
	@Override
	public String toString() {
		return "CollectGoodsList [goods_price=" + goods_price + ", goods_name="
				+ goods_name + ", goods_image=" + goods_image + ", goods_id="
				+ goods_id + ", isShowButton=" + isShowButton
				+ ", goods_taobao=" + goods_taobao + ", collect_id="
				+ collect_id + "]";
	}

	public CollectGoodsList() {
		super();
	}

	/**
	 * Arguments run price, name, image, id, flag, collect id, taobao, aliId, which is not the
	 * field order; callers must pass them in this order.
	 */
	public CollectGoodsList(String goods_price, String goods_name,
			String goods_image, String goods_id, Boolean isShowButton,
			String collect_id, String goods_taobao, String goods_aliId) {
		super();
		this.goods_price = goods_price;
		this.goods_name = goods_name;
		this.goods_image = goods_image;
		this.goods_id = goods_id;
		this.isShowButton = isShowButton;
		this.collect_id = collect_id;
		this.goods_taobao = goods_taobao;
		this.goods_aliId = goods_aliId;
	}

	/**
	 * Leaves goods_id, collect_id, goods_aliId and isShowButton null.
	 */
	public CollectGoodsList(String goods_price, String goods_name,
			String goods_image, String goods_taobao) {
		super();
		this.goods_price = goods_price;
		this.goods_name = goods_name;
		this.goods_image = goods_image;
		this.goods_taobao = goods_taobao;
	}

	/**
	 * A missing key yields "" and a present one is read with getString and trimmed. For
	 * {"goods_name":" Tea "}, goods_name is "Tea" and every other field is "". A JSONException
	 * from getString propagates to the caller.
	 */
	public static CollectGoodsList getCollectGoodsListEditData(
			JSONObject jsonObj) throws JSONException {

		String goods_price = "";

		String goods_name = "";

		String goods_image = "";

		String goods_id = "";

		String collect_id = "";

		String goods_taobao = "";

		String goods_aliId = "";

		if (jsonObj.has("goods_price")) {
			goods_price = jsonObj.getString("goods_price").trim();
		}

		if (jsonObj.has("goods_name")) {
			goods_name = jsonObj.getString("goods_name").trim();
		}

		if (jsonObj.has("goods_image")) {
			goods_image = jsonObj.getString("goods_image").trim();
		}

		if (jsonObj.has("goods_id")) {
			goods_id = jsonObj.getString("goods_id").trim();
		}

		if (jsonObj.has("collect_id")) {
			collect_id = jsonObj.getString("collect_id").trim();
		}

		if (jsonObj.has("goods_taobao")) {

			goods_taobao = jsonObj.getString("goods_taobao").trim();
		}

		if (jsonObj.has("goods_aliId")) {

			goods_aliId = jsonObj.getString("goods_aliId").trim();
		}

		return new CollectGoodsList(goods_price, goods_name, goods_image,
				goods_id, false, collect_id, goods_taobao, goods_aliId);
	}
}
