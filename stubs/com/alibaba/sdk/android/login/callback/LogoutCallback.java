// Stand-in for the Alibaba (Taobao) SDK: receives the result of a logout.
package com.alibaba.sdk.android.login.callback;

public interface LogoutCallback {

	void onSuccess();

	void onFailure(int code, String msg);
}
