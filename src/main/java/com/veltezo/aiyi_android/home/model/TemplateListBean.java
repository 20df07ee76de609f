/*
 * Getter-only holder pairing a template number string with the list of specials in that template.
 */
package com.veltezo.aiyi_android.home.model;

import java.util.List;

/**
 * 场合模板：No 为模板编号("1"-"6")，specialList 为模板中的专题
 */
public class TemplateListBean {

	private String No;
	private List<TemplateSpecialBean> specialList;

	public String getNo() {
		return No;
	}

	public List<TemplateSpecialBean> getSpecialList() {
		return specialList;
	}
}
