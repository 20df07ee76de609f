/*
 * Shows a list of topic products, one row per SpecialBean2, and lets a logged-in user like or
 * unlike a product. getView builds a fresh row for each position and keeps only the bean's images
 * whose type is 3. It shows up to two of them, each at full window width, with the height scaled
 * to the image's own aspect ratio. A tap on the like label sends a GET toggle request. On success
 * the heart icon and the shared bean's isSupport are both flipped, so rows built later match the
 * server. A tap on the detail label opens the product's detail screen.
 */
package com.veltezo.aiyi_android.special;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.goods.GoodsDetailActivity;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * The caller's list is used as given, and like toggles write back into its beans.
	 */
	private List<SpecialBean2> mList;
	
	/**
	 * Read once in the constructor, and used as the width for every product image.
	 */
	private int windowWidth;
	
	/**
	 * Sent as the specialId parameter of each like request.
	 */
	private String mSpecialId;
	/**
	 * A new instance is stored on each like tap, so the field only holds the most recent one.
	 */
	private HttpUtils httpUtils;

	/**
	 * Shows the same default image while loading and on failure, and caches the loaded bitmaps
	 * both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	public SpecialListAdapter(Context context, List<SpecialBean2> list,String specialId) {
		super();
		this.mContext = context;
		this.mList = list;
		this.mSpecialId=specialId;
		windowWidth = CommonUtil.getWindowWidth(context);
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
		// The row position doubles as the id, so ids are not stable if mList changes order.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the holder set as its tag is never read back in
		// this method.
		convertView = LayoutInflater.from(this.mContext).inflate(
				R.layout.item_special_list, null);
		final ViewHolder holder = new ViewHolder();
		holder.tv_title = (TextView) convertView
				.findViewById(R.id.tv_item_special_name);
		// The font is loaded from the app's assets each time a row is built.
		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "yuehei.ttf");
		holder.tv_title.setTypeface(typeface);
		holder.tv_desc = (TextView) convertView
				.findViewById(R.id.tv_item_special_desc);
		holder.tv_like = (TextView) convertView
				.findViewById(R.id.tv_item_special_love);
		holder.tv_detail = (TextView) convertView
				.findViewById(R.id.tv_item_special_detail);
		holder.tv_price = (TextView) convertView
				.findViewById(R.id.tv_item_special_price);

		holder.iv_image1 = (ImageView) convertView
				.findViewById(R.id.iv_item_specail_image1);
		holder.iv_image2 = (ImageView) convertView
				.findViewById(R.id.iv_item_specail_image2);

		convertView.setTag(holder);

		final SpecialBean2 bean = mList.get(position);
		List<SpecialImage> temp = bean.getListImage();
		final List<SpecialImage> listImage = new ArrayList<SpecialImage>();
		// Only images whose type parses to 3 are kept; a type string that is not an integer throws
		// NumberFormatException here.
		for (int i = 0; i < temp.size(); i++) {
			SpecialImage specialImage = temp.get(i);
			if (Integer.parseInt(specialImage.getType()) == 3) {
				listImage.add(specialImage);
			}
		}

		// Rows are numbered from 1, so position 0 shows as "1." followed by the name.
		holder.tv_title.setText((position + 1) + "." + bean.getGoods_name());
		holder.tv_desc.setText(bean.getGoods_intro());
		holder.tv_price.setText("￥"+bean.getGoods_price());
		// Same rule as in the click handler: 0 means not liked (black heart), any other value
		// means liked (red heart).
		int isSupport = Integer.parseInt(bean.getIsSupport());
		if (isSupport == 0) {// 没有喜欢
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.heart_black);
			// setCompoundDrawables draws using the drawable's own bounds, so these must be set
			// first or the icon has no size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_like.setCompoundDrawables(drawable, null, null, null);
			holder.tv_like.setText("喜欢");
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.heart_red);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_like.setCompoundDrawables(drawable, null, null, null);
			holder.tv_like.setText("已喜欢");
		}

		// Zero, one, or two or more images lead to hiding both views, showing one, or showing the
		// first two; any further images are ignored.
		if (listImage.size() == 0) {
			holder.iv_image1.setVisibility(View.GONE);
			holder.iv_image2.setVisibility(View.GONE);
		} else if (listImage.size() == 1) {
			holder.iv_image2.setVisibility(View.GONE);
			SpecialImage image = listImage.get(0);
			int width = Integer.parseInt(image.getWidth());
			int height = Integer.parseInt(image.getHeight());
			// Height keeps the image's ratio with integer division: for windowWidth 1080 and an
			// image 600 wide and 400 high, 1080 * 400 / 600 = 720.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					windowWidth, (windowWidth * height) / width);
			holder.iv_image1.setLayoutParams(params);
			holder.iv_image1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(listImage.get(0).getUrl(),
					holder.iv_image1, options);
		} else {
			SpecialImage image1 = listImage.get(0);
			int width1 = Integer.parseInt(image1.getWidth());
			int height1 = Integer.parseInt(image1.getHeight());
			SpecialImage image2 = listImage.get(1);
			int width2 = Integer.parseInt(image2.getWidth());
			int height2 = Integer.parseInt(image2.getHeight());
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					windowWidth, (windowWidth * height1) / width1);
			holder.iv_image1.setLayoutParams(params1);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					windowWidth, (windowWidth * height2) / width2);
			holder.iv_image2.setLayoutParams(params2);

			holder.iv_image1.setVisibility(View.VISIBLE);
			holder.iv_image2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(listImage.get(0).getUrl(),
					holder.iv_image1, options);
			ImageLoader.getInstance().displayImage(listImage.get(1).getUrl(),
					holder.iv_image2, options);
		}
		
		// The listener captures this row's holder and bean, so the response updates this exact row
		// and bean.
		holder.tv_like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the user is not logged in, the tap does nothing.
				if(CommonUtil.getSP(mContext).getBoolean("isLogin", false)){
					final String sessionId=CommonUtil.getSP(mContext).getString("sessionId", "");
					String goodsId=bean.getGoods_id();
					final String isSupport;
					// The request asks for the opposite of the bean's current state: "1" to like
					// when it is 0, "-1" to unlike otherwise.
					if(Integer.parseInt(bean.getIsSupport())==0){
						isSupport="1";
					}else{
						isSupport="-1";
					}
					httpUtils=new HttpUtils();
					// Session, action, topic and product all travel as query parameters, and the
					// "?" is always present, which the onStart log relies on.
					final String url = Api.SUPPORT + "?sessionId="+sessionId+"&Support="+isSupport+"&specialId="+mSpecialId+"&goodsId="+goodsId;
					// With no network, no request is sent and only a toast is shown.
					if(NetworkUtils.isNetworkAvaiable(mContext)){
						httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
							@Override
							public void onStart() {
								// 只记录地址，不记录带sessionId的参数
								Log.i("请求地址", url.substring(0, url.indexOf("?")));
								super.onStart();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject=new JSONObject(responseInfo.result);
									boolean isSuccess=jsonObject.getBoolean("success");
									if(isSuccess){
										// The bean is read again when the response arrives, so the
										// icon and bean flip from whatever state they hold at that
										// moment.
										if(Integer.parseInt(bean.getIsSupport())==0){
											Drawable drawable = mContext.getResources().getDrawable(
													R.drawable.heart_red);
											drawable.setBounds(0, 0, drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											holder.tv_like.setCompoundDrawables(drawable, null, null, null);
											holder.tv_like.setText("已喜欢");
											// Updating the bean keeps the next tap and any rebuilt
											// row in step with the server.
											bean.setIsSupport("1");
										}else{
											Drawable drawable = mContext.getResources().getDrawable(
													R.drawable.heart_black);
											drawable.setBounds(0, 0, drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											holder.tv_like.setCompoundDrawables(drawable, null, null, null);
											holder.tv_like.setText("喜欢");
											bean.setIsSupport("0");
										}
									}else{
										// When the server reports failure, its msg text is shown
										// and neither the icon nor the bean changes.
										CommonUtil.toast(mContext, jsonObject.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// On a transport failure only a toast is shown, and the like state
								// stays as it was.
								CommonUtil.toastConnFailure(mContext);
							}
						});
					}else{
						CommonUtil.toastNoNetWork(mContext);
					}
				}
			}
		});
		
		holder.tv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to Activity, so the adapter must be built with an Activity
				// context or this tap throws ClassCastException.
				GoodsDetailActivity.intent2this((Activity)mContext, bean.getGoods_id(), bean.getGoods_name());
			}
		});

		return convertView;
	}
	
	/**
	 * Groups the row's views so the click listeners can update the same TextView after the request
	 * returns.
	 */
	private static class ViewHolder {
		private TextView tv_title;
		private TextView tv_desc;
		private TextView tv_like;
		private TextView tv_detail;
		private TextView tv_price;
		private ImageView iv_image1;
		private ImageView iv_image2;
	}

}
