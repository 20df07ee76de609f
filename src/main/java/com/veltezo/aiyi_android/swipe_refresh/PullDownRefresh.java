/*
 * Pull-to-refresh layout that passes mostly horizontal drags to its children. It remembers the
 * touch-down point, and on each move compares horizontal and vertical travel, declining to
 * intercept when horizontal travel is larger; otherwise the parent class decides.
 */
package com.veltezo.aiyi_android.swipe_refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下拉刷新布局：只拦截以纵向为主的滑动，横向滑动（轮播图、横向列表）留给子View
 */
public class PullDownRefresh extends SwipeRefreshLayout {

	/**
	 * Touch-down point, updated only on ACTION_DOWN and used as the origin for every later move.
	 */
	private float downX, downY;

	public PullDownRefresh(Context context) {
		super(context);
	}

	public PullDownRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: down at (0,0) and a move to (30,10) gives 30 > 10, so the children get the
			// drag; at (10,30), or on an exact tie, the refresh logic decides.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
