// Replacement for the pmmq image-edit demo code (not served by any registry): shows the largest centred square of the picture at extra "iamge_uri"; "完成" writes it as a JPEG and returns its path in extra "tag_image_path".
package com.pmmq.pmmqproject.ui.picture_new;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pmmq.pmmqproject.config.Constant;
import com.veltezo.aiyi_android.R;

public class CropUserHeadImageActivity extends Activity implements View.OnClickListener {

	/** Side of the saved square, in pixels. */
	private static final int SIZE = 400;
	private Bitmap square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_user_head);
		findViewById(R.id.iv_crop_pic_back).setOnClickListener(this);
		TextView complete = (TextView) findViewById(R.id.tv_crop_complete);
		complete.setText("完成");
		complete.setOnClickListener(this);
		Uri uri = getIntent().getParcelableExtra("iamge_uri");
		try {
			square = loadSquare(uri);
		} catch (IOException e) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(square);
	}

	/** Decodes the picture downsampled, cuts the centred square and scales it to SIZE. */
	private Bitmap loadSquare(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(uri, options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + uri);
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(cropped, SIZE, SIZE, true);
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_crop_pic_back:
			finish();
			break;
		case R.id.tv_crop_complete:
			String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
			File file = new File(Constant.CACHEPATH, name);
			try {
				FileOutputStream out = new FileOutputStream(file);
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("tag_image_path", file.getAbsolutePath()));
			finish();
			break;
		}
	}
}
