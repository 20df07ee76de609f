/*
 * Sign-in record holding the last sign-in date, the score and the consecutive sign-in day count,
 * with getters and setters.
 */
package com.veltezo.aiyi_android.sign_in;

/**
 * 签到记录(signRecord)：最后签到日期(yyyy-MM-dd)、积分、连续签到天数
 */
public class SignRecord {

	private String lastSignTime;
	private int score;
	private int number;

	public String getLastSignTime() {
		return lastSignTime;
	}

	public void setLastSignTime(String lastSignTime) {
		this.lastSignTime = lastSignTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
