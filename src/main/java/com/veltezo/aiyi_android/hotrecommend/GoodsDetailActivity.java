/*
 * Shows one goods item chosen by the "goodsId" intent extra. onCreate binds the views, sizes the
 * banner pager and wires the clicks. loadData then posts the id, and on a "success" reply fills
 * the prices, text, banner pages and dots, the two tab fragments, and the praise, share and buy
 * handlers; an "error" reply swaps in a separate layout instead. The banner fakes endless looping
 * with a huge page count and modulo indexing, and a scheduler that lives from onStart to onStop
 * advances currentItem every five seconds through handler. Fields such as isPraise, entity, fm,
 * frag1 and frag2 are set by the load callback and read by later clicks.
 */
package com.veltezo.aiyi_android.hotrecommend;

import com.veltezo.aiyi_android.Api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.MainViewPager;
import com.veltezo.aiyi_android.customview.MyScrollView;
import com.veltezo.aiyi_android.objectdescript.MainObjectdescriptActivity;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header, tab, popup and off-shelf views, and as the scroll
 * listener of MyScrollView so that onScroll can keep the floating tab bar pinned.
 */
public class GoodsDetailActivity extends FragmentActivity implements View.OnClickListener, MyScrollView.OnScrollListener {

	private ImageView iv_back, iv_more, iv_heart, pb,iv_back_down;
	private LinearLayout ll_gdetail_loading, ll_gdetail_dots,ll_gdetail_praise,ll_gdetail_transpond;
	private FrameLayout fl_gdetail_frag;
	private ViewPager vp_gdetail_frag;
	private TextView tvMfrag1, tvMfrag2, tvTfrag1, tvTfrag2,
			tv_gdetail_name, tv_gdetail_price, tv_gdetail_lastprice, tv_gdetail_intro,tv_heart;
	private View indecMfrag1, indecMfrag2, indecTfrag1, indecTfrag2;
	private Button bt_buy,bt_gohome;
	private MyScrollView mScrollView;
	private LinearLayout middleFloatLayout;
	private LinearLayout topFloatLayout;
	private MainViewPager vp; // 广告轮播条


