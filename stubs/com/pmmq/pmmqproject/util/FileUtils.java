// Replacement for the pmmq image-edit demo code (not served by any registry): makes the folder cropped pictures are written to.
package com.pmmq.pmmqproject.util;

import java.io.File;

import android.content.Context;

public class FileUtils {

	private final Context context;

	public FileUtils(Context context) {
		this.context = context;
	}

	/** The app's cache folder "crop", created if needed. */
	public String makeAppDir() {
		File dir = new File(context.getCacheDir(), "crop");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
