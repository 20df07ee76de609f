/*
 * Shows a pull-to-refresh, paged list of recommended goods, fetched by POST with the page number,
 * an optional session id and an optional search word. onRefresh, onLoadMore and the message
 * handler reset or advance current and call loadData, which posts the request when online or else
 * falls back to the response cached for that page number. getResult caches each response, rebuilds
 * the list for page one or appends for later pages, and stops the list's refresh and load-more
 * indicators. isClickable is cleared before a load and set again when it ends, so a second refresh
 * or load-more is ignored meanwhile. The list starts with a placeholder item whose id is "-1",
 * which the adapter draws as its own row.
 */
package com.veltezo.aiyi_android.hotrecommend;

import com.veltezo.aiyi_android.Api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.solraria.XListView;
import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.ACache;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 热门推荐
 */
public class HotRecommendFragment extends Fragment implements XListView.IXListViewListener {

	private XListView xListView;

	private HotRecommondAdapter adapter;

	/**
	 * 请求加载数据的次数
	 */
	private int current = 1;

	/**
	 * 解决加载数据过程中，重复点击加载更多/刷新
	 */
	private boolean isClickable = true;
	private String searchContent = "";

	private Handler handler;
	private List<GoodsList> totalList;

	/**
	 * Built lazily with new Handler(), so the first call must come from a thread with a Looper. A
	 * message restarts from page one with its text as the search word, empty meaning no filter,
	 * unless a load is running.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// msg.obj must be a String or null, or the cast throws.
					searchContent = (String) msg.obj;
					if (!TextUtils.isEmpty(searchContent)) {
						if (isClickable) {
							current = 1;
							isClickable = false;
							loadData(searchContent);
						}
					} else {
						if (isClickable) {
							current = 1;
							isClickable = false;
							loadData(searchContent);
						}
					}

				};
			};
		}
		return handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_hot_recommend, null);
		initView(v);

		// The placeholder sits at index 0 before any data arrives, and getResult keeps it there.
		totalList = new ArrayList<GoodsList>();
		GoodsList placeHolderItem = new GoodsList();
		placeHolderItem.setId("-1");
		totalList.add(placeHolderItem);
		adapter = new HotRecommondAdapter(totalList, getActivity());
		xListView.setAdapter(adapter);
		xListView.setSelector(R.color.transparent);

		loadData("");
		return v;
	}

	private void initView(View v) {
		xListView = (XListView) v.findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

	}

	private void download(String keyWord) {
		HttpUtils httpUtils = new HttpUtils();
		// Turns off xUtils' static response cache for POST, so every HttpUtils instance fetches
		// each page fresh.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		RequestParams params = new RequestParams();

		SharedPreferences sp = getActivity().getSharedPreferences("personInfo",
				Activity.MODE_PRIVATE);
		String sessionId = sp.getString("sessionId", "");
		if (!TextUtils.isEmpty(sessionId)) {
			params.addBodyParameter("sessionId", sessionId);
		}
		// Starting from 1, two load-mores send current=3.
		params.addBodyParameter("current", String.valueOf(current));

		if (!TextUtils.isEmpty(keyWord)) {
			params.addBodyParameter("goodName", keyWord);
		}
		String url = Api.RECOMMEND_HOME;

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 页面已离开
						if (getActivity() == null) {
							return;
						}
						String result = responseInfo.result;
						getResult(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("", "");
						// 失败的这一页下次加载更多时重新请求
						if (current > 1) {
							current -= 1;
						}
						xListView.stopLoadMore();
						xListView.stopRefresh();
						isClickable = true;
					}
				});
	}

	@Override
	public void onRefresh() {
		// The host must be MainActivity, or this cast throws.
		searchContent = ((MainActivity) getActivity()).getEditTextContent();
		if (isClickable) {
			xListView
					.setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
			current = 1;
			isClickable = false;
			loadData(searchContent);
		}
	}

	@Override
	public void onLoadMore() {
		searchContent = ((MainActivity) getActivity()).getEditTextContent();
		if (isClickable) {
			current += 1;
			isClickable = false;
			loadData(searchContent);
		}
	}

	/**
	 * 加载数据
	 * @param key 
	 */
	private void loadData(String key) {
		if (NetworkUtils.isNetworkAvaiable(getActivity())) {
			download(key);
		} else {
			CommonUtil.toastNoNetWork(getActivity());
			// Offline, the response saved for the same page is reused, e.g. page 2 reads
			// "HotRecommendFragment2"; the key holds only the page number.
			String result = ACache.get(getActivity()).getAsString(
					"HotRecommendFragment" + current);
			if (!TextUtils.isEmpty(result)) {
				getResult(result);
			} else {
				if (current > 1) {
					current -= 1;
				}
				xListView.stopLoadMore();
				xListView.stopRefresh();
				CommonUtil.toast(getActivity(), "已经没有更多热荐信息了");
				isClickable = true;
			}
		}
	}

	/**
	 * 数据处理，可以公用
	 * @param result
	 */
	private void getResult(String result) {
		// Saved before parsing, even when the page is empty, so an offline read gets the latest
		// response for this page number.
		ACache.get(getActivity()).put("HotRecommendFragment" + current, result);
		List<GoodsList> temp = GoodsList.fromJson(result);
		if (temp != null && temp.size() > 0) {
			if (current == 1) {
				totalList = new ArrayList<GoodsList>();
				GoodsList placeHolderItem = new GoodsList();
				placeHolderItem.setId("-1");
				totalList.add(placeHolderItem);
				totalList.addAll(temp);
				adapter = new HotRecommondAdapter(totalList, getActivity());
				xListView.setAdapter(adapter);
				xListView.stopRefresh();
			} else {
				totalList.addAll(temp);
				adapter.notifyDataSetChanged();
				xListView.stopLoadMore();
			}
		} else {
			// 第一页为空（搜索无结果）时只留占位项
			if (current == 1) {
				// Drops everything after index 0, leaving only the placeholder, which must be
				// present.
				totalList.subList(1, totalList.size()).clear();
				adapter.notifyDataSetChanged();
			}
			xListView.stopLoadMore();
			xListView.stopRefresh();
			CommonUtil.toast(getActivity(), "已经没有更多热荐信息了");
		}
		// Released after both outcomes so the next refresh or load-more can start.
		isClickable = true;
	}

	public void onResume() {
		super.onResume();
		// Umeng page tracking, opened here and closed in onPause under the same class name.
		MobclickAgent.onPageStart(getClass().getName());
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	};

}
