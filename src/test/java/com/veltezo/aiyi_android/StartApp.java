package com.veltezo.aiyi_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (mvn -q test -Dtest=StartApp; the normal run excludes it): launches the app
 * through its manifest as Android would, goes through the guide to the main screen, prints the
 * texts it shows and saves a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity guide = Robolectric.buildActivity(GuideImageActivity.class, launcher).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		pager.setCurrentItem(2);
		guide.findViewById(R.id.com_but).performClick();
		final Activity main = next(guide);

		final TextView hotWord = (TextView) main.findViewById(R.id.tv_home_1);
		final ViewPager banner = (ViewPager) main.findViewById(R.id.vp_index_home);
		waitUntil(() -> hotWord.getText().length() > 0 && banner.getChildCount() > 0 && imagesShown(banner));
		settle();

		View decor = main.getWindow().getDecorView();
		System.out.println("Main screen: " + texts(decor));
		DisplayMetrics dm = main.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		// The banner slides on by itself every 5 s, and Robolectric draws no frames: a slide that has
		// begun moves only on a draw. Draw once to let it finish, lay out, then draw the screenshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		decor.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		bitmap.eraseColor(0);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static boolean imagesShown(ViewGroup banner) {
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (((ImageView) banner.getChildAt(i)).getDrawable() == null) {
				return false;
			}
		}
		return true;
	}
}
