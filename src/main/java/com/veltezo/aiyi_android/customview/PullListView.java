/*
 * ListView with a pull-to-refresh header and a pull-to-load footer. Both are measured once in the
 * constructor and hidden by a negative top padding equal to their height. onTouchEvent runs a
 * state machine: dragging from the top or bottom edge moves between PULL and RELEASE, letting go
 * in RELEASE moves to REFRESHING and calls the listener with which end was pulled, and the caller
 * must then call onRefreshComplete to return to DONE and hide the views. updateViews maps the
 * state onto arrows, tips, progress bars and padding.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltezo.aiyi_android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载的ListView。只添加一个HeaderView，条目位置要减一。
 */
public class PullListView extends ListView {

	/**
	 * Example: a 300 px finger drag pulls the header or footer out by 100 px.
	 */
	private static final int RATIO = 3; // 手指移动距离与头部（底部）拉出距离之比
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private OnRefreshListener refreshListener;

	private View headView, footView;
	private ImageView headArrow, footArrow;
	private ProgressBar headProgress, footProgress;
	private TextView headTips, headLastUpdated, footTips;
	private int headHeight, footHeight;

	private int state = DONE;
	/**
	 * Set on every accepted move. It picks which of the header or footer updateViews touches and
	 * which end onRefresh reports.
	 */
	private boolean isTop; // 当前拖动的是头部还是底部
	/**
	 * Snapshot of atTop and atBottom taken when the drag is anchored. Both can be true when all
	 * the rows fit on screen.
	 */
	private boolean canPullDown, canPullUp;
	/**
	 * -1 means no drag is anchored yet. It is reset on DOWN, UP and CANCEL.
	 */
	private float startY = -1;

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.listview_header, this, false);
		headArrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unconstrained before any layout so its height is known and can be used to hide
		// it with negative padding.
		headView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as not selectable. It takes adapter position 0, which is why item positions shift
		// by one.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.listview_footer, this, false);
		footArrow = (ImageView) footView.findViewById(R.id.foot_arrowImageView);
		footProgress = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
		footTips = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		// The footer's last-updated text is hidden, since only top refreshes record a time.
		footView.findViewById(R.id.foot_lastUpdatedTextView).setVisibility(View.GONE);
		footView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		footHeight = footView.getMeasuredHeight();
		footView.setPadding(0, -footHeight, 0, 0);
		addFooterView(footView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新（加载）完成，收起头部和底部
	 */
	public void onRefreshComplete() {
		// The timestamp is written only when a top refresh completes, not a bottom load.
		if (state == REFRESHING && isTop) {
			headLastUpdated.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		state = DONE;
		updateViews(0);
	}

	private boolean atTop() {
		// True when row 0 is visible and its top is not above the list's top edge. An empty list
		// counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private boolean atBottom() {
		// True when the last position, footer included, is visible and its bottom is inside the
		// list. An empty list counts as at the bottom.
		return getLastVisiblePosition() == getCount() - 1
				&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches only scroll normally. No new pull can start until
		// onRefreshComplete.
		if (state == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// The anchor is set on the first MOVE made while at an edge, not on DOWN, so a drag
			// that scrolls the list to an edge starts pulling from that point.
			if (startY == -1 && (atTop() || atBottom())) {
				startY = ev.getY();
				canPullDown = atTop();
				canPullUp = atBottom();
			}
			if (startY != -1) {
				float dy = ev.getY() - startY;
				// Example with headHeight 60: dragging down 200 gives distance 66, which is at
				// least 60, so the state is RELEASE. Dragging 150 gives 50, so the state is PULL
				// with top padding 50 - 60 = -10.
				if ((dy > 0 && canPullDown) || (dy < 0 && canPullUp)) {
					isTop = dy > 0;
					int distance = (int) Math.abs(dy) / RATIO;
					state = distance >= (isTop ? headHeight : footHeight) ? RELEASE : PULL;
					updateViews(distance);
					// Keeps the pulled end in view, and returning true stops the ListView from
					// also scrolling on this move.
					setSelection(isTop ? 0 : getCount() - 1);
					return true;
				}
				// Moving back past the anchor, or against the allowed direction, collapses any
				// shown view and falls through to normal scrolling.
				if (state != DONE) {
					state = DONE;
					updateViews(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a release past full height starts a refresh. A partial pull is simply
			// collapsed.
			if (state == RELEASE) {
				state = REFRESHING;
				updateViews(0);
				if (refreshListener != null) {
					refreshListener.onRefresh(isTop);
				}
			} else if (state == PULL) {
				state = DONE;
				updateViews(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 按状态更新头部（底部）的提示和拉出距离
	 */
	private void updateViews(int distance) {
		// Both views are reset first, so only the active end is ever shown. In DONE both stay
		// hidden.
		headView.setPadding(0, -headHeight, 0, 0);
		footView.setPadding(0, -footHeight, 0, 0);
		if (state == DONE) {
			return;
		}
		View view = isTop ? headView : footView;
		ImageView arrow = isTop ? headArrow : footArrow;
		TextView tips = isTop ? headTips : footTips;
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// (state == RELEASE) == isTop flips the header arrow in RELEASE but the footer arrow in
		// PULL, so each arrow turns over when the release point is passed.
		arrow.setRotation((state == RELEASE) == isTop ? 180 : 0);
		(isTop ? headProgress : footProgress).setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == PULL) {
			tips.setText(isTop ? "下拉刷新" : "上拉加载更多");
		} else if (state == RELEASE) {
			tips.setText(isTop ? "松开刷新" : "松开加载更多");
		} else {
			tips.setText(isTop ? "正在刷新..." : "正在加载...");
		}
		// Padding is the pulled distance minus the view's height. REFRESHING pins the view fully
		// shown with 0 padding.
		view.setPadding(0, state == REFRESHING ? 0 : distance - (isTop ? headHeight : footHeight), 0, 0);
	}

	/**
	 * 刷新监听
	 */
	public interface OnRefreshListener {
		/**
		 * @param isTop true为下拉刷新，false为上拉加载
		 */
		void onRefresh(boolean isTop);
	}
}
