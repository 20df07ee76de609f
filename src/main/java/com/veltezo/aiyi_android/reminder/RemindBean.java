/*
 * Data holder for one reminder. Gson fills it from each entry of the server's "ramindLst" in
 * RemindActivity, and RemindAdapter and Dao read it. Gson matches JSON keys to these field names
 * exactly, so renaming a field changes which key it reads.
 */
package com.veltezo.aiyi_android.reminder;

import java.util.List;

public class RemindBean {
	
	/**
	 * RemindAdapter shows this as the row's date and also feeds it to getDayCount, so it must
	 * begin with the yyyy年MM月dd日 pattern to produce a non-zero day count.
	 */
	private String remind_time;
	private String remind_type;
	private String remind_name;
	/**
	 * The only list-typed field; Gson fills it from a JSON array of strings.
	 */
	private List<String> remind_twoTime;
	/**
	 * Passed to each row's SwipeItemLayout through setRemindId.
	 */
	private String remind_id;
	private String remind_remark;
	private String remark_useless;
	private String alertTime;
	/**
	 * Shown as the row's type text in RemindAdapter.
	 */
	private String labelName;
	
	

	public RemindBean(String remind_time, String remind_type,
			String remind_name, List<String> remind_twoTime, String remind_id,
			String remind_remark, String remark_useless, String alertTime,
			String labelName) {
		super();
		this.remind_time = remind_time;
		this.remind_type = remind_type;
		this.remind_name = remind_name;
		this.remind_twoTime = remind_twoTime;
		this.remind_id = remind_id;
		this.remind_remark = remind_remark;
		this.remark_useless = remark_useless;
		this.alertTime = alertTime;
		this.labelName = labelName;
	}
	/**
	 * Gson builds beans through this constructor, so any key absent from the JSON leaves its field
	 * null.
	 */
	public RemindBean() {
		super();
	}
	public String getLabelName() {
		return labelName;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public String getAlertTime() {
		return alertTime;
	}
	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}
	public String getRemark_useless() {
		return remark_useless;
	}
	public void setRemark_useless(String remark_useless) {
		this.remark_useless = remark_useless;
	}
	public String getRemind_time() {
		return remind_time;
	}
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}
	public String getRemind_type() {
		return remind_type;
	}
	public void setRemind_type(String remind_type) {
		this.remind_type = remind_type;
	}
	public String getRemind_name() {
		return remind_name;
	}
	public void setRemind_name(String remind_name) {
		this.remind_name = remind_name;
	}
	
	public List<String> getRemind_twoTime() {
		return remind_twoTime;
	}
	public void setRemind_twoTime(List<String> remind_twoTime) {
		this.remind_twoTime = remind_twoTime;
	}
	public String getRemind_id() {
		return remind_id;
	}
	public void setRemind_id(String remind_id) {
		this.remind_id = remind_id;
	}
	public String getRemind_remark() {
		return remind_remark;
	}
	public void setRemind_remark(String remind_remark) {
		this.remind_remark = remind_remark;
	}
	/**
	 * RemindActivity logs this text for each reminder it saves.
	 */
	@Override
	public String toString() {
		return "RemindBean [remind_time=" + remind_time + ", remind_type="
				+ remind_type + ", remind_name=" + remind_name
				+ ", remind_twoTime=" + remind_twoTime + ", remind_id="
				+ remind_id + ", remind_remark=" + remind_remark
				+ ", remark_useless=" + remark_useless + ", alertTime="
				+ alertTime + ", labelName=" + labelName + "]";
	}
}
