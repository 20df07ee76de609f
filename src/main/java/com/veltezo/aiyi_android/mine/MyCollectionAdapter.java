/*
 * Binds each saved goods item to a row showing name, price and an image fetched through Universal
 * Image Loader, reusing inflated rows through a ViewHolder kept in the view tag. The static
 * isShowRadioButton flag, set by the collection screen, decides whether rows show a select button
 * whose background follows the item's isShowButton mark. Tapping that button flips the mark and
 * redraws the list, which is how select-all and delete in the screen learn the choice. A lazily
 * created Handler sets isCouldLoading on messages 0 and 1, and message 1 also redraws.
 */
package com.veltezo.aiyi_android.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.MyBaseAdapter;
import com.veltezo.aiyi_android.home.model.CollectGoodsList;

import java.util.List;

/**
 * 我的宝贝收藏的适配器
 */
public class MyCollectionAdapter extends MyBaseAdapter<CollectGoodsList> {

	private Context context;
	/**
	 * Static, so it is one value for every adapter instance; the constructor resets it to false.
	 */
	public static boolean isShowRadioButton; // 是否显示选择框
	/**
	 * Shows a small default image while loading or when the URL is empty, caches in memory and on
	 * disk, and decodes as RGB_565 at two bytes per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image_little)
			.showImageForEmptyUri(R.drawable.default_image_little)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private Handler handler;
	private boolean isCouldLoading = true;

	public MyCollectionAdapter(List<CollectGoodsList> list, Context context) {
		super(list, context);
		this.context = context;
		// Each new adapter starts outside selection mode, whatever an earlier screen left in the
		// static flag.
		isShowRadioButton = false;
	}

	public void loadImageResource() {
		isCouldLoading = true;
	}

	public Handler getHandler() {
		// Built on first request and reused afterwards; the no-argument Handler binds to the
		// looper of the thread that first calls this.
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						isCouldLoading = false; // 禁止加载图片
						break;
					case 1:
						isCouldLoading = true; // 开启加载图片
						notifyDataSetChanged();
						break;

					default:
						break;
					}
				};
			};
		}
		return handler;
	}

	public int getCount() {
		System.out.println("getCount()---->>>");
		return super.getCount();
	}

	@Override
	public View initView(final int position, View convertView, ViewGroup parent) {

		CollectGoodsList collectGoodsList = list.get(position);
		final ViewHolder viewHolder;
		// Rows are inflated only when no recycled view is offered; otherwise the stored holder is
		// reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_collection, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_my_collection_show);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_name_my_collection);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.tv_price_my_collection);
			viewHolder.button = (ImageView) convertView
					.findViewById(R.id.rb_my_collection); // 编辑按钮
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(collectGoodsList.getGoods_name());
		viewHolder.price.setText(collectGoodsList.getGoods_price());
		// 先显示白色占位
		viewHolder.image.setImageResource(R.color.white);
		// Hidden by default so a recycled row does not keep a visible button outside selection
		// mode.
		viewHolder.button.setVisibility(View.GONE);

		// 显示编辑
		if (isShowRadioButton) {
			viewHolder.button.setVisibility(View.VISIBLE);

			// Button background follows the item's mark: no_select when unmarked, yes_select when
			// marked.
			if (!list.get(position).getIsShowButton()) {
				viewHolder.button.setBackgroundResource(R.drawable.no_select);
				list.get(position).setIsShowButton(false);
			} else {
				viewHolder.button.setBackgroundResource(R.drawable.yes_select);
				System.out.println("---position->>>>" + position);
				list.get(position).setIsShowButton(true);
			}

			// A fresh listener is set on each bind so a recycled row toggles the item now at this
			// position, not the one it showed before.
			viewHolder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list.get(position).getIsShowButton()) {
						v.setBackgroundResource(R.drawable.no_select);
						list.get(position).setIsShowButton(false);

					} else {
						v.setBackgroundResource(R.drawable.yes_select);
						System.out.println("---position->>>>" + position);
						list.get(position).setIsShowButton(true);
					}
					// Redraw so every visible row reflects the changed mark.
					notifyDataSetChanged();
				}
			});

		}

		// 加载图片
		ImageLoader.getInstance().displayImage(
				collectGoodsList.getGoods_image(), viewHolder.image, options);

		return convertView;
	}

	/**
	 * Caches the four child views of a row so findViewById runs only when the row is first
	 * inflated.
	 */
	private class ViewHolder {
		private ImageView image, button;
		private TextView name, price;
	}

}
