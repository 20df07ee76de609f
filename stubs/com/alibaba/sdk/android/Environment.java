// Stand-in for the Alibaba (Taobao) SDK: the server environments it can be pointed at; nothing connects to them here.
package com.alibaba.sdk.android;

public enum Environment {
	TEST, ONLINE
}
