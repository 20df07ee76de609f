/*
 * Builds and posts a reminder notification when the alarm broadcast arrives, taking its title and
 * body from the intent's "title" and "content" extras. Tapping the notification opens
 * RemindActivity with a "jump" extra. isBackground decides whether that activity starts alone or
 * on top of MainActivity as a two-entry back stack. Every call posts under notification id 1, so a
 * later alarm replaces the earlier notification rather than adding another.
 */
package com.veltezo.aiyi_android.reminder;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.R;

import java.util.List;

public class CallAlarm extends BroadcastReceiver {
	
	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		NotificationManager notifManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	   	Notification.Builder builder=new Notification.Builder(context);
	   	builder.setOngoing(true);
	   	builder.setTicker("您设置的提醒时间快要到了！");
	   	builder.setWhen(System.currentTimeMillis());
	   	builder.setContentTitle(intent.getStringExtra("title"));
	   	builder.setContentText(intent.getStringExtra("content"));
	   	builder.setAutoCancel(true);
	   	builder.setSmallIcon(R.drawable.ic_launcher);
	    
	    Intent jumpIntent = new Intent(context, RemindActivity.class);
	    jumpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    // Only the presence of "jump" matters; RemindActivity.initViews checks for it to reveal
	    // its tips text.
	    jumpIntent.putExtra("jump", true);
	    
	    //对应activity数量 即当前及父
	    Intent[] intentArry =new Intent[]{
	    		new Intent(context, MainActivity.class),
	    		jumpIntent
	    };
	    // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so each alarm refreshes
	    // the extras of a matching pending intent instead of creating a new one.
	    PendingIntent pendingIntent=PendingIntent.getActivity(
	    		context, 0, jumpIntent, 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	    PendingIntent pendingIntentArry = PendingIntent.getActivities(
	    		context, 0, intentArry, 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	    // When isBackground returns true, only RemindActivity is launched; otherwise the array
	    // launches MainActivity with RemindActivity on top, so pressing back returns to
	    // MainActivity.
	    boolean background = isBackground(context);
	    if(background){
	    	builder.setContentIntent(pendingIntent);
	    }else{
	    	builder.setContentIntent(pendingIntentArry);
	    }
	    
	    Notification notification = builder.build();
	    // DEFAULT_ALL is set on the built notification, so it uses the default sound, vibration
	    // and lights.
	    notification.defaults=Notification.DEFAULT_ALL;	//最好有声音和震动
	    notifManager.notify(1, notification);
	}
	
	/**
	 * 判断当前应用程序处于前台还是后台
	 * 与第一个activity 的 manifest 中 baseActivity 对应
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 running tasks. Returns true at the first task whose top and base
		// activities both belong to this package, and false if none match or the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		for(ActivityManager.RunningTaskInfo taskInfo:tasks){
			if(taskInfo.topActivity.getPackageName().equals(context.getPackageName())&&taskInfo.baseActivity.getPackageName().equals(context.getPackageName())){
				return true;
			}
		}
		return false;
	}
	
}
