// Replacement for the gghl wheelview demo code (not served by any registry): the screen height in pixels.
package com.gghl.view.wheelview;

import android.app.Activity;

public class ScreenInfo {

	private final int height;

	public ScreenInfo(Activity activity) {
		height = activity.getResources().getDisplayMetrics().heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
