/*
 * Robolectric tests for the hot-recommend tab, the two goods detail screens and the member's
 * collection list, run against the replacement server's seeded goods. Helpers open the tab, then
 * read goods names from the list's wrapped adapter. They scroll rows into view, feed drag gestures
 * straight to a list, and read the next started screen. Network failure is simulated in two ways:
 * offline() blanks the device network, and reachable(false) sends requests to a closed port; the
 * base class restores reachability after each test.
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solraria.XListView;
import com.veltezo.aiyi_android.customview.PullListView;
import com.veltezo.aiyi_android.hotrecommend.GoodsDetailActivity;
import com.veltezo.aiyi_android.hotrecommend.GoodsList;
import com.veltezo.aiyi_android.mine.MyCollectionActivity;
import com.veltezo.aiyi_android.objectdescript.MainObjectdescriptActivity;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import server.Model;

public class GoodsTest extends AppTest {

	private static MainActivity hotTab() throws Exception {
		// An empty intent, not null, as the main screen is given here.
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.ll_recommendButton).performClick();
		// The tab counts as loaded once its adapter holds at least one goods row.
		waitUntil(() -> names(main).size() > 0);
		return main;
	}

	private static XListView hotList(Activity main) {
		return (XListView) main.findViewById(R.id.xListView);
	}

	private static ListAdapter rows(ListView list) {
		// Unwrapping drops the list's header and footer, so counts and items are the app's own
		// rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The names of the goods the hot list holds (after its placeholder). */
	private static List<String> names(Activity main) {
		List<String> out = new ArrayList<String>();
		ListAdapter rows = rows(hotList(main));
		for (int i = 1; i < rows.getCount(); i++) {
			// Every item after the placeholder is a GoodsList.
			out.add(((GoodsList) rows.getItem(i)).getName());
		}
		return out;
	}

	/** The shown row of the list's item at adapter position (headers included). */
	private static View row(ListView list, int position) throws Exception {
		// settle() runs the looper with short sleeps, so the list lays out the selected row and
		// any pending answers are shown.
		list.setSelection(position);
		settle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger drag over the list by dy pixels (down = positive). */
	private static void drag(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		// Down drags start near the top and up drags near the bottom, so the finger stays over the
		// list: 600 moves from 20 to 620, and -600 from 600 to 0.
		int y = dy > 0 ? 20 : 600;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// The first move repeats the down point, so the whole dy comes in the second move.
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	private static PopupWindow menu() {
		// The latest popup window the application showed, i.e. the detail screen's menu.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the detail of the hot list's n-th goods by tapping its picture. */
	private static GoodsDetailActivity detail(int n) throws Exception {
		MainActivity main = hotTab();
		// Goods n is wrapped item n+1, because names() skips item 0; one list header in front
		// makes its adapter position n+2.
		row(hotList(main), n + 2).findViewById(R.id.topRoundImageView).performClick();
		GoodsDetailActivity detail = (GoodsDetailActivity) next(main);
		// An off-shelf answer replaces the layout, and the loading view then no longer exists;
		// null therefore counts as loaded too.
		waitUntil(() -> detail.findViewById(R.id.ll_gdetail_loading) == null
				|| detail.findViewById(R.id.ll_gdetail_loading).getVisibility() == View.GONE);
		return detail;
	}

	private static String started(Activity from) {
		// Takes the intent off the queue, so a loop can check each click on its own.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	// ---- 1. the hot-recommend tab ----

	@Test
	public void hotTabPagesLoadsMoreAndRefreshes() throws Exception {
		MainActivity main = hotTab();
		// The first page holds 6 goods and the second 2 more.
		assertEquals(6, names(main).size());
		assertEquals("手写情书信笺套装", names(main).get(0));

		// With the port closed, the load-more fails; the next tap must still load page 2 normally.
		reachable(false);
		main.findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		reachable(true);
		main.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> names(main).size() == 8);
		main.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> "已经没有更多热荐信息了".equals(toast()));
		assertEquals(8, names(main).size());

		// The change on the server is only seen after the downward drag refreshes page 1, which
		// also drops the list back to 6.
		server.data.goods.get(0).goods_name = "手写情书";
		drag(hotList(main), 600);
		waitUntil(() -> names(main).size() == 6 && names(main).get(0).equals("手写情书"));
	}

	@Test
	public void hotTabSearchesByTheTitleBarText() throws Exception {
		MainActivity main = hotTab();
		((EditText) main.findViewById(R.id.et_search_main)).setText(" 灯 ");
		main.findViewById(R.id.iv_search_main).performClick();
		waitUntil(() -> names(main).size() == 1);
		assertEquals("星空投影小夜灯", names(main).get(0));

		((EditText) main.findViewById(R.id.et_search_main)).setText("没有这种礼物");
		main.findViewById(R.id.iv_search_main).performClick();
		// A search that matches nothing leaves the list empty and shows the no-more message.
		waitUntil(() -> "已经没有更多热荐信息了".equals(toast()));
		assertTrue(names(main).isEmpty());
	}

	@Test
	public void withoutNetworkTheTabShowsTheCachedPage() throws Exception {
		// The first load fills the cache that the offline screen shows later.
		hotTab();
		server.data.goods.get(0).goods_name = "改了名字";
		offline();
		MainActivity again = start(MainActivity.class, new Intent());
		again.findViewById(R.id.ll_recommendButton).performClick();
		settle();
		// Offline, the new screen shows the cached name, not the server's new one.
		assertEquals("手写情书信笺套装", names(again).get(0));
		assertEquals(6, names(again).size());

		again.findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		// Load-more while offline only says there is no more; after online() the same tap loads
		// page 2.
		assertEquals("已经没有更多热荐信息了", toast());
		online();
		again.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> names(again).size() == 8);
	}

	@Test
	public void leavingTheMainScreenBeforeItsAnswersArriveIsSafe() throws Exception {
		// Holding the server's lock keeps its answers back until the screen is destroyed.
		synchronized (server) { // the server answers once the screen is gone
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		settle();
		// Port 0 picks a free port. The socket accepts the requests but never answers them.
		try (ServerSocket silent = new ServerSocket(0)) { // takes the requests; closing it fails them
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		// Runs the failure callbacks after the screen is gone; the test passes if nothing throws.
		// The @After hook points requests back at the server.
		settle();
	}

	// ---- 2. like from the list ----

	@Test
	public void likeAndUnlikeFromTheList() throws Exception {
		Model.Member me = login("13800000001", "secret1");
		MainActivity main = hotTab();
		// Likes on goods are kept under "1:" followed by the goods id, here goods 1.
		View heart = row(hotList(main), 2).findViewById(R.id.ll_heart);
		heart.performClick();
		waitUntil(() -> server.liked("1:1", me.id));
		settle();
		// The row is fetched again after settling, so the check reads the view that shows the
		// updated count.
		assertTrue(texts(row(hotList(main), 2)).contains("1"));

		row(hotList(main), 2).findViewById(R.id.ll_heart).performClick();
		waitUntil(() -> !server.liked("1:1", me.id));
		settle();
		assertTrue(texts(row(hotList(main), 2)).contains("0"));
	}

	@Test
	public void likeNeedsALoginAndAValidSession() throws Exception {
		MainActivity main = hotTab();
		row(hotList(main), 2).findViewById(R.id.ll_heart).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));

		// A session id the server does not know: the tap reaches the server and is refused there.
		CommonUtil.getSP(main).edit().putBoolean("isLogin", true).putString("sessionId", "expired").commit();
		row(hotList(main), 2).findViewById(R.id.ll_heart).performClick();
		waitUntil(() -> "用户未登录".equals(toast()));
		assertEquals(0, server.likeCount("1:1"));
	}

	// ---- 3. goods detail ----

	@Test
	public void cardOpensTheDetailWithCarouselTabsAndFloatingBar() throws Exception {
		GoodsDetailActivity detail = detail(1);
		List<String> shown = texts(detail.getWindow().getDecorView());
		// The shown texts are put in the failure message to make a mismatch easy to read.
		assertTrue(shown.toString(), shown.contains("星空投影小夜灯") && shown.contains("¥ 99") && shown.contains("¥ 129"));
		// Opening the detail counts one view for goods 2 on the server.
		assertEquals(Integer.valueOf(1), server.goodsViews.get("2"));
		// One dot per carousel picture.
		assertEquals(2, ((android.widget.LinearLayout) detail.findViewById(R.id.ll_gdetail_dots)).getChildCount());
		ListView pictures = (ListView) detail.findViewById(R.id.lv_gdetail_fragdetail);
		assertEquals(2, pictures.getAdapter().getCount());

		View top = detail.findViewById(R.id.top_float_layout);
		top.findViewById(R.id.tv_gdetail_params).performClick();
		settle();
		// The params tab reuses the detail tab's list for its rows.
		List<String> params = texts(detail.findViewById(R.id.lv_gdetail_fragdetail));
		assertTrue(params.toString(), params.contains("品牌") && params.contains("129元"));
		assertEquals(View.VISIBLE, top.findViewById(R.id.view_gdetail_indecatorright).getVisibility());
		assertEquals(View.INVISIBLE, top.findViewById(R.id.view_gdetail_indecatorleft).getVisibility());

		top.findViewById(R.id.tv_gdetail_moreinfo).performClick();
		View middle = detail.findViewById(R.id.middle_float_layout);
		ViewGroup scroll = (ViewGroup) detail.findViewById(R.id.mScroll_gdetail);
		// Waits until the content is tall enough to scroll 50 px past the middle bar.
		waitUntil(() -> scroll.getChildAt(0).getHeight() > middle.getTop() + scroll.getHeight() + 50);
		// Before scrolling, the floating bar sits where the middle bar is; once scrolled past, it
		// follows the scroll offset.
		assertEquals(middle.getTop(), top.getTop());
		scroll.scrollTo(0, middle.getTop() + 50);
		settle();
		assertEquals(middle.getTop() + 50, top.getTop());
	}

	@Test
	public void detailWithoutCarouselPicturesKeepsItsTabsWhenRecreated() throws Exception {
		// Removes goods 2's carousel pictures (type "1"), so the screen has no dots to show.
		server.data.goods.get(1).images.removeIf(i -> i.type.equals("1"));
		ActivityController<GoodsDetailActivity> screen = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goodsId", "2")).setup();
		waitUntil(() -> screen.get().findViewById(R.id.ll_gdetail_loading).getVisibility() == View.GONE);
		assertEquals(0, ((ViewGroup) screen.get().findViewById(R.id.ll_gdetail_dots)).getChildCount());
		screen.get().findViewById(R.id.tv_gdetail_params).performClick();
		settle();
		// Recreation rebuilds the screen and loads it again. The tab frame must then hold exactly
		// one child, not a second fragment stacked on the first.
		screen.recreate();
		GoodsDetailActivity again = screen.get();
		waitUntil(() -> again.findViewById(R.id.ll_gdetail_loading).getVisibility() == View.GONE);
		settle();
		ViewGroup tab = (ViewGroup) again.findViewById(R.id.fl_gdetail_frag);
		assertEquals(1, tab.getChildCount());
		assertEquals(2, ((ListView) tab.findViewById(R.id.lv_gdetail_fragdetail)).getAdapter().getCount());
	}

	@Test
	public void detailLikesSharesAndBuys() throws Exception {
		Model.Member me = login("13800000002", "secret2");
		GoodsDetailActivity detail = detail(0);
		detail.findViewById(R.id.ll_gdetail_praise).performClick();
		waitUntil(() -> server.liked("1:1", me.id));
		settle();
		assertTrue(texts(detail.findViewById(R.id.ll_gdetail_praise)).contains("1"));

		detail.findViewById(R.id.ll_gdetail_transpond).performClick();
		settle();
		assertEquals("分享成功", toast());

		// Buying opens the goods' own link in a view intent, not an in-app screen.
		detail.findViewById(R.id.bt_gdetail_go2buy).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("https://item.example/goods/1", buy.getDataString());
	}

	@Test
	public void detailLikeShareAndBuyNeedALogin() throws Exception {
		GoodsDetailActivity detail = detail(0);
		// Each guarded button sends the user to the login screen instead; no like reaches the
		// server.
		for (int id : new int[] { R.id.ll_gdetail_praise, R.id.ll_gdetail_transpond, R.id.bt_gdetail_go2buy }) {
			detail.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), started(detail));
		}
		assertEquals(0, server.likeCount("1:1"));
	}

	@Test
	public void popUpMenuSharesSearchesAndGoesHome() throws Exception {
		GoodsDetailActivity detail = detail(0);
		// Each menu item dismisses the menu, so it is opened again before every step and menu()
		// fetches the newest one.
		detail.findViewById(R.id.iv_gdetail_more).performClick();
		PopupWindow pop = menu();
		pop.getContentView().findViewById(R.id.ll_pop_transpond).performClick();
		settle();
		assertEquals("分享成功", toast());
		assertFalse(pop.isShowing());

		detail.findViewById(R.id.iv_gdetail_more).performClick();
		menu().getContentView().findViewById(R.id.ll_pop_search).performClick();
		assertEquals(MainObjectdescriptActivity.class.getName(), started(detail));

		detail.findViewById(R.id.iv_gdetail_more).performClick();
		menu().getContentView().findViewById(R.id.ll_pop_home).performClick();
		assertEquals(MainActivity.class.getName(), started(detail));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void goodsOffTheShelfShowsTheOffShelfView() throws Exception {
		MainActivity main = hotTab();
		// Goods 1 leaves the server after the list was shown, so its detail answer comes back
		// empty.
		server.data.goods.remove(0);
		row(hotList(main), 2).findViewById(R.id.topRoundImageView).performClick();
		GoodsDetailActivity gone = (GoodsDetailActivity) next(main);
		waitUntil(() -> gone.findViewById(R.id.bt_downshelf_gohome) != null);
		assertNull(gone.findViewById(R.id.vp_gdetail));
		assertTrue(texts(gone.getWindow().getDecorView()).contains("该商品已下架"));
		gone.findViewById(R.id.bt_downshelf_gohome).performClick();
		assertEquals(MainActivity.class.getName(), started(gone));
		assertTrue(gone.isFinishing());

		// Opens the off-shelf screen again to check its back arrow.
		row(hotList(main), 2).findViewById(R.id.topRoundImageView).performClick();
		Activity back = next(main);
		waitUntil(() -> back.findViewById(R.id.iv_downshelf_back) != null);
		back.findViewById(R.id.iv_downshelf_back).performClick();
		assertTrue(back.isFinishing());
	}

	// ---- 4. the older goods detail ----

	@Test
	public void olderDetailCollectsAndGoesToBuy() throws Exception {
		Model.Member me = login("13800000003", "secret3");
		Activity from = start(MainActivity.class, new Intent());
		// The older detail screen is opened through its own static starter with a goods id and
		// name.
		com.veltezo.aiyi_android.goods.GoodsDetailActivity.intent2this(from, "2", "星空投影小夜灯");
		Activity old = next(from);
		// 收藏 appears only after the detail has loaded.
		waitUntil(() -> texts(old.getWindow().getDecorView()).contains("收藏"));
		assertTrue(texts(old.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("星空投影小夜灯", "￥99")));

		old.findViewById(R.id.tv_gooddetail_collect).performClick();
		waitUntil(() -> texts(old.getWindow().getDecorView()).contains("已收藏"));
		assertEquals(1, server.collections.size());
		assertEquals(me.id, server.collections.get(0).memberId);
		old.findViewById(R.id.tv_gooddetail_collect).performClick();
		// The second tap is refused with a message and stores no second collection.
		assertEquals("您已经收藏过了", toast());

		old.findViewById(R.id.tv_gooddetail_gotobuy).performClick();
		// Buying first records a click for goods 2 on the server; the link is opened after that
		// answer arrives.
		waitUntil(() -> Integer.valueOf(1).equals(server.buyClicks.get("2")));
		settle();
		assertEquals("https://item.example/goods/2", shadowOf(old).getNextStartedActivity().getDataString());
	}

	@Test
	public void olderDetailIgnoresBuyUntilItsDetailIsThere() throws Exception {
		Activity from = start(MainActivity.class, new Intent());
		// Offline while the screen opens, so its detail never loads, even after the network
		// returns.
		offline();
		com.veltezo.aiyi_android.goods.GoodsDetailActivity.intent2this(from, "2", "星空投影小夜灯");
		Activity old = next(from);
		online();
		old.findViewById(R.id.tv_gooddetail_gotobuy).performClick();
		settle();
		assertNull(shadowOf(old).getNextStartedActivity());
	}

	// ---- 5. my collection ----

	private static void collect(Model.Member m, String... goodsIds) {
		// Ids start at 100, and the same goods may be collected more than once.
		for (String id : goodsIds) {
			Model.Collect c = new Model.Collect();
			c.id = 100 + server.collections.size();
			c.memberId = m.id;
			c.goodsId = id;
			server.collections.add(c);
		}
	}

	private static MyCollectionActivity myCollection() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.ll_mineButton).performClick();
		main.findViewById(R.id.ll_my_collection_setting).performClick();
		// The list loads after this returns, so callers wait for rows or toasts.
		return (MyCollectionActivity) next(main);
	}

	@Test
	public void myCollectionPagesEditsDeletesAndOpensGoods() throws Exception {
		Model.Member me = login("13800000004", "secret4");
		// 12 collections: a page of 10, then 2 more from load-more.
		collect(me, "1", "2", "3", "4", "5", "6", "7", "8", "1", "2", "3", "4");
		MyCollectionActivity mine = myCollection();
		PullListView list = (PullListView) mine.findViewById(R.id.pull_lv_collection_show);
		waitUntil(() -> rows(list).getCount() == 10);
		list.setSelection(list.getCount() - 2);
		settle();
		drag(list, -600);
		waitUntil(() -> rows(list).getCount() == 12);

		// Position 1 is the newest collection, goods "4", the last one added.
		list.performItemClick(row(list, 1), 1, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("goodsId"));

		mine.findViewById(R.id.iv_edit).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_my_collection).getVisibility());
		// Index 11 is that newest collection, the row about to be selected.
		Model.Collect gone = server.collections.get(11);
		row(list, 1).findViewById(R.id.rb_my_collection).performClick();
		mine.findViewById(R.id.tv_delete).performClick();
		waitUntil(() -> server.collections.size() == 11);
		// After the delete, page 1 is loaded again: 11 remain and 10 are shown.
		waitUntil(() -> rows(list).getCount() == 10);
		assertEquals("已删除1件宝贝", toast());
		assertFalse(server.collections.contains(gone));

		mine.findViewById(R.id.tv_selete_all).performClick();
		mine.findViewById(R.id.tv_delete).performClick();
		// Select-all only covers the 10 shown rows, so 1 of the 11 is left.
		waitUntil(() -> server.collections.size() == 1 && rows(list).getCount() == 1);
	}

	@Test
	public void myCollectionNeedsALoginThenShowsEmptyAndDeletesNothingUnselected() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.ll_mineButton).performClick();
		main.findViewById(R.id.ll_my_collection_setting).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));

		Model.Member me = login("13800000005", "secret5");
		myCollection();
		waitUntil(() -> "暂无收藏宝贝".equals(toast()));

		collect(me, "1");
		MyCollectionActivity mine = myCollection();
		waitUntil(() -> rows((ListView) mine.findViewById(R.id.pull_lv_collection_show)).getCount() == 1);
		mine.findViewById(R.id.iv_edit).performClick();
		// Deleting with nothing selected only asks for a selection; the server keeps the
		// collection.
		mine.findViewById(R.id.tv_delete).performClick();
		waitUntil(() -> "请选择要删除的宝贝".equals(toast()));
		assertEquals(1, server.collections.size());
	}
}
