/*
 * Immutable pair of a reminder type's label id and display name, set once in the constructor;
 * toString renders both fields.
 */
package com.veltezo.aiyi_android.reminder;

/**
 * 提醒类型(sceneMap)：labelId 和 labelName
 */
public class AddRemindTypeBean {

	private String labelId;
	private String labelName;

	public AddRemindTypeBean(String labelId, String labelName) {
		super();
		this.labelId = labelId;
		this.labelName = labelName;
	}

	public String getLabelId() {
		return labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	@Override
	public String toString() {
		return "AddRemindTypeBean [labelId=" + labelId + ", labelName="
				+ labelName + "]";
	}
}
