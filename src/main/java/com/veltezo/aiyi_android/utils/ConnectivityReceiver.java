/*
 * Listens for connectivity broadcasts and reports each one to a single listener as available or
 * unavailable. The state is checked through NetWorkUtil when the broadcast arrives. bind and
 * unbind pair up through the registered flag. Android rejects unregistering through a different
 * context, so unbind should get the context used in bind.
 */
package com.veltezo.aiyi_android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.veltezo.aiyi_android.network.NetWorkUtil;

/**
 * 网络状态监听：bind 时注册，unbind 时注销；网络变化时通知 OnNetworkAvailableListener
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	public interface OnNetworkAvailableListener {
		void onNetworkAvailable();

		void onNetworkUnavailable();
	}

	private Context context;
	private OnNetworkAvailableListener onNetworkAvailableListener;
	private boolean registered = false;

	public ConnectivityReceiver(Context context) {
		// Only the application context is kept, for the connectivity checks.
		this.context = context.getApplicationContext();
	}

	/**
	 * 注册监听，重复调用只注册一次
	 */
	public void bind(Context context) {
		if (!registered) {
			// The connectivity broadcast is sticky, so onReceive runs right after registration
			// with the current state.
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	public void unbind(Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	public boolean hasConnection() {
		return NetWorkUtil.isNetworkAvailable(context);
	}

	public void setOnNetworkAvailableListener(OnNetworkAvailableListener listener) {
		this.onNetworkAvailableListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive with no listener set are dropped.
		if (onNetworkAvailableListener == null) {
			return;
		}
		// The intent's extras are ignored and the state is read fresh.
		if (hasConnection()) {
			onNetworkAvailableListener.onNetworkAvailable();
		} else {
			onNetworkAvailableListener.onNetworkUnavailable();
		}
	}
}
