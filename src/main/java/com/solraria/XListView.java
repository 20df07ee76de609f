/*
 * A ListView that grows a header when dragged down at the top, and grows a footer bottom margin
 * when dragged up at the bottom; onTouchEvent turns finger movement into these size changes. On
 * release it decides whether to start a refresh or a load and calls the IXListViewListener. It
 * then animates the header height or footer margin back, using one shared Scroller driven from
 * computeScroll. A refresh or load stays in progress until the caller invokes stopRefresh or
 * stopLoadMore.
 */
package com.solraria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.veltezo.aiyi_android.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部是第0个HeaderView，所以条目位置要减一。
 */
public class XListView extends ListView {

	/**
	 * Finger movement is divided by this, so a 90px drag changes the header height or footer
	 * margin by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拖动距离与头部、底部移动距离之比
	/**
	 * Compared with the footer bottom margin using strict greater-than, so a margin of exactly 50
	 * does not count.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过50px松开即加载更多
	/**
	 * Duration in milliseconds of the snap-back animations started by resetHeaderHeight and
	 * resetFooterHeight.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Shared by header and footer, but only the header keeps its current state, in mHeaderState.
	 */
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

	private IXListViewListener mListener;
	private Scroller mScroller;
	private boolean mScrollBackHeader; // true：回滚头部；false：回滚底部
	/**
	 * -1 means no reference Y is held; every release sets it back to -1 so the next gesture
	 * measures from its own first event.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ImageView mArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private Animation mRotateUp, mRotateDown;

	private View mFooterView, mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层LinearLayout高度随内容，可见高度由mHeaderContainer的高度决定
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// A height of 0 hides the header; getHeaderVisibleHeight and setHeaderVisibleHeight read
		// and write this same layout height.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		// Measuring the content unbounded gives its natural full height, which is both the pull
		// threshold and the resting height while refreshing.
		mHeaderContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mHeaderHeight = mHeaderContent.getMeasuredHeight();

		// fillAfter keeps the arrow at its end angle after each 180ms turn; mRotateDown starts
		// from -180 so it undoes mRotateUp.
		mRotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUp.setDuration(180);
		mRotateUp.setFillAfter(true);
		mRotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDown.setDuration(180);
		mRotateDown.setFillAfter(true);

		// 底部
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer starts a load just as pulling past the threshold does, under the same
		// guards.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true) shows it.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只添加一次，且在setAdapter之前
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content's space, so pulling still reveals an empty
		// header; it never turns ready because updateHeaderHeight skips state changes when
		// disabled.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clears any load in progress so the footer shows its normal state again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		// Clearing the flag first makes resetHeaderHeight collapse the header to 0 instead of
		// holding it at full height; the hint and progress bar keep their loading look until the
		// next drag calls setHeaderState.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderState(int state) {
		// Returning on an unchanged state keeps repeated move events from restarting the arrow
		// animation.
		if (state == mHeaderState) {
			return;
		}
		mArrow.clearAnimation();
		if (state == STATE_LOADING) {
			mArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mArrow.startAnimation(mRotateUp);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				// The arrow turns back only when leaving the ready state; going from loading to
				// normal just shows it unrotated, since clearAnimation already removed the turn.
				if (mHeaderState == STATE_READY) {
					mArrow.startAnimation(mRotateDown);
				}
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// No footer state is stored; loading shows only the progress bar, and both normal and
		// loading set the normal hint text.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0, so an upward drag can shrink the header but not below
		// hidden.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates the scaled delta, so a 1.5px finger move (0.83 after scaling) changes
		// nothing.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Ready means taller than the natural height, for example 130 against a natural 100.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list on its first row so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate when hidden, or while refreshing unless the user pulled beyond full
		// height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		// 正在刷新时回到头部完整高度，否则完全收起
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollBackHeader = true;
		// Animates from the current height to the target; computeScroll applies each step, and
		// invalidate starts that cycle.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The ready state is chosen from the unclamped sum; the margin is then stored clamped at
		// 0.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			// The scroller is shared with the header, so whichever reset calls startScroll last
			// decides what computeScroll resizes.
			mScrollBackHeader = false;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Prevents a second load while one runs, and any load while the footer is disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the first event seen is not ACTION_DOWN, it becomes the reference point, so its delta
		// is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch applies when the first row (the header itself) is visible and the
			// header is open or the finger moves down; an open header also absorbs upward moves,
			// shrinking first. Otherwise, at the last row, an upward move grows the footer margin:
			// a 90px upward drag adds 50px, not yet above the threshold.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部：上拉底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every other action, including ACTION_UP and ACTION_CANCEL, ends the drag.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if the header was pulled past its natural height and none
				// is running; resetHeaderHeight then settles it at full height instead of 0.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Releasing with more than 50px of footer margin triggers a load; startLoadMore
				// applies its own guards.
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Always forwarding lets the ListView keep scrolling and handling clicks alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while an animation runs; postInvalidate requests the next frame, so steps continue
		// until it finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBackHeader) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once for each refresh started by a release; the listener must call stopRefresh
		 * when done.
		 */
		void onRefresh();

		/**
		 * Called after a release past the footer threshold or a footer tap; the listener must call
		 * stopLoadMore when done.
		 */
		void onLoadMore();
	}
}
