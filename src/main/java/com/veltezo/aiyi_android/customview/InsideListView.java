/*
 * Keeps the full-height measuring of NoScoreListView unchanged and adds only the two constructors.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 嵌在ScrollView中的ListView，高度展开显示全部条目
 */
public class InsideListView extends NoScoreListView {

	public InsideListView(Context context) {
		super(context);
	}

	public InsideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
