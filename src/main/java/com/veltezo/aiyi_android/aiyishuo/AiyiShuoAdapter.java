/*
 * Feeds a sectioned list in which every bean becomes one section: a numbered header with the goods
 * name, then exactly one row with description, price, up to two images and collect and praise
 * controls. Header and row views are recycled through holder objects stored as view tags. Clicks
 * on collect or praise post to the server with the session id from shared preferences. On success
 * they update both the bean in the list and the clicked row, then call notifyDataSetChanged. Users
 * who are not logged in go to the login screen instead, and one adapter-wide flag keeps praise
 * requests from overlapping.
 */
package com.veltezo.aiyi_android.aiyishuo;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.hotrecommend.GoodsDetailActivity;
import com.veltezo.aiyi_android.special.SpecialBean2;
import com.veltezo.aiyi_android.special.SpecialImage;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AiyiShuoAdapter extends SectionedBaseAdapter {

	private Context mContext;
	private List<SpecialBean2> mList;
	private String mSpecialId;
	private int windowWidth;
	/**
	 * Shared by every image load in the rows: images are cached in memory and on disk and decoded
	 * with power-of-two subsampling in RGB_565. The default drawable shows while an image loads
	 * and if it fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnLoading(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	/**
	 * Gate for praise requests across all rows at once. A praise click clears it, and every exit
	 * path sets it back: no network, not logged in, request failure and request success. Clicks
	 * made while a request is in flight are therefore ignored.
	 */
	private boolean isExecutingPraise = true;

	/**
	 * The list is held by reference, so the setIsCollect, setIsSupport and setPraise_count calls
	 * in the callbacks also change the caller's beans. The window width is read once here and
	 * becomes the width of every image.
	 */
	public AiyiShuoAdapter(Context context, List<SpecialBean2> list,
			String specialId) {
		this.mContext = context;
		this.mList = list;
		this.mSpecialId = specialId;
		windowWidth = CommonUtil.getWindowWidth(mContext);
	}

	/**
	 * Both getItem and getItemId return the section index, because a section has only one row and
	 * the section alone identifies it.
	 */
	@Override
	public Object getItem(int section, int position) {
		return section;
	}

	@Override
	public long getItemId(int section, int position) {
		return section;
	}

	@Override
	public int getSectionCount() {
		// One section per bean. With getCountForSection fixed at 1, an empty list shows nothing,
		// and n beans give n headers and n rows.
		return mList.size();
	}

	@Override
	public int getCountForSection(int section) {
		return 1;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderViewHolder holder;
		LinearLayout linearLayout;
		// The title layout is inflated only when no recycled view is offered; otherwise the holder
		// in its tag is reused. The cast expects the recycled view to be a LinearLayout header
		// produced by this method.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			linearLayout = (LinearLayout) ((LayoutInflater) parent
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_aiyishuo_title, null);
			holder.tv_header = (TextView) linearLayout
					.findViewById(R.id.tv_item_special_name);
			holder.tv_num = (TextView) linearLayout
					.findViewById(R.id.tv_item_special_num);
			linearLayout.setTag(holder);
		} else {
			linearLayout = (LinearLayout) convertView;
			holder = (HeaderViewHolder) linearLayout.getTag();
		}

		holder.tv_header.setText(" " + mList.get(section).getGoods_name());// 板块名称
		// Headers are numbered from 1, so section 0 shows "1" and section 4 shows "5".
		holder.tv_num.setText(String.valueOf((section + 1)));
		return linearLayout;
	}

	/**
	 * Builds or recycles the single row of a section and rebinds everything from that section's
	 * bean, including new click listeners. A recycled row still carries the previous bean's
	 * images, flags and listeners.
	 */
	@Override
	public View getItemView(final int section, final int position, View convertView,
			ViewGroup parent) {
		final ContentViewHolder holder; // 本行自己的 holder，收藏和点赞回调更新这一行
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_special_list, null);
			holder = new ContentViewHolder();
			holder.tv_desc = (TextView) convertView
					.findViewById(R.id.tv_item_special_desc);
			holder.iv_love = (ImageView) convertView
					.findViewById(R.id.iv_love_item_special_detail);
			holder.goShoppingButton = (TextView) convertView
					.findViewById(R.id.iv_goods_details_special_detail);

			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_item_money_special_detail);
			holder.iv_image1 = (ImageView) convertView
					.findViewById(R.id.iv_item_specail_image1);
			holder.iv_image2 = (ImageView) convertView
					.findViewById(R.id.iv_item_specail_image2);
			holder.iv_collection = (ImageView) convertView
					.findViewById(R.id.iv_collection_item_special_detail);
			holder.tv_praise = (TextView) convertView
					.findViewById(R.id.tv_praise_item_special_detail);
			holder.ll_collection = (LinearLayout) convertView
					.findViewById(R.id.ll_collection_item_special_detail);
			holder.ll_praise = (LinearLayout) convertView
					.findViewById(R.id.ll_praise_item_special_detail);
			convertView.setTag(holder);
		} else {
			holder = (ContentViewHolder) convertView.getTag();
		}

		final SpecialBean2 bean = mList.get(section);
		Log.i("AiyiShuo",bean.getIsCollect());
		holder.tv_praise
				.setText(String.valueOf(bean.getPraise_count()));// 点赞数
		/* 只保留type为3的图片 */
		List<SpecialImage> listImage_temp = bean.getListImage();
		// Keeps only images whose type parses to 3. The type, width and height strings must be
		// integer text, or parseInt throws NumberFormatException. Example: types [1, 3, 2, 3, 3]
		// keep the second, fourth and fifth images, and only the first two of those are displayed
		// below.
		List<SpecialImage> listImage = new ArrayList<SpecialImage>();
		for (int i = 0; i < listImage_temp.size(); i++) {
			SpecialImage temp = listImage_temp.get(i);
			if (Integer.parseInt(temp.getType()) != 3) {
			} else {
				listImage.add(temp);
			}
		}

		holder.tv_desc.setText(bean.getGoods_intro());
		holder.tv_price.setText("¥ " + bean.getGoods_price());
		// The collect and praise flags are strings compared as integers. "0" shows the gray star
		// or black heart, and any other number shows the red one.
		if (Integer.parseInt(bean.getIsCollect()) == 0) {
			holder.iv_collection.setBackgroundResource(R.drawable.star_gray);
		} else {
			holder.iv_collection.setBackgroundResource(R.drawable.star_red);
		}

		if (Integer.parseInt(bean.getIsSupport()) == 0) {
			holder.iv_love.setBackgroundResource(R.drawable.heart_black);
		} else {
			holder.iv_love.setBackgroundResource(R.drawable.heart_red);
		}

		// Each image view spans the window width, with its height scaled by the image's own aspect
		// ratio using integer division. Example: a 1080 window and a 600 by 400 image give 1080 *
		// 400 / 600 = 720 pixels high. Unneeded views are set to GONE so a recycled row does not
		// keep showing an earlier image.
		if (listImage.size() == 0) {
			holder.iv_image1.setVisibility(View.GONE);
			holder.iv_image2.setVisibility(View.GONE);
		} else if (listImage.size() == 1) {

			SpecialImage image = listImage.get(0);
			int width1 = Integer.parseInt(image.getWidth());
			int height1 = Integer.parseInt(image.getHeight());

			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					windowWidth, windowWidth * height1 / width1);
			holder.iv_image1.setLayoutParams(layoutParams1);

			holder.iv_image1.setVisibility(View.VISIBLE);
			holder.iv_image2.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(
					listImage.get(0).getUrl(), holder.iv_image1, options);

		} else {

			SpecialImage image = listImage.get(0);
			int width1 = Integer.parseInt(image.getWidth());
			int height1 = Integer.parseInt(image.getHeight());

			SpecialImage image2 = listImage.get(1);
			int width2 = Integer.parseInt(image2.getWidth());
			int height2 = Integer.parseInt(image2.getHeight());

			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					windowWidth, windowWidth * height1 / width1);
			// With two or more images, both views get a top margin of 10; the single-image branch
			// leaves the margin at its default.
			layoutParams1.topMargin = 10;
			holder.iv_image1.setLayoutParams(layoutParams1);

			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					windowWidth, windowWidth * height2 / width2);
			layoutParams2.topMargin = 10;
			holder.iv_image2.setLayoutParams(layoutParams2);

			holder.iv_image1.setVisibility(View.VISIBLE);
			holder.iv_image2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					listImage.get(0).getUrl(), holder.iv_image1, options);
			ImageLoader.getInstance().displayImage(
					listImage.get(1).getUrl(), holder.iv_image2, options);
		}
      
		// Collecting goes only one way. A bean already marked "1" just shows a toast, and no
		// request can undo the collection.
		holder.ll_collection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CommonUtil.getSP(mContext).getBoolean("isLogin", false)) {
					String goodsId = bean.getGoods_id();
					// Disables xUtils response caching for POST before sending, so the reply comes
					// from the server rather than the cache.
					HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
					final HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();

					params.addBodyParameter("sessionId", CommonUtil.getSP(
							mContext).getString("sessionId", ""));
					if (Integer.parseInt(bean.getIsCollect()) == 1) {
						CommonUtil.toast(mContext, "您已经收藏过了");
					} else {
						if (!NetworkUtils.isNetworkAvaiable(mContext)) {
							CommonUtil.toastNoNetWork(mContext);
						} else {
							params.addBodyParameter("goodsId", goodsId);

							httpUtils.send(
									HttpRequest.HttpMethod.POST,
									Api.COLLECT_GOOD,
									params,
									new RequestCallBack<String>() {

										@Override
										public void onFailure(
												HttpException arg0, String arg1) {

										}

										@Override
										public void onSuccess(
												ResponseInfo<String> arg0) {
											try {

												JSONObject jsonObject = new JSONObject(
														arg0.result);
												boolean result = jsonObject
														.getBoolean("success");

												// On success the star is set on the captured holder
												// and the bean is marked "1", so later rebinds also
												// show it red. notifyDataSetChanged then redraws the
												// list. A false success flag shows the server's msg
												// text instead.
												if (result) {
													holder.iv_collection
															.setBackgroundResource(R.drawable.star_red);
													AiyiShuoAdapter.this.mList.get(section).setIsCollect("1");
													AiyiShuoAdapter.this.notifyDataSetChanged();
												} else {
													CommonUtil.toast(
															mContext,
															jsonObject
																	.getString("msg"));
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

									});

						}

					}

				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					CommonUtil.activityChangedAnimation((Activity) mContext,
							R.anim.in_from_bottom, R.anim.no_anim);
				}
			}
		});
		
		holder.ll_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Does nothing while an earlier praise request is still pending.
				if (isExecutingPraise) {
					isExecutingPraise = false;
					if (CommonUtil.getSP(mContext).getBoolean("isLogin", false)) {
						String sessionID = CommonUtil.getSP(mContext).getString(
								"sessionId", "");
						if (!NetworkUtils.isNetworkAvaiable(mContext)) {
							CommonUtil.toastNoNetWork(mContext);
							isExecutingPraise = true;
						} else {

							final HttpUtils httpUtils = new HttpUtils();
							HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST,
									false);
							RequestParams params = new RequestParams();
							// Sends the bean's current support flag as "praise" with prType "1".
							// The praise field in the reply, not the value sent, decides which way
							// the count moves.
							params.addBodyParameter("praise", bean
									.getIsSupport());
							params.addBodyParameter("reId", bean.getGoods_id());
							params.addBodyParameter("prType", "1");
							params.addBodyParameter("sessionId", sessionID);

							httpUtils.send(HttpRequest.HttpMethod.POST,
									Api.RECOMMEND_ISPRAISE,
									params, new RequestCallBack<String>() {

										@Override
										public void onFailure(
												HttpException arg0, String arg1) {
											CommonUtil
													.toastConnFailure(mContext);
											isExecutingPraise = true;
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> arg0) {
											try {
												JSONObject jsonObject = new JSONObject(
														arg0.result);
												Log.i("result",
														jsonObject.toString());
												if (jsonObject.getString("msg")
														.equals("success")) {// 执行成功
													// If the reply's praise is "1", the heart turns red,
													// the flag becomes "1" and the count rises by one,
													// e.g. 5 becomes 6. Any other value makes the heart
													// gray, sets the flag to "0" and lowers the count by
													// one, e.g. 5 becomes 4. From 0, the result -1 is
													// dropped and both bean and label stay at 0.
													if (jsonObject.get("praise")
															.equals("1")) {// 用户点赞
														holder.iv_love.setBackgroundResource(R.drawable.heart_red2);
														AiyiShuoAdapter.this.mList
																.get(section)
																.setIsSupport(
																		"1");
														int praiseNum = AiyiShuoAdapter.this.mList
																.get(section)
																.getPraise_count();
														praiseNum++;
														AiyiShuoAdapter.this.mList
																.get(section)
																.setPraise_count(
																		praiseNum);
														holder.tv_praise
																.setText(String.valueOf(praiseNum));
														AiyiShuoAdapter.this
																.notifyDataSetChanged();
													} else {// 取消赞
														holder.iv_love.setBackgroundResource(R.drawable.heart_gray2);
														AiyiShuoAdapter.this.mList
																.get(section)
																.setIsSupport(
																		"0");
														int praiseNum = AiyiShuoAdapter.this.mList
																.get(section)
																.getPraise_count();
														praiseNum--;
														if (praiseNum >= 0) {
															AiyiShuoAdapter.this.mList
																	.get(section)
																	.setPraise_count(
																			praiseNum);
															holder.tv_praise
																	.setText(String.valueOf(praiseNum));
														}
														AiyiShuoAdapter.this
																.notifyDataSetChanged();
													}
												} else {
													CommonUtil.toast(mContext,
															jsonObject
																	.getString("msg"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Placed after the try block, so the gate reopens even
											// when the reply is not valid JSON.
											isExecutingPraise = true;
										}
									});
						}
					} else {
						// The cast for the slide-in animation requires the adapter to be built
						// with an Activity context.
						final Intent intent = new Intent(mContext,
								LoginActivity.class);
						mContext.startActivity(intent);
						CommonUtil.activityChangedAnimation((Activity) mContext,
								R.anim.in_from_bottom, R.anim.no_anim);
						isExecutingPraise = true;
					}
				}
			}

		});
		
		// Opens the goods detail screen for this row's goods id, with no login check.
		holder.goShoppingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("goodsId", bean.getGoods_id());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the header's two text views so recycled headers skip findViewById.
	 */
	class HeaderViewHolder {
		private TextView tv_header;
		private TextView tv_num;
	}

	/**
	 * Caches the row's views; the click callbacks capture this holder so they can update the row
	 * directly.
	 */
	class ContentViewHolder {
		private TextView tv_desc;
		private ImageView iv_image1, iv_image2,iv_collection,iv_love;
		private TextView tv_price,tv_praise,goShoppingButton;
		private LinearLayout ll_collection,ll_praise;
	}

}
