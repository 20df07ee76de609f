/*
 * Shows the user's score history as a paged list backed by a POST request that carries the stored
 * session id. The field current is the page counter that the pull handlers share with
 * downloadData. A pull-down sets it back to 1, and a pull-up asks for the next page. A successful
 * page is parsed with Gson and either replaces or extends noteList. The adapter reads noteList
 * directly, so the list view shows each change.
 */
package com.veltezo.aiyi_android.sign_in;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralNoteActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView iv_back;
	private List<IntegralNoteModel> noteList;
	private PullToRefreshListView listView;
	private IntegralNoteListAdapter adapter;
	/**
	 * A 1-based page number sent to the server. It only moves forward after a page comes back with
	 * at least one record.
	 */
	private int current = 1;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralnote);
		gson = new Gson();
		// initViews must run before downloadData, because the no-network branch calls
		// listView.onRefreshComplete and needs the list view already found.
		initViews();
		// 下载数据
		downloadData();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
	}

	/**
	 * Every outcome ends with listView.onRefreshComplete so the pull indicator stops. This covers
	 * no network, HTTP failure, a body that is not JSON, success=false and a missing scoreRecord.
	 */
	private void downloadData() {
		if (!NetworkUtils.isNetworkAvaiable(IntegralNoteActivity.this)) {
			CommonUtil.toastNoNetWork(getApplicationContext());
			listView.onRefreshComplete();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			SharedPreferences sp = getSharedPreferences("personInfo",
					Context.MODE_PRIVATE);
			// An empty string is sent when no session has been stored under personInfo.
			String sessionId = sp.getString("sessionId", "");
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("current", current + "");
			params.addBodyParameter("pageSize", "10");
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.SCORE_NOTE, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject object = new JSONObject(
										responseInfo.result);
								if (object.has("success")) {
									if (object.getBoolean("success")) {
										if (object.has("scoreRecord")) {
											String scoreRecord = object
													.getString("scoreRecord");
											List<IntegralNoteModel> list = gson
													.fromJson(
															scoreRecord,
															new TypeToken<List<IntegralNoteModel>>() {
															}.getType());
											if (null != list && list.size() > 0) {
												// Page 1 replaces the list and adapter, so a
												// pull-down refresh drops earlier rows, while later
												// pages append. Example: after page 1 succeeds,
												// current is 2; a pull-up then sends current=2, and
												// its up to 10 rows follow the first 10.
												if (current == 1) {
													noteList = new ArrayList<IntegralNoteModel>();
													noteList.addAll(list);
													adapter = new IntegralNoteListAdapter(
															noteList,
															IntegralNoteActivity.this);
													listView.setAdapter(adapter);
												} else {
													noteList.addAll(list);
													adapter.notifyDataSetChanged();
												}
												listView.onRefreshComplete();
												current++;
											} else {
												// A null or empty page leaves current unchanged, so
												// the next pull-up asks for the same page again.
												CommonUtil
														.toast(getApplicationContext(),
																"没有更多记录了");
												listView.onRefreshComplete();
											}
										} else {
											listView.onRefreshComplete();
										}
									} else {
										listView.onRefreshComplete();
									}
								} else {
									listView.onRefreshComplete();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								listView.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil
									.toastConnFailure(getApplicationContext());
							listView.onRefreshComplete();
						}
					});
		}
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView.setOnRefreshListener(IntegralNoteActivity.this);
		// BOTH turns on pull-down (reload from page 1) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// An empty adapter is installed so the list already has an adapter before the first
		// response arrives.
		noteList = new ArrayList<IntegralNoteModel>();
		adapter = new IntegralNoteListAdapter(noteList,
				IntegralNoteActivity.this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		current = 1;
		downloadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		downloadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking is paired: start and resume here, end and pause in onPause.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
