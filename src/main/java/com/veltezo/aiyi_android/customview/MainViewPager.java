/*
 * A ViewPager that claims horizontal drags from its parent and reports taps to an optional
 * listener. On down it records the touch point. On move it sums offsets from that point and, when
 * horizontal movement is at least as large as vertical, asks the parent not to intercept. On up
 * within 5 pixels of the down point it calls the listener and consumes the event.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MainViewPager extends ViewPager {
	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ints, so each float added by += is truncated, e.g. 30.7 adds 30.
	 */
	private int xDistance, yDistance;

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {

		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0;
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With one page or none the parent may still take over the drag.
			if (getChildCount() > 1) {
				float curX = evt.getX();
				float curY = evt.getY();

				// Offsets are measured from the down point on each move, not from the previous
				// move. Moves at (10,2) then (20,4) give xDistance 30 and yDistance 6.
				final float xDiff = Math.abs(curX - downPoint.x);
				final float yDiff = Math.abs(curY - downPoint.y);

				xDistance += xDiff;
				yDistance += yDiff;
				// mostly horizontal drag: keep the parent from stealing the gesture
				if (xDistance >= yDistance) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// barely moved since down: treat as a tap
			if (PointF.length(evt.getX() - downPoint.x, evt.getY()
					- downPoint.y) < 5) {
				// Returning true means super never sees this ACTION_UP.
				onSingleTouch(MainViewPager.this);
				return true;
			}
			break;
		}
		return super.onTouchEvent(evt);
	}

	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(v);
		}
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(View v);
	}
}
