/*
 * Shows a list of Bitmaps in a grid, one ImageView per cell, reusing cell views through a holder
 * kept in each view's tag.
 */
package com.veltezo.aiyi_android.aiyispeak;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veltezo.aiyi_android.R;

import java.util.ArrayList;

public class AiyiPublishGridAdapter extends BaseAdapter {

	private Context mContext;
	private LinearLayout.LayoutParams params;
	private ArrayList<Bitmap> aiyiPublishList;// 要显示的图片的集合
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public AiyiPublishGridAdapter(ArrayList<Bitmap> list,
			Context mContext) {
		// The list is kept by reference, so changes made to it by the caller appear after
		// notifyDataSetChanged.
		this.aiyiPublishList = list;
		this.mContext = mContext;
		
	}

	@Override
	public int getCount() {
		return aiyiPublishList.size();
	}

	@Override
	public Object getItem(int position) {
		return aiyiPublishList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler holder;
		// A new cell inflates aiyi_publish_grid_item and stores its holder; a recycled cell reads
		// that holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.aiyi_publish_grid_item, null);

			holder = new ViewHodler();
			holder.image = (ImageView) convertView
					.findViewById(R.id.aiyi_publish_grid_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}

		if (holder != null) {
			// A null entry skips setImageBitmap, so a recycled cell keeps whatever bitmap it last
			// showed.
			if (aiyiPublishList.get(position) != null) {
				holder.image
						.setImageBitmap(aiyiPublishList.get(position));
			}
		}
		return convertView;
	}

	private class ViewHodler {
		ImageView image;
	}
}
