/*
 * Points mall item with id, name, image, price and required points; Serializable so it can ride in
 * an Intent extra.
 */
package com.veltezo.aiyi_android.sign_in;

import java.io.Serializable;

/**
 * 积分商城商品(scoreGoodsList)
 */
public class ScoreGoodsList implements Serializable {

	/**
	 * Fixed version id, so serialized forms keep matching this class when it changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String image;
	private String price;
	private int score;// 兑换所需积分

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public int getScore() {
		return score;
	}
}
