/*
 * Shows the user's score balance, avatar and nickname above a paged list of goods priced in score.
 * onCreate starts two independent POST requests, one for a goods page (which also returns the
 * total score) and one for the member profile. Pull-down reloads from page 1 and pull-up requests
 * the next page, with current as the shared page counter. Page 1 builds the adapter with the
 * balance, and later pages append to that adapter's list.
 */
package com.veltezo.aiyi_android.sign_in;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreGoodsActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView iv_back;
	private List<ScoreGoodsList> scoreGoodsList;
	private PullToRefreshListView listView;
	private ScoreGoodsListAdapter adapter;
	private Gson gson;
	/**
	 * A 1-based page to request. It advances only after a non-empty page, so adapter is always set
	 * once current is above 1.
	 */
	private int current = 1;
	private TextView tv_score;
	/**
	 * The latest balance from the goods response. The adapter only receives the value that was
	 * present when page 1 built it.
	 */
	private int totalScore;
	// 显示头像
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private CircleImageView civ_head;
	private TextView tv_userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_goods);
		gson = new Gson();
		initViews();
		// No adapter exists until the first non-empty page arrives, so list rows appear only after
		// download handles page 1.
		download();
		// 加载下头像和名称
		loadingHeadPicAndNameSource();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void download() {
		if (!NetworkUtils.isNetworkAvaiable(ScoreGoodsActivity.this)) {
			CommonUtil.toastNoNetWork(getApplicationContext());
			listView.onRefreshComplete();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// 禁用缓存
			HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
			// 拼接参数,访问接口
			RequestParams params = new RequestParams();
			params.addBodyParameter("current", current + "");
			params.addBodyParameter("pageSize", 10 + "");
			SharedPreferences sp = getSharedPreferences("personInfo",
					Context.MODE_PRIVATE);
			String sessionId = sp.getString("sessionId", "");
			params.addBodyParameter("sessionId", sessionId);
			// 判断网络是否可用
			boolean network = NetworkUtils
					.isNetworkAvaiable(getApplicationContext());
			// 有网请求数据
			if (network) {
				// 访问接口
				httpUtils.send(HttpRequest.HttpMethod.POST,
						Api.SCORE_GOODS_LIST,
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject object = new JSONObject(
											responseInfo.result);
									// The balance is read before the success flag, so the header
									// updates even when the response reports failure.
									if (object.has("totalScore")) {
										totalScore = object
												.getInt("totalScore");
										tv_score.setText(totalScore + "");
									}
									if (object.has("success")) {
										if (object.getBoolean("success")) {
											if (object.has("scoreGoodsList")) {
												String goodsList = object
														.getString("scoreGoodsList");
												// 解析json
												List<ScoreGoodsList> list = gson
														.fromJson(
																goodsList,
																new TypeToken<List<ScoreGoodsList>>() {
																}.getType());
												if (null != list
														&& list.size() > 0) {
													// The first response builds the adapter with its
													// goods and sets current to 2. A pull-up then sends
													// current=2 and appends rows, while a pull-down
													// resets current to 1 and replaces the list.
													if (current == 1) {
														scoreGoodsList = new ArrayList<ScoreGoodsList>();
														scoreGoodsList
																.addAll(list);
														adapter = new ScoreGoodsListAdapter(
																scoreGoodsList,
																ScoreGoodsActivity.this,
																totalScore);
														listView.setAdapter(adapter);
													} else {// 加载更多时，将新加载的数据添加到原有list中
														scoreGoodsList
																.addAll(list);
														adapter.notifyDataSetChanged();
													}
													listView.onRefreshComplete();
													current++;
												} else {
													// A null or empty page keeps current, so the next
													// pull-up retries the same page.
													CommonUtil
															.toast(getApplicationContext(),
																	"没有更多商品了");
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
			} else {
				CommonUtil.toastNoNetWork(getApplicationContext());
			}
		}
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView.setOnRefreshListener(ScoreGoodsActivity.this);
		// BOTH turns on pull-down reload and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		civ_head = (CircleImageView) findViewById(R.id.iv_head);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		current = 1;
		download();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		download();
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

	// 加载头像和名字的访问接口
	private void loadingHeadPicAndNameSource() {
		// 访问接口，获取头像和名字的路径
		// 设置参数
		RequestParams requestParams = new RequestParams();
		// Posts only the session id; an empty string is sent when none is stored.
		requestParams.addBodyParameter("sessionId",
				CommonUtil.getSP(ScoreGoodsActivity.this).getString(
						"sessionId", ""));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Api.GET_USER_INFO, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resultString = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(
									resultString);
							// getBoolean throws JSONException when success is missing, and so does
							// getJSONObject(0) on an empty memberInfo array. Both are caught below
							// and leave the header unchanged.
							Boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("memberInfo");
								// 头像
								if (jsonArray.getJSONObject(0).has(
										"member_portrait")) {
									// Only the first member entry is used, and the avatar and
									// nickname are each set only when their key is present.
									String imgUrl = jsonArray.getJSONObject(0)
											.getString("member_portrait");
									// 使用ImageLoader加载图片
									ImageLoader.getInstance().displayImage(
											imgUrl, civ_head, options);
								}
								// 名字
								if (jsonArray.getJSONObject(0).has(
										"member_nickname")) {
									String name = jsonArray.getJSONObject(0)
											.getString("member_nickname");
									tv_userName.setText(name);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
