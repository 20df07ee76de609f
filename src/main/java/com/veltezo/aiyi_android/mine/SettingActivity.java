/*
 * Settings page. It shows and changes stored preferences, clears the image cache, opens related
 * pages, checks for a newer app version and logs the user out. State lives in the preferences from
 * CommonUtil.getSP: "isLogin" drives the login row, "isReceiverMessage" drives the push toggle,
 * and "sessionId" is sent with the version check and the logout request. onResume refreshes the
 * visible state each time the page returns, so changes made elsewhere show up. The version check
 * and logout are xUtils POST requests; their callbacks act only after the reply parses as JSON.
 */
package com.veltezo.aiyi_android.mine;

import com.veltezo.aiyi_android.Api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.db.Dao;
import com.veltezo.aiyi_android.reminder.RemindBean;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置中心
 *
 */
@SuppressLint("NewApi")
public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private Button bt_toggle;
	private TextView tv_memorySize, tv_share, tv_contribute, tv_update,tv_version_code, tv_feedback, tv_about,tv_logout_setting;
	private LinearLayout ll_setting_clearMemory, ll_setting_update;
	/**
	 * Created on first use, in onResume or on the clear-cache click, whichever comes first.
	 */
	private File memoryFile;


	private Boolean isLoging = false;

	private String now_version_num;
	/**
	 * Empty until checkNewVersion stores the server's "version" string.
	 */
	private String new_version_num = "";
	private View version_dialog_view ;

	private Dialog alphaDialog,updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initViews();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		bt_toggle.setOnClickListener(this);
		ll_setting_clearMemory.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_contribute.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
		ll_setting_update.setOnClickListener(this);
		tv_logout_setting.setOnClickListener(this);
	}

	private void initViews() {
		version_dialog_view = LayoutInflater.from(this).inflate(R.layout.new_version_dialog, null);

		iv_back = (ImageView)findViewById(R.id.iv_setting_back);
		bt_toggle = (Button)findViewById(R.id.bt_setting_toggle);
		tv_memorySize = (TextView)findViewById(R.id.tv_setting_memorySize);
		ll_setting_clearMemory = (LinearLayout)findViewById(R.id.ll_setting_clearMemory);
		tv_share = (TextView)findViewById(R.id.tv_setting_share);
		tv_contribute = (TextView)findViewById(R.id.tv_setting_contribute);
		tv_update = (TextView) findViewById(R.id.tv_setting_update);
		ll_setting_update = (LinearLayout)findViewById(R.id.ll_setting_update);

		tv_version_code = (TextView) findViewById(R.id.tv_version_code);
		tv_feedback = (TextView)findViewById(R.id.tv_setting_feedback);
		tv_about = (TextView)findViewById(R.id.tv_setting_about);
		tv_logout_setting = (TextView)findViewById(R.id.tv_logout_setting);


		// onResume runs after this and hides the row when the user is not logged in.
		if(!CommonUtil.getSP(this).getBoolean("isLogin", false))
			tv_logout_setting.setText("登录");
		else
			tv_logout_setting.setText("退出登录");
		tv_version_code.setText(getAppVersionName(this));
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
		if(!CommonUtil.getSP(this).getBoolean("isLogin", false))
			tv_logout_setting.setVisibility(View.GONE);
		else
			tv_logout_setting.setVisibility(View.VISIBLE);

		// 这是获得缓存大小
		if(memoryFile == null) {
			// Cache folder under external storage; its total size fills tv_memorySize.
			memoryFile = new File(Environment.getExternalStorageDirectory()+"/aiyi/image/");
		}
		try {
			// If measuring fails, the error is logged and the label keeps its earlier text.
			tv_memorySize.setText(CommonUtil.FormetFileSize(CommonUtil.getFileSize(memoryFile)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		//判断提醒
		SharedPreferences sp = CommonUtil.getSP(this);
		// The default is written once, so the toggle and later reads agree that messages are on
		// until the user switches them off.
		if (!sp.contains("isReceiverMessage")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isReceiverMessage", true);
			editor.commit();
		}
		// toggle02 is the on picture and toggle01 the off picture, matching the click handler
		// below.
		if(sp.getBoolean("isReceiverMessage", true)){
			bt_toggle.setBackgroundResource(R.drawable.toggle02);
		}else{
			bt_toggle.setBackgroundResource(R.drawable.toggle01);
		}

		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_setting_back: // 后退
				finish();
				CommonUtil.activityChangedAnimation(SettingActivity.this, R.anim.no_anim, R.anim.out_to_bottom);
				break;
			case R.id.bt_setting_toggle: //推送消息接受设置
				SharedPreferences sp = CommonUtil.getSP(this);
				// Flips the stored flag and the push service together, so the picture, the
				// preference and the push state stay in step.
				if(sp.getBoolean("isReceiverMessage", true)){
					bt_toggle.setBackgroundResource(R.drawable.toggle01);
					sp.edit().putBoolean("isReceiverMessage", false).commit();
					JPushInterface.stopPush(getApplicationContext());
				}else{
					bt_toggle.setBackgroundResource(R.drawable.toggle02);
					sp.edit().putBoolean("isReceiverMessage", true).commit();
					JPushInterface.resumePush(getApplicationContext());
				}
				break;
			case R.id.ll_setting_clearMemory: //清除缓存
				if(memoryFile == null) {
					memoryFile = new File(Environment.getExternalStorageDirectory()+"/aiyi/image/");
				}
				// The folder is deleted and the size label is blanked rather than measured again.
				CommonUtil.recursionDeleteFile(memoryFile);
				tv_memorySize.setText("");
				CommonUtil.toast(getApplicationContext(), "清除缓存成功");
				break;
			case R.id.tv_setting_share: //分享
				CommonUtil.showShare(this);
				break;
			case R.id.tv_setting_contribute: //投稿
				startActivity(new Intent(this, ContributeActivity.class));
				break;

			case R.id.ll_setting_update:
			checkNewVersion();
				break;
			case R.id.tv_setting_feedback:
                intent2Target(FeedbackActivity.class);
				break;
			case R.id.tv_setting_about: //关于爱意
				intent2Target(AboutAiYiActivity.class);
				break;

			case R.id.tv_logout_setting:
				// Logout is attempted only when the network is reachable. The row is hidden at
				// once, before the server replies.
				if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
					CommonUtil.toastNoNetWork(getApplicationContext());
				} else {
					exitLogin();
					tv_logout_setting.setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}
	}

	// 页面判断
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 449 with RESULT_OK switches the label to the logout text.
		if(requestCode == 449 && resultCode == RESULT_OK){
			tv_logout_setting.setText("退出登录");
		}
	}

	//判断是否接收提醒
	private boolean isReceiveRemind(){
		// Returns true when the key was never written.
		return CommonUtil.getSP(this).getBoolean("isReceiveRemind", true);
	}

	//页面之间的跳转
	private void intent2Target(Class<?> cla){
		Intent intent = new Intent(this, cla);
		startActivity(intent);
	}

	// 查找新版本
	private void checkNewVersion() {
		// Sends the session id. The reply must contain a "version" string, and a failed request
		// shows nothing.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("sessionId",	CommonUtil.getSP(SettingActivity.this).getString("sessionId", ""));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Api.NEW_AIYI_VERSION, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resultString = responseInfo.result;
						Log.i("no", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							new_version_num = jsonObject.getString("version");
							now_version_num = CommonUtil.getVersionName(SettingActivity.this); //获取当前软件版本号
							int screenWidth = CommonUtil.getWindowWidth(SettingActivity.this);
							// Example: server "1.3" gives 1003000 and installed "1.2.9" gives
							// 1002009. 1003000 > 1002009, so the dialog opens at 4/5 of the screen
							// width, for example 864 px on a 1080 px screen.
							int newNum = removeDot(new_version_num);
							int nowNum = removeDot(now_version_num);
							if(newNum > nowNum){
								showUpDateDialog(SettingActivity.this, screenWidth*4/5, new_version_num).show();
							}else{
								CommonUtil.toast(SettingActivity.this, "暂时没有新版本");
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

	/*
	 * 版本号前三段各占三位，缺的段按0算，如"1.2.3"为1002003
	 */
	private int removeDot(String str){
		String[] tmpstr = (str + ".0.0").split("\\.");
		return Integer.parseInt(tmpstr[0]) * 1000000 + Integer.parseInt(tmpstr[1]) * 1000 + Integer.parseInt(tmpstr[2]);
	}

	/*
	 * 自定义dialog
	 */
	 public Dialog showUpDateDialog(Context context, int dialogWidth, String version) {
	        // Builds but does not show the dialog; the caller calls show. Touching outside does
	        // not close it. Confirm opens the download page through ACTION_VIEW and then dismisses
	        // the dialog.
	        Dialog dialog = new Dialog(context, R.style.showDialog_gray_bg);
	        dialog.setCanceledOnTouchOutside(false);
	        View view = LayoutInflater.from(context).inflate(R.layout.update_version_dialog, null);
			TextView title = (TextView) view.findViewById(R.id.tv_title_dialog);
			title.setText("新版本:"+version);

			TextView content = (TextView) view.findViewById(R.id.tv_dialog_content);
			content.setText("爱意"+version+"来了，更多精彩等您体验！");

			TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
			TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://app.example/download");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					dialog.dismiss();
				}
			});
	        dialog.setContentView(view);
	        // The width is applied after setContentView and is in pixels, as passed by the caller.
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.width = dialogWidth;
	        dialog.getWindow().setAttributes(lp);
	        return dialog;
	    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
	private void exitLogin() {
		HttpUtils httpUtils = new HttpUtils();
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		// Unlike the other requests, the session id goes in the query string, not in the body.
		httpUtils.send(HttpRequest.HttpMethod.POST, Api.LOGOUT
				+ "?sessionId="
				+ CommonUtil.getSP(SettingActivity.this).getString("sessionId", ""),
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// Local state is cleared only when the reply has "success" set to
							// true; otherwise the login flag and session stay as they were.
							if(jsonObject.has("success") && jsonObject.getBoolean("success")){
								// Writing null with putString removes the "sessionId" key from
								// SharedPreferences.
								CommonUtil.getSP(SettingActivity.this).edit().putBoolean("isLogin", false).putString("sessionId", null).commit();
								Dao dao = new Dao(SettingActivity.this);
								// Every stored reminder is cancelled before the table is dropped,
								// because its data can only be read while the rows still exist.
								List<RemindBean> list = dao.getAllRemind();
								for (RemindBean remindBean : list) {
									CommonUtil.cancelRemind(SettingActivity.this, remindBean);
								}
								SQLiteDatabase db = dao.getDB();
								// Dropping and recreating the table leaves it empty with the same
								// columns and restarts the autoincrement ids.
								db.execSQL("drop table if exists remind");
								db.execSQL("create table remind (id integer primary key autoincrement, remind_time text, remind_type text, "
										+ "remind_twoTime text, remind_id text, remind_name text, "
										+ "remind_remark text, remind_useless text, remind_labelName text,alertTime text)");
								db.close();
								// Also resets a stored user id and the "shouldRefresh" flag. The
								// SDK logout that follows ignores both its success and its
								// failure.
								CommonUtil.getSP(SettingActivity.this).edit().putString("taobaoUserId", "").commit();
								CommonUtil.getSP(SettingActivity.this).edit().putBoolean("shouldRefresh", false).commit();
								LoginService loginService = AlibabaSDK.getService(LoginService.class);
								loginService.logout(SettingActivity.this, new LogoutCallback() {
									@Override
									public void onSuccess() {
									}
									@Override
									public void onFailure(int i, String s) {

									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					public void onFailure(HttpException error, String msg) {
					}
				});
		}

	public static String getAppVersionName(Context context) {
		// Returns "" when the name is null or empty, or when the package lookup throws.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
}
