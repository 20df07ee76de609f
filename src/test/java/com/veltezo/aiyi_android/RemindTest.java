/*
 * Robolectric tests for the reminder screens, run against the in-process `server` model. Each test
 * logs in or seeds `server.reminders`, then opens RemindActivity or AddRemindActivity and drives
 * clicks, date wheels and swipes. It then checks the server record, the local Dao row, the alarms
 * on the shadow AlarmManager and the posted notification. The static helpers build dates relative
 * to today, fill and submit the add form, and split the scheduled alarms by receiver class. Dates
 * are compared as strings in the DAY pattern, so it must match the one the app writes.
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltezo.aiyi_android.customview.SwipeItemLayout;
import com.veltezo.aiyi_android.db.Dao;
import com.veltezo.aiyi_android.reminder.AddRemindActivity;
import com.veltezo.aiyi_android.reminder.CallAlarm;
import com.veltezo.aiyi_android.reminder.RemindActivity;
import com.veltezo.aiyi_android.reminder.RemindReciver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import server.Model;

public class RemindTest extends AppTest {

	/**
	 * Four-digit year and two-digit month and day with the 年/月/日 markers; every date the tests
	 * compare with server, Dao or alarm values goes through this pattern.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Midnight `days` ahead; days 29 to 31 move on to the next 1st, so the day wheel can show them. */
	static Calendar ahead(int days) {
		// The time fields are cleared so every returned day is exactly midnight; daysFromToday and
		// the 10:00 alarm check both depend on that.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		// Days 29 to 31 are not offered by every month, so such a day becomes the 1st of the
		// following month, while a 28th stays as it is; ahead(N) is therefore not always N days
		// off.
		if (c.get(Calendar.DAY_OF_MONTH) > 28) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, 1);
		}
		return c;
	}

	static long daysFromToday(Calendar day) {
		// One hour is added before truncating to whole days, so a span that is an hour short (a
		// daylight-saving switch in between) still counts fully: 40 days of 23+39×24 hours plus
		// one hour gives exactly 40.
		return TimeUnit.MILLISECONDS.toDays(day.getTimeInMillis() - ahead(0).getTimeInMillis() + 3600000);
	}

	static Calendar minus(Calendar day, int field, int n) {
		// Works on a clone, so the caller's Calendar keeps its value for later comparisons.
		Calendar c = (Calendar) day.clone();
		c.add(field, -n);
		return c;
	}

	/** Turns the wheels of the date dialog to the day and confirms. */
	static void pickDate(Activity add, Calendar day) {
		// Clicking the time field opens the date dialog, and the latest dialog is read at once, so
		// the click must show it without any looper step in between.
		add.findViewById(R.id.tv_add_remind_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.year)).setValue(day.get(Calendar.YEAR));
		((NumberPicker) d.findViewById(R.id.month)).setValue(day.get(Calendar.MONTH) + 1);
		((NumberPicker) d.findViewById(R.id.day)).setValue(day.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.btn_pos).performClick();
	}

	/** The add screen with the types loaded from the server. */
	static Activity addScreen(Activity add) throws Exception {
		Spinner types = (Spinner) add.findViewById(R.id.sp_add_remind_type);
		// The type spinner gets its adapter only once the server's types arrive, and the form is
		// not used before that.
		waitUntil(() -> types.getAdapter() != null);
		return add;
	}

	/** A reminder kept by the server for the member, as ADD_REMIND stores one. */
	static Model.Reminder seed(Model.Member m, int id, String name, Calendar day, String twoTime) {
		// Mirrors what the add screen sends for the first type: type "1" with label 生日 and the
		// remark 买蛋糕, which the notification test expects as content text.
		Model.Reminder r = new Model.Reminder();
		r.id = id;
		r.memberId = m.id;
		r.name = name;
		r.time = DAY.format(day.getTime());
		r.type = "1";
		r.labelName = "生日";
		r.remark = "买蛋糕";
		r.remindPhone = "";
		r.useless = "1";
		r.twoTime.add(twoTime);
		server.reminders.add(r);
		return r;
	}

	/** Adds a reminder on the day (as the date dialog writes it) after tapping the lead-time row (0: none); gives the alarm's day. */
	static String alarmDay(String day, int leadTime) throws Exception {
		Activity add = addScreen(start(AddRemindActivity.class, null));
		type(add, R.id.et_add_remind_name, "生日");
		type(add, R.id.et_add_remind_remarks, "蛋糕");
		((TextView) add.findViewById(R.id.tv_add_remind_time)).setText(day);
		// Passing 0 skips the click and keeps the form's preselected lead time.
		if (leadTime != 0) {
			add.findViewById(leadTime).performClick();
		}
		add.findViewById(R.id.tv_add_remind_commit).performClick();
		waitUntil(add::isFinishing);
		// Only the day part of the trigger time is formatted, so the time of day the alarm is set
		// for does not affect the result.
		return DAY.format(alarms(RemindReciver.class).get(0).triggerAtTime);
	}

	static List<ScheduledAlarm> alarms(Class<?> receiver) {
		List<ScheduledAlarm> out = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Alarms are told apart by the receiver class named in the PendingIntent's saved
			// intent, which separates CallAlarm alarms from RemindReciver ones.
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				out.add(a);
			}
		}
		return out;
	}

	static Notification notification() {
		// Both kinds of notification are read under id 1, so the broadcast test expects the later
		// post to replace the earlier one.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	static ListView shownList(Activity remind, int rows) throws Exception {
		ListView list = (ListView) remind.findViewById(R.id.slv_remind);
		// Waits on child views rather than adapter entries, because rows exist only once the list
		// has been laid out.
		waitUntil(() -> list.getChildCount() == rows);
		return list;
	}

	/** Drags the row to the left the way a finger does, then taps the delete button it uncovers. */
	static void swipeDelete(ListView list, int row) {
		SwipeItemLayout item = (SwipeItemLayout) list.getChildAt(row);
		// The events run along the vertical middle of the row, so the list routes them to that
		// row.
		float y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger moves from x=300 to 150 in two steps over 60 ms, 150 px leftwards, enough for
		// the assertion below to find the row open.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, y, 0));
		assertTrue(item.isOpen());
		// The row's second child is the button the swipe uncovers.
		item.getChildAt(1).performClick();
	}

	@Test
	public void addFromTheListSavesOnServerAndLocallyAndSetsTheAlarms() throws Exception {
		login("13800000001", "123456");
		ActivityController<RemindActivity> remind = Robolectric.buildActivity(RemindActivity.class).setup();
		// Waits for the empty-list view, so the list's first load is done before adding.
		waitUntil(() -> remind.get().findViewById(R.id.add_remind_def_ll).getVisibility() == View.VISIBLE);
		remind.get().findViewById(R.id.iv_remind_add).performClick();
		// Paused while the add screen is in front and resumed once it finishes, as navigation
		// would do; the list is checked only after the resume.
		remind.pause();
		Activity add = addScreen(next(remind.get()));
		((Spinner) add.findViewById(R.id.sp_add_remind_type)).setSelection(1);
		settle();
		type(add, R.id.et_add_remind_name, "结婚纪念日");
		type(add, R.id.et_add_remind_remarks, "订餐厅");
		Calendar day = ahead(40);
		pickDate(add, day);
		// The one-week row is saved as "[一周]" and moves the alert seven days before the event.
		add.findViewById(R.id.ll_oneWeek).performClick();
		add.findViewById(R.id.tv_add_remind_commit).performClick();
		waitUntil(add::isFinishing);

		Model.Reminder r = server.reminders.get(0);
		assertEquals(Arrays.asList("结婚纪念日", DAY.format(day.getTime()), "2", "纪念日", "订餐厅", "[一周]", ""),
				Arrays.asList(r.name, r.time, r.type, r.labelName, r.remark, r.twoTime.toString(), r.remindPhone));
		assertEquals("结婚纪念日", shadowOf(alarms(RemindReciver.class).get(0).operation).getSavedIntent().getStringExtra("alermTitle"));

		remind.resume();
		ListView list = shownList(remind.get(), 1);
		assertEquals(Arrays.asList("距", "结婚纪念日", "纪念日", "还剩", String.valueOf(daysFromToday(day)), "天",
				DAY.format(day.getTime()), "删除"), texts(list.getChildAt(0)));
		// The alert day is the event minus 7 days, and the CallAlarm fires at 10:00 on it,
		// 10×3,600,000 ms after that midnight.
		Calendar alert = minus(day, Calendar.DAY_OF_MONTH, 7);
		assertEquals(DAY.format(alert.getTime()), new Dao(app()).getRemindById(String.valueOf(r.id)).getAlertTime());
		ScheduledAlarm call = alarms(CallAlarm.class).get(0);
		// The request code is the reminder id, so alarms of different reminders stay distinct; the
		// delete test relies on this to see which alarm is left.
		assertEquals(r.id, shadowOf(call.operation).getRequestCode());
		assertEquals(alert.getTimeInMillis() + 10 * 3600000L, call.triggerAtTime);

		remind.get().findViewById(R.id.iv_remind_add).performClick();
		Activity second = addScreen(next(remind.get()));
		type(second, R.id.et_add_remind_name, "爸爸生日");
		type(second, R.id.et_add_remind_remarks, "买蛋糕");
		pickDate(second, ahead(50));
		second.findViewById(R.id.tv_add_remind_commit).performClick();
		waitUntil(second::isFinishing);
		// After the second add, the first RemindReciver alarm carries the new reminder's title.
		assertEquals("爸爸生日", shadowOf(alarms(RemindReciver.class).get(0).operation).getSavedIntent().getStringExtra("alermTitle"));
	}

	@Test
	public void alarmsPostNotificationsThatOpenTheApp() throws Exception {
		Model.Member m = login("13800000001", "123456");
		seed(m, 501, "妈妈生日", ahead(40), "三天");
		Activity remind = start(RemindActivity.class, null);
		// The list screen schedules the seeded reminder's CallAlarm on load, so the test waits for
		// it before firing.
		waitUntil(() -> !alarms(CallAlarm.class).isEmpty());
		shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms(CallAlarm.class).get(0));
		settle();
		Notification n = notification();
		assertEquals("妈妈生日", shadowOf(n).getContentTitle());
		assertEquals("买蛋糕", shadowOf(n).getContentText());
		// The content PendingIntent may hold several intents; the last one is the screen that
		// opens.
		Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
		Intent jump = opened[opened.length - 1];
		assertEquals(RemindActivity.class.getName(), jump.getComponent().getClassName());
		// Opened with the notification's intent, the screen shows the tip; clicking it hides the
		// tip here and also in the list screen opened earlier.
		Activity fromNotification = start(RemindActivity.class, jump);
		TextView tips = (TextView) fromNotification.findViewById(R.id.tv_remind_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		tips.performClick();
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(View.GONE, remind.findViewById(R.id.tv_remind_tips).getVisibility());

		start(AddRemindActivity.class, null);
		// Sent straight to RemindReciver, with the add screen in front; this notification is
		// titled 爱意, carries the reminder title as text and opens MainActivity.
		app().sendBroadcast(new Intent(app(), RemindReciver.class).putExtra("alermTitle", "妈妈生日"));
		settle();
		n = notification();
		assertEquals("爱意", shadowOf(n).getContentTitle());
		assertEquals("妈妈生日", shadowOf(n).getContentText());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void mineTabListsRemindersAndSwipeDeletes() throws Exception {
		Model.Member m = login("13800000001", "123456");
		// Two days and sixty days ahead; the near reminder is expected in the first row.
		Calendar near = ahead(2), far = ahead(60);
		seed(m, 501, "妈妈生日", near, "无");
		seed(m, 502, "恋爱纪念日", far, "一月");
		Activity main = start(MainActivity.class, null);
		main.findViewById(R.id.ll_mineButton).performClick();
		main.findViewById(R.id.ll_my_remind_setting).performClick();
		Activity remind = next(main);
		ListView list = shownList(remind, 2);
		assertEquals(String.valueOf(daysFromToday(near)), texts(list.getChildAt(0)).get(4));
		assertEquals(String.valueOf(daysFromToday(far)), texts(list.getChildAt(1)).get(4));
		assertEquals(2, alarms(CallAlarm.class).size());

		// Row 1 is the far reminder, 502, so only 501 must be left on the server, in the Dao and
		// among the alarms.
		swipeDelete(list, 1);
		waitUntil(() -> server.reminders.size() == 1);
		shownList(remind, 1);
		assertEquals("妈妈生日", texts(list.getChildAt(0)).get(1));
		assertNull(new Dao(app()).getRemindById("502"));
		assertNotNull(new Dao(app()).getRemindById("501"));
		assertEquals(501, shadowOf(alarms(CallAlarm.class).get(0).operation).getRequestCode());
		assertEquals(1, alarms(CallAlarm.class).size());
	}

	@Test
	public void deleteRefusedByServerKeepsTheRow() throws Exception {
		Model.Member m = login("13800000001", "123456");
		seed(m, 501, "妈妈生日", ahead(40), "一天");
		Activity remind = start(RemindActivity.class, null);
		ListView list = shownList(remind, 1);
		// With the server's list emptied it refuses the delete, and the row, the Dao entry and the
		// alarm must all stay.
		server.reminders.clear();
		swipeDelete(list, 0);
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(new Dao(app()).getRemindById("501"));
		assertEquals(1, alarms(CallAlarm.class).size());
	}

	@Test
	public void alarmDayCountsRealMonthLengthsAndNoLeadTimeIsSentAsNone() throws Exception {
		login("13800000001", "123456");
		// Next year's dates are always in the future, whatever today is.
		int y = ahead(0).get(Calendar.YEAR) + 1;
		// One week before the 3rd of August is the 27th of July.
		assertEquals(y + "年07月27日", alarmDay(y + "年08月03日", R.id.ll_oneWeek));
		// The preselected one-month lead time moves the 31st of July back to the 30th of June,
		// June having 30 days.
		assertEquals(y + "年06月30日", alarmDay(y + "年07月31日", 0));
		// tapping the preselected month leaves no lead time
		assertEquals(y + "年08月03日", alarmDay(y + "年08月03日", R.id.ll_oneMonth));
		// Index 2 is the third add, whose lead time is sent as "[无]".
		assertEquals("[无]", server.reminders.get(2).twoTime.toString());
	}

	@Test
	public void formRulesStopTheSubmit() throws Exception {
		login("13800000001", "123456");
		Activity add = addScreen(start(AddRemindActivity.class, null));
		add.findViewById(R.id.tv_add_remind_commit).performClick();
		// The checks run in order: the date first, then remarks when another person is chosen,
		// then the phone number; each click stops at the first failure.
		assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());
		pickDate(add, ahead(30));
		add.findViewById(R.id.add_remind_object_other).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_remind_other_visiable).getVisibility());
		add.findViewById(R.id.tv_add_remind_commit).performClick();
		assertEquals("选择其他人必须填写提醒内容！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_add_remind_remarks, "记得买花");
		type(add, R.id.addremind_other_one, "1380000");
		add.findViewById(R.id.tv_add_remind_commit).performClick();
		assertEquals("您的手机号输入有误！", ShadowToast.getTextOfLatestToast());
		// Lets any pending request finish before asserting that nothing was sent.
		settle();
		assertTrue(server.reminders.isEmpty());
		assertFalse(add.isFinishing());
	}

	@Test
	public void emptyNameAsksFirstThenSendsForAnother() throws Exception {
		login("13800000001", "123456");
		Activity add = addScreen(start(AddRemindActivity.class, null));
		pickDate(add, ahead(30));
		add.findViewById(R.id.add_remind_object_other).performClick();
		type(add, R.id.et_add_remind_remarks, "记得买花");
		type(add, R.id.addremind_other_one, "13800000002");
		type(add, R.id.addremind_other_two, "13800000003");
		add.findViewById(R.id.tv_add_remind_commit).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// An empty name asks for confirmation; cancelling closes the dialog and sends nothing.
		assertEquals("您尚未填写事件名称，确认提交吗？", ((TextView) ask.findViewById(R.id.tv_selectable_dialog_content)).getText().toString());
		ask.findViewById(R.id.tv_selectable_dialog_cancel).performClick();
		settle();
		assertFalse(ask.isShowing());
		assertTrue(server.reminders.isEmpty());

		add.findViewById(R.id.tv_add_remind_commit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectable_dialog_commit).performClick();
		waitUntil(add::isFinishing);
		Model.Reminder r = server.reminders.get(0);
		// Confirming sends the empty name, the two phones joined by a comma and the default "[一月]"
		// lead time.
		assertEquals(Arrays.asList("", "记得买花", "13800000002,13800000003", "[一月]"),
				Arrays.asList(r.name, r.remark, r.remindPhone, r.twoTime.toString()));
	}

	@Test
	public void withoutSessionTheListIsRefused() throws Exception {
		// the spinner keeps turning after a refusal: without frames the looper can go idle. A paused
		// Choreographer gives a frame only when the clock moves on, and a layout that waits for one
		// holds back the reply behind its barrier, so each wait moves the clock 20 ms.
		ShadowChoreographer.setPaused(true);
		Activity remind = start(RemindActivity.class, null);
		waitUntil(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return "用户未登录".equals(ShadowToast.getTextOfLatestToast());
		});
		// The refused load leaves the list without rows.
		assertEquals(0, ((ListView) remind.findViewById(R.id.slv_remind)).getCount());
	}

	@Test
	public void withoutSessionAddIsRefusedAndSentOnceLoggedIn() throws Exception {
		Activity add = addScreen(start(AddRemindActivity.class, null));
		type(add, R.id.et_add_remind_name, "生日");
		type(add, R.id.et_add_remind_remarks, "蛋糕");
		pickDate(add, ahead(30));
		add.findViewById(R.id.tv_add_remind_commit).performClick();
		waitUntil(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal keeps the screen open with its form, so the same click after login submits
		// it.
		assertFalse(add.isFinishing());
		assertTrue(server.reminders.isEmpty());
		assertTrue(alarms(RemindReciver.class).isEmpty());

		login("13800000001", "123456");
		add.findViewById(R.id.tv_add_remind_commit).performClick();
		waitUntil(add::isFinishing);
		assertEquals(1, server.reminders.size());
	}
}
