/*
 * Shows the user's daily sign-in streak and score progress, and lets them sign in for today.
 * onCreate sizes the views from the screen width, then posts the stored session id to the state
 * endpoint. The reply fills signRecord and obtainedScoreGoods, which decide whether the sign-now
 * button or the five day circles are shown, and which feed the pie graph. Tapping the button posts
 * the session id and the device date to the sign-in endpoint, then redraws the same views from
 * that reply, clearing old slices first. Both callbacks write to the same fields and views, so
 * those views must be found before any request is sent.
 */
package com.veltezo.aiyi_android.sign_in;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: setListener registers four views, and onClick dispatches on
 * their ids.
 */
public class SignInActivity extends Activity implements View.OnClickListener {
	/**
	 * Screen width in pixels, read once in onCreate before initViews, because every size set there
	 * is derived from it.
	 */
	private int windowWid;

	private ImageView iv_back;
	private RelativeLayout rl_layout;
	private TextView tv_integralNote;
	/**
	 * The five circles show a window around the streak: circle three is the current count, circles
	 * one and two are the two earlier days, and circles four and five are the next two days.
	 */
	private TextView tv_sign01, tv_sign02, tv_sign03, tv_sign04, tv_sign05;// 显示签到天数
	private TextView tv_integralDescription;
	private Button bt_signNow;// 立刻签到
	private LinearLayout ll_signState;
	private PieGraph pieGraph;

	private HttpUtils httpUtils;
	private Gson gson;

