/*
 * Pairs a special id with a template image string, with accessors and constructors.
 */
package com.veltezo.aiyi_android.home.model;

public class TemplateSpecialBean {

	private String specialId;

	private String templateImage;

	public TemplateSpecialBean(String specialId, String templateImage) {
		super();
		this.specialId = specialId;
		this.templateImage = templateImage;
	}

	/**
	 * Leaves both fields null until the setters are called.
	 */
	public TemplateSpecialBean() {
		super();
	}

	public String getspecialId() {
		return specialId;
	}

	public void setspecialId(String specialId) {
		this.specialId = specialId;
	}

	public String getTemplateImage() {
		return templateImage;
	}

	public void setTemplateImage(String templateImage) {
		this.templateImage = templateImage;
	}

}
