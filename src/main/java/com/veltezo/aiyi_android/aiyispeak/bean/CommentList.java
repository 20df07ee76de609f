/*
 * Holds one comment on a feed entry: ids of the comment, its entry and its parent, the text and
 * time, and the commenter's and replied-to user's details. The static fromJson reads each key only
 * when present and fills absent ones with "". It turns integer ids into decimal strings and
 * strings through as-is, then builds the object with the full constructor. AiYiSayList.fromJson
 * calls it once per element of its commentList array.
 */
package com.veltezo.aiyi_android.aiyispeak.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentList
{
	private String cId;//"评论ID",
	private String sId;//"心情ID",
	private String parentId;//"父id",
	private String comment;//"评论内容",
	private String commentCreateTime;//"评论日期",
	private String commentUserId;//"评论人ID",
	private String commentUserName;//"评论人昵称",
	private String commentUserPortrait;//"评论人头像",
	private String saidUserId;//"被评论人ID",
	/**
	 * Read as a plain string by fromJson; "" when absent.
	 */
	private String replyUserName;
	public String getcId() {
		return cId;
	}
	public void setcId(String cId) {
		this.cId = cId;
	}
	public String getsId() {
		return sId;
	}
	public void setsId(String sId) {
		this.sId = sId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCommentCreateTime() {
		return commentCreateTime;
	}
	public void setCommentCreateTime(String commentCreateTime) {
		this.commentCreateTime = commentCreateTime;
	}
	public String getCommentUserId() {
		return commentUserId;
	}
	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}
	public String getCommentUserName() {
		return commentUserName;
	}
	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}
	public String getCommentUserPortrait() {
		return commentUserPortrait;
	}
	public void setCommentUserPortrait(String commentUserPortrait) {
		this.commentUserPortrait = commentUserPortrait;
	}
	public String getSaidUserId() {
		return saidUserId;
	}
	public void setSaidUserId(String saidUserId) {
		this.saidUserId = saidUserId;
	}
	
	
	public String getReplyUserName() {
		return replyUserName;
	}
	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}
	@Override
	public String toString() {
		return "CommentList [cId=" + cId + ", sId=" + sId + ", parentId="
				+ parentId + ", comment=" + comment + ", commentCreateTime="
				+ commentCreateTime + ", commentUserId=" + commentUserId
				+ ", commentUserName=" + commentUserName
				+ ", commentUserPortrait=" + commentUserPortrait
				+ ", saidUserId=" + saidUserId + ", replyUserName="
				+ replyUserName + "]";
	}
	/**
	 * Stores the arguments as given; the order of the ten strings must match the fields exactly,
	 * since every parameter has the same type.
	 */
	public CommentList(String cId, String sId, String parentId, String comment,
			String commentCreateTime, String commentUserId,
			String commentUserName, String commentUserPortrait,
			String saidUserId, String replyUserName) {
		super();
		this.cId = cId;
		this.sId = sId;
		this.parentId = parentId;
		this.comment = comment;
		this.commentCreateTime = commentCreateTime;
		this.commentUserId = commentUserId;
		this.commentUserName = commentUserName;
		this.commentUserPortrait = commentUserPortrait;
		this.saidUserId = saidUserId;
		this.replyUserName = replyUserName;
	}
	/**
	 * Leaves every field null, whereas fromJson never produces null fields.
	 */
	public CommentList()
	{
		super();
	}
	/**
	 * Each missing key yields "". A present key holding the wrong type makes getInt or getString
	 * throw JSONException, and the caller gets no partial object.
	 */
	public static CommentList fromJson(JSONObject jsonObject) throws JSONException{
		
		String cId = "";
		String sId = "";
		String parentId = "";
		String comment = "";
		String commentCreateTime = "";
		String commentUserId = "";
		String commentUserName = "";
		String commentUserPortrait= "";
		String saidUserId= "";
		String replyUserName= "";
		if(jsonObject.has("cId"))
		{
			// cId, sId, parentId, commentUserId and saidUserId are read as integers and turned
			// into text, e.g. 7 becomes "7".
			cId = jsonObject.getInt("cId")+"";
		}
		if(jsonObject.has("sId"))
		{
			sId = jsonObject.getInt("sId")+"";
		}
		if(jsonObject.has("parentId"))
		{
			parentId = jsonObject.getInt("parentId")+"";
		}
		if(jsonObject.has("comment"))
		{
			// Unlike AiYiSayList's username, no string here is trimmed.
			comment = jsonObject.getString("comment");
		}
		if(jsonObject.has("commentCreateTime"))
		{
			commentCreateTime = jsonObject.getString("commentCreateTime");
		}
		if(jsonObject.has("commentUserId"))
		{
			commentUserId = jsonObject.getInt("commentUserId")+"";
		}
		if(jsonObject.has("commentUserName"))
		{
			commentUserName = jsonObject.getString("commentUserName");
		}
		if(jsonObject.has("commentUserPortrait"))
		{
			commentUserPortrait = jsonObject.getString("commentUserPortrait");
		}
		if(jsonObject.has("saidUserId"))
		{
			saidUserId = jsonObject.getInt("saidUserId")+"";
		}
		if(jsonObject.has("replyUserName"))
		{
			replyUserName = jsonObject.getString("replyUserName");
		}
		
		
		
		// Every field is non-null here because each default is "".
		return new CommentList(cId, sId, parentId, comment, commentCreateTime, commentUserId, commentUserName,
				commentUserPortrait, saidUserId, replyUserName);
	}
	
	
	
}
