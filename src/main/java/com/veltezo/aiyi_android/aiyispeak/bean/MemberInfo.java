/*
 * Plain holder of three private fields, all at default values.
 */
package com.veltezo.aiyi_android.aiyispeak.bean;

/**
 * 爱意说首页返回的当前用户("member")：id、昵称、头像
 */
public class MemberInfo {

	private int id;
	private String nickname;
	private String portrait;
}
