/*
 * Static helpers used across the app: screen sizes and toasts, phone-number and file-size checks,
 * bitmap reading, a translucent dialog, sharing through ShareSDK's Wechat platform, and reminder
 * alarms. For reminders, getAlertTime turns a date and its lead times into an alert date.
 * setRemind then schedules a broadcast to CallAlarm at 10:00 on that day, and cancelRemind cancels
 * it and deletes the stored reminder. Set and cancel match because both use the reminder id as
 * request code and CallAlarm as target. Login state lives in the personInfo preferences from
 * getSP.
 */
package com.veltezo.aiyi_android.utils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.db.Dao;
import com.veltezo.aiyi_android.mine.SettingActivity;
import com.veltezo.aiyi_android.reminder.CallAlarm;
import com.veltezo.aiyi_android.reminder.RemindBean;

/**
 * 公共工具方法
 */
public class CommonUtil {

	/**
	 * 用户信息(personInfo)：sessionId、isLogin 等
	 */
	public static SharedPreferences getSP(Context context) {
		// Preferences opened in MODE_PRIVATE are private to this app.
		return context.getSharedPreferences("personInfo", Context.MODE_PRIVATE);
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static Point getScreenSize(Activity activity) {
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastNoNetWork(Context context) {
		toast(context, "网络不可用，请检查网络设置");
	}

	public static void toastConnFailure(Context context) {
		toast(context, "连接服务器失败，请稍后重试");
	}

	/**
	 * 切换界面的动画
	 */
	public static void activityChangedAnimation(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 是否是11位手机号
	 */
	public static boolean isMobileNum(String mobiles) {
		// Accepts exactly 11 digits, a leading 1 and a second digit from 3 to 9. "13800138000"
		// matches; "12345678901" fails on its second digit.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static String getVersionName(Context context) {
		return SettingActivity.getAppVersionName(context);
	}

	/**
	 * 圆形进度条的旋转动画(不启动)
	 */
	public static ObjectAnimator loadProgressAnimation(View view) {
		// One full turn per second, repeated forever at constant speed; the caller must start it
		// and later cancel it.
		ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(ValueAnimator.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		return rotate;
	}

	/**
	 * The animation starts at once and is returned so the caller can act on it later.
	 */
	public static Animation executeAnimation(Context context, View view, int animRes) {
		Animation animation = AnimationUtils.loadAnimation(context, animRes);
		view.startAnimation(animation);
		return animation;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 标签文字加粗
	 */
	public static void TextTypeBold(TextView textView, Context context) {
		// The font is loaded from assets again on every call.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "yuehei.ttf");
		textView.setTypeface(tf, Typeface.BOLD);
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha, against 4 for ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * 半透明的提示对话框
	 */
	public static Dialog getAlphaDialog(Context context, String message, boolean cancelable, int width) {
		Dialog dialog = new Dialog(context, R.style.AlphaDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.alpha_dialog, null);
		((TextView) view.findViewById(R.id.tv_alpha_dialog)).setText(message);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is in pixels and is applied to the window after the content is set.
		lp.width = width;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	/**
	 * 文件或文件夹的大小
	 */
	public static long getFileSize(File file) throws Exception {
		// A file gives its own length; a directory adds up everything inside it recursively.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFileSize(child);
		}
		return size;
	}

	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024: 1023 bytes gives "1023B", 1536 gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/**
	 * 删除文件夹中的所有内容
	 */
	public static void recursionDeleteFile(File file) {
		// listFiles returns null for a non-directory, which ends the recursion. Each child is
		// emptied before it is deleted, so folders are empty when removed, and the top folder
		// itself is kept.
		File[] children = file.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			recursionDeleteFile(child);
			child.delete();
		}
	}

	/**
	 * 分享本应用(下载页)
	 */
	public static void showShare(Context context) {
		// The launcher icon is passed as an android.resource URI built by resourceUrl.
		share(context, context.getString(R.string.app_name), "快来和我一起挑选礼物吧", "https://app.example/download",
				resourceUrl(context, R.drawable.ic_launcher));
	}

	/**
	 * 分享链接，图片为网络图片
	 */
	public static void showShareUrl(Context context, String url, String title, String text, String imageUrl) {
		share(context, title, text, url, imageUrl);
	}

	/**
	 * 分享链接，图片为本地资源
	 */
	public static void showShareUrl(Context context, String url, String title, String text, int imageResId) {
		share(context, title, text, url, resourceUrl(context, imageResId));
	}

	private static String resourceUrl(Context context, int resId) {
		return "android.resource://" + context.getPackageName() + "/" + resId;
	}

	private static void share(Context context, String title, String text, String url, String imageUrl) {
		// The listener keeps only the application context, not the caller's.
		final Context appContext = context.getApplicationContext();
		// The SDK is initialised on every share, before the platform is fetched.
		ShareSDK.initSDK(context);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		// The same URL serves as both the title link and the content link.
		params.setTitleUrl(url);
		params.setText(text);
		params.setUrl(url);
		params.setImageUrl(imageUrl);
		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		// The result comes back only through this listener, which shows a toast for success,
		// failure or cancel.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				toast(appContext, "分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				toast(appContext, "分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				toast(appContext, "分享已取消");
			}
		});
		platform.share(params);
	}

	/**
	 * 打开商品的淘宝页面
	 */
	public static void opentaoKe(Activity activity, String goodsAliId, String link) {
		// The link opens in whichever app handles ACTION_VIEW for it.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	/**
	 * 提醒时间(yyyy年MM月dd日)减去提前的时间(一月、一周、三天、两天、一天、无)
	 */
	public static String getAlertTime(String remindTime, List<String> twoTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar c = Calendar.getInstance();
		try {
			// An unparseable date is returned unchanged.
			c.setTime(sdf.parse(remindTime));
		} catch (ParseException e) {
			e.printStackTrace();
			return remindTime;
		}
		// Lead times are subtracted in turn, so several entries add up, and unknown strings are
		// skipped. "2030年05月20日" with ["一天"] gives "2030年05月19日"; with ["一周","一天"] it gives
		// "2030年05月12日".
		for (String before : twoTime) {
			if ("一月".equals(before)) {
				// Calendar clamps the day of month, so 2030-03-31 minus one month gives
				// 2030-02-28.
				c.add(Calendar.MONTH, -1);
			} else if ("一周".equals(before)) {
				c.add(Calendar.DAY_OF_MONTH, -7);
			} else if ("三天".equals(before)) {
				c.add(Calendar.DAY_OF_MONTH, -3);
			} else if ("两天".equals(before)) {
				c.add(Calendar.DAY_OF_MONTH, -2);
			} else if ("一天".equals(before)) {
				c.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
		return sdf.format(c.getTime());
	}

	/**
	 * 设置提醒的闹钟：提醒日(alertTime)的10点发给 CallAlarm 的广播，请求码为提醒ID；已过的不设
	 */
	public static void setRemind(Context context, RemindBean bean) {
		Calendar c = Calendar.getInstance();
		try {
			// An alert date that cannot be parsed schedules nothing.
			c.setTime(new SimpleDateFormat("yyyy年MM月dd日").parse(bean.getAlertTime()));
		} catch (ParseException e) {
			return;
		}
		// The parsed date starts at midnight, so only the hour needs setting; minutes, seconds and
		// milliseconds are already zero.
		c.set(Calendar.HOUR_OF_DAY, 10);
		// Only future times are scheduled; if today's 10:00 has passed, the reminder gets no
		// alarm.
		if (c.getTimeInMillis() > System.currentTimeMillis()) {
			Intent intent = new Intent(context, CallAlarm.class);
			intent.putExtra("title", bean.getRemind_name());
			intent.putExtra("content", bean.getRemind_remark());
			// With the reminder id as request code, setting the same reminder again replaces its
			// alarm, and FLAG_UPDATE_CURRENT refreshes the title and content extras. The id must
			// parse as an int.
			PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(bean.getRemind_id()), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					c.getTimeInMillis(), pi);
		}
	}

	/**
	 * 取消提醒的闹钟：发给 CallAlarm 的广播，请求码为提醒ID；并删除本地的提醒
	 */
	public static void cancelRemind(Context context, RemindBean bean) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CallAlarm.class);
		// PendingIntent matching ignores extras, so this intent without title or content still
		// finds the alarm setRemind created.
		PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(bean.getRemind_id()), intent, 0);
		am.cancel(pi);
		// The stored reminder is deleted whether or not an alarm was pending.
		new Dao(context).deleteRemindById(bean.getRemind_id());
	}
}
