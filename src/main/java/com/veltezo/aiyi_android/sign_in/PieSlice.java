/*
 * One pie chart slice: its size value, gift title and required points, all settable.
 */
package com.veltezo.aiyi_android.sign_in;

/**
 * 饼图中的一块：大小、标题(礼品名)、所需积分
 */
public class PieSlice {

	private float value;
	private String title;
	private int score;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
