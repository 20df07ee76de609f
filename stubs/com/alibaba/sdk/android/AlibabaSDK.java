// Stand-in for the Alibaba (Taobao) SDK: settings are ignored, init succeeds at once, and the only service is a login service whose logout succeeds at once (no Taobao session exists here).
package com.alibaba.sdk.android;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LogoutCallback;

public class AlibabaSDK {

	private static final LoginService LOGIN_SERVICE = new LoginService() {
		@Override
		public void logout(Activity activity, LogoutCallback callback) {
			callback.onSuccess();
		}
	};

	public static void setProperty(String group, String key, String value) {
	}

	public static void setEnvironment(Environment environment) {
	}

	public static void asyncInit(Context context, InitResultCallback callback) {
		callback.onSuccess();
	}

	/** Only LoginService is provided. */
	public static <T> T getService(Class<T> type) {
		return type.cast(LOGIN_SERVICE);
	}
}
