/*
 * Plain data holder for one feedback entry, and the list that FeedbackActivity's Gson parse builds
 * from the server's "opinionList" JSON array. Gson matches JSON keys to field names, so the
 * underscore-style field names must stay identical to the server keys; renaming a field leaves
 * that value null after parsing. Every value is kept as a String, including status and grade, and
 * callers compare or parse them as text.
 */
package com.veltezo.aiyi_android.mine;

public class FeedBackMsgBean {
	private String member_portrait;
	private String opinion_id;
	private String opinion_text;
	private String opinion_status;
	private String opinion_grade;

	public FeedBackMsgBean(String member_portrait, String opinion_id,
			String opinion_text, String opinion_status, String opinion_grade) {
		super();
		this.member_portrait = member_portrait;
		this.opinion_id = opinion_id;
		this.opinion_text = opinion_text;
		this.opinion_status = opinion_status;
		this.opinion_grade = opinion_grade;
	}

	/**
	 * No-argument constructor that a deserializer such as Gson can use before it fills the fields
	 * by reflection.
	 */
	public FeedBackMsgBean() {
	}

	/**
	 * Holds a numeric grade as text; FeedbackActivity passes it to Integer.parseInt when the
	 * status is "2".
	 */
	public String getOpinion_grade() {
		return opinion_grade;
	}

	public void setOpinion_grade(String opinion_grade) {
		this.opinion_grade = opinion_grade;
	}

	public String getMember_portrait() {
		return member_portrait;
	}

	public void setMember_portrait(String member_portrait) {
		this.member_portrait = member_portrait;
	}

	public String getOpinion_id() {
		return opinion_id;
	}

	public void setOpinion_id(String opinion_id) {
		this.opinion_id = opinion_id;
	}

	public String getOpinion_text() {
		return opinion_text;
	}

	public void setOpinion_text(String opinion_text) {
		this.opinion_text = opinion_text;
	}

	public String getOpinion_status() {
		return opinion_status;
	}

	public void setOpinion_status(String opinion_status) {
		this.opinion_status = opinion_status;
	}

}
