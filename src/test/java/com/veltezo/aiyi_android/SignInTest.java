/*
 * Robolectric tests for daily sign-in, score history, the score mall and redeeming goods to a
 * delivery address, run against the `server` model's members, addresses, score records and orders.
 * Helpers reach each screen from MainActivity, waiting until the server's data is drawn. They also
 * fill the address editor through its region chooser, and hand the editor's result back to the
 * address list with receiveResult. Tests change Model.Member fields directly, either to set state
 * before a screen loads or to change it between loading and acting, so that the server sees values
 * the screen did not show.
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltezo.aiyi_android.sign_in.AddressActivity;
import com.veltezo.aiyi_android.sign_in.EditAdressActivity;
import com.veltezo.aiyi_android.sign_in.IntegralDescriptionActivity;
import com.veltezo.aiyi_android.sign_in.PieGraph;
import com.veltezo.aiyi_android.sign_in.PieSlice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Model;

public class SignInTest extends AppTest {

	/**
	 * Formats as yyyy-MM-dd, the form lastSignTime is compared in; -1 gives yesterday, which
	 * continues a run, and 0 gives today, which blocks a second sign-in.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The sign-in screen opened from the main screen's sign-in icon, once the server's record is shown. */
	static Activity signIn() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.iv_sign_in).performClick();
		Activity sign = next(main);
		// The pie gets its slices only after the server's reply, so their presence marks the
		// screen as loaded.
		waitUntil(() -> ((PieGraph) sign.findViewById(R.id.pieGraph)).getSlices().size() > 0);
		return sign;
	}

	/** The score mall opened from the mine tab's row. */
	static Activity scoreGoods() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.ll_mineButton).performClick();
		main.findViewById(R.id.tv_my_recommendation_setting).performClick();
		Activity goods = next(main);
		// Waits until the list holds more than three entries, so the goods rows exist before any
		// is clicked.
		waitUntil(() -> list(goods).getCount() > 3);
		return goods;
	}

	static ListView list(Activity a) {
		View v = a.findViewById(R.id.pullToRefreshListView);
		// The id may resolve to a plain ListView or to the pull-to-refresh wrapper; the wrapper is
		// unwrapped to its inner list.
		return v instanceof ListView ? (ListView) v : ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
	}

	/** The address screen for redeeming score goods `goodsId`, from the score mall's button. */
	static AddressActivity redeem(int goodsId) throws Exception {
		ListView list = list(scoreGoods());
		// Turns the 1-based goods number into a child index: header rows are added and rows
		// scrolled off the top are subtracted, since getChildAt counts only visible children; with
		// no header and no scroll, goods 2 is child 1.
		View row = list.getChildAt(list.getHeaderViewsCount() + goodsId - 1 - list.getFirstVisiblePosition());
		row.findViewById(R.id.bt_score).performClick();
		AddressActivity address = (AddressActivity) next((Activity) list.getContext());
		settle();
		return address;
	}

	static Model.Address address(Model.Member m, String name, int isDefault) {
		Model.Address a = new Model.Address();
		// Ids run 900, 901, … by the current list size, so addresses seeded in one test stay
		// distinct.
		a.id = 900 + server.addresses.size();
		a.memberId = m.id;
		a.isDefault = isDefault;
		a.userName = name;
		a.userPhone = "13900000000";
		a.province = "北京市";
		a.city = "北京市";
		a.country = "海淀区";
		a.street = "中关村街道";
		a.address = "1号";
		server.addresses.add(a);
		return a;
	}

	/** Fills in the address editor, the region through its chooser. */
	static void fill(EditAdressActivity edit, String name, String phone, String province, String city) throws Exception {
		((EditText) edit.findViewById(R.id.et_name)).setText(name);
		((EditText) edit.findViewById(R.id.et_phone)).setText(phone);
		edit.findViewById(R.id.tv_SSX).performClick();
		// The region chooser is the latest dialog; the province is chosen before the city, because
		// the city spinner's items depend on it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		select((Spinner) dialog.findViewById(R.id.wheelcity_country), province);
		select((Spinner) dialog.findViewById(R.id.wheelcity_city), city);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the chosen region is written back before the street fields are
		// set.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) edit.findViewById(R.id.et_street)).setText("科技园");
		((EditText) edit.findViewById(R.id.et_detail_address)).setText("8栋");
	}

	static void select(Spinner spinner, String name) throws Exception {
		int i = 0;
		// The name must be among the adapter's items; the index is searched linearly.
		while (!name.equals(spinner.getAdapter().getItem(i))) {
			i++;
		}
		spinner.setSelection(i);
		settle();
	}

	/** Saves the editor's address; the list screen gets the result and reloads. */
	static void save(AddressActivity list, EditAdressActivity edit) throws Exception {
		edit.findViewById(R.id.tv_confirm).performClick();
		waitUntil(() -> edit.isFinishing());
		// The editor's result code is handed to the list screen by hand, along with the intent it
		// started for a result, so the list reloads as it would after returning.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), null);
		settle();
	}

	/** A finger dragging the list down far enough to refresh it. */
	static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y=50 and moves 60 px per step over ten steps to 650, 600 px in
		// all; idling two seconds lets the refresh run.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + i * 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 650, 0));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
	}

	static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Takes the texts of each row's first child, so a row reads as [name, phone, address].
			out.add(texts(((ViewGroup) list.getChildAt(i)).getChildAt(0)).toString());
		}
		return out;
	}

	@Test
	public void signingInGoesOnWithTheRunAndDrawsTheGoodsOnThePie() throws Exception {
		Model.Member m = login("13800000001", "pw123456");
		// A run of two days ending yesterday with 3 points: signing today makes day 3, worth 3, so
		// the score becomes 6 and signNumber 3.
		m.lastSignTime = day(-1);
		m.signNumber = 2;
		m.score = 3;
		Activity sign = signIn();
		assertEquals(View.VISIBLE, sign.findViewById(R.id.bt_sign_now).getVisibility());
		List<String> goods = new ArrayList<String>();
		for (PieSlice s : ((PieGraph) sign.findViewById(R.id.pieGraph)).getSlices()) {
			goods.add(s.getTitle() + s.getScore());
		}
		assertEquals("[爱意定制明信片30, 情侣钥匙扣80, 星空投影小夜灯200, 永生花玫瑰礼盒500]", goods.toString());

		sign.findViewById(R.id.bt_sign_now).performClick();
		waitUntil(() -> sign.findViewById(R.id.ll_sign_state).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, sign.findViewById(R.id.bt_sign_now).getVisibility());
		assertEquals("第3天\n+3", text(sign.findViewById(R.id.tv_sign_03)));
		assertEquals("第1天\n+1", text(sign.findViewById(R.id.tv_sign_01)));
		assertEquals(6, m.score);
		assertEquals(3, m.signNumber);

		Activity again = signIn();
		assertEquals(View.GONE, again.findViewById(R.id.bt_sign_now).getVisibility());
		// Reopened after signing, the fifth cell shows 第5天 +5, and the button stays hidden.
		assertEquals("第5天\n+5", text(again.findViewById(R.id.tv_sign_05)));
	}

	@Test
	public void aSecondSignInTheSameDayIsRefused() throws Exception {
		Model.Member m = login("13800000001", "pw123456");
		Activity sign = signIn();
		// Set after the screen loaded, so the button still shows but the server sees today's
		// sign-in and refuses it, leaving the score at 1.
		m.lastSignTime = day(0);
		m.signNumber = 1;
		m.score = 1;
		sign.findViewById(R.id.bt_sign_now).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.bt_sign_now).getVisibility());
		assertEquals(1, m.score);
	}

	@Test
	public void withoutSessionSignInAsksForLogin() throws Exception {
		Activity sign = start(com.veltezo.aiyi_android.sign_in.SignInActivity.class, new Intent());
		// With no session the screen starts the login screen, draws no pie, and a sign-in click
		// only gives the 用户未登录 toast.
		assertEquals(LoginActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
		settle();
		assertTrue(((PieGraph) sign.findViewById(R.id.pieGraph)).getSlices().isEmpty());
		sign.findViewById(R.id.bt_sign_now).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
		assertTrue(server.members.isEmpty());
	}

	@Test
	public void scoreHistoryRefreshesOnPullAndDescriptionOpens() throws Exception {
		Model.Member m = login("13800000001", "pw123456");
		Activity sign = signIn();
		sign.findViewById(R.id.bt_sign_now).performClick();
		waitUntil(() -> m.score == 1);
		sign.findViewById(R.id.tv_integralNote).performClick();
		Activity note = next(sign);
		waitUntil(() -> list(note).getCount() > 2);
		// The first sign-in, day 1, gives +1, and that appears in the history.
		assertTrue(texts(list(note)).toString(), texts(list(note)).containsAll(java.util.Arrays.asList("签到第1天", "+1")));

		Model.ScoreRecord r = new Model.ScoreRecord();
		r.memberId = m.id;
		r.score = -30;
		r.content = "兑换爱意定制明信片";
		r.createTime = "2024-01-02 10:00:00";
		server.scoreRecords.add(r);
		pullDown(note.findViewById(R.id.pullToRefreshListView));
		waitUntil(() -> texts(list(note)).contains("-30"));
		// A record added on the server appears only after a pull; its content comes two texts
		// before its score in the list.
		assertEquals("兑换爱意定制明信片", texts(list(note)).get(texts(list(note)).indexOf("-30") - 2));

		sign.findViewById(R.id.tv_integral_description).performClick();
		Activity description = next(sign);
		assertTrue(description instanceof IntegralDescriptionActivity);
		assertTrue(texts(description.getWindow().getDecorView()).toString().contains("连续签到第N天得N分"));
	}

	@Test
	public void emptyScoreHistorySaysSo() throws Exception {
		login("13800000001", "pw123456");
		start(com.veltezo.aiyi_android.sign_in.IntegralNoteActivity.class, new Intent());
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有更多记录了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPullWithoutNetworkStopsTheSpinnerOfTheScoreLists() throws Exception {
		login("13800000001", "pw123456");
		Activity note = start(com.veltezo.aiyi_android.sign_in.IntegralNoteActivity.class, new Intent());
		Activity goods = start(com.veltezo.aiyi_android.sign_in.ScoreGoodsActivity.class, new Intent());
		settle();
		offline();
		for (Activity a : new Activity[] { note, goods }) {
			// Reset so the toast from the first screen cannot pass the check on the second.
			ShadowToast.reset();
			PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView);
			pullDown(list);
			assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
			// Without network each pull shows the toast and must stop the refresh spinner.
			assertFalse(list.isRefreshing());
		}
	}

	@Test
	public void scoreMallOffersRedeemWhereTheScoreIsEnough() throws Exception {
		Model.Member m = login("13800000001", "pw123456");
		m.score = 100;
		Activity goods = scoreGoods();
		assertEquals("100", text(goods.findViewById(R.id.tv_score)));
		ListView list = list(goods);
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			Button b = (Button) list.getChildAt(i).findViewById(R.id.bt_score);
			if (b != null) {
				buttons.add(b.getText() + ":" + b.isEnabled());
			}
		}
		// With 100 points the goods worth 30 and 80 can be redeemed, while those worth 200 and 500
		// show 积分不足 and are disabled.
		assertEquals("[兑换:true, 兑换:true, 积分不足:false, 积分不足:false]", buttons.toString());
		AddressActivity address = redeem(2);
		assertEquals(80, ((com.veltezo.aiyi_android.sign_in.ScoreGoodsList) address.getIntent().getSerializableExtra("item")).getScore());
	}

	@Test
	public void addEditChooseAndRedeemDeductsTheScore() throws Exception {
		Model.Member m = login("13800000001", "pw123456");
		m.score = 100;
		AddressActivity address = redeem(2);
		address.findViewById(R.id.iv_add).performClick();
		EditAdressActivity edit = (EditAdressActivity) next(address);
		fill(edit, "小红", "13912345678", "广东省", "东莞市");
		save(address, edit);
		assertEquals("[[小红, 13912345678, 广东省东莞市科技园8栋]]", rows(address).toString());

		ViewGroup row = (ViewGroup) ((ListView) address.findViewById(R.id.listView)).getChildAt(0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		edit = (EditAdressActivity) next(address);
		assertEquals("小红", text(edit.findViewById(R.id.et_name)));
		((android.widget.CheckBox) edit.findViewById(R.id.cb_isDefault)).setChecked(true);
		fill(edit, "小明", "13912345678", "四川省", "成都市");
		save(address, edit);
		assertEquals("[[小明, 13912345678, [默认]四川省成都市市辖区科技园8栋]]", rows(address).toString());
		// Editing updates the one address rather than adding a second, and the default mark now
		// shows on it.
		assertEquals(1, server.addresses.size());

		address.findViewById(R.id.tv_confirm).performClick();
		waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// Redeeming goods 2, worth 80, from 100 leaves 20, and the order points to the saved
		// address.
		assertEquals(20, m.score);
		assertEquals(server.addresses.get(0).id, server.orders.get(0).addressId);
	}

	@Test
	public void theChosenAddressReceivesTheGoodsAndDeletingRemovesIt() throws Exception {
		Model.Member m = login("13800000001", "pw123456");
		m.score = 100;
		address(m, "甲", 1);
		Model.Address second = address(m, "乙", 0);
		AddressActivity address = redeem(1);
		assertTrue(rows(address).get(0).contains("[默认]"));
		ListView list = (ListView) address.findViewById(R.id.listView);
		// Clicking the second row moves the default mark to it, and the order goes to that
		// address.
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		assertTrue(rows(address).get(1).contains("[默认]"));
		address.findViewById(R.id.tv_confirm).performClick();
		waitUntil(() -> server.orders.size() == 1);
		assertEquals(second.id, server.orders.get(0).addressId);
		// Goods 1 costs 30, so 100 becomes 70.
		assertEquals(70, m.score);

		ViewGroup row = (ViewGroup) list.getChildAt(0);
		((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("[乙]", server.addresses.stream().map(a -> a.userName).collect(java.util.stream.Collectors.toList()).toString());
	}

	@Test
	public void confirmNeedsAnAddressAndTheEditorChecksItsFields() throws Exception {
		Model.Member m = login("13800000001", "pw123456");
		m.score = 100;
		AddressActivity address = redeem(2);
		address.findViewById(R.id.tv_confirm).performClick();
		// Confirming with no address chosen only gives a toast; the editor then checks for missing
		// fields first and the phone number second.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		address.findViewById(R.id.iv_add).performClick();
		EditAdressActivity edit = (EditAdressActivity) next(address);
		((EditText) edit.findViewById(R.id.et_name)).setText("小红");
		edit.findViewById(R.id.tv_confirm).performClick();
		assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
		fill(edit, "小红", "12345", "北京市", "市辖区");
		edit.findViewById(R.id.tv_confirm).performClick();
		assertEquals("手机号输入有误", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertTrue(server.addresses.isEmpty() && server.orders.isEmpty());
	}

	@Test
	public void theServerRefusesARedemptionTheScoreNoLongerCovers() throws Exception {
		Model.Member m = login("13800000001", "pw123456");
		m.score = 100;
		address(m, "甲", 1);
		AddressActivity address = redeem(2);
		// Lowered after the screen showed 100, so the server refuses the 80-point redemption and
		// the score stays at 50.
		m.score = 50;
		address.findViewById(R.id.tv_confirm).performClick();
		waitUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, m.score);
		assertTrue(server.orders.isEmpty());
	}
}
