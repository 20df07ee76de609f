/*
 * Holds a recommender's nickname and portrait read from a JSON object, with both values trimmed.
 */
package com.veltezo.aiyi_android.recommend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐人：昵称和头像
 */
public class MemberEntity {

	private String nickname;
	private String portrait;

	public String getNickname() {
		return nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	/**
	 * Throws JSONException if either key is missing; surrounding whitespace is removed from both
	 * values.
	 */
	public static MemberEntity getMenberEntityData(JSONObject jsonObject) throws JSONException {
		MemberEntity entity = new MemberEntity();
		entity.nickname = jsonObject.getString("nickname").trim();
		entity.portrait = jsonObject.getString("portrait").trim();
		return entity;
	}
}
