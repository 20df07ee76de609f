// Replacement for the pmmq image-edit demo code (not served by any registry): debug logging.
package com.pmmq.pmmqproject.util;

import android.util.Log;

public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
