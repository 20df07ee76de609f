/*
 * One points record with a signed change, a reason and a creation time, read through getters only.
 */
package com.veltezo.aiyi_android.sign_in;

/**
 * 积分记录(scoreRecord)：积分变化、原因、时间
 */
public class IntegralNoteModel {

	private int score;// 正数为获得，负数为消费
	private String reason;
	private String createTime;

	public int getScore() {
		return score;
	}

	public String getReason() {
		return reason;
	}

	public String getCreateTime() {
		return createTime;
	}
}
