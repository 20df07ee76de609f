/*
 * ScrollView that passes the new vertical offset from each scroll change to one optional listener.
 * The listener is set with setOnScrollListener, and passing null stops the callbacks.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class MyScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only t, the new top offset, is forwarded. The horizontal offset and the old values
			// are dropped.
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * 滚动回调
	 */
	public interface OnScrollListener {
		/**
		 * @param scrollY 纵向滚动距离
		 */
		void onScroll(int scrollY);
	}
}
