/*
 * Shows a paged list of specials for one label, loaded by HTTP GET, and opens a special when its
 * row is tapped. onCreate reads the label from the extras written by intent2this, binds the views,
 * and attaches an empty list and adapter. It then starts the page-1 load and installs the
 * listeners. The pull listener and loadData share the page and canLoadMore fields. loadData clears
 * canLoadMore before each request, and a successful response sets it again only when the page held
 * items. Page 1 replaces the list and adapter, while later pages append to them.
 */
package com.veltezo.aiyi_android.home;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.aiyishuo.AiyiShuoActivity;
import com.veltezo.aiyi_android.customview.PullListView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 惊喜活动
 * 
 */
public class SurpriseActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;

	private TextView tv_share, tv_title;

	private String label_id, label_name;

	private PullListView listView;

	private MainLeftListAdapter adapter;

	/**
	 * One-based page number sent as the "page" query parameter; a top pull resets it to 1 and a
	 * bottom pull increments it before loading.
	 */
	private int page = 1;

	private Gson gson;

	private List<SpecialBean> specialBeans;

	private ProgressBar pb;

	/**
	 * Gates bottom pulls. It is false while a request is pending and after an empty page, so a
	 * bottom pull then only closes the footer.
	 */
	private boolean canLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surprise);

		// These extras are written by intent2this, which stores its special id and name under
		// these keys.
		label_id = getIntent().getStringExtra("label_id");
		label_name = getIntent().getStringExtra("label_name");

		initViews();

		gson = new Gson();

		specialBeans = new ArrayList<SpecialBean>();

		adapter = new MainLeftListAdapter(this, specialBeans);

		listView.setAdapter(adapter);

		// page is still 1 here, so the first request fetches the first page into the adapter bound
		// above.
		loadData();
		setListener();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName()); // 手动统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		tv_share.setOnClickListener(this);

		listView.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh(boolean isTop) {
				// A top pull restarts at page 1. A bottom pull asks for the next page only if the
				// last load returned items; otherwise the footer just closes.
				if (isTop) {
					canLoadMore = true;
					page = 1;
					loadData();
				} else if (canLoadMore) {
					page++;
					loadData();
				} else {
					listView.onRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The tapped row's item is read back through the list's adapter and cast to
				// SpecialBean to get the id and name for the next screen.
				SpecialBean specialBean = (SpecialBean) listView.getAdapter()
						.getItem(position);
				AiyiShuoActivity.intent2this(SurpriseActivity.this,
						specialBean.getSpecial_id(),
						specialBean.getSpecial_name());
			}
		});
	}

	/**
	 * Builds the URL from label_id and page; for page 2 it is GET_SPECIAL_BY_LABELID + "?LabelId="
	 * + label_id + "&page=2".
	 */
	private void loadData() {
		canLoadMore = false;
		// Turns off xUtils' shared static GET cache, so each pull fetches a fresh response instead
		// of a cached one for the same URL.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);

		HttpUtils httpUtils = new HttpUtils();

		String url = Api.GET_SPECIAL_BY_LABELID
				+ "?LabelId=" + label_id
				+ "&page=" + page;

		// Offline, no request is sent and canLoadMore stays false, so bottom pulls only close the
		// footer until a top pull.
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			CommonUtil.toastNoNetWork(getApplicationContext());
			listView.onRefreshComplete();
			pb.setVisibility(View.GONE);
		} else {
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(responseInfo.result);

						List<SpecialBean> pageBeans = gson.fromJson(
								jsonObject.getString("specialList"),
								new TypeToken<List<SpecialBean>>() {
								}.getType());

						// An empty page leaves the list untouched and stops further bottom loads.
						if (pageBeans.size() > 0) {
							// On page 1 both fields are reassigned to a new list and adapter, so a
							// top refresh drops earlier pages and later appends reach the new
							// list.
							if (page == 1) {
								specialBeans = new ArrayList<SpecialBean>();
								adapter = new MainLeftListAdapter(
										SurpriseActivity.this, specialBeans);
								listView.setAdapter(adapter);
							}
							specialBeans.addAll(pageBeans);
							adapter.notifyDataSetChanged();
							canLoadMore = true;
						} else {
							canLoadMore = false;
						}
						listView.onRefreshComplete();

						pb.setVisibility(View.GONE);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					listView.onRefreshComplete();

					pb.setVisibility(View.GONE);

					CommonUtil
							.toastConnFailure(getApplicationContext());
				}
			});
		}
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_surprise_back);
		tv_share = (TextView) findViewById(R.id.tv_surprise_share);
		tv_title = (TextView) findViewById(R.id.tv_surprise_title);
		listView = (PullListView) findViewById(R.id.plv_surprise);

		pb = (ProgressBar) findViewById(R.id.progressbar_surprice_show);

		if (!TextUtils.isEmpty(label_name)) {
			tv_title.setText(label_name);
		}
	}

	/**
	 * Starts this screen for a label: the id and name given here become the label_id and
	 * label_name extras read in onCreate.
	 */
	public static void intent2this(Activity activity, String special_id,
			String special_name) {
		Intent intent = new Intent(activity, SurpriseActivity.class);
		intent.putExtra("label_id", special_id);
		intent.putExtra("label_name", special_name);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_surprise_back:
			finish();
			break;
		case R.id.tv_surprise_share:
			CommonUtil.showShare(this);
			break;
		default:
			break;
		}

	}
}
