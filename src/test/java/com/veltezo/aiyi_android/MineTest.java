/*
 * Covers the mine tab of MainActivity and the screens it leads to: messages, feedback, games,
 * settings and the update check. Each runs against the in-process test server, whose notices,
 * feedback and sessions the tests edit directly. Tests call login before opening screens that need
 * a member, and clear server.sessions to make the next request fail as logged out. Helpers here
 * build the main screen with the mine tab chosen, seed notices, count list rows without header and
 * footer, read the short name of the next started activity and simulate vertical drags.
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.veltezo.aiyi_android.mine.ContributeActivity;
import com.veltezo.aiyi_android.mine.EditMyInfoActivity;
import com.veltezo.aiyi_android.mine.FeedbackActivity;
import com.veltezo.aiyi_android.mine.GameActivity;
import com.veltezo.aiyi_android.mine.GamePlayActivity;
import com.veltezo.aiyi_android.mine.MineFragment;
import com.veltezo.aiyi_android.mine.MyMsgActivity;
import com.veltezo.aiyi_android.mine.MyMsgData;
import com.veltezo.aiyi_android.mine.SettingActivity;
import com.veltezo.aiyi_android.swipe_refresh.RefreshLayout;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Model;

public class MineTest extends AppTest {

	/**
	 * Set by mineTab() and kept so tests can drive pause and resume on the same activity. Those
	 * calls are how the tab is made to reload.
	 */
	private ActivityController<MainActivity> main;

	/** The main screen with the mine tab chosen. */
	private View mineTab() throws Exception {
		// setup() takes the activity through create, start and resume before the tab is switched.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.ll_mineButton).performClick();
		settle();
		// The root view of a view inside the mine fragment is the whole window, so later lookups
		// and texts() calls on it see everything the tab shows.
		return main.get().findViewById(R.id.circleIV_setting).getRootView();
	}

	private static void addNotices(Model.Member m, int n) {
		for (int i = 0; i < n; i++) {
			Model.Notice x = new Model.Notice();
			// Ids start at 1000 and titles count up from 通知0. With 11 notices, the messages list
			// is expected to start with 通知10, the last one added.
			x.id = 1000 + i;
			x.memberId = m.id;
			x.title = "通知" + i;
			x.content = "内容" + i;
			x.time = "2024-01-01 10:00:00";
			// Notices go straight into the server's list, where the app's next request for this
			// member finds them.
			server.notices.add(x);
		}
	}

	/** The rows of a list, without its header and footer views. */
	private static int rows(ListView lv) {
		// Returns -1 while the list has no adapter yet, so a wait for 0 rows can't pass before
		// loading. For example, an adapter count of 12 with one header and one footer gives 10.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String started(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Strips everything up to the last dot, so ".mine.SettingActivity" gives
		// "SettingActivity". Returns null when nothing was started. Each call consumes one started
		// intent, so a second call sees the next start.
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private static void swipe(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten MOVE events each add a tenth of the distance at x = 100. From 400 to 100 they land
		// at 370, 340, ..., 100, ten ms apart.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		// Runs two seconds of main-looper time, so work the layout posted in answer to the drag
		// gets to run before the test checks the list.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
	}

	@Test
	public void mineTabLoggedOutOffersLogIn() throws Exception {
		View tab = mineTab();
		assertTrue(texts(tab).contains("点击登录"));
		// With no member there is no unread badge.
		assertEquals(View.GONE, tab.findViewById(R.id.me_msg_no_see).getVisibility());
		tab.findViewById(R.id.tv_user_name).performClick();
		// The name and the messages row both send a logged-out user to LoginActivity, while the
		// games row opens without a session.
		assertEquals("LoginActivity", started(main.get()));
		tab.findViewById(R.id.ll_my_msg_setting).performClick();
		assertEquals("LoginActivity", started(main.get()));
		tab.findViewById(R.id.ll_game).performClick();
		assertEquals("GameActivity", started(main.get()));
	}

	@Test
	public void mineTabShowsProfileAndUnreadCountEachTimeItIsChosenAndReloadsOnShouldRefresh() throws Exception {
		Model.Member m = login("13800000001", "secret");
		addNotices(m, 2);
		final View tab = mineTab();
		// 3 is the unread count: the 2 notices seeded here plus the one welcome notice the member
		// already has (the clearing test sees 1 row with nothing seeded).
		waitUntil(() -> texts(tab).contains("爱意0001") && texts(tab).contains("3"));

		addNotices(m, 1);
		// Leaving the tab and choosing it again reloads the count, which now includes the third
		// seeded notice.
		main.get().findViewById(R.id.ll_homeButton).performClick();
		main.get().findViewById(R.id.ll_mineButton).performClick();
		waitUntil(() -> texts(tab).contains("4"));
		tab.findViewById(R.id.ll_my_msg_setting).performClick();
		// Opening the messages screen and loading all 4 rows is what is expected to mark them
		// read. The badge hides only after the main screen resumes and the tab reloads.
		final ListView read = (ListView) next(main.get()).findViewById(R.id.lv_mymsg);
		waitUntil(() -> rows(read) == 4);
		main.pause().resume();
		waitUntil(() -> tab.findViewById(R.id.me_msg_no_see).getVisibility() == View.GONE);

		// A nickname changed only on the server is not picked up by a plain resume.
		m.nickname = "小红";
		main.pause().resume();
		settle();
		assertFalse(texts(tab).contains("小红"));
		// With shouldRefresh set, the next resume reloads the profile and shows the new nickname.
		CommonUtil.getSP(main.get()).edit().putBoolean("shouldRefresh", true).commit();
		main.pause().resume();
		waitUntil(() -> texts(tab).contains("小红"));
	}

	@Test
	public void mineTabOpensEveryScreenOnlyItReaches() throws Exception {
		login("13800000001", "secret");
		final View tab = mineTab();
		waitUntil(() -> texts(tab).contains("爱意0001"));
		// rows and screens are parallel arrays: tapping rows[i] must start the activity named
		// screens[i]. started() consumes each intent, so every check sees only its own row's
		// start.
		int[] rows = { R.id.ll_my_sign, R.id.tv_my_recommendation_setting, R.id.tv_aiyishuo, R.id.ll_my_collection_setting,
				R.id.ll_my_msg_setting, R.id.ll_my_remind_setting, R.id.ll_game, R.id.ll_my_order_setting,
				R.id.ll_my_change_password, R.id.ll_my_settings };
		String[] screens = { "SignInActivity", "ScoreGoodsActivity", "AiyiSpeakActivity", "MyCollectionActivity", "MyMsgActivity",
				"RemindActivity", "GameActivity", "ReceiveGoodsNotificationActivity", "ChangePasswordActivity", "SettingActivity" };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(screens[i], started(main.get()));
		}
		tab.findViewById(R.id.tv_user_name).performClick();
		Intent edit = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(EditMyInfoActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen receives the nickname currently shown on the tab.
		assertEquals("爱意0001", edit.getStringExtra("name"));
		tab.findViewById(R.id.circleIV_setting).performClick();
		// While the edit screen is open, a tap on the avatar must start nothing.
		assertNull("opened only once while editing", started(main.get()));
		// Feeding RESULT_OK with a new name updates the tab straight from the result, with no
		// server round trip.
		shadowOf(main.get()).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("name", "小红"));
		assertTrue(texts(tab).contains("小红"));
		// isEditingUse is static and outlives this activity, so it is reset here and does not
		// reach later tests in the same process.
		MineFragment.isEditingUse = false;
	}

	@Test
	public void myMessagesPageByPageRefreshLoadMoreAndClearAll() throws Exception {
		Model.Member m = login("13800000001", "secret");
		addNotices(m, 11);
		final MyMsgActivity msgs = (MyMsgActivity) start(MyMsgActivity.class, null);
		final ListView lv = (ListView) msgs.findViewById(R.id.lv_mymsg);
		// 11 seeded notices plus the welcome notice make 12; the first page shows 10 of them.
		waitUntil(() -> rows(lv) == 10);
		assertEquals("通知10", ((MyMsgData) lv.getAdapter().getItem(0)).getTitle());

		// Scrolling to the last row and then dragging up from 400 to 100 triggers load-more. That
		// brings the remaining 2 rows, and the 12th is the welcome notice.
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		View refresh = msgs.findViewById(R.id.refresh_mymsg);
		swipe(refresh, 400, 100);
		waitUntil(() -> rows(lv) == 12);
		assertEquals("欢迎来到爱意", ((MyMsgData) lv.getAdapter().getItem(11)).getTitle());

		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging down from the top row puts the layout into its refreshing state. A refresh
		// reloads only the first page, so the count drops back to 10.
		swipe(refresh, 100, 600);
		assertTrue(((RefreshLayout) refresh).isRefreshing());
		msgs.onRefresh(); // the layout calls it when its spinner settles, which Robolectric never draws
		waitUntil(() -> rows(lv) == 10);

		msgs.findViewById(R.id.iv_mymsg_dele).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Confirming deletes every notice on the server, empties the list and shows the deleted
		// toast.
		confirm.findViewById(R.id.bt_positive).performClick();
		waitUntil(() -> "消息已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(lv));
		assertTrue(server.notices.isEmpty());
	}

	@Test
	public void clearingMessagesCanBeCancelledAndNeedsASession() throws Exception {
		login("13800000001", "secret");
		final MyMsgActivity msgs = (MyMsgActivity) start(MyMsgActivity.class, null);
		final ListView lv = (ListView) msgs.findViewById(R.id.lv_mymsg);
		// Only the welcome notice exists for a member with nothing seeded.
		waitUntil(() -> rows(lv) == 1);
		msgs.findViewById(R.id.iv_mymsg_dele).performClick();
		// Cancelling the dialog sends no delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative).performClick();
		settle();
		assertEquals(1, server.notices.size());

		// With the session gone the delete request fails, and the list keeps its row instead of
		// clearing on its own.
		server.sessions.clear();
		msgs.findViewById(R.id.iv_mymsg_dele).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
		settle();
		assertEquals(1, server.notices.size());
		assertEquals(1, rows(lv));
	}

	@Test
	public void feedbackShowsTheConversationAndSendsAMessageWithStars() throws Exception {
		Model.Member m = login("13800000001", "secret");
		SettingActivity settings = (SettingActivity) start(SettingActivity.class, null);
		settings.findViewById(R.id.tv_setting_feedback).performClick();
		final FeedbackActivity feedback = (FeedbackActivity) next(settings);
		final ListView lv = (ListView) feedback.findViewById(R.id.lv_feedback);
		// The server already holds one feedback entry for the conversation, so the list starts
		// with one row.
		waitUntil(() -> lv.getAdapter() != null && rows(lv) == 1);

		((RatingBar) feedback.findViewById(R.id.rb_feedback)).setRating(4);
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望多些礼物");
		feedback.findViewById(R.id.tv_feedback_submit).performClick();
		// One submit adds two entries to the adapter, giving 3. The input box is then emptied.
		waitUntil(() -> lv.getAdapter().getCount() == 3);
		assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(lv).contains("希望多些礼物"));
		assertEquals("", ((EditText) feedback.findViewById(R.id.et_feedback)).getText().toString());
		// Index 1 because index 0 is the entry the server held before. The star count is stored as
		// the string "4".
		Model.Feedback sent = server.feedback.get(1);
		assertEquals(m.id, sent.memberId);
		assertEquals("4", sent.grade);
		assertEquals("2", sent.status);

		Activity again = start(FeedbackActivity.class, null);
		final RatingBar stars = (RatingBar) again.findViewById(R.id.rb_feedback);
		// A new feedback screen shows the stars last given, loaded once its request returns.
		waitUntil(() -> stars.getRating() == 4);
	}

	@Test
	public void feedbackRefusesAnEmptyMessageAndNeedsASession() throws Exception {
		login("13800000001", "secret");
		Activity feedback = start(FeedbackActivity.class, null);
		settle();
		feedback.findViewById(R.id.tv_feedback_submit).performClick();
		settle();
		assertEquals("请您输入反馈意见", ShadowToast.getTextOfLatestToast());
		// The empty message sends nothing, so the server still has only its original entry.
		assertEquals(1, server.feedback.size());

		server.sessions.clear();
		start(FeedbackActivity.class, null);
		// Without a session, loading the conversation shows the server's not-logged-in message as
		// a toast.
		waitUntil(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void gamesNeedLogInThenPlayWithTheSessionAndShare() throws Exception {
		Activity games = start(GameActivity.class, null);
		games.findViewById(R.id.ll_bachelor_game).performClick();
		// Logged out, a game tile starts LoginActivity for a result instead of the game.
		Intent login = shadowOf(games).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		login("13800000001", "secret");
		games.findViewById(R.id.ll_idol_game).performClick();
		Activity play = next(games);
		// The idol game tile passes gameId 2 to GamePlayActivity.
		assertEquals(2, play.getIntent().getIntExtra("gameId", 0));
		assertTrue(texts(play.getWindow().getDecorView()).contains("偶像礼理我"));
		String url = shadowOf((WebView) play.findViewById(R.id.webview_game_play)).getLastLoadedUrl();
		// The game page address is Api.GAME_OPEN with the game name, type app and the sessionId
		// stored at login. The page is then fetched from the test server, and naming the player by
		// nickname shows that the session is accepted.
		assertTrue(url, url.startsWith(Api.GAME_OPEN + "?gameName=oxlw&type=app&sessionId=" + CommonUtil.getSP(play).getString("sessionId", "")));
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("玩家：爱意0001"));

		play.findViewById(R.id.iv_share_game_play).performClick();
		// Sharing from the game screen reports success through a toast once its request completes.
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void gameShareWithAnEndedSessionShowsTheServersMessage() throws Exception {
		login("13800000001", "secret");
		Intent intent = new Intent().putExtra("gameId", 1);
		Activity play = start(GamePlayActivity.class, intent);
		// The session ends after the game screen opened, so only the share request meets the
		// logged-out server.
		server.sessions.clear();
		play.findViewById(R.id.iv_share_game_play).performClick();
		waitUntil(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingsPushSwitchCacheShareContributeAndAbout() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "aiyi/image");
		cache.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cache, "a.png"));
		// A 2048-byte file in the image cache is shown as 2.00KB (2048 / 1024 = 2.00). The "1.0"
		// shown is the app's version.
		out.write(new byte[2048]);
		out.close();
		SettingActivity settings = (SettingActivity) start(SettingActivity.class, null);
		List<String> shown = texts(settings.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("2.00KB"));
		assertTrue(shown.contains("1.0"));

		View toggle = settings.findViewById(R.id.bt_setting_toggle);
		// The first tap turns isReceiverMessage off and swaps in the toggle01 background; the
		// second tap turns it back on.
		toggle.performClick();
		assertFalse(CommonUtil.getSP(settings).getBoolean("isReceiverMessage", true));
		assertEquals(R.drawable.toggle01, shadowOf(toggle.getBackground()).getCreatedFromResId());
		toggle.performClick();
		assertTrue(CommonUtil.getSP(settings).getBoolean("isReceiverMessage", false));

		settings.findViewById(R.id.ll_setting_clearMemory).performClick();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		// Clearing the cache deletes the files but leaves the directory, so list() returns an
		// empty array, not null.
		assertEquals(0, cache.list().length);

		settings.findViewById(R.id.tv_setting_share).performClick();
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		settings.findViewById(R.id.tv_setting_contribute).performClick();
		assertEquals(ContributeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.tv_setting_about).performClick();
		Activity about = next(settings);
		assertTrue(texts(about.getWindow().getDecorView()).contains("版本 1.0"));
	}

	@Test
	public void checkForUpdatesShowsTheDialogOnlyForANewerVersion() throws Exception {
		SettingActivity settings = (SettingActivity) start(SettingActivity.class, null);
		settings.findViewById(R.id.ll_setting_update).performClick();
		// With the server on the same version, the check only shows a toast and no dialog.
		waitUntil(() -> "暂时没有新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());

		server.data.version = "1.1";
		settings.findViewById(R.id.ll_setting_update).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("新版本:1.1"));
		dialog.findViewById(R.id.dialog_confirm).performClick();
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A newer server version shows the dialog, and confirming opens the download address with
		// ACTION_VIEW.
		assertEquals("http://app.example/download", view.getDataString());
	}
}
