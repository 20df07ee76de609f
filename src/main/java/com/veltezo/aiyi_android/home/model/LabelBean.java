/*
 * Holds one label's name, string id and URL, plus an int special_id, with constructors and
 * accessors.
 */
package com.veltezo.aiyi_android.home.model;

public class LabelBean {

	private String label_name;

	private String label_id;

	private String label_url;

	/**
	 * Kept as an int, unlike the string ids; the no-argument constructor leaves it 0.
	 */
	private int special_id;

	/**
	 * Arguments run name, id, URL, special_id, matching the field order.
	 */
	public LabelBean(String label_name, String label_id, String label_url,
			int special_id) {
		super();
		this.label_name = label_name;
		this.label_id = label_id;
		this.label_url = label_url;
		this.special_id = special_id;
	}

	public int getSpecial_id() {
		return special_id;
	}

	public void setSpecial_id(int special_id) {
		this.special_id = special_id;
	}

	public LabelBean() {
		super();
	}

	public String getLabel_name() {
		return label_name;
	}

	public void setLabel_name(String label_name) {
		this.label_name = label_name;
	}

	public String getLabel_id() {
		return label_id;
	}

	public void setLabel_id(String label_id) {
		this.label_id = label_id;
	}

	public String getLabel_url() {
		return label_url;
	}

	public void setLabel_url(String label_url) {
		this.label_url = label_url;
	}
}
