/*
 * Holds one recommendation: the posting member, the image's id, URL, title, text and link, a like
 * state kept as text, a goods id and price, two counts, and a UI-only expanded flag.
 * getRecommendListData builds an instance from one JSON object. The adapter reads the fields and
 * changes only rePraise and isOpened.
 */
package com.veltezo.aiyi_android.recommend;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendList {
	private MemberEntity memberEntity;

	private String reId;
	private String reImageContent;
	private String reImageLink;
	private String reImageTitle;
	private String reImageUrl;
	/**
	 * Kept as text; the adapter parses it as an integer, where 0 means not liked, and stores "0"
	 * or "1" after a server reply.
	 */
	private String rePraise;
	private String reUserId;
	private String goodId;
	/**
	 * UI state only: it never comes from JSON, and the factory always starts it as false, so every
	 * parsed entry is collapsed.
	 */
	private boolean isOpened = false;
	private String reExam;
	private int reOrderCount;
	private int rePaiseCount;
	/**
	 * Becomes "0" when the JSON has no goodPrice key.
	 */
	private String goodPrice;

	public String getGoodPrice() {
		return goodPrice;
	}

	public void setGoodPrice(String goodPrice) {
		this.goodPrice = goodPrice;
	}

	public int getReOrderCount() {
		return reOrderCount;
	}

	public void setReOrderCount(int reOrderCount) {
		this.reOrderCount = reOrderCount;
	}

	public int getRePaiseCount() {
		return rePaiseCount;
	}

	public void setRePaiseCount(int rePaiseCount) {
		this.rePaiseCount = rePaiseCount;
	}

	public String getReExam() {
		return reExam;
	}

	public void setReExam(String reExam) {
		this.reExam = reExam;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	public MemberEntity getMemberEntity() {
		return memberEntity;
	}

	public void setMemberEntity(MemberEntity memberEntity) {
		this.memberEntity = memberEntity;
	}

	public String getReId() {
		return reId;
	}

	public void setReId(String reId) {
		this.reId = reId;
	}

	public String getReImageContent() {
		return reImageContent;
	}

	public void setReImageContent(String reImageContent) {
		this.reImageContent = reImageContent;
	}

	public String getReImageLink() {
		return reImageLink;
	}

	public void setReImageLink(String reImageLink) {
		this.reImageLink = reImageLink;
	}

	public String getReImageTitle() {
		return reImageTitle;
	}

	public void setReImageTitle(String reImageTitle) {
		this.reImageTitle = reImageTitle;
	}

	public String getReImageUrl() {
		return reImageUrl;
	}

	public void setReImageUrl(String reImageUrl) {
		this.reImageUrl = reImageUrl;
	}

	public String getRePraise() {
		return rePraise;
	}

	public void setRePraise(String rePraise) {
		this.rePraise = rePraise;
	}

	public String getReUserId() {
		return reUserId;
	}

	public void setReUserId(String reUserId) {
		this.reUserId = reUserId;
	}

	public RecommendList() {
		super();
	}

	/**
	 * In the parameter order isOpened comes before goodId, unlike the field order, so callers must
	 * follow this signature rather than the fields.
	 */
	public RecommendList(MemberEntity memberEntity, String reId,
			String reImageContent, String reImageLink, String reImageTitle,
			String reImageUrl, String rePraise, String reUserId,
			boolean isOpened, String goodId, String reExam, int reOrderCount, int rePaiseCount, String goodPrice) {
		super();
		this.memberEntity = memberEntity;
		this.reId = reId;
		this.reImageContent = reImageContent;
		this.reImageLink = reImageLink;
		this.reImageTitle = reImageTitle;
		this.reImageUrl = reImageUrl;
		this.rePraise = rePraise;
		this.reUserId = reUserId;
		this.isOpened = isOpened;
		this.goodId = goodId;
		this.reExam = reExam;
		this.reOrderCount = reOrderCount;
		this.rePaiseCount = rePaiseCount;
		this.goodPrice = goodPrice;
	}

	@Override
	public String toString() {
		// Lists every field, with the nested member through its own toString.
		return "RecommendList [memberEntity=" + memberEntity + ", reId=" + reId
				+ ", reImageContent=" + reImageContent + ", reImageLink="
				+ reImageLink + ", reImageTitle=" + reImageTitle
				+ ", reImageUrl=" + reImageUrl + ", rePraise=" + rePraise
				+ ", reUserId=" + reUserId + ", goodId=" + goodId
				+ ", isOpened=" + isOpened + ", reExam=" + reExam
				+ ", reOrderCount=" + reOrderCount + ", rePaiseCount="
				+ rePaiseCount + ", goodPrice=" + goodPrice + "]";
	}

	/**
	 * Every key except goodPrice is required, and a missing key throws JSONException. String
	 * fields are trimmed, so " 12 " becomes "12", while goodPrice is taken untrimmed.
	 */
	public static RecommendList getRecommendListData(JSONObject jsonObject) throws JSONException {

		// memberEntity must be a nested JSON object; getJSONObject throws JSONException if it is
		// absent or not an object.
		MemberEntity memberEntity = MemberEntity.getMenberEntityData(jsonObject.getJSONObject("memberEntity"));
		
		String reId = jsonObject.getString("reId").trim();
		String reExam = jsonObject.getString("reExam").trim();
		String reImageContent = jsonObject.getString("reImageContent").trim();
		String reImageLink = jsonObject.getString("reImageLink").trim();
		String reImageTitle = jsonObject.getString("reImageTitle").trim();
		String reImageUrl = jsonObject.getString("reImageUrl").trim();
		String rePraise = jsonObject.getString("rePraise").trim();
		String reUserId = jsonObject.getString("reUserId").trim();
		String goodId = jsonObject.getString("goodId").trim();
		
		// getInt accepts numbers or numeric strings, so 5 and "5" both give 5; other values throw
		// JSONException.
		int reOrderCount = jsonObject.getInt("reOrderCount");
		int rePaiseCount = jsonObject.getInt("rePaiseCount");
		String goodPrice = "0";
		if (jsonObject.has("goodPrice")) {
			goodPrice = jsonObject.getString("goodPrice");
		}
		// false is passed for isOpened, so every parsed entry starts collapsed.
		return new RecommendList(memberEntity, reId, reImageContent, reImageLink, reImageTitle, reImageUrl, rePraise, reUserId, false, goodId, reExam, reOrderCount, rePaiseCount, goodPrice);
	}
}
