/*
 * Holds a content view and a menu view side by side. onLayout gives the content the full width and
 * puts the menu just past the right edge, so scrolling this layout horizontally by up to the
 * menu's width reveals the menu. swipe follows the finger, finishSwipe snaps open or closed, and
 * smoothOpen and smoothClose animate through two Scrollers with their own interpolators, stepped
 * by computeScroll. Tapping the menu closes the item and, if a handler is set, sends it remindId
 * parsed as an int for what and the RemindBean for obj.
 */
package com.veltezo.aiyi_android.customview;

import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.veltezo.aiyi_android.reminder.RemindBean;

/**
 * 可左滑的列表条目：内容在左，菜单（删除）在右侧屏幕外，滑动后露出。
 * 点击菜单时向handler发送消息：what为提醒id，obj为RemindBean。
 */
public class SwipeItemLayout extends FrameLayout {

	private View contentView;
	private View menuView;
	private Scroller openScroller;
	private Scroller closeScroller;
	/**
	 * Points to whichever Scroller was started last, so computeScroll steps only the current
	 * animation.
	 */
	private Scroller scroller;
	/**
	 * Set when an animation starts, before it ends.
	 */
	private boolean isOpen = false;

	private String remindId;
	private Handler handler;
	private RemindBean remindBean;

	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		closeScroller = new Scroller(getContext(), closeInterpolator);
		openScroller = new Scroller(getContext(), openInterpolator);
		scroller = closeScroller;
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		menuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				smoothClose();
				if (handler != null) {
					// remindId must be set to a numeric string before a tap. Otherwise parseInt
					// throws NumberFormatException.
					handler.sendMessage(handler.obtainMessage(Integer.parseInt(remindId), remindBean));
				}
			}
		});
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}

	public void setHanlder(Handler handler) {
		this.handler = handler;
	}

	public void setRemindBean(RemindBean remindBean) {
		this.remindBean = remindBean;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = getMeasuredWidth();
		// The row height comes from the content, so the menu is stretched to match it.
		int height = contentView.getMeasuredHeight();
		contentView.layout(0, 0, width, height);
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
	}

	/**
	 * 跟随手指滑动
	 * 
	 * @param dx 手指向左移动的距离
	 */
	public void swipe(int dx) {
		// Clamped to [0, menu width]. Example with a 200 px menu at scrollX 150: dx 80 gives 230,
		// which is clamped to 200, and dx -200 is clamped to 0.
		int x = Math.max(0, Math.min(getScrollX() + dx, menuView.getWidth()));
		scrollTo(x, 0);
	}

	/**
	 * 手指抬起：滑出超过菜单一半则打开，否则关闭
	 * 
	 * @return 是否打开
	 */
	public boolean finishSwipe() {
		// Example with a 200 px menu: a scroll of 101 opens it and a scroll of 100 closes it.
		if (getScrollX() > menuView.getWidth() / 2) {
			smoothOpen();
		} else {
			smoothClose();
		}
		return isOpen;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void smoothOpen() {
		isOpen = true;
		scroller = openScroller;
		// The scroll covers only the remaining distance. Example: from 120 with a 200 px menu it
		// scrolls 80 over 300 ms.
		scroller.startScroll(getScrollX(), 0, menuView.getWidth() - getScrollX(), 0, 300);
		postInvalidate();
	}

	public void smoothClose() {
		isOpen = false;
		scroller = closeScroller;
		scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		// Runs during drawing. Each step scrolls and asks for another frame until the scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
