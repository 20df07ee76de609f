/*
 * Presents a login screen with two modes, SMS-code "quick" login and account/password login, plus
 * third-party sign-in through ShareSDK for QQ, WeChat and Weibo. Every tap goes through onClick,
 * which checks the input, blocks repeat submissions with isExecutingLogin, and hands off to
 * quickLogin, login or authorize. Each of these posts form parameters with xUtils HttpUtils. When
 * the JSON response has success true, it stores sessionId, isLogin, taobaoUserId and id in shared
 * preferences, sets RESULT_OK and finishes. Requesting an SMS code starts a background countdown
 * thread that posts ticks to the main-thread handler, which rewrites the code button's label.
 */
package com.veltezo.aiyi_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.KeyBoardUtils;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the one click listener for every tappable view, so onClick dispatches on the
 * view id.
 */
public class LoginActivity extends Activity implements OnClickListener {

	private ImageView backKeyImageView;
	private TextView tv_quick_button, tv_ordinary_button;
	private LinearLayout ll_quick_login, ll_ordinary_login;
	private EditText et_ordinary_phone_number, et_ordinary_password,
			et_quick_phone_number, et_phone_password;
	private EditText phoneNumberEditText, et_password;
	private Button loginButton;			
	private ImageView iv_qq,iv_weixin,iv_weibo;
	private TextView tv_getVCode;

	/**
	 * Both fields are replaced on each request; the SMS-code and password paths assign params,
	 * while quickLogin, authorize and sendTagInfo build local parameter objects.
	 */
	private HttpUtils httpUtils;
	private RequestParams params;
	// 0代表普通，1代表qq，2代表微信，3代表微博
	private String platformId = "0";
	/**
	 * platformId is set in onClick just before authorize and read later inside its asynchronous
	 * callback, so the value sent is the one from the most recent platform tap.
	 */
	private String phoneNumber;

	/**
	 * Set to true just before login or quickLogin runs, and cleared on their no-network, failure
	 * and completion paths, so a second tap on the login button while a request is pending does
	 * nothing.
	 */
	private boolean isExecutingLogin = false;
	private int isQuickLogin = 1;  // 1:快速登录； 2：普通登录
	/**
	 * The countdown loop in timeCheck keeps ticking only while this is true; initView sets it.
	 */
	private boolean flag;
	/**
	 * quickPhonePassword holds the trimmed SMS code, and quickPhoneNumberString is refreshed both
	 * on code request and on login; quickLogin reads both fields rather than taking parameters.
	 */
	private String quickPhonePassword;
	private String quickPhoneNumberString;
	
	/**
	 * Preferences from CommonUtil.getSP; onStop writes shouldRefresh into them.
	 */
	private SharedPreferences login_sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws when
		// the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		login_sp = CommonUtil.getSP(this);
		
