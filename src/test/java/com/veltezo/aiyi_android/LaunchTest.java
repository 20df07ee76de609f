/*
 * Drives the app's launcher entry under Robolectric to check its two start paths. On a first
 * start, a three-page image guide appears, clears the isFirst flag, and its button on the last
 * page opens the main screen. When isFirst is already false, no guide pager is shown, and the main
 * screen starts once three seconds of main-looper time have passed. Both tests build the activity
 * through launch().
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.veltezo.aiyi_android.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTest {

	/**
	 * Builds GuideImageActivity with the package's own launcher intent, so the activity receives
	 * the intent a tap on the home-screen icon would carry. setup() then runs it through create,
	 * start and resume before it is returned.
	 */
	static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(GuideImageActivity.class, intent).setup().get();
	}

	@Test
	public void freshInstallShowsTheThreePageGuideThenTheMainScreen() throws Exception {
		Activity guide = launch();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The flag is already false right after setup, so the guide clears it as soon as it is
		// shown, not when it is finished.
		assertFalse(CommonUtil.getSP(guide).getBoolean("isFirst", true));

		pager.setCurrentItem(2);
		Thread.sleep(5500); // past the guide timer's first tick, which must go on from the page swiped to
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		((ViewPager) pager).findViewById(R.id.com_but).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondStartFadesIntoTheMainScreen() throws Exception {
		// Marking the app as already started before launch is what selects the splash path instead
		// of the guide.
		CommonUtil.getSP(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst", false).commit();
		Activity splash = launch();
		assertNull(splash.findViewById(R.id.guide_viewPager));
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
