/*
 * Covers the start guide, the goods-received notice and its contact picker, three list adapters
 * that no screen hosts, and the push receiver. Contacts is registered under the contacts
 * authority, so the picker reads two fixed rows. The guide tests check that only the sex choice is
 * kept in the wodetaInfo preferences and that it shows again when the guide is rebuilt. The notice
 * tests enter a phone number by hand or from the picker, and check the validation toasts and that
 * server.contacts fills only on a valid, logged-in, online send.
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.address_list.AddressListActivity;
import com.veltezo.aiyi_android.address_list.ReceiveGoodsNotificationActivity;
import com.veltezo.aiyi_android.home.model.TemplateListBean;
import com.veltezo.aiyi_android.newstartpage.GuidancePageActivity;
import com.veltezo.aiyi_android.occasion.OccasionFragmentAdapter;
import com.veltezo.aiyi_android.recommend.RecommendFragmentAdapter;
import com.veltezo.aiyi_android.recommend.RecommendList;
import com.veltezo.aiyi_android.special.SpecialBean2;
import com.veltezo.aiyi_android.special.SpecialListAdapter;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import server.Model;

public class OtherScreensTest extends AppTest {

	/** The phone's contacts, as the contacts provider holds them (test only). */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is a name then a phone number. Picking the first row is expected to fill
		 * 13912345678, so the formatted number must come back as its 11 digits.
		 */
		static final String[][] ROWS = { { "王小明", "+86 139-1234-5678" }, { "李雷", "13700001111" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns follow the caller's projection, and each row supplies name and phone by
			// position, so a projection of any length other than two makes addRow throw.
			// Selection, arguments and sort order are ignored, so the name filter is the screen's
			// own work.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due within it.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** The goods-received notice, opened from the mine tab's row as a logged-in member would. */
	private Activity notice() throws Exception {
		// The order row on the mine tab leads to ReceiveGoodsNotificationActivity. Callers log in
		// first so the send can reach the server as that member.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_mineButton).performClick();
		settle();
		main.findViewById(R.id.ll_my_order_setting).performClick();
		Activity notice = next(main);
		assertTrue(notice instanceof ReceiveGoodsNotificationActivity);
		return notice;
	}

	@Test
	public void guideStoresTheSexAndLeadsOnToTheMainScreen() throws Exception {
		ActivityController<GuidancePageActivity> controller = Robolectric.buildActivity(GuidancePageActivity.class).setup();
		GuidancePageActivity guide = controller.get();
		// Runs the guide's first second of posted work before its buttons are looked up.
		idle(1000);
		// The guide clears isFirst as soon as it is shown.
		assertFalse(CommonUtil.getSP(guide).getBoolean("isFirst", true));
		View man = guide.findViewById(R.id.btn_fragment_1_man);
		assertEquals(View.VISIBLE, man.getVisibility());
		assertTrue(texts(guide.getWindow().getDecorView()).contains("女"));
		// Sex is stored as 1 for man and 2 for woman, and each tap overwrites it.
		SharedPreferences wodeta = guide.getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE);
		guide.findViewById(R.id.btn_fragment_1_woman).performClick();
		assertEquals(2, wodeta.getInt("sex", 0));
		man.performClick();
		assertEquals(1, wodeta.getInt("sex", 0));

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		// Passing false jumps straight to the page without a scroll animation.
		pager.setCurrentItem(1, false);
		idle(1000);
		guide.findViewById(R.id.btn_fragment_2_literature_art).performClick();
		pager.setCurrentItem(2, false);
		idle(1000);
		guide.findViewById(R.id.btn_fragment_3_90).performClick();
		// The picks on pages two and three add no keys to wodetaInfo.
		assertEquals("only the sex is kept", 1, wodeta.getAll().size());
		pager.setCurrentItem(3, false);
		idle(1000);
		View launcher = guide.findViewById(R.id.btn_fragment_4_launcher);
		assertEquals(View.VISIBLE, launcher.getVisibility());
		launcher.performClick();
		// The launcher button finishes the guide and starts MainActivity. The controller is then
		// taken down so the guide's lifecycle ends inside this test.
		assertTrue(guide.isFinishing());
		Activity main = next(guide);
		assertTrue(main instanceof MainActivity);
		controller.pause().stop().destroy();
	}

	private static int background(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource a background was made from, so the check
		// is on which picture is set.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void guideKeepsTheTappedSexAndShowsItWhenShownAgain() throws Exception {
		ActivityController<GuidancePageActivity> first = Robolectric.buildActivity(GuidancePageActivity.class).setup();
		idle(1000);
		SharedPreferences wodeta = first.get().getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE);
		// A second tap on the same button keeps sex 1 and the pressed picture; it does not toggle
		// the choice off.
		for (int i = 0; i < 2; i++) {
			first.get().findViewById(R.id.btn_fragment_1_man).performClick();
			assertEquals(1, wodeta.getInt("sex", 0));
			assertEquals(R.drawable.man_press_pic, background(first.get(), R.id.btn_fragment_1_man));
		}
		first.get().findViewById(R.id.btn_fragment_1_woman).performClick();
		assertEquals(2, wodeta.getInt("sex", 0));
		first.pause().stop().destroy();

		// isFirst is set back to true so that the next guide shows its pages again.
		CommonUtil.getSP(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst", true).commit();
		ActivityController<GuidancePageActivity> second = Robolectric.buildActivity(GuidancePageActivity.class).setup();
		GuidancePageActivity again = second.get();
		idle(1000);
		// The rebuilt guide reads the stored sex 2 and marks woman pressed and man default.
		assertEquals(R.drawable.woman_press_pic, background(again, R.id.btn_fragment_1_woman));
		assertEquals(R.drawable.man_default_pic, background(again, R.id.btn_fragment_1_man));
		((ViewPager) again.findViewById(R.id.viewPager)).setCurrentItem(2, false);
		idle(1000);
		again.findViewById(R.id.btn_fragment_3_80).performClick();
		// Only the tapped age button is checked here, and only for its pressed picture.
		assertEquals(R.drawable.bg_80_press, background(again, R.id.btn_fragment_3_80));
		second.pause().stop().destroy();
	}

	@Test
	public void guideShowsOnlyOnceThenFadesToTheMainScreen() throws Exception {
		// With isFirst false the guide shows no pager, only the splash view with 爱意. After 3000 ms
		// of looper time it finishes and starts MainActivity.
		CommonUtil.getSP(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst", false).commit();
		GuidancePageActivity guide = start(GuidancePageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GuidancePageActivity.class));
		assertNull(guide.findViewById(R.id.viewPager));
		assertTrue(texts(guide.getWindow().getDecorView()).contains("爱意"));
		idle(3000);
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noticeTypedByHandIsSentToTheServer() throws Exception {
		Model.Member m = login("13800000001", "secret");
		Activity notice = notice();
		// Choosing hand input makes the phone field editable.
		notice.findViewById(R.id.iv_by_hand_input).performClick();
		assertTrue(notice.findViewById(R.id.edt_phonenum_receive_notif).isFocusableInTouchMode());
		type(notice, R.id.edt_phonenum_receive_notif, "13912345678");
		type(notice, R.id.edt_greetings_receive_notif, "礼物到了，记得签收");
		notice.findViewById(R.id.tv_commit_receive_notif).performClick();
		// A successful send finishes the notice screen. The server then holds one contact with the
		// member id, the phone and the greeting.
		waitUntil(notice::isFinishing);
		assertEquals("发送成功", toast());
		assertEquals(1, server.contacts.size());
		Model.Contact c = server.contacts.get(0);
		assertEquals(m.id, c.memberId);
		assertEquals("13912345678", c.phone);
		assertEquals("礼物到了，记得签收", c.content);
	}

	@Test
	public void phonePickedFromTheContactsIsSent() throws Exception {
		// Registers Contacts under ContactsContract.AUTHORITY, so queries for the phone's contacts
		// reach the two fixed rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login("13800000001", "secret");
		Activity notice = notice();
		notice.findViewById(R.id.iv_address_list_button).performClick();
		// Picking from contacts leaves the phone field read-only.
		assertFalse(notice.findViewById(R.id.edt_phonenum_receive_notif).isFocusableInTouchMode());
		// peek leaves the intent queued so next() can still start the picker; it is kept to feed
		// the result back.
		Intent pick = shadowOf(notice).peekNextStartedActivityForResult().intent;
		Activity list = next(notice);
		assertTrue(list instanceof AddressListActivity);
		ListView lv = (ListView) list.findViewById(R.id.country_lvcountry);
		assertEquals(2, lv.getAdapter().getCount());
		// Typing 小明 filters the two contacts down to one.
		type(list, R.id.filter_edit, "小明");
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The picker's result goes back to the notice through the request that started it, which
		// fills the phone field.
		shadowOf(notice).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("13912345678", ((EditText) notice.findViewById(R.id.edt_phonenum_receive_notif)).getText().toString());
		type(notice, R.id.edt_greetings_receive_notif, "生日快乐");
		notice.findViewById(R.id.tv_commit_receive_notif).performClick();
		waitUntil(notice::isFinishing);
		assertEquals("13912345678", server.contacts.get(0).phone);
	}

	@Test
	public void noticeRefusesAMissingOrWrongPhoneAndAnEmptyGreeting() throws Exception {
		login("13800000001", "secret");
		Activity notice = notice();
		notice.findViewById(R.id.edt_phonenum_receive_notif).performClick();
		// Tapping the phone field before choosing an input mode only shows a hint toast.
		assertEquals("请选择上方的录入方式", toast());
		notice.findViewById(R.id.iv_by_hand_input).performClick();
		View commit = notice.findViewById(R.id.tv_commit_receive_notif);
		commit.performClick();
		assertEquals("手机号不能为空", toast());
		type(notice, R.id.edt_phonenum_receive_notif, "1291234567899");
		// The field holds at most 11 characters, so 13 typed digits become 12912345678, which the
		// send then refuses as a wrong number.
		assertEquals("at most 11 digits", "12912345678", ((EditText) notice.findViewById(R.id.edt_phonenum_receive_notif)).getText().toString());
		commit.performClick();
		assertEquals("手机号输入有误", toast());
		type(notice, R.id.edt_phonenum_receive_notif, "13912345678");
		commit.performClick();
		assertEquals("您还没有录入祝福语", toast());
		// After all three refusals, nothing has reached the server.
		settle();
		assertTrue(server.contacts.isEmpty());
		// Skip finishes the screen without sending.
		notice.findViewById(R.id.tv_skip).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void noticeWithoutSessionOrNetworkIsNotSent() throws Exception {
		login("13800000001", "secret");
		Activity notice = notice();
		notice.findViewById(R.id.iv_by_hand_input).performClick();
		type(notice, R.id.edt_phonenum_receive_notif, "13912345678");
		type(notice, R.id.edt_greetings_receive_notif, "到货啦");
		ConnectivityManager cm = (ConnectivityManager) notice.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the send stops at a toast before any request. The saved network
		// info is put back afterwards for the next step.
		shadowOf(cm).setActiveNetworkInfo(null);
		notice.findViewById(R.id.tv_commit_receive_notif).performClick();
		assertEquals("网络不可用，请检查网络设置", toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// With the session cleared, the request is refused, the screen stays open and no contact
		// is stored.
		server.sessions.clear();
		notice.findViewById(R.id.tv_commit_receive_notif).performClick();
		waitUntil(() -> "发送失败".equals(toast()));
		assertFalse(notice.isFinishing());
		assertTrue(server.contacts.isEmpty());
	}

	/** Adapters that no screen hosts, driven directly. */
	@Test
	public void unhostedAdaptersShowAndLikeTheirOwnEntries() throws Exception {
		// A plain Activity is enough as a context for the adapters.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(a);
		// A bean built from an empty JSON object has no isSupport value, so the row shows the
		// not-liked label.
		View goods = new SpecialListAdapter(a, Arrays.asList(SpecialBean2.fromJson(new JSONObject("{}"))), "1").getView(0, null, parent);
		assertEquals("no isSupport: not liked", "喜欢", ((TextView) goods.findViewById(R.id.tv_item_special_love)).getText().toString());

		String tiles = "[{specialId:'1',templateImage:'http://img/1'},{specialId:'2',templateImage:'http://img/2'},"
				+ "{specialId:'3',templateImage:'http://img/3'},{specialId:'4',templateImage:'http://img/4'}]";
		// Each pair is a template number and the view that holds the fourth tile. Both layouts
		// must load the fourth tile's image address with an underscore suffix.
		for (int[] layout : new int[][] { { 2, R.id.iv_type2_4 }, { 5, R.id.iv_type5_4 } }) {
			TemplateListBean row = new Gson().fromJson("{No:'" + layout[0] + "',specialList:" + tiles + "}", TemplateListBean.class);
			View v = new OccasionFragmentAdapter(a, Arrays.asList(row)).getView(0, null, parent);
			assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) v.findViewById(layout[1])).startsWith("http://img/4_"));
		}

		Model.Member m = login("13800000001", "secret");
		RecommendList rec = RecommendList.getRecommendListData(new JSONObject("{memberEntity:{nickname:'小红',portrait:''},reId:'7',"
				+ "reExam:'',reImageContent:'',reImageLink:'',reImageTitle:'',reImageUrl:'',rePraise:'0',reUserId:'3',goodId:'1',"
				+ "reOrderCount:0,rePaiseCount:0}"));
		// Tapping praise on the row sends a like. The bean's rePraise turns to "1", and the server
		// records r:7 for the member.
		new RecommendFragmentAdapter(a, Arrays.asList(rec)).getItemView(0, 0, null, parent).findViewById(R.id.rl_recommend_praise).performClick();
		waitUntil(() -> "1".equals(rec.getRePraise()));
		assertTrue(server.liked("r:7", m.id));
	}

	@Test
	public void pushOpensTheMainScreenInANewTaskOnlyWhenANotificationIsOpened() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The image loader and the push library were set up when the app started, which the
		// startup log line under the Jpush tag confirms.
		assertTrue(ImageLoader.getInstance().isInited());
		idle(100);
		assertTrue(ShadowLog.getLogsForTag("Jpush").stream().anyMatch(l -> l.msg.equals("arg1-->a")));
		String[] quiet = { JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_MESSAGE_RECEIVED,
				JPushInterface.ACTION_NOTIFICATION_RECEIVED };
		// Registration, custom messages and received notifications must start nothing. The alert
		// text is only logged under the receiver's tag.
		for (String action : quiet) {
			app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
					.putExtra(JPushInterface.EXTRA_MESSAGE, "消息").putExtra(JPushInterface.EXTRA_ALERT, "新品上架"));
			idle(10);
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag(JpushBroadCastReceiver.TAG).stream().anyMatch(l -> l.msg.equals("新品上架")));
		// Only an opened notification starts MainActivity. It carries FLAG_ACTIVITY_NEW_TASK
		// because it is started from a context outside any activity, which Android requires the
		// flag for.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
		idle(10);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Starting MainActivity with that intent opens on its normal screen, with the bottom bar
		// shown.
		Activity main = start(MainActivity.class, open);
		assertTrue(main.findViewById(R.id.ll_homeButton).isShown());
	}
}
