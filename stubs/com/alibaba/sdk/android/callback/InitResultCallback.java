// Stand-in for the Alibaba (Taobao) SDK: receives the result of asyncInit.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

	void onSuccess();

	void onFailure(int code, String msg);
}
