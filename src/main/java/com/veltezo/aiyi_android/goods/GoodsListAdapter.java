package com.veltezo.aiyi_android.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;

import java.util.List;

/**
 * 商品详情图列表适配器，每行一张通栏图片
 */
public class GoodsListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodPicture> mList;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public GoodsListAdapter(Context context, List<GoodPicture> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goodsdetail_image, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_goodsDetail);
		ImageLoader.getInstance().displayImage(mList.get(position).getUrl(), iv, options);
		return convertView;
	}
}
