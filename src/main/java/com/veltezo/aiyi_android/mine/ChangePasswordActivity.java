/*
 * Lets the user type a new password twice and posts it to the server. Taps on the back and
 * complete views go through a static Handler with a 500 ms delay. The complete path checks that
 * the trimmed entries are non-empty and equal, then sendChangedPasswordToServer posts the session
 * id and the password. On a success flag it shows the server message, hides the keyboard and
 * finishes with a slide-out animation. The two EditText fields are static so the Handler can reach
 * them, so they hold the views of the most recently created instance.
 */
package com.veltezo.aiyi_android.mine;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.KeyBoardUtils;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private Button bt_complete;
	private HttpUtils httpUtils;
	private static EditText et_password;
	private static EditText et_repeat_password;
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// Turns off caching of POST responses in the cache shared by HttpUtils, so a repeated
		// password change is really sent instead of being answered from cache.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		initViews();
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_complete = (Button) findViewById(R.id.bt_complete);
		et_password = (EditText) findViewById(R.id.et_new_password);
		et_repeat_password = (EditText) findViewById(R.id.et_repeat_password);
		bt_complete.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		handler = new MyHandler(this);
	}

	@Override
	public void onClick(View v) {
		// Dropping any pending message for the same view collapses quick repeat taps into one
		// action, e.g. taps on complete at 0 ms and 300 ms send only one request, at 800 ms.
		handler.removeMessages(v.getId());
		Message msg = handler.obtainMessage();
		msg.what = v.getId();
		handler.sendMessageDelayed(msg, 500);
	}

	/**
	 * 将修改后的密码发送到服务器
	 */
	public void sendChangedPasswordToServer(String password,
			final ChangePasswordActivity theActivity) {
		// 判断是否有网络
		boolean isNetWorkConnected = NetworkUtils
				.isNetworkAvaiable(getApplicationContext());
		if (!isNetWorkConnected) {
			CommonUtil.toastNoNetWork(getApplicationContext());
		} else {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The session id comes from shared preferences and falls back to an empty string when
			// none is stored.
			params.addBodyParameter("sessionId", CommonUtil.getSP(
					getApplicationContext()).getString("sessionId", ""));// 设置请求参数
			params.addBodyParameter("password", password);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.CHANGE_PASSWORD, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("ChangePasswordActivity", responseInfo.result);
							JSONObject o;
							try {
								o = new JSONObject(responseInfo.result);
								// A missing "success" or "message" key throws JSONException, which
								// is only printed below, so the user sees no toast in that case.
								if (o.getBoolean("success")) {
									CommonUtil
											.toast(getApplicationContext(),
													o.getString("message"));
									// 立刻关闭键盘
									KeyBoardUtils.closeKeybord_TV(
											et_password, theActivity);
									KeyBoardUtils.closeKeybord_TV(
											et_repeat_password, theActivity);
									finish();
									CommonUtil
											.activityChangedAnimation(
													ChangePasswordActivity.this,
													R.anim.no_anim,
													R.anim.out_to_bottom);
								} else {
									// A server reply without success shows the same
									// connection-failure toast as a transport error in onFailure.
									CommonUtil
											.toastConnFailure(getApplicationContext());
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
	}

	/**
	 * 使用静态内部类避免内存泄漏，并采取弱引用的方式调用外部Activity
	 */
	static class MyHandler extends Handler {
		WeakReference<ChangePasswordActivity> mActivity;

		MyHandler(ChangePasswordActivity activity) {
			mActivity = new WeakReference<ChangePasswordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangePasswordActivity theActivity = mActivity.get();
			switch (msg.what) {
			case R.id.iv_back:
				theActivity.finish();
				// 立刻关闭键盘
				KeyBoardUtils.closeKeybord_TV(et_password, theActivity);
				KeyBoardUtils.closeKeybord_TV(et_repeat_password, theActivity);
				CommonUtil.activityChangedAnimation(theActivity,
						R.anim.no_anim, R.anim.out_to_bottom);
				break;
			case R.id.bt_complete:

				// Trimming means an entry of only spaces counts as empty, and leading or trailing
				// spaces are never part of the password that is sent.
				String pw = et_password.getText().toString().trim();
				if (TextUtils.isEmpty(pw)) {
					CommonUtil.toast(theActivity, "请输入新密码");
					return;
				}
				String repeatPw = et_repeat_password.getText().toString()
						.trim();
				// Both entries are compared after trimming, so "abc " and "abc" are treated as
				// matching.
				if (!pw.equals(repeatPw)) {
					CommonUtil.toast(theActivity, "两次输入的密码不一致");
					return;
				}
				theActivity.sendChangedPasswordToServer(pw, theActivity);
				break;

			}
		}

	}
}
