// Replacement for the pmmq image-edit demo code (not served by any registry): values the profile screen sets for the crop screen.
package com.pmmq.pmmqproject.config;

public class Constant {

	/** Folder the cropped picture is written to. */
	public static String CACHEPATH;
	public static int displayWidth;
	public static int displayHeight;
	public static float scale;
	public static int statusBarHeight;
}
