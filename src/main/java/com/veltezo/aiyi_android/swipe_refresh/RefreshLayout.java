/*
 * Adds load-more on top of the pull-down refresh that PullDownRefresh provides. onLayout finds the
 * ListView child once. dispatchTouchEvent records where each gesture starts and where it last
 * moved, and on finger-up asks canLoad whether to show the footer and call the listener. The
 * caller must call setLoading(false) when the load ends, because that removes the footer, clears
 * the recorded positions and lets canLoad pass again.
 */
package com.veltezo.aiyi_android.swipe_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.veltezo.aiyi_android.R;

/**
 * 下拉刷新之外，在其中的ListView滑到底部后继续上拉时加载更多
 */
public class RefreshLayout extends PullDownRefresh {

	private ListView mListView;
	private View mListViewFooter;
	private OnLoadListener mOnLoadListener;
	/**
	 * Smallest upward drag, in pixels, that counts as a pull-up.
	 */
	private int mTouchSlop;
	/**
	 * Raw screen Y of the last down and of the latest move; down minus latest is the upward drag.
	 */
	private float mYDown, mLastY;
	private boolean isLoading = false;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated without a parent, so it only appears in the list once setLoading(true) adds it
		// as a footer.
		mListViewFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
		mListViewFooter.findViewById(R.id.foot_arrowImageView).setVisibility(View.GONE);
		mListViewFooter.findViewById(R.id.foot_progressBar).setVisibility(View.VISIBLE);
		((TextView) mListViewFooter.findViewById(R.id.foot_tipsTextView)).setText("正在加载...");
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The search runs until a list is found; if several children are ListViews, the last one
		// wins.
		if (mListView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					mListView = (ListView) getChildAt(i);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture sets both ends to the touch point, so a tap with no moves gives a drag
			// of zero and cannot start a load.
			mYDown = mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (canLoad()) {
				setLoading(true);
				mOnLoadListener.onLoad();
			}
			break;
		}
		// Every event still goes on to the parent's handling, so the refresh gesture and list
		// scrolling keep working.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 列表已到底部、手指上拉、且不在加载中时可加载更多
	 */
	private boolean canLoad() {
		// Example: with a slop of 24 px, a down at 900 and a last move at 860 give 40 px of upward
		// drag. If the last visible position is 19 in a 20-item adapter, the load starts.
		return mOnLoadListener != null && !isLoading && !isRefreshing() && mListView != null
				&& mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1
				&& mYDown - mLastY >= mTouchSlop;
	}

	/**
	 * 显示或隐藏底部“正在加载”
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (mListView == null) {
			return;
		}
		if (loading) {
			mListView.addFooterView(mListViewFooter);
		} else {
			mListView.removeFooterView(mListViewFooter);
			// Zeroing both keeps the drag at zero until the next down.
			mYDown = mLastY = 0;
		}
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	/**
	 * 加载更多的回调
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
