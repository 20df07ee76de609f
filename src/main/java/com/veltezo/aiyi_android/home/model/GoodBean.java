/*
 * Holds a goods detail's name, intro, price string, shop link and picture list, with getters only.
 * The picture list mixes both picture kinds, told apart by each GoodPicture's type.
 */
package com.veltezo.aiyi_android.home.model;

import java.util.List;

import com.veltezo.aiyi_android.goods.GoodPicture;

/**
 * 商品详情（Gson 解析 "goods"）
 */
public class GoodBean {

	private String name;
	private String intro;
	private String price;
	private String taobao;// 淘宝链接
	private List<GoodPicture> goodsImageList;

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public String getPrice() {
		return price;
	}

	public String getTaobao() {
		return taobao;
	}

	public List<GoodPicture> getGoodsImageList() {
		return goodsImageList;
	}
}
