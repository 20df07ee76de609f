/*
 * Grid adapter over a list of image URLs: each cell loads its thumbnail through the shared image
 * loader. A tap opens AiyiSpeakBigImageActivity with the whole URL list and the tapped index.
 */
package com.veltezo.aiyi_android.aiyispeak;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;

import java.util.ArrayList;

/**
 * 我的爱意说中的缩略图九宫格，点击查看大图
 */
public class MyAiYiGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> imageUrls;
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565 at two bytes per pixel, with
	 * one placeholder for both loading and failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_image_little)
			.showImageOnFail(R.drawable.default_image_little).build();

	public MyAiYiGridAdapter(Context context, ArrayList<String> imageUrls) {
		this.mContext = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no cell is available for reuse; later binds only swap the image
			// and the listener.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_aiyi_grid_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.my_aiyi_grid_image);
		ImageLoader.getInstance().displayImage(imageUrls.get(position), iv, options);
		// A new listener on each bind captures this call's position, so a recycled cell opens the
		// right image.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AiyiSpeakBigImageActivity.class);
				intent.putExtra("urlList", imageUrls);
				// The index is sent as a string, so position 3 arrives as "3" and the receiver
				// must parse it.
				intent.putExtra("position", position + "");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
