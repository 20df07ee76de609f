/*
 * Shows the signed-in user's message list one page at a time and lets the user clear it. Every
 * fetch goes through downLoad. It posts the stored session id and a page number, appends the
 * returned notices to msgList, and then advances currentPage. Because of that, the first load,
 * pull-to-refresh and a regained connection all start at page 1, while loading at the list end
 * asks for whatever page comes next. msgList is the same list the adapter shows, so each change to
 * it is followed by notifyDataSetChanged. A one-shot layout listener sets the pull distance once
 * real sizes are known.
 */
package com.veltezo.aiyi_android.mine;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.swipe_refresh.CustomListView;
import com.veltezo.aiyi_android.swipe_refresh.RefreshLayout;
import com.veltezo.aiyi_android.utils.CommonUtil;
import com.veltezo.aiyi_android.utils.ConnectivityReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 *
 */
public class MyMsgActivity extends Activity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	/**
	 * iv_pb is the progress spinner that rotate turns; both request callbacks hide it.
	 */
	private ImageView iv_back, iv_dele, iv_pb;
	/**
	 * Replaced on every downLoad call, so the callbacks end whichever animator is current when
	 * they run.
	 */
	private ObjectAnimator rotate;

	private List<MyMsgData> msgList;
	private ConnectivityReceiver connectivityReceiver;

	private RefreshLayout refreshLayout;
	private CustomListView lv;

	private MyMsgAdapter adapter;

	/**
	 * Next page to request; starts at 1 and grows by one after each successfully parsed response.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymsg);
		initView();
		setOnClickListenner();
	}

	private void initView() {
		iv_dele = (ImageView) findViewById(R.id.iv_mymsg_dele);
		iv_back = (ImageView) findViewById(R.id.iv_mymsg_back);
		iv_pb = (ImageView) findViewById(R.id.iv_mymsg_progress);

		connectivityReceiver = new ConnectivityReceiver(MyMsgActivity.this);
		// Bound before the downLoad at the end of initView, which asks this receiver whether a
		// connection exists.
		connectivityReceiver.bind(MyMsgActivity.this);

		refreshLayout = (RefreshLayout) findViewById(R.id.refresh_mymsg);
		lv = (CustomListView) findViewById(R.id.lv_mymsg);
		refreshLayout.setColorScheme(R.color.umeng_comm_text_topic_light_color,R.color.umeng_comm_yellow,R.color.umeng_comm_green,R.color.umeng_comm_linked_text);
		ViewTreeObserver vto = refreshLayout.getViewTreeObserver();
		// Registered so onGlobalLayout can size the pull distance once the parent has a real
		// height.
		vto.addOnGlobalLayoutListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);

		msgList = new ArrayList<MyMsgData>();
		// The adapter is given msgList itself; later code changes this list in place and then
		// notifies the adapter instead of building a new list.
		adapter = new MyMsgAdapter(MyMsgActivity.this, msgList);
		lv.setAdapter(adapter);
		downLoad(currentPage);
	}

	private void setOnClickListenner() {
		iv_back.setOnClickListener(this);
		iv_dele.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_mymsg_back:
			finish();
			CommonUtil.activityChangedAnimation(MyMsgActivity.this,R.anim.no_anim, R.anim.out_to_bottom);
			break;
		case R.id.iv_mymsg_dele:
			// The dialog is shown before its window content is swapped for the custom layout, so
			// the buttons are looked up in that window, not in the activity.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.custom_alertdialog_delemsg);
			TextView view = (TextView) window.findViewById(R.id.tv_dialog_title);
			Button positive = (Button) window.findViewById(R.id.bt_positive);
			Button negative = (Button) window.findViewById(R.id.bt_negative);
			positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleMsg();
					alertDialog.dismiss();
				}
			});
			negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			break;
		default:
			break;
		}

	}

	/**
	 * Posts only the session id. On a "success" status it resets paging and empties the local
	 * list; any other status changes nothing and shows no message, and a malformed body is only
	 * logged.
	 */
	private void deleMsg() {
		HttpUtils httpUtils = new HttpUtils();
		// sHttpCache is static, so turning off POST caching here affects every HttpUtils instance
		// and keeps replies from being served from cache.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		RequestParams params = new RequestParams();
		String sessionId = CommonUtil.getSP(MyMsgActivity.this).getString("sessionId", "");
		params.addBodyParameter("sessionId", sessionId);
		httpUtils.send(HttpRequest.HttpMethod.POST, Api.MY_MSG, params,new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getString("status").equals("success")) {
								CommonUtil.toast(MyMsgActivity.this, "消息已删除");
								currentPage = 1;
								msgList.clear();
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(HttpException error, String msg) {
						CommonUtil.toastConnFailure(MyMsgActivity.this);
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		connectivityReceiver.bind(MyMsgActivity.this);
		// Registered on each resume: when the network comes back, the list reloads from page 1.
		connectivityReceiver.setOnNetworkAvailableListener(new ConnectivityReceiver.OnNetworkAvailableListener() {
			public void onNetworkUnavailable() {
			}

			public void onNetworkAvailable() {
				currentPage = 1;
				downLoad(currentPage);
			}
		});
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(MyMsgActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectivityReceiver.unbind(MyMsgActivity.this);
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(MyMsgActivity.this);
	}

	/**
	 * currentPage already points past the last page loaded, so this fetches the next one. The
	 * footer loading state is cleared after 1.5 seconds whether or not the reply has arrived.
	 */
	public void onLoad() {
		downLoad(currentPage);
		refreshLayout.postDelayed(new Runnable() {
			public void run() {
				refreshLayout.setLoading(false);
			}
		}, 1500);
	}

	public void onRefresh() {
		currentPage = 1;
		downLoad(currentPage);
	}

	public void onGlobalLayout() {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Pull distance is 40% of the parent height, capped at 500 dp. Example: parent 1000 px,
		// density 2 gives min(400, 1000) = 400 px.
		Float mDistanceToTriggerSync = Math.min(((View) refreshLayout.getParent()).getHeight() * 0.4f, 500 * metrics.density);
		try {
			// The field is private in SwipeRefreshLayout, so it is set by reflection; if the
			// lookup or the write fails, the error is logged and the default distance stays.
			Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");
			field.setAccessible(true);
			field.setFloat(refreshLayout, mDistanceToTriggerSync);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ViewTreeObserver obs = refreshLayout.getViewTreeObserver();
		// Removing the listener makes this tuning run only once, after the first layout pass.
		obs.removeOnGlobalLayoutListener(this);

	}

	public void downLoad(final int pageNum) {
		rotate = CommonUtil.loadProgressAnimation(iv_pb);
		rotate.start();
		// Without a connection only a toast is shown and no request is sent.
		if (!connectivityReceiver.hasConnection()) {
			CommonUtil.toastNoNetWork(MyMsgActivity.this);
		} else {
			HttpUtils httpUtils = new HttpUtils();
			HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
			RequestParams params = new RequestParams();
			String sessionId = CommonUtil.getSP(MyMsgActivity.this).getString("sessionId", "");
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("page", pageNum + "");// 分页
			httpUtils.send(HttpRequest.HttpMethod.POST, Api.MY_MSG, params,new RequestCallBack<String>() {

						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject	jsonObject;
							try {
								// Clearing inside the success callback keeps the old rows visible
								// until new data arrives. A failed page-1 request leaves the
								// existing rows in place.
								if (pageNum == 1) {
									msgList.clear();
								}
								jsonObject = new JSONObject(responseInfo.result);
								JSONArray msgs = jsonObject.getJSONArray("noticeList");
								for (int i = 0; i < msgs.length(); i++) {
									JSONObject jo = msgs.getJSONObject(i);
									MyMsgData msg = MyMsgData.fromJson(jo);
									msgList.add(msg);
								}
								if (rotate != null) {
									rotate.end();
								}
								iv_pb.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								refreshLayout.setRefreshing(false);
								// Reached only when the whole body parsed. A JSONException skips
								// this increment and also the spinner and refresh reset above.
								currentPage++;
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// On failure the page number stays the same, so the next load retries that
						// page.
						public void onFailure(HttpException error, String msg) {
							if (rotate != null) {
								rotate.end();
							}
							iv_pb.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
							CommonUtil.toastConnFailure(MyMsgActivity.this);
						}
					});
		}
	}
}
