/*
 * A HorizontalScrollView that claims horizontal drags from its parent and reports taps with their
 * x position. On down it saves the point. Each move adds the offsets from that point and blocks
 * parent interception while horizontal movement is not less than vertical. An up within 5 pixels
 * of the down point calls the listener with the down x and consumes the event. Unlike
 * MainViewPager, it does not check the child count before claiming the gesture.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizonScrollView extends HorizontalScrollView {

	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public MyHorizonScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizonScrollView(Context context) {
		super(context);
	}

	/**
	 * Reset on each down; compound += truncates the float offsets to ints.
	 */
	private int xDistance, yDistance;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0;
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// Both totals start at 0, so a first move with no offset still counts as horizontal
			// and blocks the parent.
			final float xDiff = Math.abs(ev.getX() - downPoint.x);
			final float yDiff = Math.abs(ev.getY() - downPoint.y);

			xDistance += xDiff;
			yDistance += yDiff;

			// mostly horizontal drag: keep the parent from stealing the gesture
			if (xDistance >= yDistance) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// barely moved since down: treat as a tap
			if (PointF.length(ev.getX() - downPoint.x, ev.getY() - downPoint.y) < 5) {
				// Passes the x where the finger went down, in this view's own coordinates, not the
				// x at release.
				onSingleTouch(MyHorizonScrollView.this, downPoint.x);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);

	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void onSingleTouch(View v, float dis) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(v, dis);
		}
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(View v, float dis);
	}

}
