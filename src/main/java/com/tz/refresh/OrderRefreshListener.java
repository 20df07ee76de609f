/*
 * Answers pull-to-refresh and load-more callbacks by waiting five seconds on a Handler and then
 * reporting success to the layout, so each gesture ends after a fixed delay with no data work.
 */
package com.tz.refresh;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class OrderRefreshListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			// The no-argument Handler binds to the calling thread's Looper, so this runs on that
			// thread after 5000 ms.
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				Log.i("INFO", "onRefresh");
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				Log.i("INFO", "onLoadMore");
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
