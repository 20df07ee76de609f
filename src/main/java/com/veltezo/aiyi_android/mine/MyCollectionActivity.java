/*
 * Shows the logged-in user's saved goods in a pull-to-refresh list, fetching them page by page
 * with POST requests that carry the stored session id, and lets the user mark entries and delete
 * them on the server. onCreate reads login state, builds the views and loads page 1. A pull-down
 * resets the page and list and reloads; a pull-up asks for the next page while isCouldLoadingData
 * allows it. The edit button switches selection mode through the adapter's static
 * isShowRadioButton flag and each item's isShowButton flag, which select-all and delete read. A
 * successful delete clears the list and reloads from page 1.
 */
package com.veltezo.aiyi_android.mine;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.PullListView;
import com.veltezo.aiyi_android.home.model.CollectGoodsList;
import com.veltezo.aiyi_android.hotrecommend.GoodsDetailActivity;
import com.veltezo.aiyi_android.network.NetWorkUtil;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的收藏
public class MyCollectionActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullListView.OnRefreshListener {
	/**
	 * Created in initView over the same list instance this activity fills, so every change to list
	 * is followed by notifyDataSetChanged.
	 */
	private MyCollectionAdapter adapter;
	private PullListView listView;
	private ImageView iv_collect_show_back, iv_edit;
	private TextView tv_selete_all, tv_delete;
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Loaded pages are appended here; a pull-down refresh and a successful delete clear it before
	 * reloading.
	 */
	private List<CollectGoodsList> list = new ArrayList<CollectGoodsList>();
	private boolean isLogin; // 是否登陆
	private LinearLayout linearLayout;
	/**
	 * 1-based page index sent as the "page" body parameter; only a pull-up increments it.
	 */
	private int page = 1;
	/**
	 * Falls back to an empty string when no session was stored at login.
	 */
	private String sessionId = "";

