/*
 * One reward tier with the points it requires and the name of the gift.
 */
package com.veltezo.aiyi_android.sign_in;

/**
 * 可兑换礼品的积分档(obtainedScoreGoods)：所需积分和礼品名
 */
public class ObtainedScoreGoods {

	private int score;
	private String goodsName;

	public int getScore() {
		return score;
	}

	public String getGoodsName() {
		return goodsName;
	}
}
