package com.veltezo.aiyi_android.network;

/**
 * <p/>
 * 网络状态改变观察者
 * <p/>
 * 网络改变的时候在对应的页面重写
 */
public class NetChangeObserver {

    /**
     * 网络连接连接时调用
     */
	public void onConnect(NetWorkUtil.NetType type) {
	}
	
	// 当前没网络连接的时候调用
	public void onDisConnect() {
	}
}
