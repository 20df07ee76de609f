/*
 * Draws the view's drawable clipped to a circle and center-cropped, with an optional ring whose
 * width and color come from the border_width and border_color attributes (defaults 0 and black).
 * onDraw turns the drawable into a bitmap and BitmapShader only when a different drawable instance
 * is set, then rebuilds the scale-and-center matrix on every draw from the current view size.
 * toBitmap reuses a BitmapDrawable's own bitmap and renders any other drawable into a new
 * ARGB_8888 bitmap.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veltezo.aiyi_android.R;

/**
 * 圆形头像，可带边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Compared by reference in onDraw, so the bitmap and shader are rebuilt only when a different
	 * Drawable object is set.
	 */
	private Drawable shaderDrawable; // 当前着色器对应的图片
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// With a zero width or height there is nothing to fill, and toBitmap's size fallback would
		// ask for a zero-sized bitmap.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (drawable != shaderDrawable) {
			shaderDrawable = drawable;
			bitmap = toBitmap(drawable);
			bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// 按centerCrop缩放图片到控件大小
		float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		bitmapPaint.getShader().setLocalMatrix(matrix);

		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius is half the shorter side. The image circle is shrunk by borderWidth, and the
		// stroke is centered on radius - borderWidth/2, so the ring covers exactly the outer band.
		// Example: 200x100 with border 4 gives radius 50, image circle 46, and a stroke at 48 that
		// spans 46 to 50.
		float radius = Math.min(cx, cy);
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are rendered at
		// the view's size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return b;
	}
}