	/**
	 * The formatted date is compared as a string with the server's lastSignTime, so both must use
	 * this exact yyyy-MM-dd form.
	 */
	private SimpleDateFormat simpleDataFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);
	/**
	 * Null until the first successful reply, then replaced by each successful reply.
	 */
	private SignRecord signRecord;
	/**
	 * Starts empty so the size check and the slice loop still work when a reply omits the goods
	 * key; a reply replaces the list rather than appending to it.
	 */
	private List<ObtainedScoreGoods> obtainedScoreGoods = new ArrayList<ObtainedScoreGoods>();
	/**
	 * Holds only the most recently built slice; each loop pass creates a fresh one.
	 */
	private PieSlice pieSlice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_signin);
		windowWid = CommonUtil.getWindowWidth(SignInActivity.this);
		// Turns off the xUtils response cache for POST, so the state and sign-in posts reach the
		// server instead of returning a stored reply.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		gson = new Gson();
		// Must run before download(), because the response callback writes to the views that
		// initViews looks up.
		initViews();
		download();
		setListener();
	}

	// 获取服务器信息
	private void download() {
		// A new HttpUtils is created here and again in onClick, each time replacing this field.
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		SharedPreferences sp = getSharedPreferences("personInfo",
				Context.MODE_PRIVATE);
		// Empty string when no session id has been stored.
		String sessionId = sp.getString("sessionId", "");
		Log.i("sessionId", sessionId);
		// Opens the login screen, but execution continues and the request below is still built
		// with the empty id.
		if (TextUtils.isEmpty(sessionId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		params.addBodyParameter("sessionId", sessionId);
		// With no network the user only gets a toast, and the views keep the state that initViews
		// left them in.
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			CommonUtil.toastNoNetWork(getApplicationContext());
		} else {
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.SIGN_IN_STATE, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject o = new JSONObject(
										responseInfo.result);
								// A reply without success=true changes nothing and shows no
								// message, unlike the sign-in reply, which toasts the server's
								// msg.
								if (o.has("success")
										&& o.getBoolean("success")) {

									// signRecord进行空值校验
									if (!o.isNull("signRecord")) {
										signRecord = gson.fromJson(
												o.getString("signRecord"),
												SignRecord.class);
										// An empty lastSignTime is replaced with a fixed past
										// date, so it can never equal today's date and the
										// sign-now button is shown.
										if (TextUtils.isEmpty(signRecord
												.getLastSignTime())) {
											signRecord
													.setLastSignTime("1949-10-01");
										}
									} else {
										// No record means a new user: zero score, zero streak, and
										// a past date so today counts as not signed.
										signRecord = new SignRecord();
										signRecord
												.setLastSignTime("1949-10-01");
										signRecord.setScore(0);
										signRecord.setNumber(0);
									} // obtainedScoreGoods进行空值校验
									if (o.has("obtainedScoreGoods")) {
										obtainedScoreGoods = gson
												.fromJson(
														o.getString("obtainedScoreGoods"),
														new TypeToken<List<ObtainedScoreGoods>>() {
														}.getType());
									}
									// 拿到系统今天的sdf
									Date date = new Date();
									// Today's device date in the same format as lastSignTime; for
									// example, a match with "2-digit day" strings means the user
									// already signed today.
									String sdf = simpleDataFormat.format(date);
									// 如果今天签到了
									if (sdf.equals(signRecord.getLastSignTime())) {
										bt_signNow.setVisibility(View.GONE);
										ll_signState.setVisibility(View.VISIBLE);
										// Streak length; the branches below hide the circles that
										// would show day numbers below 1, using INVISIBLE so the
										// row keeps its spacing.
										int days = signRecord.getNumber();

										// A streak of 0 hides all five circles, even though today
										// counts as signed.
										if (days == 0) {
											tv_sign01.setVisibility(View.INVISIBLE);
											tv_sign02.setVisibility(View.INVISIBLE);
											tv_sign03.setVisibility(View.INVISIBLE);
											tv_sign04.setVisibility(View.INVISIBLE);
											tv_sign05.setVisibility(View.INVISIBLE);
										} else if (days == 1) {
											tv_sign01.setVisibility(View.INVISIBLE);
											tv_sign02.setVisibility(View.INVISIBLE);
											tv_sign03
													.setVisibility(View.VISIBLE);
											tv_sign04
													.setVisibility(View.VISIBLE);
											tv_sign05
													.setVisibility(View.VISIBLE);
											tv_sign03.setText("第" + (days)
													+ "天\n+" + getScore(days));
											tv_sign04.setText("第" + (days + 1)
													+ "天\n+"
													+ getScore(days + 1));
											tv_sign05.setText("第" + (days + 2)
													+ "天\n+"
													+ getScore(days + 2));
										} else if (days == 2) {
											tv_sign01.setVisibility(View.INVISIBLE);
											tv_sign02
													.setVisibility(View.VISIBLE);
											tv_sign03
													.setVisibility(View.VISIBLE);
											tv_sign04
													.setVisibility(View.VISIBLE);
											tv_sign05
													.setVisibility(View.VISIBLE);
											tv_sign02.setText("第" + (days - 1)
													+ "天\n+"
													+ getScore(days - 1));
											tv_sign03.setText("第" + (days)
													+ "天\n+" + getScore(days));
											tv_sign04.setText("第" + (days + 1)
													+ "天\n+"
													+ getScore(days + 1));
											tv_sign05.setText("第" + (days + 2)
													+ "天\n+"
													+ getScore(days + 2));
										} else if (days >= 3) {
											tv_sign01
													.setVisibility(View.VISIBLE);
											tv_sign02
													.setVisibility(View.VISIBLE);
											tv_sign03
													.setVisibility(View.VISIBLE);
											tv_sign04
													.setVisibility(View.VISIBLE);
											tv_sign05
													.setVisibility(View.VISIBLE);
											tv_sign01.setText("第" + (days - 2)
													+ "天\n+"
													+ getScore(days - 2));
											tv_sign02.setText("第" + (days - 1)
													+ "天\n+"
													+ getScore(days - 1));
											tv_sign03.setText("第" + (days)
													+ "天\n+" + getScore(days));
											tv_sign04.setText("第" + (days + 1)
													+ "天\n+"
													+ getScore(days + 1));
											tv_sign05.setText("第" + (days + 2)
													+ "天\n+"
													+ getScore(days + 2));
										}
									}
									// 没签到
									else {
										// Not signed today: the button replaces the circle row in
										// the same spot.
										ll_signState.setVisibility(View.GONE);
										bt_signNow.setVisibility(View.VISIBLE);
									}
									int score = signRecord.getScore();
									// The total is the last item's score, so the list is expected
									// in ascending score order. For example, thresholds 100, 300,
									// 600 give a total of 600.
									int totalScore = 0;// 总积分最唯一的之就是在obtainedScoreGoods列表里的最后一个item
									if (obtainedScoreGoods.size() > 0) {
										totalScore = obtainedScoreGoods.get(
												obtainedScoreGoods.size() - 1)
												.getScore();
									}
									// The user's score is passed as text and the total as a
									// number.
									pieGraph.setScore(score + "", totalScore);// 调用它的设置了个人积分和总积分数
									int lastScore = 0;
									// Each slice's value is the gap from the previous threshold,
									// while setScore keeps the threshold itself. For example, 100,
									// 300, 600 give values 100, 200, 300. Unlike the sign-in
									// reply, no clearSlice call comes first; this path runs only
									// from onCreate.
									for (ObtainedScoreGoods item : obtainedScoreGoods) {
										pieSlice = new PieSlice();
										int nowScore = item.getScore();
										pieSlice.setScore(nowScore);
										pieSlice.setValue(nowScore - lastScore);
										pieSlice.setTitle(item.getGoodsName());
										pieGraph.addSlice(pieSlice);
										lastScore = nowScore;
									}
								}
							} catch (JSONException e) {
								// Malformed JSON is only printed, and the screen stays as it was.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Any transport failure gives the same generic toast, and the views
							// stay unchanged.
							CommonUtil
									.toastConnFailure(getApplicationContext());
						}
					});

		}
	}

	// 初始化布局
	@SuppressWarnings("deprecation")
	private void initViews() {
		rl_layout = (RelativeLayout) findViewById(R.id.rl);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_integralNote = (TextView) findViewById(R.id.tv_integralNote);
		// 设置饼图大小根据windowWid变化
		pieGraph = (PieGraph) findViewById(R.id.pieGraph);
		// The cast requires pieGraph's parent to be a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) pieGraph
				.getLayoutParams();
		rl.width = windowWid;
		Log.i("SignIn", windowWid + "");
		// Height and padding are chosen by width band, with inclusive upper bounds. For example,
		// width 720 gives 720*17/27 = 453 (integer division) and padding 50; width 1080 gives
		// 1080*11/27 = 440 and padding 80.
		if (windowWid <= 480) {
			rl.height = windowWid * 21 / 27;
		} else if (windowWid <= 540) {
			rl.height = windowWid * 2 / 3;
		} else if (windowWid <= 720) {
			rl.height = windowWid * 17 / 27;
			pieGraph.setPadding(50);
		} else if (windowWid <= 1100) {
			rl.height = windowWid * 11 / 27;
			pieGraph.setPadding(80);
		} else {
			rl.height = windowWid * 3 / 10;
		}
		pieGraph.setLayoutParams(rl);

		tv_sign01 = (TextView) findViewById(R.id.tv_sign_01);
		tv_sign02 = (TextView) findViewById(R.id.tv_sign_02);
		tv_sign03 = (TextView) findViewById(R.id.tv_sign_03);
		tv_sign04 = (TextView) findViewById(R.id.tv_sign_04);
		tv_sign05 = (TextView) findViewById(R.id.tv_sign_05);
		// 设置签到圆形TextView大小
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_sign01
				.getLayoutParams();
		// Circles are sized in 121ths of the width: four small ones at 16, the centre one at 29,
		// and margins 8+2+4+2+2 plus a right margin of 8, which fills 119/121. At width 1080 a
		// small circle is 142 px and the centre one 258 px. These params are changed in place,
		// without setLayoutParams, before the first layout pass.
		lp.width = windowWid * 16 / 121;
		lp.height = windowWid * 16 / 121;
		lp.leftMargin = windowWid * 8 / 121;
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tv_sign02
				.getLayoutParams();
		lp1.width = windowWid * 16 / 121;
		lp1.height = windowWid * 16 / 121;
		lp1.leftMargin = windowWid * 2 / 121;
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) tv_sign03
				.getLayoutParams();
		lp2.width = windowWid * 29 / 121;
		lp2.height = windowWid * 29 / 121;
		lp2.leftMargin = windowWid * 4 / 121;
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) tv_sign04
				.getLayoutParams();
		lp3.width = windowWid * 16 / 121;
		lp3.height = windowWid * 16 / 121;
		lp3.leftMargin = windowWid * 2 / 121;
		LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) tv_sign05
				.getLayoutParams();
		lp4.width = windowWid * 16 / 121;
		lp4.height = windowWid * 16 / 121;
		lp4.leftMargin = windowWid * 2 / 121;
		lp4.rightMargin = windowWid * 8 / 121;
		bt_signNow = (Button) findViewById(R.id.bt_sign_now);
		// 设置立即签到按钮
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) bt_signNow
				.getLayoutParams();
		// The button matches the centre circle's 29/121 size.
		fl.width = windowWid * 29 / 121;
		fl.height = windowWid * 29 / 121;
		// Row of the five circles, shown instead of the button once today is signed.
		ll_signState = (LinearLayout) findViewById(R.id.ll_sign_state);

		tv_integralDescription = (TextView) findViewById(R.id.tv_integral_description);

	}

	// 设置监听器
	private void setListener() {
		// Each view registered here needs a matching case in onClick, or its taps do nothing.
		iv_back.setOnClickListener(this);
		tv_integralNote.setOnClickListener(this);
		bt_signNow.setOnClickListener(this);
		tv_integralDescription.setOnClickListener(this);
	}

	// 得到积分数 连续签到20天时，积分数最多到20 所以以此排列
	private int getScore(int days) {
		// Caps the per-day reward at 20. Days up to 20 earn their own count, so day 7 gives 7 and
		// day 25 gives 20. Callers pass at least 1, because days-2 is used only when days >= 3.
		if (days > 20) {
			return 20;
		}
		return days;
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Closes the screen, then plays a slide-out-to-bottom transition.
			finish();
			CommonUtil.activityChangedAnimation(SignInActivity.this,
					R.anim.no_anim, R.anim.out_to_bottom);
			break;
		case R.id.bt_sign_now:
			// 立即签到
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			SharedPreferences sp = getSharedPreferences("personInfo",
					Context.MODE_PRIVATE);
			// Unlike download(), an empty session id here does not open the login screen.
			String sessionId = sp.getString("sessionId", "");
			params.addBodyParameter("sessionId", sessionId);
			Date date = new Date();
			String sdf = simpleDataFormat.format(date);
			// The device's local date is sent in the same format used for the comparison below.
			params.addBodyParameter("clientDate", sdf);
			if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
				CommonUtil.toastNoNetWork(getApplicationContext());
			} else {
				httpUtils.send(HttpRequest.HttpMethod.POST,
						Api.SIGN_IN, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									// A reply without the success key is ignored silently.
									if (jsonObject.has("success")) {
										boolean success = jsonObject
												.getBoolean("success");
										if (success) {
											// signRecord进行空值校验
											if (!jsonObject.isNull("signRecord")) {
												// Unlike download(), an empty lastSignTime is not
												// replaced here. String.equals(null) is false, so
												// the button stays visible.
												signRecord = gson
														.fromJson(
																jsonObject
																		.getString("signRecord"),
																SignRecord.class);
											} else {
												signRecord = new SignRecord();
												signRecord
														.setLastSignTime("1949-10-01");
												signRecord.setScore(0);
												signRecord.setNumber(0);
											} // obtainedScoreGoods进行空值校验
											if (jsonObject
													.has("obtainedScoreGoods")) {
												obtainedScoreGoods = gson
														.fromJson(
																jsonObject
																		.getString("obtainedScoreGoods"),
																new TypeToken<List<ObtainedScoreGoods>>() {
																}.getType());
											}

											// 拿到系统今天的sdf
											Date date = new Date();
											String sdf = simpleDataFormat
													.format(date);
											// 如果今天签到了
											if (sdf.equals(signRecord
													.getLastSignTime())) {
												bt_signNow
														.setVisibility(View.GONE);
												ll_signState
														.setVisibility(View.VISIBLE);
												int days = signRecord
														.getNumber();

												if (days == 0) {
													tv_sign01
															.setVisibility(View.INVISIBLE);
													tv_sign02
															.setVisibility(View.INVISIBLE);
													tv_sign03
															.setVisibility(View.INVISIBLE);
													tv_sign04
															.setVisibility(View.INVISIBLE);
													tv_sign05
															.setVisibility(View.INVISIBLE);
												} else if (days == 1) {
													tv_sign01
															.setVisibility(View.INVISIBLE);
													tv_sign02
															.setVisibility(View.INVISIBLE);
													tv_sign03
															.setVisibility(View.VISIBLE);
													tv_sign04
															.setVisibility(View.VISIBLE);
													tv_sign05
															.setVisibility(View.VISIBLE);
													tv_sign03.setText("第"
															+ (days) + "天\n+"
															+ getScore(days));
													tv_sign04
															.setText("第"
																	+ (days + 1)
																	+ "天\n+"
																	+ getScore(days + 1));
													tv_sign05
															.setText("第"
																	+ (days + 2)
																	+ "天\n+"
																	+ getScore(days + 2));
												} else if (days == 2) {
													tv_sign01
															.setVisibility(View.INVISIBLE);
													tv_sign02
															.setVisibility(View.VISIBLE);
													tv_sign03
															.setVisibility(View.VISIBLE);
													tv_sign04
															.setVisibility(View.VISIBLE);
													tv_sign05
															.setVisibility(View.VISIBLE);
													tv_sign02
															.setText("第"
																	+ (days - 1)
																	+ "天\n+"
																	+ getScore(days - 1));
													tv_sign03.setText("第"
															+ (days) + "天\n+"
															+ getScore(days));
													tv_sign04
															.setText("第"
																	+ (days + 1)
																	+ "天\n+"
																	+ getScore(days + 1));
													tv_sign05
															.setText("第"
																	+ (days + 2)
																	+ "天\n+"
																	+ getScore(days + 2));
												} else if (days >= 3) {
													tv_sign01
															.setVisibility(View.VISIBLE);
													tv_sign02
															.setVisibility(View.VISIBLE);
													tv_sign03
															.setVisibility(View.VISIBLE);
													tv_sign04
															.setVisibility(View.VISIBLE);
													tv_sign05
															.setVisibility(View.VISIBLE);
													tv_sign01
															.setText("第"
																	+ (days - 2)
																	+ "天\n+"
																	+ getScore(days - 2));
													tv_sign02
															.setText("第"
																	+ (days - 1)
																	+ "天\n+"
																	+ getScore(days - 1));
													tv_sign03.setText("第"
															+ (days) + "天\n+"
															+ getScore(days));
													tv_sign04
															.setText("第"
																	+ (days + 1)
																	+ "天\n+"
																	+ getScore(days + 1));
													tv_sign05
															.setText("第"
																	+ (days + 2)
																	+ "天\n+"
																	+ getScore(days + 2));
												}

											}
											// 没签到
											else {
												ll_signState
														.setVisibility(View.GONE);
												bt_signNow
														.setVisibility(View.VISIBLE);
											}
											int score = signRecord.getScore();
											int totalScore = 0;// 总积分最唯一的之就是在obtainedScoreGoods列表里的最后一个item
											if (obtainedScoreGoods.size() > 0) {
												totalScore = obtainedScoreGoods
														.get(obtainedScoreGoods
																.size() - 1)
														.getScore();
											}
											pieGraph.setScore(score + "",
													totalScore);// 调用它的设置了个人积分和总积分数
											int lastScore = 0;
											// Removes the slices added by download() or an earlier
											// tap, so repeated replies don't stack duplicate
											// slices.
											pieGraph.clearSlice();// 刷新上次打过的slice,便于刷新操作
											for (ObtainedScoreGoods item : obtainedScoreGoods) {
												pieSlice = new PieSlice();
												int nowScore = item.getScore();
												pieSlice.setScore(nowScore);
												pieSlice.setValue(nowScore
														- lastScore);
												pieSlice.setTitle(item
														.getGoodsName());
												pieGraph.addSlice(pieSlice);
												lastScore = nowScore;
											}
										} else {
											// Shows the server's msg. If msg is missing, getString
											// throws and the catch below handles it.
											CommonUtil
													.toast(getApplicationContext(),
															jsonObject
																	.getString("msg"));
										}

									}
								} catch (JSONException e) {
									// A parse failure leaves the previous state on screen.
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								CommonUtil
										.toastConnFailure(getApplicationContext());
							}
						});
			}
			break;
		case R.id.tv_integralNote:
			// Opens the score record screen; this activity stays on the back stack.
			Intent intent = new Intent(SignInActivity.this,
					IntegralNoteActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_integral_description:
			Intent intent2 = new Intent(SignInActivity.this,
					IntegralDescriptionActivity.class);
			startActivity(intent2);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing: onPageStart comes before onResume here, and onPageEnd before onPause
		// below, keyed by the class name.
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
