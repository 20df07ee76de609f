/*
 * TextView that draws its normal content rotated by a fixed -8 degrees around the view's center.
 * Saving and restoring the canvas keeps the rotation from reaching later drawing, and the measured
 * bounds are unchanged.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字倾斜显示的TextView（表白墙）
 */
public class RotateTextView extends TextView {

	private static final float DEGREES = -8;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
