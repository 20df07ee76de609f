/*
 * Posts a notification titled "爱意", with text from the "alermTitle" extra, through the
 * NotificationManager and PendingIntent held in static fields of AddRemindActivity. It does
 * nothing while AddRemindActivity.remindNm is null. It uses id 1, the same id CallAlarm uses, so
 * each replaces the other's notification.
 */
package com.veltezo.aiyi_android.reminder;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltezo.aiyi_android.R;

public class RemindReciver extends BroadcastReceiver {
	
	private String alarmTitle = "";
	private static final int NOTIFICATION_ID = 1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		 if (AddRemindActivity.remindNm != null) {
			 
		     if(intent!=null){    
		    	 // If the extras lack "alermTitle", getString returns null and the notification
		    	 // text is empty.
		    	 alarmTitle = intent.getExtras().getString("alermTitle");
		     }
		     
		     Notification notfi = new Notification();
		     notfi.icon = R.drawable.ic_launcher;
		     notfi.when = 0;
		     // Vibration timings in milliseconds alternate off and on: wait 100, vibrate 250, wait
		     // 100, vibrate 500. Because defaults contains only DEFAULT_SOUND, this explicit
		     // pattern is used rather than the default vibration.
		     notfi.vibrate = new long[] { 100, 250, 100, 500 };
		     notfi.defaults = Notification.DEFAULT_SOUND;
		     notfi.setLatestEventInfo(context, "爱意", alarmTitle, AddRemindActivity.remindPendintent);
		     AddRemindActivity. remindNm.notify(NOTIFICATION_ID, notfi);
		}
		 
	}
	
}
