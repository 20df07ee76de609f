/*
 * Receives JPush broadcasts and branches on the intent action: it logs custom messages and
 * notification text, opens MainActivity when a notification is tapped, and logs any other action.
 * Registration-ID broadcasts are matched but do nothing.
 */
package com.veltezo.aiyi_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JpushBroadCastReceiver extends BroadcastReceiver {
	public static String TAG = "JpushBroadCastReceiver";  
	@Override  
	public void onReceive(Context context, Intent intent) {  
	Bundle bundle = intent.getExtras();  
	Log.i(TAG, "onReceive - " + intent.getAction());  
	if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) { 
		} else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {  
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));  
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {  
			System.out.println("收到了通知");  
			// 在这里可以做些统计，或者做些其他工作  
			String RecvMesseage = bundle.getString(JPushInterface.EXTRA_ALERT);  
			Log.i(TAG, RecvMesseage);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {  
			System.out.println("用户点击打开了通知");  
			// 返回到首页
	        Intent i = new Intent(context, com.veltezo.aiyi_android.MainActivity.class);  //自定义打开的界面 
            // A receiver's Context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
		} else {  
			Log.d(TAG, "Unhandled intent - " + intent.getAction());  
		}  
	}
}
