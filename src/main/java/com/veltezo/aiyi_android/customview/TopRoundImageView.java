/*
 * Clips the image to a rectangle whose two top corners are rounded with an 8 dp radius, turned
 * into pixels by the display density, while the bottom corners stay square. The path is rebuilt on
 * every draw from the current size.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 上方两个角为圆角的图片（卡片封面）
 */
public class TopRoundImageView extends ImageView {

	private Path path = new Path();
	private float radius;

	public TopRoundImageView(Context context) {
		this(context, null);
	}

	public TopRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
				new float[] { radius, radius, radius, radius, 0, 0, 0, 0 }, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