	/**
	 * Set in the load success callback right after frag1 and frag2, so the tab cases in onClick
	 * reach it only once their fragment null checks pass.
	 */
	private FragmentManager fm;
	private PopupWindow pop;
	private DetailFragment frag1;
	private ParamsFragment frag2;
	private List<Fragment> fragList = new ArrayList<Fragment>();
	/**
	 * Loading spinner animation on pb; it is created once in loadData and ended when data arrives,
	 * when the request fails, or when the back button is pressed.
	 */
	private ObjectAnimator rotate;
	/**
	 * Banner images are cached in memory and on disk and show default_image while loading or after
	 * a failure; RGB_565 uses two bytes per pixel, and decoding uses an integer sample size.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	/**
	 * Gate for the praise button: false while a praise request is in flight. Every exit path of
	 * the praise click (no network, reply, failure, not logged in) sets it back to true, so a
	 * second tap during a request is ignored.
	 */
	private boolean isExecutingPraise = true;
	/**
	 * isPraise holds the praise state from the server, where "0" means not praised. It is sent as
	 * the "praise" parameter and replaced by the reply. id is the goods id read in initViews.
	 */
	private String isPraise= "0",id="";
	/**
	 * Share data for the popup's share item; it stays null until a successful load, so that item
	 * only dismisses the popup before then.
	 */
	private ShareEntity entity;
	/**
	 * Screen width from bannerAd; it sets both banner sides and the popup width.
	 */
	private int winWidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// initViews must run first: bannerAd needs vp, and loadData needs id.
		initViews();
		bannerAd();
		setOnClick();
		loadData();
	}

	private void initViews() {
		id = getIntent().getStringExtra("goodsId");
		Log.i("goodsId", "intent id ____ "+id);
		// Fire-and-forget GET that records a visit to this goods; both callbacks are empty, so its
		// outcome never changes the screen.
		String urlRecord = Api.GOODS_RECORD + "?goodsId="+id;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, urlRecord, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_gdetail_back);
		iv_more = (ImageView) findViewById(R.id.iv_gdetail_more);
		ll_gdetail_loading = (LinearLayout) findViewById(R.id.ll_gdetail_loading);
		pb = (ImageView) findViewById(R.id.pb_gdetail_loading);

		ll_gdetail_dots = (LinearLayout) findViewById(R.id.ll_gdetail_dots);
		vp = (MainViewPager) findViewById(R.id.vp_gdetail);

		tv_gdetail_name = (TextView) findViewById(R.id.tv_gdetail_name);
		tv_gdetail_price = (TextView) findViewById(R.id.tv_gdetail_price);
		tv_gdetail_lastprice = (TextView) findViewById(R.id.tv_gdetail_lastprice);
		tv_gdetail_intro = (TextView) findViewById(R.id.tv_gdetail_intro);
		ll_gdetail_praise = (LinearLayout) findViewById(R.id.ll_gdetail_praise);
		ll_gdetail_transpond = (LinearLayout) findViewById(R.id.ll_gdetail_transpond);
		iv_heart = (ImageView) findViewById(R.id.iv_gdetail_praise);
		tv_heart = (TextView) findViewById(R.id.tv_gdetail_praise);
		bt_buy = (Button) findViewById(R.id.bt_gdetail_go2buy);
		
		
	}

	private void setOnClick() {
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);

		// The two tab bars inflate the same child ids, so each lookup is scoped to its own parent
		// to get separate text views and indicators.
		mScrollView = (MyScrollView) findViewById(R.id.mScroll_gdetail);
		middleFloatLayout = (LinearLayout) findViewById(R.id.middle_float_layout);
		topFloatLayout = (LinearLayout) findViewById(R.id.top_float_layout);
		tvMfrag1 = (TextView) middleFloatLayout.findViewById(R.id.tv_gdetail_moreinfo);
		tvMfrag2 = (TextView) middleFloatLayout.findViewById(R.id.tv_gdetail_params);
		indecMfrag1 = middleFloatLayout.findViewById(R.id.view_gdetail_indecatorleft);
		indecMfrag2 = middleFloatLayout.findViewById(R.id.view_gdetail_indecatorright);
		tvTfrag1 = (TextView) topFloatLayout.findViewById(R.id.tv_gdetail_moreinfo);
		tvTfrag2 = (TextView) topFloatLayout.findViewById(R.id.tv_gdetail_params);
		indecTfrag1 = topFloatLayout.findViewById(R.id.view_gdetail_indecatorleft);
		indecTfrag2 = topFloatLayout.findViewById(R.id.view_gdetail_indecatorright);

		tvMfrag1.setOnClickListener(this);
		tvMfrag2.setOnClickListener(this);
		tvTfrag1.setOnClickListener(this);
		tvTfrag2.setOnClickListener(this);
		mScrollView.setOnScrollListener(this);
		// A layout pass moves topFloatLayout back to its laid-out position, so onScroll is re-run
		// after every pass to pin it again at the current scroll offset.
		findViewById(R.id.parent_layout_gdetail).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScroll(mScrollView.getScrollY());
						Log.i("mScroll", mScrollView.getScrollY() + "");
					}
				});
	}

	// 实现OnClickListener接口
	@Override
	public void onClick(View v) {
		// One switch serves ids from the detail layout, the popup and the off-shelf layout; both
		// tab bars share ids, so each tab case handles either copy.
		switch (v.getId()) {
		case R.id.iv_downshelf_back:
        	finish();
			break;
		case R.id.bt_downshelf_gohome:
			// Opens the main screen on its home page and finishes this one, so the detail does not
			// stay on the back stack.
			startActivity(new Intent(GoodsDetailActivity.this,MainActivity.class));
        	MainActivity.toHomePager();
        	finish();
			break;
		case R.id.tv_gdetail_moreinfo:
			Log.i("gdetail", "点击---礼品介绍111");
			if (frag1 != null) {
				// commitAllowingStateLoss lets the swap go through even after state has been
				// saved, at the cost of not restoring it.
				fm.beginTransaction().replace(R.id.fl_gdetail_frag, frag1).commitAllowingStateLoss();
			}
			// Indicators in both tab bars are switched together so the pinned copy matches the
			// inline one.
			indecMfrag1.setVisibility(View.VISIBLE);
			indecTfrag1.setVisibility(View.VISIBLE);
			indecMfrag2.setVisibility(View.INVISIBLE);
			indecTfrag2.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_gdetail_params:
			Log.i("gdetail", "点击---礼品参数222");
			if (frag2 != null) {
				fm.beginTransaction().replace(R.id.fl_gdetail_frag, frag2).commitAllowingStateLoss();
			}
			indecMfrag1.setVisibility(View.INVISIBLE);
			indecTfrag1.setVisibility(View.INVISIBLE);
			indecMfrag2.setVisibility(View.VISIBLE);
			indecTfrag2.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_gdetail_back:
			// Ends the spinner before closing, if loading was ever started.
			if (rotate != null) {
				rotate.end();
			}
			finish();
			break;
		case R.id.iv_gdetail_more:
			moreSelect();
			break;
		case R.id.ll_pop_transpond:
			if (entity != null) {
				// Shares the plain goods page stored in entity, with "..." appended to the intro.
				CommonUtil.showShareUrl(this, entity.url, entity.name, entity.intro+"...", entity.imgUrl);
			}
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.ll_pop_search:
			Intent i = new Intent(this, MainObjectdescriptActivity.class);
			startActivity(i);
			// The new screen uses in_from_bottom, and this one uses no_anim.
			CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom, R.anim.no_anim);
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.ll_pop_home:
			 i = new Intent(this,MainActivity.class);
			startActivity(i);
			MainActivity.toHomePager();
			if (pop != null) {
				pop.dismiss();
			}
			finish();
			break;

		default:
			break;
		}

	}

	// 过渡栏
	@Override
	public void onScroll(int scrollY) {
		// Places the top bar at whichever is lower: the inline bar's top or the scroll offset.
		// With middleFloatLayout at 600, a scrollY of 200 puts it at 600, right over the inline
		// bar. A scrollY of 800 puts it at 800, so it sticks to the visible top.
		int mBuyLayout2ParentTop = Math.max(scrollY, middleFloatLayout.getTop());
		topFloatLayout.layout(0, mBuyLayout2ParentTop, topFloatLayout.getWidth(),
				mBuyLayout2ParentTop + topFloatLayout.getHeight());
	}

	// 轮播图设置尺寸和监听器
	private void bannerAd() {
		winWidth = CommonUtil.getWindowWidth(this);
		// Makes the banner square: with a width of 1080 it becomes 1080 by 1080 pixels.
		FrameLayout.LayoutParams vpLp = new FrameLayout.LayoutParams(winWidth, winWidth);
		Log.i("gdetail", "屏幕宽度：" + winWidth);
		vp.setLayoutParams(vpLp);
		// The page listener keeps currentItem, the dots and the drag flag in sync with the pager.
		vp.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void loadData() {
		// 加载动画
		if (rotate == null) {
			rotate = CommonUtil.loadProgressAnimation(pb);
			rotate.start();
			ll_gdetail_loading.setVisibility(View.VISIBLE);
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsId", id);
		// The session id is added only for a logged-in user; otherwise only goodsId is posted.
		if (CommonUtil.getSP(this).getBoolean("isLogin", false)) {
			String sessionId = CommonUtil.getSP(this).getString("sessionId", "");
			params.addBodyParameter("sessionId", sessionId);
		}
		Log.i("goodsId", "params goodsId = "+id);
		Log.i("goodsId", "goodsById__URL__ = http://shop.example/gift/goods/getGoodsById");
		httpUtils.send(HttpRequest.HttpMethod.POST, Api.GET_GOODSBYID, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject rawObj = new JSONObject(responseInfo.result);
					// Only "success" fills the screen; "error" is handled further down, and any
					// other status leaves the loading area up.
					if (rawObj.getString("status").equals("success")) {
						Log.i("goodsId", "success___________");
						JSONObject dataObj= rawObj.getJSONObject("goods");
						String gName = dataObj.getString("goods_name");
						String lastPrice = dataObj.getString("goods_price");
						// A goods_price of exactly "0" hides the old-price view, though its text
						// is still set below.
						if (lastPrice.equals("0")) {
							tv_gdetail_lastprice.setVisibility(View.INVISIBLE);
						}
						// cost_price is shown as the current price and goods_price as the
						// struck-through old price. A non-numeric cost_price makes getInt throw,
						// and the catch abandons the rest of the fill.
						int gPrice = dataObj.getInt("cost_price");
						String gIntro = dataObj.getString("goods_intro");
						tv_gdetail_name.setText(gName);
						tv_gdetail_price.setText("¥ " + gPrice);
						tv_gdetail_lastprice.setText("¥ " + lastPrice);
						tv_gdetail_lastprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tv_gdetail_intro.setText("        " + gIntro);
						// 轮播图
						final JSONArray bannerArr = dataObj.getJSONArray("lunbo_images");
						// Clears old dots so the row holds only one dot per image in the new
						// array.
						if (ll_gdetail_dots.getChildCount() > 0) {
							ll_gdetail_dots.removeAllViews();
						}
						// For each banner URL this makes one FIT_XY page view and one dot of 10 by
						// 10 pixels with a 5-pixel left margin; only the first dot starts
						// selected.
						for (int j = 0; j < bannerArr.length(); j++) {
							ImageView imageView = new ImageView(GoodsDetailActivity.this);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							
							ImageView dot = new ImageView(GoodsDetailActivity.this);
							LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(10, 10);
							dotLp.leftMargin = 5;
							dot.setLayoutParams(dotLp);
							if (j == 0) {
								dot.setBackgroundResource(R.drawable.dot_select);
							} else {
								dot.setBackgroundResource(R.drawable.dot_unselect);
							}
							ll_gdetail_dots.addView(dot);
							// Loads the image asynchronously into the page view using the shared
							// options.
							ImageLoader.getInstance().displayImage(bannerArr.getString(j), imageView, options);
							imageViews.add(imageView);
						}
						vp.setAdapter(new MyPagerAdapter());
						// Starts at currentItem times the image count, e.g. 1000 * 3 = 3000. Since
						// 3000 % 3 = 0, the first image shows, with thousands of pages left to
						// swipe backwards.
						vp.setCurrentItem(currentItem * imageViews.size());
						
						if (rotate != null) {
							rotate.end();
							ll_gdetail_loading.setVisibility(View.GONE);
						}
						// 两个fragment
						frag1 = new DetailFragment(dataObj.getJSONArray("goods_detail"));
						frag2 = new ParamsFragment(dataObj.getJSONArray("goods_parameter"));
						fm=getSupportFragmentManager();
						fm.beginTransaction().replace(R.id.fl_gdetail_frag, frag1).commitAllowingStateLoss();
						isPraise = dataObj.getString("is_praise");
						
						//是否被点赞
						if ("0".equals(isPraise)) {
							iv_heart.setBackgroundResource(R.drawable.heart_stroke);
						}else {
							iv_heart.setBackgroundResource(R.drawable.heart_red);
						}
						tv_heart.setText(dataObj.getString("praise_count"));
						Log.i("goodsId", "点赞前count__"+dataObj.getString("praise_count")+"__isPraise__"+isPraise);
						//点赞动作
						ll_gdetail_praise.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Ignores the tap while a previous praise request is running;
								// otherwise it closes the gate.
								if (!isExecutingPraise) {
									return;
								} else {
									isExecutingPraise = false;
								}
								if (CommonUtil.getSP(GoodsDetailActivity.this).getBoolean("isLogin", false)) {
									String sessionId = CommonUtil.getSP(GoodsDetailActivity.this).getString("sessionId", "");
									if (!NetworkUtils.isNetworkAvaiable(GoodsDetailActivity.this)) {
										CommonUtil.toastNoNetWork(GoodsDetailActivity.this);
										isExecutingPraise = true;
										return;
									}
									// sHttpCache is static, so this turns off POST response
									// caching for every later HttpUtils request, not only this
									// one.
									HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
									HttpUtils httpUtils = new HttpUtils();
									RequestParams requestParams = new RequestParams();
									try {
										// Sends the current state; the reply's "praise" value
										// replaces it. If goods_id cannot be read, the error is
										// printed and the request goes without reId.
										requestParams.addBodyParameter("praise", isPraise);
										Log.i("goodsId", "点赞前__isPraise__"+isPraise);
										requestParams.addBodyParameter("reId", dataObj.getString("goods_id"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									requestParams.addBodyParameter("prType", "1");
									requestParams.addBodyParameter("sessionId", sessionId);

									httpUtils.send(HttpRequest.HttpMethod.POST, Api.RECOMMEND_ISPRAISE, requestParams,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(ResponseInfo<String> responseInfo) {
													try {
														JSONObject jsonObject = new JSONObject(responseInfo.result);
														Log.i("goodsId", jsonObject.toString());
														// This endpoint reports its outcome in "msg"; any
														// value other than "success" is shown to the user as
														// a toast.
														if (jsonObject.getString("msg").equals("success")) {
															isPraise = jsonObject.getString("praise");
															if (isPraise.equals("1")) {
																iv_heart.setBackgroundResource(R.drawable.heart_red);
															}else {
																iv_heart.setBackgroundResource(R.drawable.heart_stroke);
															}
															tv_heart.setText(jsonObject.getInt("rePaiseCount")+"");
															Log.i("goodsId", "点赞后返回count___"+jsonObject.getInt("rePaiseCount")+"_isPraise_"+isPraise);
														} else {
															CommonUtil.toast(GoodsDetailActivity.this, jsonObject.getString("msg"));
														}

													} catch (JSONException e) {
														e.printStackTrace();
													}
													// Reopens the gate after handling the reply, even if
													// parsing threw.
													isExecutingPraise = true;
												}

												@Override
												public void onFailure(HttpException error, String msg) {
													CommonUtil.toastConnFailure(GoodsDetailActivity.this);
													isExecutingPraise = true;
												}
											});
								} else {
									// A logged-out user is sent to the login screen, and the gate
									// reopens at once because no request was made.
									Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
									startActivity(intent);
									CommonUtil.activityChangedAnimation(GoodsDetailActivity.this, R.anim.in_from_bottom,
											R.anim.no_anim);
									isExecutingPraise = true;
								}
							}
						});
						//分享显示
						String url = Api.SHARE_GOODSBYID + "?goodsId="+dataObj.getString("goods_id");
						String imgUrl= dataObj.getString("goods_image");
						String name = gName;
						String content = gIntro;
						String giftUrl=Api.SHARE_WANTGIFT + "?goodsId="+dataObj.getString("goods_id");
						ll_gdetail_transpond.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (CommonUtil.getSP(GoodsDetailActivity.this).getBoolean("isLogin", false)) {
									// This local id shadows the field and holds the logged-in
									// user's id, not the goods id.
									String id= CommonUtil.getSP(GoodsDetailActivity.this).getString("id", "");
									CommonUtil.showShareUrl(GoodsDetailActivity.this, giftUrl+"&userId="+id, "我第一次放下矜持，被Ta征服了",content+"...", imgUrl);
								} else {
									Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
									startActivity(intent);
									CommonUtil.activityChangedAnimation(GoodsDetailActivity.this, R.anim.in_from_bottom, R.anim.no_anim);
								}
							}
						});
						// Built only here, so the popup's share item works after a successful
						// load.
						entity = new ShareEntity(name, url, content, imgUrl);
						//点击购买
						bt_buy.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Buying requires login; goods_aliId and goods_taobao are passed
								// to CommonUtil.opentaoKe, and a read error just prints the
								// exception.
								if (CommonUtil.getSP(GoodsDetailActivity.this).getBoolean("isLogin", false)) {
									try {
										CommonUtil.opentaoKe(GoodsDetailActivity.this,dataObj.getString("goods_aliId"), dataObj.getString("goods_taobao"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else {
									Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
									startActivity(intent);
		                        	CommonUtil.activityChangedAnimation(GoodsDetailActivity.this, R.anim.in_from_bottom, R.anim.no_anim);
								}
							}
						});
					}
					
					// An "error" status replaces the whole content view with the off-shelf layout,
					// whose back and home buttons are handled by onClick.
					if (rawObj.getString("status").equals("error")) {
						setContentView(R.layout.activity_downshelf);
						iv_back_down = (ImageView) findViewById(R.id.iv_downshelf_back);
						bt_gohome = (Button) findViewById(R.id.bt_downshelf_gohome);
						iv_back_down.setOnClickListener(GoodsDetailActivity.this);
						bt_gohome.setOnClickListener(GoodsDetailActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the spinner stops but the loading area stays visible as a static
				// placeholder, and a connection toast appears.
				if (rotate != null) {
					rotate.end();
				}
				ll_gdetail_loading.setVisibility(View.VISIBLE);
				CommonUtil.toastConnFailure(GoodsDetailActivity.this);

			}

		});

	}

	// fragment适配器
	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragList.get(position);
		}

		@Override
		public int getCount() {
			return fragList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		/**
		 * Leaves fragments in place when their pages scroll out of range, instead of the base
		 * class detaching them.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	// popWindow弹出
	private void moreSelect() {
		// Each tap inflates a new popup and overwrites pop; its three items send clicks to
		// onClick, which dismisses pop.
		View popView = LayoutInflater.from(this).inflate(R.layout.popwindow_more, null);
		LinearLayout ll_pop_transpond = (LinearLayout) popView.findViewById(R.id.ll_pop_transpond);
		LinearLayout ll_pop_search = (LinearLayout) popView.findViewById(R.id.ll_pop_search);
		LinearLayout ll_pop_home = (LinearLayout) popView.findViewById(R.id.ll_pop_home);
		ll_pop_transpond.setOnClickListener(this);
		ll_pop_search.setOnClickListener(this);
		ll_pop_home.setOnClickListener(this);
		// The popup is two fifths of the screen wide, e.g. 1080 * 2 / 5 = 432 pixels.
		pop = new PopupWindow(popView, winWidth * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// A non-null background lets touches outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAsDropDown(iv_more, 0, 0);
	}

	// 分享实体
	private class ShareEntity {
		String name, url, intro, imgUrl;

		public ShareEntity(String name, String url, String intro, String imgUrl) {
			this.name = name;
			this.url = url;
			this.intro = intro;
			this.imgUrl = imgUrl;
		}
	}

	// 无限循环
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Holds the absolute pager page, not the image index; it starts at 1000 so the first page is
	 * far from index 0.
	 */
	private int currentItem = 1000;

	// 自动轮播
	@Override
	protected void onStart() {
		// A shut-down executor cannot be reused, so each onStart makes a new one. It first ticks
		// after 5 seconds, then every 5 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
		super.onStart();
	}

	// 定时翻页任务
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread: it bumps currentItem only while the user is not
			// dragging, then posts to handler, because the pager may only be changed on the main
			// thread.
			synchronized (vp) {
				if (!nowAction) {
					currentItem++;
					handler.obtainMessage().sendToTarget();
				}
			}
		}
	}

	// 关闭线程
	@Override
	protected void onStop() {
		// Stops the ticks while the activity is not visible; onStart creates a new scheduler.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * True while the user drags the banner and false once it settles, so timed ticks skip during a
	 * manual swipe.
	 */
	boolean nowAction = false;
	/**
	 * Built while the activity is being created on the main thread, so handleMessage runs there
	 * and may touch vp.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			vp.setCurrentItem(currentItem);
		};
	};

	// 广告页监听
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Stores the absolute page and maps it to a dot: 3001 % 3 = 1 marks the second dot.
			currentItem = position;
			changeDotsBg(currentItem % imageViews.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				nowAction = false;
			}
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				nowAction = true;
			}
		}

		/**
		 * Resets every dot to unselected, then marks only the one at currentitem.
		 */
		private void changeDotsBg(int currentitem) {
			for (int i = 0; i < ll_gdetail_dots.getChildCount(); i++) {
				ll_gdetail_dots.getChildAt(i).setBackgroundResource(R.drawable.dot_unselect);
			}
			ll_gdetail_dots.getChildAt(currentitem).setBackgroundResource(R.drawable.dot_select);
		}

	}

	// 广告页适配器
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reports Integer.MAX_VALUE / 2 pages, which is 1073741823, when any image is loaded,
			// and zero pages when there are none.
			return imageViews.isEmpty() ? 0 : Integer.MAX_VALUE / 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			System.out.println("position__" + position);
			ImageView imageView;
			if (position % imageViews.size() < 0) {
				imageView = imageViews.get(position + (imageViews.size()));
			} else {
				// Maps the absolute page to an image by modulo, e.g. page 3002 with three images
				// uses index 2.
				imageView = imageViews.get(position % imageViews.size());
			}
			// Each image has one shared view for all its pages, so it is taken off any current
			// parent before being added; a view cannot have two parents.
			ViewParent vp = imageView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}
			((ViewPager) container).addView(imageView);
			return imageView;
		}

		/**
		 * Left empty: views stay in the pager until instantiateItem moves them for a new page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}

	// 友盟到达页面统计
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is keyed by class name; the start here is paired with the end in onPause.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
	
}
