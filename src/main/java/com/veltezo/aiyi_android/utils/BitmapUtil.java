/*
 * Shrinks images in two ways. getimage decodes a file with a whole-number sample size chosen from
 * its bounds. comp re-encodes a bitmap as JPEG at falling quality until it fits about 100 KB.
 */
package com.veltezo.aiyi_android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class BitmapUtil {

	/**
	 * 按比例缩小读取图片(约 480*800)
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(srcPath, opts);
		int be = 1;
		if (opts.outWidth > opts.outHeight && opts.outWidth > 480) {
			// Example: a 1920×1080 landscape photo gives 1920/480 = 4, so it decodes at 480×270.
			be = opts.outWidth / 480;
		} else if (opts.outWidth < opts.outHeight && opts.outHeight > 800) {
			be = opts.outHeight / 800;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = be <= 0 ? 1 : be;
		return BitmapFactory.decodeFile(srcPath, opts);
	}

	/**
	 * 降低 JPEG 质量直到不大于 100KB
	 */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 from 100 and stops at 10 even if the result is still large. The test
		// uses whole kilobytes, so anything below 103,424 bytes passes.
		while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}
}
