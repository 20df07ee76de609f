/*
 * Robolectric tests that drive the home screen and the screens reached from it against the fake
 * server's data, which each test edits before or during the run. The helpers build touches as
 * MotionEvent sequences, turn them into pull-to-refresh gestures, and advance the main looper so
 * layout and animations run. Each test edits server.data, acts on views, and then checks view
 * texts, visibility, started intents, toasts and the server's like, collection and post records.
 * pullsThroughABadConnection is shared by the gift search and left tab tests. Where a test changes
 * the data, it does so before the pull that should reload it.
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.veltezo.aiyi_android.aiyishuo.AiyiShuoActivity;
import com.veltezo.aiyi_android.customview.MainViewPager;
import com.veltezo.aiyi_android.customview.PullListView;
import com.veltezo.aiyi_android.home.GoodDetailActivity;
import com.veltezo.aiyi_android.home.MainLeftFragment;
import com.veltezo.aiyi_android.home.SurpriseActivity;
import com.veltezo.aiyi_android.hotrecommend.GoodsDetailActivity;
import com.veltezo.aiyi_android.objectdescript.MainObjectdescriptActivity;
import com.veltezo.aiyi_android.reminder.AddRemindActivity;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import server.Model;

public class HomeTest extends AppTest {

	/** The main screen on its home tab, once the hot words have arrived. */
	static MainActivity home() throws Exception {
		// setup() takes the activity through create, start and resume, but the hot words arrive
		// later, so the first slot's text is waited for.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> text(main, R.id.tv_home_1).length() > 0);
		return main;
	}

	/** A finger moving from (x, y) by (dx, dy), then lifted. */
	static void swipe(View v, float x, float y, float dx, float dy) {
		// Every event shares t as its down time, and the event times step forward, so the sequence
		// reads as a single drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The ten moves each advance a tenth of the distance: with dy = 400 the finger goes 40 px
		// per step and reaches y + 400 on the tenth.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		// The lift comes 20 ms after the last move, at the final point; with dx = dy = 0 the whole
		// sequence is a tap, which the banner tests use.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/**
	 * Pulls the list down. The spinner then slides into place and, when its view animation ends,
	 * SwipeRefreshLayout tells its listener; Robolectric runs the animation but does not draw, so the
	 * view's onAnimationEnd (called from drawing on a device) is called here.
	 */
	static void pullDown(SwipeRefreshLayout layout) throws Exception {
		swipe(layout, 100, 100, 0, 400);
		// The 400 px drag from (100, 100) must pass the layout's trigger distance, or no refresh
		// starts.
		assertTrue(layout.isRefreshing());
		// One second of looper time lets the spinner's slide-in animation run to its end before
		// the end callback is forced.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// onAnimationEnd is protected on View, so it is reached by reflection; the last child is
		// taken as the spinner.
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(layout.getChildAt(layout.getChildCount() - 1));
	}

	/** Pulls a pull-to-refresh scroll view down from its top (dy > 0) or up from its bottom (dy < 0). */
	static void pull(PullToRefreshScrollView view, int dy) {
		// Idling first lets any earlier refresh finish its animation, so the new pull is not
		// swallowed.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The inner view is scrolled to the top for a downward pull, or far down (100000 is
		// clamped to the bottom) for an upward one, so the pull starts at the edge that triggers
		// it.
		view.getRefreshableView().scrollTo(0, dy > 0 ? 0 : 100000);
		// The finger starts 10 px inside the matching edge; with a height of 800 and dy = -400 it
		// goes from y = 790 to 390.
		swipe(view, 100, dy > 0 ? 10 : view.getHeight() - 10, 0, dy);
	}

	/**
	 * Pulls a list of specials, opened offline, down and up with the network gone and with requests
	 * failing: each pull must end, and once back the list loads its 5 + 1 rows and ends there.
	 */
	static void pullsThroughABadConnection(PullToRefreshScrollView view, ListView list) throws Exception {
		pull(view, -400);
		// While offline the refresh must already have ended right after the swipe, without any
		// wait.
		assertFalse(view.isRefreshing());
		pull(view, 400);
		assertFalse(view.isRefreshing());
		online();
		// Online but unreachable, a request is sent and fails, so the end of the refresh is waited
		// for rather than checked at once.
		reachable(false);
		pull(view, 400);
		waitUntil(() -> !view.isRefreshing());
		reachable(true);
		pull(view, 400);
		// With the server back, a downward pull loads the first page of five rows.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// Rows only exist after layout, and the upward pulls below scroll to the list's bottom.
		frame();
		offline();
		pull(view, -400);
		assertFalse(view.isRefreshing());
		online();
		reachable(false);
		pull(view, -400);
		waitUntil(() -> !view.isRefreshing());
		reachable(true);
		pull(view, -400);
		// The upward pull appends the one remaining row.
		waitUntil(() -> list.getAdapter().getCount() == 6 && !view.isRefreshing());
		// A pull past the end still ends, and the next one must not stay refreshing even right
		// after the swipe.
		pull(view, -400);
		waitUntil(() -> !view.isRefreshing());
		pull(view, -400);
		assertFalse(view.isRefreshing());
	}

	/** Lets the screen lay out, so list rows exist. */
	static void frame() {
		// 100 ms of looper time is enough for pending layout passes and posted work.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	/** The gift list of a search result screen once it has loaded. */
	static ListView results(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.listView_good_detail);
		// The adapter is set only once the results arrive, so a null adapter means still loading.
		waitUntil(() -> list.getAdapter() != null);
		frame();
		return list;
	}

	/** A special's page opened from the first row of the hot word tv_home_N. */
	static Activity specialPage(int hotWordId) throws Exception {
		MainActivity main = home();
		main.findViewById(hotWordId).performClick();
		Activity found = next(main);
		ListView list = results(found);
		// Tapping the first result opens its special; found is the search result screen opened by
		// the hot word.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity page = next(found);
		// The list has a single row before the goods load (as the unknown special test shows), so
		// more than one means goods are in.
		waitUntil(() -> ((ListView) page.findViewById(R.id.pinnedListView)).getCount() > 1);
		frame();
		return page;
	}

	@Test
	public void homeShowsTenHotWordsAndBannerAndReloadsOnPull() throws Exception {
		// A copy of the first hot word is appended, so the data holds more words than there are
		// slots; tv_home_10 still shows its own word.
		server.data.hotWords.add(new HashMap<String, String>(server.data.hotWords.get(0)));
		MainActivity main = home();
		assertEquals("送女友", text(main, R.id.tv_home_1));
		assertEquals("节日", text(main, R.id.tv_home_10));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_home_10).getVisibility());
		// One dot per banner picture: the base data has three, and an empty banner gives none, as
		// the next test checks.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_dots_home)).getChildCount());

		server.data.hotWords.get(0).put("search_name", "情人节");
		// Removing indices 3 to 10 keeps only the first three words, so slot 3 stays shown and
		// slot 4 is emptied.
		server.data.hotWords.subList(3, 11).clear();
		pullDown((SwipeRefreshLayout) main.findViewById(R.id.pullDownRefresh_home));
		waitUntil(() -> text(main, R.id.tv_home_1).equals("情人节"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_home_3).getVisibility());
		// Unused slots become INVISIBLE rather than GONE, so the grid of words keeps its layout.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_home_4).getVisibility());
	}

	@Test
	public void homeWithoutBannerPicturesStillLoads() throws Exception {
		server.data.banner.clear();
		MainActivity main = home();
		assertEquals("送女友", text(main, R.id.tv_home_1));
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.ll_dots_home)).getChildCount());
	}

	@Test
	public void bannerSlotsOpenHotTabReminderAndSpecial() throws Exception {
		// The banner also slides on by itself every 5 s of real time, which a slow run can reach
		// between choosing a picture and tapping it; stopping the screen ends that timer. With four
		// pictures it starts on the first (1000 % 4), while fewer pages than that are attached.
		server.data.banner.add(server.data.banner.get(0));
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = screen.get();
		waitUntil(() -> text(main, R.id.tv_home_1).length() > 0);
		screen.pause().stop();
		MainViewPager banner = (MainViewPager) main.findViewById(R.id.vp_index_home);
		// A zero-length swipe is a tap at (50, 50) on the picture in view.
		swipe(banner, 50, 50, 0, 0);
		// The first picture switches the outer pager, a static field on MainActivity, to page 1.
		assertEquals(1, MainActivity.fragViewPager.getCurrentItem());

		// The outer pager is put back on page 0, so the taps below start from the first page.
		MainActivity.fragViewPager.setCurrentItem(0);
		banner.setCurrentItem(1);
		swipe(banner, 50, 50, 0, 0);
		// getNextStartedActivity removes the intent it returns, so every check below sees only
		// what the latest tap started.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login("13800000001", "secret1");
		// After login, the same picture opens the reminder screen instead of login.
		swipe(banner, 50, 50, 0, 0);
		assertEquals(AddRemindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		banner.setCurrentItem(2);
		swipe(banner, 50, 50, 0, 0);
		Intent special = shadowOf(main).getNextStartedActivity();
		assertEquals(AiyiShuoActivity.class.getName(), special.getComponent().getClassName());
		// The special's id travels as the string extra special_id.
		assertEquals("2", special.getStringExtra("special_id"));

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.pullDownRefresh_home);
		pullDown(refresh);
		// After the refresh the banner is rebuilt from reloaded data, and a tap must still reach a
		// special.
		waitUntil(() -> !refresh.isRefreshing());
		swipe(banner, 50, 50, 0, 0);
		assertEquals(AiyiShuoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotWordListsItsSpecialsAndALikeFollowsTheCount() throws Exception {
		Model.Member me = login("13800000002", "secret2");
		MainActivity main = home();
		main.findViewById(R.id.tv_home_3).performClick();
		Activity found = next(main);
		assertEquals("纪念日", text(found, R.id.tv_search_condition));
		ListView list = results(found);
		assertEquals("1", text(found, R.id.tv_search_num));
		// Each result row shows the special's title and its like count.
		assertEquals(Arrays.asList("纪念日的仪式感", "0"), texts(list.getChildAt(0)));

		list.getChildAt(0).findViewById(R.id.ll_praise_homepage).performClick();
		waitUntil(() -> texts(list.getChildAt(0)).contains("1"));
		// The server keeps the like under the key "2:2" for this member, and the second tap
		// removes it.
		assertTrue(server.liked("2:2", me.id));
		list.getChildAt(0).findViewById(R.id.ll_praise_homepage).performClick();
		waitUntil(() -> texts(list.getChildAt(0)).contains("0"));
		assertFalse(server.liked("2:2", me.id));
	}

	@Test
	public void searchByRecipientAndTagListsTheSpecialsOfThoseLabels() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.tv_search_home).performClick();
		Activity pick = next(main);
		// The recipient names load from the server, so the first label is waited for before
		// anything is tapped.
		waitUntil(() -> text(pick, R.id.object_wife).equals("老婆"));
		frame();
		pick.findViewById(R.id.object_wife).performClick();
		// The tag grid sits inside the first row of the outer list, which exists only after the
		// frame before it.
		GridView tags = (GridView) ((ListView) pick.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.listview_item_gridview);
		frame();
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		pick.findViewById(R.id.tv_commit_objectdecript).performClick();

		Activity found = next(pick);
		Spanned words = (Spanned) ((TextView) found.findViewById(R.id.tv_search_condition)).getText();
		assertEquals("老婆/文艺", words.toString());
		ForegroundColorSpan[] red = words.getSpans(0, words.length(), ForegroundColorSpan.class);
		assertEquals(1, red.length);
		// The red span begins at index 2, the slash after the two-character recipient name, so the
		// chosen tag is marked and the recipient is not.
		assertEquals(2, words.getSpanStart(red[0]));
		assertEquals(Color.RED, red[0].getForegroundColor());
		ListView list = results(found);
		// Two specials carry these labels, listed in this order.
		assertEquals("2", text(found, R.id.tv_search_num));
		assertEquals("给她的生日惊喜", texts(list.getChildAt(0)).get(0));
		assertEquals("纪念日的仪式感", texts(list.getChildAt(1)).get(0));
	}

	@Test
	public void specialPageShowsItsGoodsToLikeCollectAndOpen() throws Exception {
		Model.Member me = login("13800000003", "secret3");
		Activity page = specialPage(R.id.tv_home_1);
		assertEquals("给她的生日惊喜", text(page, R.id.tv_special_header_title));
		assertEquals("生日那天，让她知道你一直记得。", text(page, R.id.tv_special_header_content));
		ListView goods = (ListView) page.findViewById(R.id.pinnedListView);
		// The goods name is shown with a leading space.
		assertEquals(" 手写情书信笺套装", text(page, R.id.tv_item_special_name));
		assertEquals("¥ 49", text(page, R.id.tv_item_money_special_detail));

		goods.findViewById(R.id.ll_praise_item_special_detail).performClick();
		waitUntil(() -> text(page, R.id.tv_praise_item_special_detail).equals("1"));
		assertTrue(server.liked("1:1", me.id));

		goods.findViewById(R.id.ll_collection_item_special_detail).performClick();
		// Collecting is checked on the server: exactly one record, for goods "1".
		waitUntil(() -> server.collections.size() == 1);
		assertEquals("1", server.collections.get(0).goodsId);
		// The first collection must finish before the second tap, which then only shows the
		// already-collected toast.
		settle();
		goods.findViewById(R.id.ll_collection_item_special_detail).performClick();
		assertEquals("您已经收藏过了", ShadowToast.getTextOfLatestToast());

		goods.findViewById(R.id.iv_goods_details_special_detail).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The goods page receives the goods id as the string extra goodsId.
		assertEquals("1", detail.getStringExtra("goodsId"));
	}

	@Test
	public void paperPlaneSharesTheSpecialIntoTheFeed() throws Exception {
		Model.Member me = login("13800000004", "secret4");
		Activity page = specialPage(R.id.tv_home_1);
		page.findViewById(R.id.iv_special_plane).performClick();
		Activity plane = next(page);
		((EditText) plane.findViewById(R.id.aiyi_shuo_plane_detailed_content)).setText("她一定会喜欢");
		plane.findViewById(R.id.aiyi_shuo_plane_detailed_submit).performClick();
		// The plane screen closes itself once the share succeeds.
		waitUntil(() -> plane.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Model.Post post = server.posts.get(0);
		assertEquals(me.id, post.memberId);
		// The post carries the sharer, the typed text, and the special's id, title and picture as
		// its share fields.
		assertEquals(2, post.type);
		assertEquals("她一定会喜欢", post.text);
		assertEquals("1", post.shareLink);
		assertEquals("给她的生日惊喜", post.shareTitle);
		assertEquals("http://api.example/app/images/special1.png", post.shareImage);
	}

	@Test
	public void surpriseListsTheSpecialsOfALabelReloadsOnPullAndOpensOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurpriseActivity.class)
				.putExtra("label_id", "5").putExtra("label_name", "文艺");
		Activity surprise = start(SurpriseActivity.class, intent);
		assertEquals("文艺", text(surprise, R.id.tv_surprise_title));
		PullListView list = (PullListView) surprise.findViewById(R.id.plv_surprise);
		// The count of 3 includes a row ahead of the specials, so the first special is child 1 and
		// position 1.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		frame();
		assertEquals("给她的生日惊喜", texts(list.getChildAt(1)).get(0));

		// Giving the second special the label 5 adds one special to the label, which the downward
		// pull must pick up.
		server.data.specials.get(1).labels.add("5");
		swipe(list, 100, 20, 0, 400);
		waitUntil(() -> list.getAdapter().getCount() == 4);

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent special = shadowOf(surprise).getNextStartedActivity();
		assertEquals(AiyiShuoActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("1", special.getStringExtra("special_id"));
	}

	@Test
	public void surpriseRecoversFromOfflineAndFromPullsPastItsEnd() throws Exception {
		offline();
		Activity surprise = start(SurpriseActivity.class, new Intent(RuntimeEnvironment.getApplication(), SurpriseActivity.class)
				.putExtra("label_id", "5"));
		// Offline, the progress bar is hidden at once rather than left spinning.
		assertEquals(View.GONE, surprise.findViewById(R.id.progressbar_surprice_show).getVisibility());
		PullListView list = (PullListView) surprise.findViewById(R.id.plv_surprise);
		// A pull while offline must not stop the next pull, made once online, from loading.
		swipe(list, 100, 20, 0, 400);
		online();
		swipe(list, 100, 20, 0, 400);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		frame();
		for (int i = 0; i < 2; i++) {
			// Upward drags from y = 300 ask for more rows past the end; settling after each lets
			// its answer arrive before the next.
			swipe(list, 100, 300, 0, -400);
			settle();
		}
		// After those pulls, a downward pull must still reload and show the newly labelled
		// special.
		server.data.specials.get(1).labels.add("5");
		swipe(list, 100, 20, 0, 400);
		waitUntil(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void giftSearchResultsPullThroughABadConnection() throws Exception {
		// Copies of the first two specials are appended, enlarging the data the shared helper
		// pages through.
		server.data.specials.addAll(new ArrayList<Model.Special>(server.data.specials.subList(0, 2)));
		offline();
		Activity found = start(GoodDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class)
				.putExtra("special_id", "1,2,3,4"));
		// Opened offline, the screen hides its progress bar at once.
		assertEquals(View.GONE, found.findViewById(R.id.pb_good_detail).getVisibility());
		pullsThroughABadConnection((PullToRefreshScrollView) found.findViewById(R.id.pullscrollView),
				(ListView) found.findViewById(R.id.listView_good_detail));
	}

	/** The left tab's fragment, which no screen hosts, shown in a plain activity. */
	static ActivityController<FragmentActivity> left() {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		// commitNow attaches the fragment before this returns, so its views can be found at once.
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, MainLeftFragment.newInstance(320)).commitNow();
		return screen;
	}

	@Test
	public void leftTabPullsThroughABadConnectionAndKeepsOneRowOfLabels() throws Exception {
		server.data.specials.addAll(new ArrayList<Model.Special>(server.data.specials.subList(0, 2)));
		// The fragment is built and torn down once with the server reachable and once unreachable;
		// settling lets each load's answer arrive after the view is gone.
		for (boolean up : new boolean[] { true, false }) {
			reachable(up);
			left().pause().stop().destroy();
			settle();
		}
		reachable(true);
		offline();
		ActivityController<FragmentActivity> screen = left();
		FragmentActivity host = screen.get();
		assertEquals(View.GONE, host.findViewById(R.id.pb_left_fragment).getVisibility());
		PullToRefreshScrollView view = (PullToRefreshScrollView) host.findViewById(R.id.pullToRefreshScrollView);
		pullsThroughABadConnection(view, (ListView) host.findViewById(R.id.plv_main_left));
		// Emptying the label groups and keeping fewer objects leaves one row in the label wrapper
		// after the reload.
		server.data.labelGroups.clear();
		server.data.objects.subList(1, 4).clear();
		pull(view, 400);
		waitUntil(() -> !view.isRefreshing());
		assertEquals(1, ((ViewGroup) host.findViewById(R.id.ll_label_wrapper)).getChildCount());
		// A tap at the top of the scroll view must not start any screen.
		swipe(host.findViewById(R.id.myScrollView), 300, 10, 0, 0);
		assertNull(shadowOf(host).getNextStartedActivity());
		reachable(false);
		// The failing upward pull may still be pending when the screen is destroyed; settling lets
		// its answer arrive afterwards.
		pull(view, -400);
		screen.pause().stop().destroy();
		settle();
	}

	@Test
	public void likingLoggedOutOpensLoginAndAStaleSessionIsRefused() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.tv_home_3).performClick();
		Activity found = next(main);
		ListView list = results(found);
		list.getChildAt(0).findViewById(R.id.ll_praise_homepage).performClick();
		// Logged out, a like opens the login screen and sends nothing.
		assertEquals(LoginActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());

		// The saved login is set by hand to a session the server does not know; commit writes it
		// before the next tap.
		CommonUtil.getSP(found).edit().putBoolean("isLogin", true).putString("sessionId", "gone").commit();
		list.getChildAt(0).findViewById(R.id.ll_praise_homepage).performClick();
		waitUntil(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
		// The server's refusal leaves no like recorded.
		assertTrue(server.likes.isEmpty());
	}

	@Test
	public void recipientSearchNeedsAChoice() throws Exception {
		Activity pick = start(MainObjectdescriptActivity.class, new Intent());
		waitUntil(() -> text(pick, R.id.object_wife).equals("老婆"));
		// Committing with neither a recipient nor a tag is refused with a toast and starts
		// nothing.
		pick.findViewById(R.id.tv_commit_objectdecript).performClick();
		assertEquals("请选择送礼对象或标签", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick).getNextStartedActivity());
	}

	@Test
	public void planeNeedsLoginAndText() throws Exception {
		Activity page = specialPage(R.id.tv_home_1);
		page.findViewById(R.id.iv_special_plane).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		login("13800000005", "secret5");
		page.findViewById(R.id.iv_special_plane).performClick();
		Activity plane = next(page);
		// Submitting with no text must neither close the screen nor post.
		plane.findViewById(R.id.aiyi_shuo_plane_detailed_submit).performClick();
		settle();
		assertFalse(plane.isFinishing());
		assertTrue(server.posts.isEmpty());
	}

	@Test
	public void unknownSpecialShowsTheServersAnswer() throws Exception {
		// No special has id 99.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiyiShuoActivity.class).putExtra("special_id", "99");
		Activity page = start(AiyiShuoActivity.class, intent);
		waitUntil(() -> "专题不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the error only the single row that precedes the goods remains.
		assertEquals(1, ((ListView) page.findViewById(R.id.pinnedListView)).getCount());
	}
}