		// initView must run before setListener, because setListener dereferences the views that
		// initView looks up.
		initView();
		setListener();
	}

	private void initView() {
		flag = true;
		backKeyImageView = (ImageView) findViewById(R.id.iv_login_back);

		tv_quick_button = (TextView) findViewById(R.id.tv_quick_button);
		tv_ordinary_button = (TextView) findViewById(R.id.tv_ordinary_button);

		ll_quick_login = (LinearLayout) findViewById(R.id.ll_quick_login);
		ll_ordinary_login = (LinearLayout) findViewById(R.id.ll_ordinary_login);

		et_ordinary_phone_number = (EditText) findViewById(R.id.et_ordinary_phone_number);
		et_ordinary_password = (EditText) findViewById(R.id.et_ordinary_password);

		et_quick_phone_number = (EditText) findViewById(R.id.et_quick_phone_number);
		et_phone_password = (EditText) findViewById(R.id.et_phone_password);

		tv_getVCode = (TextView) findViewById(R.id.tv_quick_getVerificationCode);
		
		loginButton = (Button) findViewById(R.id.login);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		
	}

	private void setListener() {
		backKeyImageView.setOnClickListener(this);

		tv_quick_button.setOnClickListener(this);
		tv_ordinary_button.setOnClickListener(this);
		
		tv_getVCode.setOnClickListener(this);

		loginButton.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		// The register link has no field and is looked up only here to attach the listener.
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 新用户注册
		case R.id.tv_register:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			// Request code 123 is matched in onActivityResult, where a successful registration
			// also closes this screen.
			startActivityForResult(intent, 123);
			break;
		case R.id.iv_login_back:
			// finish does not end the method, so the keyboards are still hidden and the slide-out
			// transition is still applied after it.
			finish();
			KeyBoardUtils.closeKeybord_TV(et_quick_phone_number,LoginActivity.this);
			KeyBoardUtils.closeKeybord_TV(et_phone_password,LoginActivity.this);
			CommonUtil.activityChangedAnimation(LoginActivity.this, R.anim.no_anim, R.anim.out_to_bottom);
			break;
		case R.id.tv_quick_button:
			// The selected tab gets the red ARGB colour and the other gets grey; the quick tab
			// below does the reverse.
			tv_ordinary_button.setTextColor(0xFF9C9B9B);
			tv_quick_button.setTextColor(0xFFE6001F);
			ll_quick_login.setVisibility(View.VISIBLE);
			ll_ordinary_login.setVisibility(View.GONE);
			// isQuickLogin decides which branch the login button takes.
			isQuickLogin = 1;
			loginButton.setText("验证并登录");
			break;
		case R.id.tv_ordinary_button:
			tv_ordinary_button.setTextColor(0xFFE6001F);
			tv_quick_button.setTextColor(0xFF9C9B9B);
			ll_quick_login.setVisibility(View.GONE);
			ll_ordinary_login.setVisibility(View.VISIBLE);
			isQuickLogin = 2;
			loginButton.setText("登录");
			break;
			
			// 获取验证码 TextView
		case R.id.tv_quick_getVerificationCode:
			// The number must be non-empty and pass CommonUtil.isMobileNum before any request is
			// built; otherwise only a toast is shown.
			quickPhoneNumberString = et_quick_phone_number.getText().toString();
			if(!TextUtils.isEmpty(quickPhoneNumberString) && CommonUtil.isMobileNum(quickPhoneNumberString) ){
				
				httpUtils = new HttpUtils();
				params = new RequestParams();
				params.addBodyParameter("memberPhone", quickPhoneNumberString);
				// The network check comes after the parameters are built, so with no network they
				// are discarded and nothing is sent.
				if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
					CommonUtil.toastNoNetWork(getApplicationContext());
					return;
				}
				httpUtils.send(HttpRequest.HttpMethod.POST, Api.GET_SMS_CODE, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONObject o;
						try {
							o = new JSONObject(responseInfo.result);
							// A response without a success key is ignored. success true starts the
							// countdown, and false shows the server's msg.
							if (o.has("success")) {
								boolean bool = o.getBoolean("success");
								if (bool) {
									timeCheck();
								}else{
									CommonUtil.toast(getApplicationContext(), o.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtil.toastConnFailure(getApplicationContext());
					}
				});
				
			}else{
				CommonUtil.toast(getApplicationContext(), "请输入正确的手机号");
			}
			break;
			
			// 登录
		case R.id.login:
			String phoneNumberString;
			String passwordString;
			
			switch (isQuickLogin) {
			case 1:
				// The keyboards are closed before validation, so they hide even when the input is
				// rejected.
				KeyBoardUtils.closeKeybord_TV(et_quick_phone_number,LoginActivity.this);
				KeyBoardUtils.closeKeybord_TV(et_phone_password,LoginActivity.this);
				quickPhoneNumberString = et_quick_phone_number.getText().toString();
				// An empty or non-mobile number is rejected before the code is checked. The code
				// is trimmed, so a code of only spaces counts as empty.
				if (TextUtils.isEmpty(quickPhoneNumberString) || !CommonUtil.isMobileNum(quickPhoneNumberString)) {
					CommonUtil.toast(getApplicationContext(), "您的手机号输入有误");
					return;
				}else{
					if(TextUtils.isEmpty(et_phone_password.getText().toString().trim())){
						CommonUtil.toast(getApplicationContext(), "验证码不能为空");
						return;
					}else{
						// Only a tap made while no request is pending reaches quickLogin; the code
						// is saved to quickPhonePassword first because quickLogin reads it from
						// there.
						if (isExecutingLogin == false) {
							isExecutingLogin = true;
							quickPhonePassword = et_phone_password.getText().toString().trim();
							quickLogin();
						}
					}
				}
				break;

			case 2:
				KeyBoardUtils.closeKeybord_TV(et_ordinary_phone_number,LoginActivity.this);
				KeyBoardUtils.closeKeybord_TV(et_ordinary_password,LoginActivity.this);
				// Ordinary mode only checks that the fields are non-empty. The password is not
				// trimmed, unlike the SMS code.
				phoneNumberString = et_ordinary_phone_number.getText()
						.toString();
				if (TextUtils.isEmpty(phoneNumberString)) {
					CommonUtil.toast(getApplicationContext(), "请输入爱意账号");
					return;
				}
				passwordString = et_ordinary_password.getText().toString();
				if (TextUtils.isEmpty(passwordString)) {
					CommonUtil.toast(getApplicationContext(), "请输入密码");
					return;
				}

				if (isExecutingLogin == false) {
					isExecutingLogin = true;
					login(phoneNumberString, passwordString);
				}
				break;

			default:
				break;
			}
			break;
			// 新浪微博 ImageView
		case R.id.iv_weibo:
			// Each third-party branch records platformId, initialises ShareSDK, and removes a
			// still-valid stored authorization before calling authorize.
			platformId = "3";
			ShareSDK.initSDK(LoginActivity.this);
			Platform weibo = ShareSDK.getPlatform(LoginActivity.this,SinaWeibo.NAME);
			if (weibo.isAuthValid())
				weibo.removeAccount(true);
			authorize(weibo);
			break;
			
			// QQ ImageView
		case R.id.iv_qq:
			platformId = "1";
			ShareSDK.initSDK(LoginActivity.this);
			Platform qq = ShareSDK.getPlatform(LoginActivity.this, QQ.NAME);
			if (qq.isAuthValid())
				qq.removeAccount(true);
			authorize(qq);
			break;
			
			// 微信 ImageView
		case R.id.iv_weixin:
			platformId = "2";
			ShareSDK.initSDK(LoginActivity.this);
			Platform weixin = ShareSDK.getPlatform(LoginActivity.this,Wechat.NAME);
			if (weixin.isAuthValid())
				weixin.removeAccount(true);
			authorize(weixin);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs whenever the screen leaves the foreground, whether or not login succeeded; commit
		// writes synchronously.
		login_sp.edit().putBoolean("shouldRefresh", true).commit();	
	}
	
	/**
	 * Attaches the listener, then calls showUser(null) to request the current user's profile. Only
	 * a completion whose action is ACTION_USER_INFOR leads to a server request.
	 */
	private void authorize(Platform plat) {

		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// 操作失败的处理代码

				CommonUtil.toast(getApplicationContext(), "授权操作遇到错误");

			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// 仅处理获取用户信息（showUser）的回调
				if (action == Platform.ACTION_USER_INFOR) {
					// 操作成功的处理代码
					PlatformDb db = platform.getDb();
					// Icon, id and nickname come from the platform's local PlatformDb. They are
					// posted with platformId to the same QUICK_LOGIN endpoint used by SMS login,
					// but without smsCode.
					final String icon = db.getUserIcon();
					final String userId = db.getUserId();
					Log.i("Login", userId);
					final String name = db.getUserName();

					httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("account", userId);
					params.addBodyParameter("platform", platformId);
					params.addBodyParameter("portrait", icon);
					params.addBodyParameter("nickname", name);

					// With no network the authorization result is dropped and nothing is stored.
					if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
						CommonUtil.toastNoNetWork(getApplicationContext());
						return;
					}

					httpUtils.send(HttpRequest.HttpMethod.POST,
							Api.QUICK_LOGIN, params, new RequestCallBack<String>() {

								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										// getBoolean throws JSONException when success is missing;
										// the catch below only prints it.
										JSONObject jsonObject = new JSONObject(responseInfo.result);
										Boolean isSuccess = jsonObject.getBoolean("success");

										if (isSuccess) {
											String sessionId = jsonObject.getString("sessionId");
											// 登录成功设置登录状态
											SharedPreferences sp = getSharedPreferences("personInfo", Context.MODE_PRIVATE);
											// This path writes straight to the "personInfo" file
											// and starts RegisterRemindAfterLoginService. Unlike
											// the other two login paths it does not write
											// shouldRefresh here, but onStop sets it when the
											// screen closes.
											Editor edit = sp.edit();
											edit.putString("sessionId", sessionId);
											edit.putBoolean("isLogin", true);

											JSONObject json = jsonObject.getJSONObject("memberInfo");
											// A missing taobaoUserId or id is stored as an empty
											// string, so an earlier login's value is overwritten
											// rather than kept.
											if (json.has("taobaoUserId")) {
												edit.putString("taobaoUserId",json.getString("taobaoUserId"));
											} else {
												edit.putString("taobaoUserId","");
											}
											if (json.has("id")) {
												edit.putString("id",json.getString("id"));
											} else {
												edit.putString("id", "");
											}
											edit.commit();
											Intent service = new Intent(LoginActivity.this, RegisterRemindAfterLoginService.class);
											startService(service);
											
											// setResult comes before finish so the caller receives
											// RESULT_OK.
											setResult(Activity.RESULT_OK);
											
											finish();
											
										}
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

								@Override
								public void onFailure(HttpException error, String msg) {
									CommonUtil.toast(getApplicationContext(), "授权操作遇到错误");
								}
							});
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 操作取消的处理代码
				CommonUtil.toast(getApplicationContext(), "授权操作已取消");
			}
		});
		// SSOSetting is applied before showUser, which starts the authorization; the listener
		// above must already be attached.
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * Sends the phone number as account, platform "0", an empty portrait and nickname, and the SMS
	 * code to QUICK_LOGIN; it expects onClick to have filled both fields.
	 */
	public void quickLogin() {
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", quickPhoneNumberString);
		params.addBodyParameter("platform", "0");
		params.addBodyParameter("portrait", "");
		params.addBodyParameter("nickname", "");
		params.addBodyParameter("smsCode", quickPhonePassword);

		// The guard is reset when there is no network, so the user can tap login again.
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			isExecutingLogin = false;
			CommonUtil.toastNoNetWork(getApplicationContext());
			return;
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Api.QUICK_LOGIN, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							Boolean isSuccess = jsonObject
									.getBoolean("success");

							// On success the session is stored; on false the server's msg is shown
							// and the screen stays open.
							if (isSuccess) {
								String sessionId = jsonObject.getString("sessionId");
								// 登录成功设置登录状态
								SharedPreferences sp = getSharedPreferences("personInfo", Context.MODE_PRIVATE);
								Editor edit = sp.edit();
								edit.putString("sessionId", sessionId);
								edit.putBoolean("isLogin", true);

								JSONObject json = jsonObject.getJSONObject("memberInfo");
								if (json.has("taobaoUserId")) {
									edit.putString("taobaoUserId",json.getString("taobaoUserId"));
								} else {
									edit.putString("taobaoUserId", "");
								}
								if (json.has("id")) {
									edit.putString("id", json.getString("id"));
								} else {
									edit.putString("id", "");
								}
								// shouldRefresh is put on the same editor and one commit saves it
								// together with the session.
								edit.putBoolean("shouldRefresh", true).commit();
								setResult(Activity.RESULT_OK);

								finish();
								// The exit transition is applied after finish, as in the back
								// handlers.
								CommonUtil.activityChangedAnimation(LoginActivity.this, R.anim.no_anim, R.anim.out_to_bottom);
							} else {
								CommonUtil.toast(getApplicationContext(), jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The guard is cleared after every response, including ones that fail to
						// parse, so a failed attempt can be retried.
						if (isExecutingLogin == true) {
							isExecutingLogin = false;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isExecutingLogin == true) {
							isExecutingLogin = false;
						}
						CommonUtil.toastConnFailure(getApplicationContext());
					}
				});
	}

	/**
	 * Password login posts account, password and platform "0" to LOGIN and clears isExecutingLogin
	 * when the call ends.
	 */
	private void login(String phone, String psw) {
		Log.i("LoginActivity", "执行登录");
		httpUtils = new HttpUtils();
		params = new RequestParams();
		params.addBodyParameter("account", phone);
		params.addBodyParameter("password", psw);
		params.addBodyParameter("platform", "0");

		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			isExecutingLogin = false;
			CommonUtil.toastNoNetWork(getApplicationContext());
			return;
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Api.LOGIN, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject o;
						try {
							o = new JSONObject(responseInfo.result);
							// Without a success key nothing is shown, but the guard below is still
							// cleared.
							if (o.has("success")) {
								boolean bool = o.getBoolean("success");
								if (bool) {
									// msg must be present here: if it is missing, getString throws
									// and the catch skips storing the session.
									Log.i("oLogin", o.getString("msg"));
									CommonUtil.toast(getApplicationContext(), "登录成功");
									String sessionId = o
											.getString("sessionId");
									// 登录成功设置登录状态
									SharedPreferences sp = CommonUtil
											.getSP(LoginActivity.this);
									// Unlike the other paths, this stores the session through
									// CommonUtil.getSP rather than by opening "personInfo"
									// directly.
									Editor edit = sp.edit();
									edit.putBoolean("isLogin", true);
									edit.putString("sessionId", sessionId);
									edit.putBoolean("shouldRefresh", true);
									JSONObject json = o.getJSONObject("memberInfo");
									if (json.has("taobaoUserId")) {
										edit.putString("taobaoUserId",json.getString("taobaoUserId"));
									} else {
										edit.putString("taobaoUserId", "");
									}
									if (json.has("id")) {
										edit.putString("id", json.getString("id"));
									} else {
										edit.putString("id", "");
									}
									edit.commit();

									setResult(Activity.RESULT_OK);

									finish();
									CommonUtil.activityChangedAnimation(
											LoginActivity.this,
											R.anim.no_anim,
											R.anim.out_to_bottom);
								} else {
									CommonUtil.toast(getApplicationContext(),
											o.getString("msg"));
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (isExecutingLogin == true) {
							isExecutingLogin = false;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isExecutingLogin == true) {
							isExecutingLogin = false;
						}
						CommonUtil.toastConnFailure(getApplicationContext());
					}
				});
	}

	// 提交接口加新数据
	private void sendTagInfo() {
		// Builds a profile request from the sessionId in "personInfo" and from sex (default 1),
		// birthday, sexTypeId and age in "wodetaInfo", then posts it to SEND_TAG_INFO and finishes
		// on success.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("sessionId", getSharedPreferences("personInfo", Context.MODE_PRIVATE).getString("sessionId", ""));
		requestParams.addBodyParameter("sex", getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE).getInt("sex", 1)+"");

		// The birthday is split on dots; with three or more parts the year is replaced by 1990, so
		// "1985.07.21" is sent as "1990.07.21", and with fewer parts no birthday parameter is
		// sent.
		String[] split = getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE).getString("birthday", "").split("\\.");
		if (split.length > 2) {
			requestParams.addBodyParameter("birthday", "1990."+split[1]+"."+split[2]);
		}

		requestParams.addBodyParameter("sexType", getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE).getString("sexTypeId", ""));

		int ageType = getSharedPreferences("wodetaInfo",
				Context.MODE_PRIVATE).getInt("age", 0);

		String age = "";

		// Stored age values 0 to 3 each map to a fixed code string; any other value sends an empty
		// age.
		switch (ageType) {
		case 0:
			age = "77";
			break;
		case 1:
			age = "101";
			break;
		case 2:
			age = "75";
			break;
		case 3:
			age = "74";
			break;
		default:
			break;
		}
		requestParams.addBodyParameter("age", age);

		// These lines print the same preference values to standard output.
		System.out.println("sex--->>"+ getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE).getInt("sex", 1));
		System.out.println("birthday--->>"+ getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE).getString("birthday", ""));
		System.out.println("sexType--->>"+ getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE).getString("sexTypeId", ""));
		System.out.println("age--->>"+ getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE).getInt("age", 0));

		httpUtils = new HttpUtils();
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			CommonUtil.toastNoNetWork(getApplicationContext());
			return;
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Api.SEND_TAG_INFO, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resultString = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							boolean successString = jsonObject.getBoolean("success");
							// Only success true finishes the screen; false and parse errors leave
							// it open without a message.
							if (successString) {
								jsonObject.getString("msg");
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtil.toastConnFailure(getApplicationContext());
					}
				});
	}

	// 隐藏键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent only receives touches that no child view consumed, so tapping empty space
		// hides the keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功即已登录
		if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
			// A registration that returns RESULT_OK counts as a login, so this screen passes
			// RESULT_OK up and closes.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The Umeng page and session calls here pair with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so back is handled only by finish and the slide-out
        // transition, and every key is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            CommonUtil.activityChangedAnimation(this, R.anim.no_anim, R.anim.out_to_bottom);
        }
        return false;
    }

	/**
	 * Each call starts a new thread that sleeps one second per tick, posting what=1 with "90",
	 * then "89", down to "1". When the loop ends, or flag turns false, it posts what=0 to reset
	 * the button; for example, the first tick shows "90秒后重新发送" after one second.
	 */
	private void timeCheck(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int time = 90;	
					while(time > 0&& flag){
						Thread.sleep(1000);
						// The post-decrement sends the current value before lowering it, so 90 is
						// sent first and 1 last.
						handler.obtainMessage(1,time-- + "").sendToTarget();
					}
					handler.obtainMessage(0).sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	/**
	 * The handler is created while the activity is built on the main thread and is bound to that
	 * thread's looper, so the countdown's label updates run on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tv_getVCode.setText(msg.obj+"秒后重新发送");
				// The tick value arrives as a String, so it is compared with "0" as text.
				if (msg.obj.equals("0")) {
					tv_getVCode.setBackgroundResource(R.drawable.shape_focus_red);
					tv_getVCode.setText("发送验证码");
					tv_getVCode.setClickable(true);
				}
			} else {
				// The final what=0 message restores the label, makes the button clickable and
				// applies the default background.
				tv_getVCode.setBackgroundResource(R.drawable.shape_default_red);
				tv_getVCode.setText("发送验证码");
				tv_getVCode.setClickable(true);
			}
		};
	};
}
