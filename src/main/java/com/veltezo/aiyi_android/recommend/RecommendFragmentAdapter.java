/*
 * Feeds a sectioned list where each RecommendList entry becomes one section: a header row with the
 * poster's nickname and portrait, and exactly one content row with a square picture, a title,
 * expandable details and like, share and details buttons. Recycled rows keep their view holders in
 * the view tag, so binding only refreshes values. The expand state and the like state live on the
 * bean rather than the view, so they survive scrolling, and each change ends in
 * notifyDataSetChanged so every row is rebound from the beans. A like tap posts the current state
 * to the server when the user is logged in, otherwise it opens the login screen, and the server's
 * reply sets the new state.
 */
package com.veltezo.aiyi_android.recommend;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.veltezo.aiyi_android.aiyishuo.SectionedBaseAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragmentAdapter extends SectionedBaseAdapter {
	/**
	 * The caller's list is stored by reference and read by section index on every bind, so any
	 * change to it must be followed by notifyDataSetChanged.
	 */
	private List<RecommendList> mList;
	private Context mContext;
	/**
	 * Read once in the constructor and used as both the width and the height of the big picture,
	 * which makes the picture square.
	 */
	private int windowWidth;

	private HttpUtils httpUtils;
	/**
	 * Shared by the header portrait and the content picture: images are cached in memory and on
	 * disk, and default_image is shown while loading and on failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).showImageOnLoading(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image).bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

	public RecommendFragmentAdapter(Context context, List<RecommendList> list) {
		this.mContext = context;
		this.mList = list;

		windowWidth = CommonUtil.getWindowWidth(context);
	}

	@Override
	public Object getItem(int section, int position) {
		// Returns the section index, not the bean; position is ignored because each section has
		// only row 0.
		return section;
	}

	@Override
	public long getItemId(int section, int position) {
		return section;
	}

	@Override
	public int getSectionCount() {
		return mList.size();
	}

	@Override
	public int getCountForSection(int section) {
		return 1;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder;
		LinearLayout layout = null;

		// Inflates only when there is no recycled view; the holder is stored as the tag so
		// recycled headers skip the findViewById lookups.
		if (convertView == null) {
			headerViewHolder = new HeaderViewHolder();

			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.item_recommend_title, null);

			headerViewHolder.iv_header = (CircleImageView) layout.findViewById(R.id.iv_header);
			headerViewHolder.tv_item_content = (TextView) layout.findViewById(R.id.tv_item_content);

			layout.setTag(headerViewHolder);
		} else {
			layout = (LinearLayout) convertView;
			headerViewHolder = (HeaderViewHolder) layout.getTag();
		}

		// The font is loaded from the app's assets on every header bind.
		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "yuehei.ttf");

		headerViewHolder.tv_item_content.setTypeface(typeface);
		headerViewHolder.tv_item_content.setText(" "+mList.get(section).getMemberEntity().getNickname());
		// default_head is set as the background, so it shows behind the portrait or in its place
		// until ImageLoader fills it.
		headerViewHolder.iv_header.setBackground(mContext.getResources().getDrawable(
				R.drawable.default_head));
		ImageLoader.getInstance().displayImage(mList.get(section).getMemberEntity().getPortrait(),
				headerViewHolder.iv_header, options);

		return layout;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ContentViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_content,
					null);

			holder = new ContentViewHolder();
			holder.iv_content_bigPic = (ImageView) convertView
					.findViewById(R.id.iv_content_bigPic);
			holder.btn_arrows = (ImageView) convertView.findViewById(R.id.btn_arrows);
			holder.iv_recommend_praise = (ImageView) convertView
					.findViewById(R.id.iv_recommend_praise);
			holder.tv_content_title = (TextView) convertView
					.findViewById(R.id.tv_content_title);
			holder.tv_content_details = (TextView) convertView
					.findViewById(R.id.tv_content_details);

			holder.rl_recommend_praise = (RelativeLayout) convertView
					.findViewById(R.id.rl_recommend_praise);
			holder.rl_recommend_share = (RelativeLayout) convertView
					.findViewById(R.id.rl_recommend_share);
			holder.rl_recommend_details = (RelativeLayout) convertView
					.findViewById(R.id.rl_recommend_details);

			convertView.setTag(holder);
		} else {
			holder = (ContentViewHolder) convertView.getTag();
		}

		// The bean is picked by section and not by position, because every section holds exactly
		// one row.
		final RecommendList bean = mList.get(section);
		// Visibility is reset here and set again from isOpened below, because a recycled view can
		// still carry the previous row's state.
		holder.tv_content_details.setVisibility(View.GONE);

		holder.tv_content_details.setText(bean.getReImageContent());

		holder.tv_content_title.setText(bean.getReImageTitle());

		if (bean.isOpened()) {
			holder.btn_arrows.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.arrows_down));
			holder.tv_content_details.setVisibility(View.VISIBLE);
		} else {
			holder.tv_content_details.setVisibility(View.GONE);
			holder.btn_arrows.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.arrows_up));
		}

		// Anonymous listeners can only capture effectively final locals, and holder is assigned in
		// two branches, so a final copy is needed.
		final ContentViewHolder holder1 = holder;
		holder.btn_arrows.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag on the bean and updates the views; notifyDataSetChanged then
				// rebinds all rows, and getItemView derives the arrow and visibility from isOpened
				// again.
				if (bean.isOpened()) {
					bean.setOpened(false);
					holder1.tv_content_details.setVisibility(View.GONE);
					holder1.btn_arrows.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.arrows_down));
				} else {
					bean.setOpened(true);
					holder1.tv_content_details.setVisibility(View.VISIBLE);
					holder1.btn_arrows.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.arrows_up));

				}
				notifyDataSetChanged();
			}
		});

		// rePraise is parsed as an integer: "0" shows the black heart, and any other number, such
		// as "1", shows the red heart.
		int isSupport = Integer.parseInt(bean.getRePraise());
		if (isSupport == 0) {
			holder.iv_recommend_praise.setBackgroundResource(R.drawable.heart_black);
		} else {
			holder.iv_recommend_praise.setBackgroundResource(R.drawable.heart_red);
		}
		// The cast requires the picture's parent in item_recommend_content to be a LinearLayout.
		// On a 1080 px wide screen the picture becomes 1080 by 1080.
		LinearLayout.LayoutParams paramsPic = (LinearLayout.LayoutParams) holder.iv_content_bigPic.getLayoutParams();

		paramsPic.width = windowWidth;
		paramsPic.height = windowWidth;
		holder.iv_content_bigPic.setLayoutParams(paramsPic);

		ImageLoader.getInstance().displayImage(bean.getReImageUrl(), holder.iv_content_bigPic,
				options);


		holder.rl_recommend_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The login flag is read from shared preferences on each tap, so a login made
				// after binding takes effect without a refresh.
				if (CommonUtil.getSP(mContext).getBoolean("isLogin", false)) {
					SendIsPraiseMessageToService();
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					// The cast requires mContext to be an Activity; the new screen slides in from
					// the bottom.
					CommonUtil.activityChangedAnimation((Activity) mContext, R.anim.in_from_bottom, R.anim.no_anim);
				}

			}

			// Sends the current like state to the server and shows the state it returns
			private void SendIsPraiseMessageToService() {
				// sHttpCache is static, so this turns off POST caching for every HttpUtils
				// instance, and each like request goes to the server.
				HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				// An empty session id is sent if none is stored.
				params.addBodyParameter("sessionId",
						CommonUtil.getSP(mContext).getString("sessionId", ""));
				// Sends the current state together with the recommendation id; the new state is
				// taken from the "praise" field of the reply.
				params.addBodyParameter("praise", bean.getRePraise());
				params.addBodyParameter("prRecommendId", bean.getReId());
				
				bean.getRePraise();
				
				// When offline, only a toast is shown and no request is made.
				if (!NetworkUtils.isNetworkAvaiable(mContext)) {
					CommonUtil.toastNoNetWork(mContext);
				} else {
					httpUtils.send(HttpRequest.HttpMethod.POST, Api.RECOMMEND_ISPRAISE, params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONObject jsonObject = new JSONObject(
												responseInfo.result);
										String isSuccessed = jsonObject
												.getString("msg");

										// The bean changes only when msg is "success"; a reply
										// without msg or praise throws JSONException, which is
										// caught and printed.
										if ("success".equals(isSuccessed)) {
											// A praise of 1 stores "1", shows the red heart and
											// plays the scale animation; any other number stores
											// "0" and shows the black heart.
											if (Integer.parseInt(jsonObject
													.getString("praise")) == 1) {
												bean.setRePraise("1");
												holder1.iv_recommend_praise
														.setBackgroundResource(R.drawable.heart_red);
												CommonUtil.executeAnimation(mContext, holder1.iv_recommend_praise, R.anim.scale_anim);
											} else {
												bean.setRePraise("0");
												holder1.iv_recommend_praise
														.setBackgroundResource(R.drawable.heart_black);
											}
											// Rebinds all rows so that every view showing this
											// bean reads the new rePraise.
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// On a network failure only a toast appears, and the bean
									// keeps its old state.
									CommonUtil.toastConnFailure(mContext);
								}
							});
				}
			}
		});

		holder.rl_recommend_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the context is passed, so no data from this row goes to the share call.
				CommonUtil.showShare(mContext);
			}
		});
		
		holder.rl_recommend_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires mContext to be a MainActivity; the row's goodId and
				// reImageLink are passed on.
				CommonUtil.opentaoKe((MainActivity)mContext, bean.getGoodId(), bean.getReImageLink());
			}
		});


		return convertView;
	}

	/**
	 * Holds the header's views so a recycled header can be rebound without new lookups.
	 */
	class HeaderViewHolder {
		private CircleImageView iv_header;

		private TextView tv_item_content;
	}

	/**
	 * Holds the content row's views and click areas; the listeners are set again on every bind, so
	 * they always close over the current bean.
	 */
	class ContentViewHolder {
		private ImageView btn_arrows;
		private ImageView iv_content_bigPic;

		private ImageView iv_recommend_praise;
		private TextView tv_content_title;
		private TextView tv_content_details;

		private RelativeLayout rl_recommend_praise;
		private RelativeLayout rl_recommend_share;
		private RelativeLayout rl_recommend_details;
	}
}
