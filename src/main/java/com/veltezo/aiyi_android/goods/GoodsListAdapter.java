/*
 * Adapter where each row shows one GoodPicture's URL, loaded by Universal Image Loader into a
 * recycled or newly inflated row view.
 */
package com.veltezo.aiyi_android.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.MyBaseAdapter;

import java.util.List;

/**
 * 商品详情图列表适配器，每行一张通栏图片
 */
public class GoodsListAdapter extends MyBaseAdapter<GoodPicture> {

	/**
	 * Caches images in memory and on disk, shows default_image while loading and on failure, and
	 * decodes as RGB_565, which uses half the bytes of ARGB_8888 and has no alpha.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public GoodsListAdapter(Context context, List<GoodPicture> list) {
		super(list, context);
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout attributes on the row's root element are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goodsdetail_image, null);
		}
		// The lookup runs on every call, so recycled rows are rebound to the URL for the new
		// position.
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_goodsDetail);
		ImageLoader.getInstance().displayImage(list.get(position).getUrl(), iv, options);
		return convertView;
	}
}
