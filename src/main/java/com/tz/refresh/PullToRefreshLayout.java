/*
 * Lays out three children as a vertical strip shifted by pullY, with the head above the content
 * and the foot below it. While idle, dispatchTouchEvent turns drags into half as much offset. On
 * release it either snaps back or holds the head or foot in view and calls OnRefreshListener.
 * refreshFinish and loadmoreFinish wait one second, then return to idle with no offset.
 */
package com.tz.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 下拉刷新、上拉加载的布局：子View依次为头部、内容（实现Pullable）、底部。
 * 拖动时整体平移，超过头部（底部）高度松开即回调监听。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * finish treats both values the same.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0, REFRESHING = 1, LOADING = 2;

	private OnRefreshListener mListener;
	/**
	 * Any state but INIT makes dispatchTouchEvent pass events straight through, so no new pull
	 * starts during a refresh or load.
	 */
	private int state = INIT;
	private float lastY;
	private float pullY; // >0 下拉，<0 上拉

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() < 3) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		View head = getChildAt(0), content = getChildAt(1), foot = getChildAt(2);
		int offset = (int) pullY;
		// With pullY 120 and a 100px head, the head spans 20 to 120 and the content starts at 120;
		// at 0 the head sits fully above the top.
		head.layout(0, offset - head.getMeasuredHeight(), head.getMeasuredWidth(), offset);
		content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
		foot.layout(0, offset + content.getMeasuredHeight(), foot.getMeasuredWidth(),
				offset + content.getMeasuredHeight() + foot.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getChildCount() < 3 || !(getChildAt(1) instanceof Pullable) || state != INIT) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) getChildAt(1);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - lastY) / 2; // 阻尼
			lastY = ev.getY();
			// Each direction clamps at 0, so one drag cannot cross from pulling down into pulling
			// up; canPullDown and canPullUp are asked on every move.
			if ((pullY > 0 || (pullY == 0 && dy > 0)) && pullable.canPullDown()) {
				pullY = Math.max(0, pullY + dy);
			} else if ((pullY < 0 || (pullY == 0 && dy < 0)) && pullable.canPullUp()) {
				pullY = Math.min(0, pullY + dy);
			}
			if (pullY != 0) {
				requestLayout();
				// Consuming the move keeps the child from scrolling while the layout is offset.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reaching the head height holds the offset at exactly that height while refreshing;
			// the foot is handled the same way below.
			if (pullY >= getChildAt(0).getMeasuredHeight() && pullY > 0) {
				state = REFRESHING;
				setPull(getChildAt(0).getMeasuredHeight());
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (-pullY >= getChildAt(2).getMeasuredHeight() && pullY < 0) {
				state = LOADING;
				setPull(-getChildAt(2).getMeasuredHeight());
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (pullY != 0) {
				setPull(0);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void setPull(float y) {
		pullY = y;
		requestLayout();
	}

	/**
	 * 刷新完毕：头部停留片刻后收起
	 * 
	 * @param result SUCCEED 或 FAIL
	 */
	public void refreshFinish(int result) {
		finish(result);
	}

	/**
	 * 加载完毕：底部停留片刻后收起
	 * 
	 * @param result SUCCEED 或 FAIL
	 */
	public void loadmoreFinish(int result) {
		finish(result);
	}

	private void finish(int result) {
		// 停留1秒后收起
		postDelayed(new Runnable() {
			@Override
			public void run() {
				state = INIT;
				setPull(0);
			}
		}, 1000);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
