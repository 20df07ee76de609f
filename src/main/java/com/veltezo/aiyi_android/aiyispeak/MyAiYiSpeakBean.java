/*
 * Plain value holder for one entry in the grouped list; the full constructor sets every field, and
 * only childId can change afterwards.
 */
package com.veltezo.aiyi_android.aiyispeak;

import java.util.List;

/**
 * 我的爱意说列表中的一条（按天分组：parentId 为天的序号，childId 为当天内的序号，-1 表示“今天暂无爱意说”占位）
 */
public class MyAiYiSpeakBean {

	private int sId;
	/**
	 * Stays null with the no-arg constructor, unlike the string fields, which start empty.
	 */
	private List<String> littleImagesList;
	private String text = "";
	private String createTime = "";
	private int type;// 1 文字图片，2 分享链接
	private String title = "";
	private String image = "";
	private int parentId;
	/**
	 * The only mutable field, through setChildId, so an entry's place within its day can be
	 * renumbered after creation.
	 */
	private int childId;

	public MyAiYiSpeakBean() {
		super();
	}

	public MyAiYiSpeakBean(int sId, List<String> littleImagesList, String text,
			String createTime, int type, String title, String image,
			int parentId, int childId) {
		super();
		this.sId = sId;
		this.littleImagesList = littleImagesList;
		this.text = text;
		this.createTime = createTime;
		this.type = type;
		this.title = title;
		this.image = image;
		this.parentId = parentId;
		this.childId = childId;
	}

	public int getsId() {
		return sId;
	}

	public List<String> getLittleImagesList() {
		return littleImagesList;
	}

	public String getText() {
		return text;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public int getParentId() {
		return parentId;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	@Override
	public String toString() {
		// Lists every field, for logging.
		return "MyAiYiSpeakBean [sId=" + sId + ", littleImagesList="
				+ littleImagesList + ", text=" + text + ", createTime="
				+ createTime + ", type=" + type + ", title=" + title
				+ ", image=" + image + ", parentId=" + parentId
				+ ", childId=" + childId + "]";
	}
}
