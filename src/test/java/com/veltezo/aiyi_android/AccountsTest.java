/*
 * Runs account flows end to end against the test server held in server, whose lists and maps hold
 * members, sessions, SMS codes, reminders and uploads. Tests drive screens with AppTest helpers
 * such as start, click, type and next, and wait for background work with waitUntil. They then
 * check the server's model, the personInfo preferences, toasts and the local reminder table. The
 * jobs section covers quick SMS login, password login, registration, third-party login, logout,
 * password change and profile edits including avatar upload. The rules section checks validation
 * messages and failure paths, where server and local state must stay unchanged.
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.veltezo.aiyi_android.db.Dao;
import com.veltezo.aiyi_android.mine.ChangePasswordActivity;
import com.veltezo.aiyi_android.mine.EditMyInfoActivity;
import com.veltezo.aiyi_android.mine.SettingActivity;
import com.veltezo.aiyi_android.reminder.RemindBean;
import com.veltezo.aiyi_android.sign_in.SignInActivity;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Model;

public class AccountsTest extends AppTest {

	static final String PHONE = "13800138000";

	/**
	 * Reads the same personInfo preferences the app uses through CommonUtil.getSP.
	 */
	static SharedPreferences sp() {
		return CommonUtil.getSP(RuntimeEnvironment.getApplication());
	}

	static List<RemindBean> localReminders() {
		return new Dao(RuntimeEnvironment.getApplication()).getAllRemind();
	}

	/**
	 * Linear search by platform code and account that returns null if none match. In these tests
	 * "0" is used for phone accounts, "1" for QQ and "2" for Wechat.
	 */
	static Model.Member member(String platform, String account) {
		for (Model.Member m : server.members) {
			if (m.platform.equals(platform) && m.account.equals(account)) {
				return m;
			}
		}
		return null;
	}

	/** The main screen showing the mine tab. */
	static MainActivity mineTab() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.ll_mineButton);
		settle();
		return main;
	}

	/** Runs the 500 ms debounce of the change-password screen. */
	static void debounce() {
		// Idling 600 ms covers the 500 ms debounce with some margin, so the delayed click handling
		// runs on the main looper.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	/** Asks for an SMS code on the login screen's quick tab and returns it once the countdown runs. */
	static String sendCode(final Activity login) throws Exception {
		// The button text "90秒后重新发送" shows the countdown started, and the test waits for it before
		// reading the code from server.smsCodes.
		type(login, R.id.et_quick_phone_number, PHONE);
		click(login, R.id.tv_quick_getVerificationCode);
		waitUntil(() -> text(login, R.id.tv_quick_getVerificationCode).equals("90秒后重新发送"));
		return server.smsCodes.get(PHONE);
	}

	static void ordinaryLogin(Activity login, String account, String password) {
		// Switches to the password tab before filling in both fields.
		click(login, R.id.tv_ordinary_button);
		type(login, R.id.et_ordinary_phone_number, account);
		type(login, R.id.et_ordinary_password, password);
		click(login, R.id.login);
	}

	// ---- jobs ----

	@Test
	public void quickLoginWithSmsCodeThenSignInIconOpensSignIn() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.iv_sign_in);
		final Activity login = next(main);
		assertTrue(login instanceof LoginActivity);
		// The code issued by the server is typed into the quick tab's code field.
		type(login, R.id.et_phone_password, sendCode(login));
		click(login, R.id.login);
		waitUntil(login::isFinishing);

		Model.Member m = member("0", PHONE);
		// After login the result is RESULT_OK, isLogin is true, the stored session maps back to
		// the member, and taobaoUserId is stored as an empty string.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(sp().getBoolean("isLogin", false));
		assertEquals(m, server.member(sp().getString("sessionId", "")));
		assertEquals(String.valueOf(m.id), sp().getString("id", null));
		assertEquals("", sp().getString("taobaoUserId", null));
		// Once logged in, the same icon starts SignInActivity instead of the login screen.
		click(main, R.id.iv_sign_in);
		assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordLoginShowsTheServersMessageForAWrongPassword() throws Exception {
		Model.Member m = server.newMember("0", PHONE, "secret1", "", "");
		final Activity login = start(LoginActivity.class, null);
		ordinaryLogin(login, PHONE, "wrong");
		// The server's message appears as a toast, and the screen stays open and logged out.
		waitUntil(() -> "账号或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(sp().getBoolean("isLogin", false));

		// A correct second try on the same screen still logs in.
		ordinaryLogin(login, PHONE, "secret1");
		waitUntil(login::isFinishing);
		assertEquals("登录成功", toast());
		assertEquals(m, server.member(sp().getString("sessionId", "")));
	}

	@Test
	public void registerFromTheLoginScreenThenLogInWithTheNewPassword() throws Exception {
		final Activity login = start(LoginActivity.class, null);
		click(login, R.id.tv_register);
		final Activity register = next(login);
		assertTrue(register instanceof RegisterActivity);
		type(register, R.id.et_phone, PHONE);
		click(register, R.id.tv_getVerificationCode);
		// The countdown text shows the request went out; the code field must stay empty, so the
		// code is not filled in automatically.
		waitUntil(() -> text(register, R.id.tv_getVerificationCode).equals("90秒后重新获取"));
		assertEquals("", text(register, R.id.et_verificationCode));
		type(register, R.id.et_verificationCode, server.smsCodes.get(PHONE));
		type(register, R.id.et_password, "pass123");
		type(register, R.id.et_repeatPassword, "pass123");
		click(register, R.id.tv_register);
		waitUntil(register::isFinishing);
		assertEquals("注册成功", toast());
		assertEquals(member("0", PHONE), server.member(sp().getString("sessionId", "")));
		// Passes the register screen's result back to the login screen, which must then finish
		// with RESULT_OK as well.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Clearing the preferences drops the local login, so the new password is checked on a
		// fresh login.
		sp().edit().clear().commit();
		final Activity again = start(LoginActivity.class, null);
		ordinaryLogin(again, PHONE, "pass123");
		waitUntil(again::isFinishing);
		assertTrue(sp().getBoolean("isLogin", false));
	}

	@Test
	public void qqLoginCopiesTheMembersRemindersIntoTheLocalTable() throws Exception {
		// A QQ member with no password; tapping iv_qq logs in as QQ_user.
		Model.Member m = server.newMember("1", "QQ_user", null, "", "");
		Model.Reminder r = new Model.Reminder();
		r.id = 41;
		r.memberId = m.id;
		r.name = "妈妈生日";
		r.time = "2030年05月20日";
		r.type = "1";
		r.labelName = "生日";
		r.twoTime.add("一天");
		server.reminders.add(r);

		Activity login = start(LoginActivity.class, null);
		click(login, R.id.iv_qq);
		waitUntil(login::isFinishing);
		assertEquals(String.valueOf(m.id), sp().getString("id", null));
		// Login starts RegisterRemindAfterLoginService. Robolectric only records started services,
		// so the test builds and runs it by hand with the recorded intent.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegisterRemindAfterLoginService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(RegisterRemindAfterLoginService.class, service).create().startCommand(0, 1);
		waitUntil(() -> localReminders().size() == 1);
		RemindBean local = localReminders().get(0);
		assertEquals("41", local.getRemind_id());
		assertEquals("妈妈生日", local.getRemind_name());
		// The stored alert date is the reminder time less its one-day lead, the same result
		// CommonUtil.getAlertTime gives.
		assertEquals("2030年05月19日", local.getAlertTime());
	}

	@Test
	public void logoutFromSettingsEndsTheSessionAndDropsLocalReminders() throws Exception {
		login(PHONE, "secret1");
		String session = sp().getString("sessionId", null);
		new Dao(RuntimeEnvironment.getApplication()).saveRemind(new RemindBean("2030年05月20日", "1", "纪念日",
				Arrays.asList("一天"), "7", "", "", "", "纪念日"));
		MainActivity main = mineTab();
		click(main, R.id.ll_my_settings);
		Activity setting = next(main);
		assertTrue(setting instanceof SettingActivity);
		TextView logout = (TextView) setting.findViewById(R.id.tv_logout_setting);
		assertEquals("退出登录", logout.getText().toString());
		AlarmManager alarms = (AlarmManager) setting.getSystemService(Context.ALARM_SERVICE);
		// One alarm must exist before logout and none after, so logout both cancels and deletes
		// local reminders.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		logout.performClick();
		// The default of true keeps the wait going until isLogin is stored as false.
		waitUntil(() -> !sp().getBoolean("isLogin", true));

		// Logout ends the session on the server, removes the local session id, resets taobaoUserId
		// and hides the logout entry.
		assertNull(server.member(session));
		assertNull(sp().getString("sessionId", null));
		assertEquals("", sp().getString("taobaoUserId", null));
		assertTrue(localReminders().isEmpty());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(View.GONE, logout.getVisibility());
	}

	@Test
	public void changePasswordFromTheMineTab() throws Exception {
		Model.Member m = login(PHONE, "secret1");
		MainActivity main = mineTab();
		click(main, R.id.ll_my_change_password);
		Activity change = next(main);
		assertTrue(change instanceof ChangePasswordActivity);
		type(change, R.id.et_new_password, "secret2");
		type(change, R.id.et_repeat_password, "secret2");
		click(change, R.id.bt_complete);
		// Lets the debounced click run before waiting for the screen to finish.
		debounce();
		waitUntil(change::isFinishing);
		assertEquals("密码修改成功", toast());
		// The member object held by the test shows the new password, because the server changed it
		// in place.
		assertEquals("secret2", m.password);

		sp().edit().clear().commit();
		final Activity login = start(LoginActivity.class, null);
		// The old password is now refused and the new one accepted.
		ordinaryLogin(login, PHONE, "secret1");
		waitUntil(() -> "账号或密码错误".equals(toast()));
		ordinaryLogin(login, PHONE, "secret2");
		waitUntil(login::isFinishing);
	}

	/** Logs in, opens the edit-profile screen from the mine tab and waits for the profile to load. */
	static Activity[] editProfile() throws Exception {
		login(PHONE, "secret1");
		MainActivity main = mineTab();
		// The profile loads in the background, so the nickname is awaited on the main screen and
		// again on the edit screen.
		waitUntil(() -> text(main, R.id.tv_user_name).equals("爱意8000"));
		click(main, R.id.tv_user_name);
		final Activity edit = next(main);
		assertTrue(edit instanceof EditMyInfoActivity);
		waitUntil(() -> text(edit, R.id.et_edit_info_nickName).equals("爱意8000"));
		return new Activity[] { main, edit };
	}

	@Test
	public void editNicknameThenTheMineTabShowsIt() throws Exception {
		Activity[] screens = editProfile();
		Activity edit = screens[1];
		type(edit, R.id.et_edit_info_nickName, "小红");
		click(edit, R.id.tv_edit_info_complete);
		waitUntil(edit::isFinishing);
		assertEquals("小红", member("0", PHONE).nickname);

		// Hands the edit screen's result to the main screen, which must then show the new
		// nickname.
		shadowOf(screens[0]).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("小红", text(screens[0], R.id.tv_user_name));
	}

	/** Picks a picture with the avatar menu item (0 camera, 1 gallery), crops it and uploads it. */
	static void changeAvatar(int item) throws Exception {
		Activity edit = editProfile()[1];
		click(edit, R.id.civ_edit_info_headPic);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Intent data = new Intent().setData(Uri.fromFile(picture));
		// For the camera, the app picks the file through EXTRA_OUTPUT and the result has no data.
		// For the gallery, the result's data URI points at a picture the test writes.
		if (item == 0) {
			picture = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			picture.getParentFile().mkdirs();
			data = null;
		}
		FileOutputStream out = new FileOutputStream(picture);
		// Writes a real 300×200 PNG so the crop screen has an image to load.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, data);

		Activity crop = next(edit);
		click(crop, R.id.tv_crop_complete);
		shadowOf(edit).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		click(edit, R.id.tv_edit_info_complete);
		waitUntil(edit::isFinishing);

		Model.Member m = member("0", PHONE);
		assertTrue(m.portrait.startsWith(server.IMAGES + "portrait"));
		byte[] uploaded = server.uploads.get(m.portrait.substring(server.IMAGES.length()));
		// The upload must start with the PNG signature bytes, and the result intent's "head" extra
		// must name an existing local file.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(uploaded, 4));
		assertTrue(new File(shadowOf(edit).getResultIntent().getStringExtra("head")).isFile());
	}

	@Test
	public void avatarFromTheGalleryGoesThroughTheCropScreenToTheServer() throws Exception {
		changeAvatar(1);
	}

	@Test
	public void avatarFromTheCameraGoesThroughTheCropScreenToTheServer() throws Exception {
		changeAvatar(0);
	}

	// ---- rules and error paths ----

	@Test
	public void quickLoginChecksPhoneAndCodeAndNeedsTheServersCode() throws Exception {
		final Activity login = start(LoginActivity.class, null);
		// "12345" fails the phone check both when asking for a code and when logging in.
		type(login, R.id.et_quick_phone_number, "12345");
		click(login, R.id.tv_quick_getVerificationCode);
		assertEquals("请输入正确的手机号", toast());
		click(login, R.id.login);
		assertEquals("您的手机号输入有误", toast());
		String code = sendCode(login);
		click(login, R.id.login);
		assertEquals("验证码不能为空", toast());
		// A prefixed code is sent to the server and refused.
		type(login, R.id.et_phone_password, "x" + code);
		click(login, R.id.login);
		waitUntil(() -> "验证码输入有误或验证码已失效".equals(toast()));
		server.smsCodes.clear();
		// Clearing the server's codes and the old toasts shows that even the right code is refused
		// once the server no longer holds it; the reset makes the wait see only a new toast.
		ShadowToast.reset();
		type(login, R.id.et_phone_password, code);
		click(login, R.id.login);
		waitUntil(() -> "验证码输入有误或验证码已失效".equals(toast()));
		assertFalse(login.isFinishing());
		// No failed attempt may leave a member or a session behind.
		assertTrue(server.members.isEmpty() && server.sessions.isEmpty());
	}

	@Test
	public void loginsTappedOfflineGoThroughOnceTheNetworkIsBack() throws Exception {
		server.newMember("0", PHONE, "secret1", "", "");
		final Activity quick = start(LoginActivity.class, null);
		type(quick, R.id.et_phone_password, sendCode(quick));
		final Activity ordinary = start(LoginActivity.class, null);
		offline();
		click(quick, R.id.login);
		ordinaryLogin(ordinary, PHONE, "secret1");
		// Both taps made offline give only the no-network toast.
		assertEquals("网络不可用，请检查网络设置", toast());
		ServiceController<RegisterRemindAfterLoginService> service = Robolectric.buildService(RegisterRemindAfterLoginService.class).create();
		// Run offline, the service returns START_NOT_STICKY and stops itself.
		assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 1));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// Back online, the same two screens retry and both must finish.
		online();
		click(quick, R.id.login);
		ordinaryLogin(ordinary, PHONE, "secret1");
		waitUntil(() -> quick.isFinishing() && ordinary.isFinishing());
	}

	@Test
	public void passwordLoginNeedsAccountAndPassword() throws Exception {
		Activity login = start(LoginActivity.class, null);
		ordinaryLogin(login, "", "secret1");
		assertEquals("请输入爱意账号", toast());
		ordinaryLogin(login, PHONE, "");
		assertEquals("请输入密码", toast());
		assertTrue(server.sessions.isEmpty());
	}

	@Test
	public void registerChecksFieldsAndTheServerRefusesWrongCodesAndTakenPhones() throws Exception {
		server.newMember("0", PHONE, "secret1", "", "");
		final Activity register = start(RegisterActivity.class, null);
		click(register, R.id.tv_getVerificationCode);
		assertEquals("请输入手机号", toast());
		click(register, R.id.tv_register);
		assertEquals("请输入合法的手机号", toast());
		type(register, R.id.et_phone, "13900139000");
		type(register, R.id.et_password, "a1");
		type(register, R.id.et_repeatPassword, "a2");
		click(register, R.id.tv_register);
		assertEquals("您输入的密码不一致", toast());
		type(register, R.id.et_repeatPassword, "a1");
		click(register, R.id.tv_register);
		assertEquals("请输入验证码", toast());
		type(register, R.id.et_verificationCode, "1234");
		click(register, R.id.tv_register);
		waitUntil(() -> "验证码输入有误或验证码已失效".equals(toast()));
		type(register, R.id.et_phone, PHONE);
		click(register, R.id.tv_getVerificationCode);
		waitUntil(() -> server.smsCodes.containsKey(PHONE));
		type(register, R.id.et_verificationCode, server.smsCodes.get(PHONE));
		click(register, R.id.tv_register);
		waitUntil(() -> "该手机号已注册".equals(toast()));
		assertFalse(register.isFinishing());
		assertEquals(1, server.members.size());
	}

	@Test
	public void eachPlatformHasItsOwnMemberAndALaterLoginReusesIt() throws Exception {
		// QQ comes twice, so the last login reuses the QQ member: 3 members, 4 sessions, and QQ's
		// id left in the preferences.
		int[] icons = { R.id.iv_qq, R.id.iv_weixin, R.id.iv_weibo, R.id.iv_qq };
		for (int icon : icons) {
			Activity login = start(LoginActivity.class, null);
			click(login, icon);
			waitUntil(login::isFinishing);
		}
		assertEquals(3, server.members.size());
		assertEquals("Wechat用户", member("2", "Wechat_user").nickname);
		assertEquals(String.valueOf(member("1", "QQ_user").id), sp().getString("id", null));
		assertEquals(4, server.sessions.size());
	}

	@Test
	public void logoutNeedsTheNetworkAndIsHiddenWhenLoggedOut() throws Exception {
		Activity setting = start(SettingActivity.class, null);
		assertEquals(View.GONE, setting.findViewById(R.id.tv_logout_setting).getVisibility());

		login(PHONE, "secret1");
		setting = start(SettingActivity.class, null);
		// Clearing the active network makes the logout tap fail with the no-network toast, so
		// isLogin and the single session stay.
		shadowOf((ConnectivityManager) setting.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(setting, R.id.tv_logout_setting);
		assertEquals("网络不可用，请检查网络设置", toast());
		assertTrue(sp().getBoolean("isLogin", false));
		assertEquals(1, server.sessions.size());
	}

	@Test
	public void changePasswordChecksBothFieldsAndNeedsASession() throws Exception {
		Model.Member m = login(PHONE, "secret1");
		Activity change = start(ChangePasswordActivity.class, null);
		// A new password of only spaces counts as empty.
		type(change, R.id.et_new_password, "  ");
		click(change, R.id.bt_complete);
		debounce();
		assertEquals("请输入新密码", toast());
		type(change, R.id.et_new_password, "secret2");
		type(change, R.id.et_repeat_password, "secret3");
		click(change, R.id.bt_complete);
		debounce();
		assertEquals("两次输入的密码不一致", toast());
		// With the server's sessions cleared, the request fails with the connection-failure toast
		// and the password stays unchanged.
		server.sessions.clear();
		type(change, R.id.et_repeat_password, "secret2");
		click(change, R.id.bt_complete);
		debounce();
		waitUntil(() -> "连接服务器失败，请稍后重试".equals(toast()));
		assertFalse(change.isFinishing());
		assertEquals("secret1", m.password);
	}

	@Test
	public void editProfileNeedsAChangeAndASession() throws Exception {
		Activity edit = editProfile()[1];
		click(edit, R.id.tv_edit_info_complete);
		// Completing without any edit shows a message and sends nothing.
		assertEquals("您还没有做任何信息更改", toast());
		server.sessions.clear();
		type(edit, R.id.et_edit_info_nickName, "小红");
		click(edit, R.id.tv_edit_info_complete);
		// The dialog shows while the request runs and closes when it fails; the nickname on the
		// server stays as it was.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
		assertEquals("爱意8000", member("0", PHONE).nickname);
	}
}
