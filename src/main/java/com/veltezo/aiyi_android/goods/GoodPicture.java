/*
 * Holds a goods picture's type string and URL, exposing getters only.
 */
package com.veltezo.aiyi_android.goods;

/**
 * 商品图片：type 为"1"是轮播图，其它是详情图
 */
public class GoodPicture {

	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
