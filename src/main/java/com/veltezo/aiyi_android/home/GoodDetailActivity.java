/*
 * Shows a paged list of gift results, loaded by POST requests to one of two endpoints that the
 * launching intent picks. onCreate calls initView, which reads the intent extras, colours the
 * search text and wires pull-to-refresh, then runs refresh for page 1. Pulling down calls refresh
 * again: it resets the page to 1 and builds a fresh list and adapter. Pulling up calls loadMore,
 * which asks for the next page and appends it to that same list, with canLoadMore and current
 * shared between both paths. Tapping a row opens AiyiShuoActivity, and the back image closes the
 * screen.
 */
package com.veltezo.aiyi_android.home;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.MyApplication;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.aiyishuo.AiyiShuoActivity;
import com.veltezo.aiyi_android.customview.MainViewPager;
import com.veltezo.aiyi_android.customview.MyHorizonScrollView;
import com.veltezo.aiyi_android.customview.NoScoreListView;
import com.veltezo.aiyi_android.home.model.IndexBean;
import com.veltezo.aiyi_android.home.model.LabelBean;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页查找礼品的结果页面
 */
public class GoodDetailActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Page number sent as "current". Pull-down sets it back to 1, loadMore raises it before
	 * sending, and a failed loadMore lowers it again.
	 */
	private int current = 1;
	private boolean misScrolled = true;
	private int count = 0;
	private HttpUtils httpUtils;
	private int labelSize;
	/**
	 * After a refresh the adapter holds this exact list, so loadMore can append to it and call
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private List<SpecialBean> specialBeans;
	private Gson gson;
	/**
	 * Gate for pull-up loading. loadMore clears it while a request is in flight and keeps it false
	 * after an empty page; refresh success and a failed or offline loadMore set it back to true.
	 */
	private boolean canLoadMore = true;
	private MainLeftListAdapter listAdapter;
	private ImageView iv_back;
	/**
	 * type and Url stay empty unless the intent carries special_id or labelId; when both are
	 * present special_id wins, giving type "1" with RECOMMEND_GIFT.
	 */
	private String type = "";
	private String Url = "";
	private String special_id;
	private String labelId;
	private PullToRefreshScrollView pullScrollView;
	private NoScoreListView listView;
	private ImageView imageView;
	private ObjectAnimator rotate;
	private TextView tv_search_num_1;
	private TextView tv_search_num_2;
	private TextView tv_search_num;
	private String search_name;
	private TextView tv_search_condition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_detail);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		if(intent.hasExtra("special_id")){
			special_id = intent.getStringExtra("special_id");
			Url = Api.RECOMMEND_GIFT;
			type = "1";
		}else if(intent.hasExtra("labelId")){
			labelId = intent.getStringExtra("labelId");
			Url = Api.RECOMMEND_GIFT_1;
			type = "2";
		}
		// search_name can stay null here; processWords then sets the text through its isEmpty
		// branch.
		if(intent.hasExtra("search_name")){
			search_name = intent.getStringExtra("search_name");
		}
		tv_search_condition = (TextView) findViewById(R.id.tv_search_condition);
		processWords(search_name);
		tv_search_num = (TextView) findViewById(R.id.tv_search_num);
		tv_search_num.setText("正在为您检索礼品...");
		tv_search_num_1 = (TextView) findViewById(R.id.tv_search_num_1);
		tv_search_num_2 = (TextView) findViewById(R.id.tv_search_num_2);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		pullScrollView = (PullToRefreshScrollView) findViewById(R.id.pullscrollView);
		pullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		imageView = (ImageView) findViewById(R.id.pb_good_detail);
		listView = (NoScoreListView) findViewById(R.id.listView_good_detail);
		listView.setDividerHeight(20);
		specialBeans = new ArrayList<SpecialBean>();
		gson = new Gson();
		// Turns off xUtils response caching for POST, so every page request reaches the server.
		// The cache is static, so this applies to every HttpUtils instance.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		
		// Page 1 is requested before the listeners are attached; the pull listener is only needed
		// for later user gestures.
		refresh();
		pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				current=1;
				refresh();
				MyApplication.setIsLeftInit(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if(canLoadMore){
					loadMore();
				}else{
					// Even when nothing is loaded, the pull-up indicator has to be completed or it
					// stays on screen.
					pullScrollView.onRefreshComplete();
				}

			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows come from the adapter currently set, so after a refresh the position maps
				// into the newest list.
				SpecialBean item = (SpecialBean) listView.getAdapter().getItem(
						position);
				Log.i("MainLeftFragment", item.getSpecial_id());
				Log.i("MainLeftFragment", item.getSpecial_name());
				AiyiShuoActivity.intent2this(GoodDetailActivity.this, item.getSpecial_id(),
						item.getSpecial_name());

			}

		});
	}
	/**
	 * Shows the search text with each "/" in red, working out where each separator sits from the
	 * lengths of the pieces between them.
	 */
	private void processWords(String textString) {
		if(TextUtils.isEmpty(textString)||!textString.contains("/")){
			tv_search_condition.setText(textString);
			return;
		}
		// split drops trailing empty pieces, so a "/" at the very end gets no span; "a//b" keeps
		// an empty middle piece and both slashes are coloured.
		String[] stringArray = textString.split("/");
		int[] index = new int[stringArray.length];
		int num = 0;
		for(int i=0;i<stringArray.length;i++){
			if(i==0){
				index[i] = 0;
			}else{
				// Each piece starts one past the previous piece plus its slash. For "a/bc/d" the
				// pieces are ["a","bc","d"] and index becomes [0,2,5].
				num+=stringArray[i-1].length()+1;
				index[i] = num;
			}
		}
		//生成Span生成器
		
		SpannableStringBuilder spanStr = new SpannableStringBuilder(textString);
		
		// 把每个 "/" 分隔符标成红色
		for (int i = 1;i<stringArray.length; i++) {
			CharacterStyle cs = new ForegroundColorSpan(Color.RED);
			// The span covers the single character just before each piece start. With index
			// [0,2,5] that gives [1,2) and [4,5), exactly the two slashes.
			spanStr.setSpan(cs, index[i] - 1, index[i], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
		}
		tv_search_condition.setText(spanStr);
	}
	
	/**
	 * Umeng page tracking under the class name, paired with the matching end calls in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
	/**
	 * Loads page `current` (1 when pulled down) and replaces the whole list. The spinner starts
	 * first and is stopped on the offline, success and failure paths.
	 */
	private void refresh() {
		rotate = CommonUtil.loadProgressAnimation(imageView);
		rotate.start();
		if (!NetworkUtils.isNetworkAvaiable(this)) {
			CommonUtil.toastNoNetWork(GoodDetailActivity.this);
			rotate.end();
			imageView.setVisibility(View.GONE);
			pullScrollView.onRefreshComplete();
		} else {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// sessionId is only added for a logged-in user; otherwise the request goes without it.
			if (CommonUtil.getSP(GoodDetailActivity.this).getBoolean("isLogin",
					false)) {
				params.addBodyParameter("sessionId", CommonUtil
						.getSP(GoodDetailActivity.this).getString("sessionId", ""));
			}
			params.addBodyParameter("current", String.valueOf(current));
			params.addBodyParameter("type", type);
			// Only one id is sent, matching the one initView chose from the intent.
			if(!TextUtils.isEmpty(special_id)){
				params.addBodyParameter("special_id", special_id);
			}else if(!TextUtils.isEmpty(labelId)){
				params.addBodyParameter("labelId", labelId);
			}
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								Log.i("首页", responseInfo.result);
								// specialCount is read as an int and kept as text for the count
								// view. A missing key throws JSONException, so the list is then
								// left unchanged.
								specialCount = String.valueOf(jsonObject.getInt("specialCount"));
								tv_search_num_1.setVisibility(View.VISIBLE);
								tv_search_num_2.setVisibility(View.VISIBLE);
								tv_search_num.setText(specialCount);
								// Replaces the list reference and builds a new adapter, dropping
								// any pages appended by loadMore.
								specialBeans = gson.fromJson(
										jsonObject.getString("specialList"),
										new TypeToken<List<SpecialBean>>() {
										}.getType());
								listAdapter = new MainLeftListAdapter(
										GoodDetailActivity.this, specialBeans);
								listView.setAdapter(listAdapter);

								pullScrollView.onRefreshComplete();
								if(rotate!=null){
									rotate.end();
								}
								imageView.setVisibility(View.GONE);
								// A successful refresh allows pull-up again, even after an earlier
								// empty page had turned it off.
								canLoadMore = true;
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							if(rotate!=null){
								rotate.end();
							}
							imageView.setVisibility(View.GONE);
							pullScrollView.onRefreshComplete();
							CommonUtil.toastConnFailure(GoodDetailActivity.this);

						}

					});
		}
	}

	/**
	 * 再次加载，增加
	 */
	private void loadMore() {
		// Runs only after a refresh has set an adapter; otherwise there is no list to append to,
		// so the indicator is simply completed.
		if (listAdapter != null) {
			// Cleared before the request so that further pull-ups do not send overlapping page
			// requests while this one is running.
			canLoadMore = false;
			if (!NetworkUtils.isNetworkAvaiable(this)) {
				CommonUtil.toastNoNetWork(GoodDetailActivity.this);
				canLoadMore = true;
				pullScrollView.onRefreshComplete();
			} else {
				HttpUtils.sHttpCache.setEnabled(
						HttpRequest.HttpMethod.POST, false);
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();

				// Raised before sending. For example, current 2 becomes 3 and page 3 is requested;
				// if that fails, onFailure returns it to 2 so the same page is asked for next
				// time.
				current++;
				if (CommonUtil.getSP(GoodDetailActivity.this).getBoolean(
						"isLogin", false)) {
					params.addBodyParameter("sessionId", CommonUtil
							.getSP(GoodDetailActivity.this).getString(
									"sessionId", ""));
				}
				params.addBodyParameter("current", String.valueOf(current));
				params.addBodyParameter("type", type);
				if(!TextUtils.isEmpty(special_id)){
					params.addBodyParameter("special_id", special_id);
				}else if(!TextUtils.isEmpty(labelId)){
					params.addBodyParameter("labelId", labelId);
				}
				httpUtils.send(HttpRequest.HttpMethod.POST,
						Url, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									Log.i("MainLefFragment",jsonObject.toString());
									List<SpecialBean> temp = gson.fromJson(
											jsonObject.getString("specialList"),
											new TypeToken<List<SpecialBean>>() {
											}.getType());
									// An empty page is taken as the end of the results;
									// canLoadMore stays false until the next successful refresh.
									if (temp.size() > 0) {
										specialBeans.addAll(temp);
										listAdapter.notifyDataSetChanged();
										canLoadMore = true;
									}else{
										canLoadMore = false;
									}
									pullScrollView.onRefreshComplete();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								CommonUtil
										.toastConnFailure(GoodDetailActivity.this);
								// Undoes the early increment so the failed page is retried on the
								// next pull-up.
								current--;
								canLoadMore = true;
								pullScrollView.onRefreshComplete();
							}

						});
			}
		}else{
			pullScrollView.onRefreshComplete();
		}

	}
	
	private List<IndexBean> indexBeans;
	private List<LabelBean> labels;
	private int visibleCount;

	private MyHorizonScrollView scrollView;

	private FrameLayout.LayoutParams lp2;

	private Handler handler;

	private Timer timer;

	private TimerTask timerTask;

	private LinearLayout ll_dots;

	private LinearLayout ll_labelWrapper;

	private MainViewPager viewPager;

	/**
	 * Total result count taken from the "specialCount" field of the last refresh response.
	 */
	private String specialCount = "";
	
	/**
	 * iv_back is the only view given this listener, so any click here ends the spinner animation
	 * and closes the screen, passing the exit animation resources to CommonUtil.
	 */
	public void onClick(View v) {
		if (rotate != null) {
			rotate.end();
		}
		finish();
		CommonUtil.activityChangedAnimation(GoodDetailActivity.this,
				R.anim.no_anim, R.anim.out_to_bottom);
		
	}

}