	/**
	 * True means the screen is in normal browsing mode and the button shows the modify icon; false
	 * means selection mode with the bottom delete bar shown.
	 */
	private boolean isEdit = true;
	private boolean isAllSelected = false; // 是否全选
	private String collect_id = "";
	/**
	 * Gate checked by pull-up: loadData sets it, and it is cleared after an empty page so no
	 * further pages are requested.
	 */
	private boolean isCouldLoadingData = true; // 是否可以加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_show);
		initView();
		setOnClick();
	}

	// 设置按钮监听
	private void setOnClick() {
		iv_edit.setOnClickListener(this);
		iv_collect_show_back.setOnClickListener(this);
		tv_selete_all.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
	}

	/**
	 * Page tracking for analytics, paired with the matching end call in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_collect_show_back: // 返回
			finish();
			// 设置动画效果，从退向下平移消失
			CommonUtil.activityChangedAnimation(
			// 不做动画
					this, R.anim.no_anim,
					R.anim.out_to_bottom);
			break;
		case R.id.tv_selete_all: // 全选
			// Toggles every item's mark together; the adapter redraws the check buttons from those
			// marks.
			if (isLogin) {
				if (isAllSelected) { // 再次选择取消全部
					isAllSelected = false;
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setIsShowButton(false);
						System.out.println("取消全选---》》》"
								+ list.get(i).getIsShowButton());
					}
				} else { // 全选
					isAllSelected = true;
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setIsShowButton(true);
						System.out.println("全选---》》》"
								+ list.get(i).getIsShowButton());
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_delete: // 删除
			if (isLogin && list.size() > 0) {
				// Rebuilt from the marks on each press, so ids from an earlier delete do not
				// linger.
				collect_id = "";
				// Joins marked ids with commas, adding none after the last item; with ids 5, 7, 9
				// and 5 and 9 marked the result is "5,9".
				for (int i = 0; i < list.size(); i++) {
					if (i < list.size() - 1) {
						// 添加删除标记
						if (list.get(i).getIsShowButton()) {
							collect_id += list.get(i).getCollect_id() + ",";
						}
					} else {
						if (list.get(i).getIsShowButton()) {
							collect_id += list.get(i).getCollect_id();
						}
					}
				}
				System.out.println("collect_id--->>" + collect_id);
				deleteMyCollection();
			}
			break;
		case R.id.iv_edit: // 编辑
			// Marks are cleared both when entering and when leaving selection mode, so no earlier
			// selection carries over.
			for (int i = 0; i < list.size(); i++) {
				// 取消全选标记
				list.get(i).setIsShowButton(false);
				System.out.println("取消全选---》》》" + list.get(i).getIsShowButton());
			}
			if (isEdit) { // 编辑
				// Stops row taps from opening goods details while the user is only selecting.
				listView.setEnabled(false); // 设置listView不可点击
				// 编辑变为取消
				iv_edit.setImageResource(R.drawable.btn_cancle);
				isEdit = false;
				// Static flag that the adapter reads in initView to decide whether rows show the
				// select button.
				MyCollectionAdapter.isShowRadioButton = true;
				// 设置底部布局可见
				linearLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else { // 取消
				listView.setEnabled(true); // 设置listView可点击
				// 取消变为编辑
				iv_edit.setImageResource(R.drawable.btn_modification);
				isEdit = true;
				MyCollectionAdapter.isShowRadioButton = false;
				// 设置底部布局不可见
				linearLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}

	}

	private void initView() {
		// Login state and session id both come from the private "personInfo" preferences.
		SharedPreferences preferences = getSharedPreferences("personInfo",
				Context.MODE_PRIVATE);
		isLogin = preferences.getBoolean("isLogin", false);
		sessionId = getSharedPreferences("personInfo", Context.MODE_PRIVATE)
				.getString("sessionId", "");
		// 设置不缓存数据
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);

		linearLayout = (LinearLayout) findViewById(R.id.layout_my_collection);
		tv_selete_all = (TextView) findViewById(R.id.tv_selete_all);
		tv_delete = (TextView) findViewById(R.id.tv_delete);

		iv_collect_show_back = (ImageView) findViewById(R.id.iv_collect_show_back);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);

		listView = (PullListView) findViewById(R.id.pull_lv_collection_show);

		adapter = new MyCollectionAdapter(list, MyCollectionActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// 下拉刷新监听器
		listView.setonRefreshListener(this);

		// Only a logged-in user triggers the first load; otherwise the list stays empty.
		if (isLogin && isCouldLoadingData) {
			isCouldLoadingData = false;
			loadData();
		}
	}

	/**
	 * Posts sessionId and page, then parses the "collectGoodsList" array of the JSON reply, turns
	 * each entry into a CollectGoodsList and appends it, so pages accumulate. An empty first page
	 * shows a toast, an empty later page closes the gate, and a JSON error or network failure
	 * leaves it open for a retry.
	 */
	private void loadData() {
		isCouldLoadingData = false;
		if (NetWorkUtil.isNetworkAvailable(this)) { // 网络可用
			RequestParams params = new RequestParams(); // 请求参数
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("page", page + "");

			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.MY_COLLECTION_SHOW, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;

							Log.i("MyCollectionActivity", responseInfo.result);
							if (result != null) {
								try {
									JSONArray jsonArray = new JSONObject(result)
											.getJSONArray("collectGoodsList"); // 拿到数组

									// An empty array on page 1 means the user has no saved goods
									// at all.
									if (jsonArray != null
											&& jsonArray.length() == 0
											&& page == 1) {
										isCouldLoadingData = false;
										CommonUtil.toast(
												getApplicationContext(),
												"暂无收藏宝贝");
										adapter.notifyDataSetChanged();
										listView.onRefreshComplete();
									} else if (jsonArray != null
											&& jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											CollectGoodsList collectGoodsList = CollectGoodsList
													.getCollectGoodsListEditData(jsonArray
															.getJSONObject(i));
											list.add(collectGoodsList);
										}
										isCouldLoadingData = true;
										adapter.notifyDataSetChanged();
										listView.onRefreshComplete();
									} else {
										isCouldLoadingData = false;
										adapter.notifyDataSetChanged();
										listView.onRefreshComplete();
									}
								} catch (JSONException e) {
									isCouldLoadingData = true;
									e.printStackTrace();
								}
							} else {
								isCouldLoadingData = false;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							listView.onRefreshComplete();
							isCouldLoadingData = true;
							CommonUtil.toastConnFailure(getApplicationContext());
						}
					});

		} else { // 无网络
			listView.onRefreshComplete();
			isCouldLoadingData = true;
			CommonUtil.toastNoNetWork(getApplicationContext());
		}
		// Runs as soon as the request is queued, before its callback fires.
		isCouldLoadingData = true;

	}

	// 删除我的收藏
	private void deleteMyCollection() {
		// Sends the comma-joined ids built in onClick as "collectIds", together with the session
		// id.
		if (NetWorkUtil.isNetworkAvailable(this)) {// 网络可用
			RequestParams params = new RequestParams(); // 请求参数
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("collectIds", collect_id);

			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.MY_COLLECTION_DELETE,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								if (result != null) {

									JSONObject jsonObject = new JSONObject(
											result);
									// 解析数据
									Boolean success = jsonObject
											.getBoolean("success");
									String msg = jsonObject.getString("msg");

									// On success the list is rebuilt from page 1 so the view
									// matches what the server still holds; the server's "msg" is
									// shown either way.
									if (success) {
										page = 1;
										list.clear();
										isCouldLoadingData = true;
										if (isCouldLoadingData) {
											loadData();
										}
										CommonUtil.toast(
												getApplicationContext(), msg);
									} else {
										CommonUtil.toast(
												getApplicationContext(), msg);
										isCouldLoadingData = true;
									}
									// Ends the refresh indicator in both branches of the reply.
									listView.onRefreshComplete();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							listView.onRefreshComplete();
							isCouldLoadingData = true;
							CommonUtil.toastConnFailure(getApplicationContext());

						}
					});
		} else { // 无网络
			listView.onRefreshComplete();
			isCouldLoadingData = true;
			CommonUtil.toastNoNetWork(getApplicationContext());
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳转到商品详情页面
		Intent intent = new Intent(MyCollectionActivity.this,
				GoodsDetailActivity.class);
		// Position is reduced by one before indexing list, so the first list entry corresponds to
		// position 1.
		intent.putExtra("goodsId", list.get(position - 1).getGoods_id());
		startActivity(intent);
	}

	// 下拉刷新监听器
	@Override
	public void onRefresh(boolean top) {
		// top is true for a pull-down at the head of the list and false for a pull-up at its end.
		Log.i("MyCollectionActivity", "isTop--->>" + top);

		if (isLogin) {
			if (top) {
				// A pull-down starts over: page back to 1, rows dropped, image loading re-enabled
				// in the adapter.
				page = 1;
				list.clear();
				adapter.loadImageResource();
				System.out.println("isCouldLoadingData" + isCouldLoadingData);
				isCouldLoadingData = true;
				if (isCouldLoadingData) {
					loadData();
				}
				listView.onRefreshComplete();
			}
			// 上拉加载
			else {
				if (isCouldLoadingData) {

					// A pull-up requests the following page, e.g. after pages 1 and 2 are shown
					// the next request sends page 3.
					page++;
					loadData();
				}
			}

		}
	}
}
