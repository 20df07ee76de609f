/*
 * Exercises MainActivity's bottom bar, swipeable pager, version check and back-key exit against
 * the server state inherited from AppTest. main() starts the screen and waits until the home tab's
 * first text view has text, so later assertions see loaded content. assertTab then checks that the
 * pager page, the title, the top-bar views and the bar colours all agree on one tab. The version
 * tests set server.data.version and the stored needUpdateVersion time before the screen starts,
 * then read the dialog and that time afterwards.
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
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltezo.aiyi_android.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class MainScreenTest extends AppTest {

	/**
	 * ICONS and LABELS are parallel arrays: index i in each is the same tab as pager page i, in
	 * the order home, recommend, mine.
	 */
	static final int[] ICONS = { R.id.iv_homeButton, R.id.iv_recommendButton, R.id.iv_mineButton };
	static final int[] LABELS = { R.id.tv_homeButton, R.id.tv_recommendButton, R.id.tv_mineButton };
	/**
	 * Opaque ARGB colours expected at the sampled pixel of the selected icon (RED) and of each
	 * unselected icon (GRAY).
	 */
	static final int RED = 0xFFE6001F, GRAY = 0xFFAAAAAA;

	static Activity main() throws Exception {
		final Activity main = start(MainActivity.class, new Intent());
		waitUntil(() -> ((TextView) main.findViewById(R.id.tv_home_1)).getText().length() > 0);
		return main;
	}

	/** The pager shows the tab, the title and the bar say so: the chosen icon and label red, the others gray. */
	static void assertTab(Activity main, int tab, String title) {
		assertEquals(tab, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(title, ((TextView) main.findViewById(R.id.tv_title_name)).getText().toString());
		// Only the recommend tab shows ll_main_title, only home shows the sign-in icon and only
		// mine shows the setting icon. Each line compares "is this the tab" with "is the view
		// visible", so a view left visible on the wrong tab fails.
		assertEquals(tab == 1, main.findViewById(R.id.ll_main_title).getVisibility() == View.VISIBLE);
		assertEquals(tab == 0, main.findViewById(R.id.iv_sign_in).getVisibility() == View.VISIBLE);
		assertEquals(tab == 2, main.findViewById(R.id.iv_setting).getVisibility() == View.VISIBLE);
		for (int i = 0; i < 3; i++) {
			ImageView icon = (ImageView) main.findViewById(ICONS[i]);
			// The icon state is read from one bitmap pixel, not from a resource id. So (13, 13)
			// must fall inside the drawn part of every tab icon; a transparent pixel there reads 0
			// and matches neither RED nor GRAY.
			int colour = ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(13, 13);
			assertEquals(i == tab ? RED : GRAY, colour);
			int text = ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor();
			assertEquals(main.getResources().getColor(i == tab ? R.color.homepage_text_selected
					: R.color.homepage_text_no_selected), text);
		}
	}

	/** A finger dragged from right to left across the lower part of the pager. */
	static void swipeLeft(View pager) {
		// The drag runs at three quarters of the pager's height, from 90% to 10% of its width. On
		// a 1000-pixel-wide pager the x values are 900, 800, 600, 400, 200, 100.
		float y = pager.getHeight() * 0.75f, w = pager.getWidth();
		float[] xs = { 0.9f, 0.8f, 0.6f, 0.4f, 0.2f, 0.1f };
		// All events share downTime 1000, and their event times step by 10 ms, so the whole
		// gesture runs from 1000 to 1050.
		long t = 1000;
		for (int i = 0; i < xs.length; i++) {
			// The first event is DOWN, the last is UP, and the four in between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, w * xs[i], y, 0);
			pager.dispatchTouchEvent(e);
			// Each event goes back to the MotionEvent pool once dispatched; it must not be used
			// after this.
			e.recycle();
		}
	}

	@Test
	public void tappingTheBottomBarSwitchesTabs() throws Exception {
		Activity main = main();
		assertTab(main, 0, "爱意");

		main.findViewById(R.id.ll_recommendButton).performClick();
		// The recommend tab leaves the title empty. Its list fills later, so the test waits for
		// the first goods name from the server data before moving on.
		assertTab(main, 1, "");
		waitUntil(() -> texts(main.findViewById(R.id.xListView)).contains(server.data.goods.get(0).goods_name));

		main.findViewById(R.id.ll_mineButton).performClick();
		assertTab(main, 2, "我的");
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		// The setting icon is visible only on the mine tab, which is why it is tapped here.
		main.findViewById(R.id.iv_setting).performClick();
		assertEquals(com.veltezo.aiyi_android.mine.SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.ll_homeButton).performClick();
		assertTab(main, 0, "爱意");
	}

	@Test
	public void swipingSwitchesTabsAndTheBarFollows() throws Exception {
		Activity main = main();
		View pager = main.findViewById(R.id.viewPager);
		// Each swipe is expected to move exactly one page, so two swipes go from home to mine.
		swipeLeft(pager);
		assertTab(main, 1, "");
		swipeLeft(pager);
		assertTab(main, 2, "我的");
	}

	@Test
	public void newerVersionShowsTheUpdateDialogWhichOpensTheDownloadPage() throws Exception {
		// A server version above the app's own makes the check that runs at start show the dialog.
		server.data.version = "1.1";
		Activity main = start(MainActivity.class, new Intent());
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新版本:1.1", ((TextView) dialog.findViewById(R.id.tv_title_dialog)).getText().toString());
		assertEquals("爱意1.1来了，更多精彩等您体验！", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());

		// Confirming opens the download address with an ACTION_VIEW intent and also dismisses the
		// dialog.
		dialog.findViewById(R.id.dialog_confirm).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://app.example/download", view.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sameOrOlderVersionShowsNoDialog() throws Exception {
		for (String version : new String[] { "1.0", "0.9" }) {
			server.data.version = version;
			// 25 hours back is 90,000,000 ms. That is past the once-a-day limit, so the check does
			// run; the later timestamp then proves it ran and chose to show nothing.
			long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
			CommonUtil.getSP(RuntimeEnvironment.getApplication()).edit().putLong("needUpdateVersion", dayAgo).commit();
			// A fresh MainActivity is started on each pass, and the dialog must stay absent for
			// both the equal and the older version.
			main();
			settle();
			assertNull(ShadowDialog.getLatestDialog());
			assertTrue(CommonUtil.getSP(RuntimeEnvironment.getApplication()).getLong("needUpdateVersion", 0) > dayAgo);
		}
	}

	@Test
	public void aCheckLessThanADayAgoIsNotRepeated() throws Exception {
		server.data.version = "2.0";
		// An hour back is 3,600,000 ms, inside the day limit. With 2.0 on the server a check would
		// show a dialog, so no dialog plus an unchanged timestamp shows the check was skipped.
		long hourAgo = System.currentTimeMillis() - 3600 * 1000L;
		CommonUtil.getSP(RuntimeEnvironment.getApplication()).edit().putLong("needUpdateVersion", hourAgo).commit();
		main();
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(hourAgo, CommonUtil.getSP(RuntimeEnvironment.getApplication()).getLong("needUpdateVersion", 0));
	}

	@Test
	public void backOnceShowsTheToastAndStaysForTwoSeconds() throws Exception {
		Activity main = main();
		// isExit is a static field read through reflection, hence get(null). Its value is shared
		// by every MainActivity instance in the process.
		final Field armed = MainActivity.class.getDeclaredField("isExit");
		armed.setAccessible(true);
		assertFalse((Boolean) armed.get(null)); // a second press would end the process
		// The first back press only arms the exit flag and shows the hint toast; the activity must
		// keep running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The window for the second press closes after 2 s, so no later press can reach System.exit.
		waitUntil(() -> !(Boolean) armed.get(null));
	}
}
