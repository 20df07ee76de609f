/*
 * ListView that decides for each gesture whether a drag is a horizontal swipe on the touched row.
 * onInterceptTouchEvent records the down point and the touched SwipeItemLayout, and closes a
 * different open item. Once a move passes the touch slop mostly sideways, isHorizontalSwipe sets
 * swiping and cancels the ListView's own touch state. onTouchEvent then passes finger deltas to
 * the row's swipe and calls finishSwipe on release. openItem tracks the one open row.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 条目可左滑露出删除按钮的ListView：横向滑动交给按下的SwipeItemLayout，同时只打开一个条目
 */
public class SwipeListView extends ListView {

	private float downX, downY, lastX;
	private boolean swiping;
	private SwipeItemLayout touchItem;
	private SwipeItemLayout openItem;
	private int touchSlop;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives -1 off any row, and getChildAt returns null for an index out
			// of range, so touchItem becomes null and no swipe can start.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
			// 按下其他条目时关闭已打开的条目
			if (openItem != null && openItem != touchItem && openItem.isOpen()) {
				openItem.smoothClose();
				openItem = null;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			// Intercepting takes the gesture away from the row's children once a swipe begins.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Checked here too, because when no child took the DOWN, later events reach
			// onTouchEvent without passing through onInterceptTouchEvent.
			isHorizontalSwipe(ev);
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// lastX minus x is positive when the finger moves left. Example: moving from 300 to
			// 280 scrolls the row 20 px toward the menu.
			touchItem.swipe((int) (lastX - ev.getX()));
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			openItem = touchItem.finishSwipe() ? touchItem : null;
			break;
		}
		return true;
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		if (!swiping && touchItem != null) {
			float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
			// Example with a slop of 16: dx 20 and dy 10 is a swipe, while dx 20 and dy 25 leaves
			// vertical scrolling to the list.
			if (dx > touchSlop && dx > dy) {
				swiping = true;
				lastX = ev.getX();
				// 开始横向滑动：取消ListView自身的按下、滚动状态
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
		return swiping;
	}
}
