/*
 * Holds one feed entry received from a server as JSON: author fields, text, type, praise count and
 * praise flag, two image URL lists, an optional ShareEntity and a list of CommentList replies. The
 * static fromJson reads each known key only when it is present. It turns integer ids, counts and
 * flags into decimal strings, copies arrays into new ArrayLists and hands each comment object to
 * CommentList.fromJson, then feeds everything to the full constructor. A missing key leaves a
 * string field as "" but leaves a list or the share entity null, so callers must null-check those.
 */
package com.veltezo.aiyi_android.aiyispeak.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiYiSayList
{
	private String sId;// "心情ID"
	private String userId;// "用户id"
	private String username;
	private String userPortrait;// "头像"
	private List<String> littleImagesList;// "图片数组无大图"
	private List<String> imagesList;// "图片数组带大图"
	private String createTime;
	/**
	 * Held as text; fromJson fills it from a JSON integer, so a count of 12 is stored as "12".
	 */
	private String praiseCount;// "点赞数量"
	private String text;// "内容"
	private String type;// "类型"
	/**
	 * Decimal text of the JSON integer under "isPraise", or "" when the key is absent.
	 */
	private String isPraise;//是否点赞
	private ShareEntity shareEntity;
	private List<CommentList> commentList;
	
	public String getsId() {
		return sId;
	}
	public void setsId(String sId) {
		this.sId = sId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserPortrait() {
		return userPortrait;
	}
	public void setUserPortrait(String userPortrait) {
		this.userPortrait = userPortrait;
	}
	
	public List<String> getLittleImagesList() {
		return littleImagesList;
	}
	public void setLittleImagesList(List<String> littleImagesList) {
		this.littleImagesList = littleImagesList;
	}
	public List<String> getImagesList() {
		return imagesList;
	}
	public void setImagesList(List<String> imagesList) {
		this.imagesList = imagesList;
	}
	
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	public ShareEntity getShareEntity() {
		return shareEntity;
	}
	public void setShareEntity(ShareEntity shareEntity) {
		this.shareEntity = shareEntity;
	}
	public List<CommentList> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<CommentList> commentList) {
		this.commentList = commentList;
	}
	
	
	
	/**
	 * Stores every argument as given, with no copying, so later changes to a passed list show
	 * through this object.
	 */
	public AiYiSayList(String sId, String userId, String username,
			String userPortrait, List<String> littleImagesList,
			List<String> imagesList, String createTime, String praiseCount,
			String text, String type,String isPraise,ShareEntity shareEntity ,List<CommentList> commentList)
	{
		super();
		this.sId = sId;
		this.userId = userId;
		this.username = username;
		this.userPortrait = userPortrait;
		this.littleImagesList = littleImagesList;
		this.imagesList = imagesList;
		this.createTime = createTime;
		this.praiseCount = praiseCount;
		this.text = text;
		this.type = type;
		this.isPraise = isPraise;
		this.shareEntity = shareEntity;
		this.commentList = commentList;
	}
	/**
	 * Leaves every field null, unlike fromJson, which starts strings at "".
	 */
	public AiYiSayList()
	{
		super();
	}
	@Override
	public String toString() {
		return "AiYiSayList [sId=" + sId + ", userId=" + userId + ", username="
				+ username + ", userPortrait=" + userPortrait
				+ ", littleImagesList=" + littleImagesList + ", imagesList="
				+ imagesList + ", createTime=" + createTime + ", praiseCount="
				+ praiseCount + ", text=" + text + ", type=" + type
				+ ", isPraise=" + isPraise + ", shareEntity=" + shareEntity
				+ ", commentList=" + commentList + "]";
	}
	
	/**
	 * Throws JSONException when a present key has the wrong type, for example "sId":"abc" fails
	 * getInt. Because comments are parsed inside this call, one malformed comment also aborts the
	 * whole entry.
	 */
	public static AiYiSayList fromJson(JSONObject jsonObject) throws JSONException
	{
		// Defaults used when a key is missing: "" for strings, and null for lists and the share
		// entity.
		String sId = "";
		String userId = "";
		String username = "";
		String userPortrait = "";
		List<String> littleImagesList = null;
		List<String> imagesList = null;
		String createTime = "";
		String praiseCount = "";
		String text = "";
		String type = "";
		String isPraise= "";
		ShareEntity shareEntity = null;
		List<CommentList> commentList = null;
	
		if(jsonObject.has("sId"))
		{
			// getInt plus "" yields decimal text, so 42 becomes "42".
			sId = jsonObject.getInt("sId")+"";
		}
		if(jsonObject.has("userId"))
		{
			userId = jsonObject.getInt("userId")+"";
		}
		if(jsonObject.has("username"))
		{
			// username is the only field trimmed; text and URLs keep their surrounding whitespace.
			username = jsonObject.getString("username").toString().trim();
		}
		if(jsonObject.has("userPortrait"))
		{
			userPortrait = jsonObject.getString("userPortrait");
		}
		if(jsonObject.has("createTime"))
		{
			createTime = jsonObject.getString("createTime");
		}
		if(jsonObject.has("praiseCount"))
		{
			praiseCount = jsonObject.getInt("praiseCount")+"";
		}
		if(jsonObject.has("text"))
		{
			text = jsonObject.getString("text");
		}
		if(jsonObject.has("type"))
		{
			type = jsonObject.getInt("type")+"";
		}
		if(jsonObject.has("isPraise"))
		{
			isPraise = jsonObject.getInt("isPraise")+"";
		}
		if(jsonObject.has("littleImagesList"))
		{
			// A present but empty array gives an empty list, while an absent key leaves the list
			// null.
			JSONArray jsonArry = jsonObject.getJSONArray("littleImagesList");
			littleImagesList = new ArrayList<String>();
			for (int i = 0; i < jsonArry.length(); i++)
			{
				// Each element is converted with toString, so a number 5 in the array becomes "5".
				littleImagesList.add(jsonArry.get(i).toString().trim());
			}
		}
		if(jsonObject.has("imagesList"))
		{
			JSONArray jsonArry = jsonObject.getJSONArray("imagesList");
			imagesList = new ArrayList<String>();
			for (int i = 0; i < jsonArry.length(); i++)
			{
				imagesList.add(jsonArry.get(i).toString().trim());
			}
		}
		if(jsonObject.has("shareEntity"))
		{
			// Any JSONException from the nested parse propagates out of this method.
			shareEntity = ShareEntity.fromJson(jsonObject.getJSONObject("shareEntity"));
		}
		if(jsonObject.has("commentList"))
		{
			commentList = new ArrayList<CommentList>();
			JSONArray jsonArray = jsonObject.getJSONArray("commentList");
			// Comments keep the order they have in the JSON array.
			for(int i = 0;i<jsonArray.length();i++)
			{
				CommentList cl = CommentList.fromJson(jsonArray.getJSONObject(i));
				commentList.add(cl);
			}
		}
		
		return new AiYiSayList(sId, userId, username, userPortrait, littleImagesList,
				imagesList, createTime, praiseCount, text, type,isPraise,shareEntity,commentList);
	}
}
