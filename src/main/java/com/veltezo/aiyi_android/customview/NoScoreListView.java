/*
 * ListView that measures its height against a huge AT_MOST bound, so it reports the combined
 * height of all its rows. A parent then scrolls it, and it has nothing left to scroll itself.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView或列表条目中的ListView，高度展开显示全部条目，自身不滚动
 */
public class NoScoreListView extends ListView {

	public NoScoreListView(Context context) {
		super(context);
	}

	public NoScoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 keeps the size inside the 30 bits a MeasureSpec has for size, because the
		// top two bits carry the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
