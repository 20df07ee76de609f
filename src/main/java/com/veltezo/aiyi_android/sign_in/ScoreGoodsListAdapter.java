/*
 * Lists points mall items with image, name and required points, plus a redeem button enabled only
 * when the user's total covers the cost. The total is fixed when the adapter is built. Tapping an
 * enabled button opens AddressActivity with the item as the "item" extra. Rows are recycled
 * through a ViewHolder tag.
 */
package com.veltezo.aiyi_android.sign_in;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.MyBaseAdapter;

import java.util.List;

/**
 * 积分商城列表适配器：积分足够的商品可以兑换，兑换时进入收货地址页
 */
public class ScoreGoodsListAdapter extends MyBaseAdapter<ScoreGoodsList> {

	/**
	 * Captured once at construction; a later change in the user's points needs a new adapter.
	 */
	private int totalScore;
	/**
	 * Images are cached in memory and on disk, use RGB_565 bitmaps and show default_image while
	 * loading and on failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public ScoreGoodsListAdapter(List<ScoreGoodsList> list, Context context, int totalScore) {
		super(list, context);
		this.totalScore = totalScore;
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_score_goods, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.bt_score = (Button) convertView.findViewById(R.id.bt_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ScoreGoodsList item = list.get(position);
		ImageLoader.getInstance().displayImage(item.getImage(), holder.iv_image, options);
		holder.tv_title.setText(item.getName());
		holder.tv_score.setText(item.getScore() + "积分");
		// 积分足够才能兑换
		boolean enough = totalScore >= item.getScore();
		// A disabled button does not fire clicks, so only affordable items reach the address
		// screen.
		holder.bt_score.setEnabled(enough);
		holder.bt_score.setText(enough ? "兑换" : "积分不足");
		// Set again on every bind so a recycled row's button carries the item currently shown.
		holder.bt_score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddressActivity.class);
				intent.putExtra("item", item);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's image, two text views and button.
	 */
	private static class ViewHolder {
		ImageView iv_image;
		TextView tv_title, tv_score;
		Button bt_score;
	}
}
