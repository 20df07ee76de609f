/*
 * Adapter for a feedback conversation list that draws each message as a left or right bubble. A
 * message's opinion_status decides the side: status 1 gets the left layout with text only, and any
 * other number gets the right layout with text and a portrait. Two view types are declared, and a
 * recycled view is reused only if its tag holds the matching holder.
 */
package com.veltezo.aiyi_android.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.CircleImageView;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list is read directly, so later changes show only after notifyDataSetChanged.
	 */
	private List<FeedBackMsgBean> mList;
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	/**
	 * default_head is shown while a portrait loads and when loading fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public FeedBackAdapter(List<FeedBackMsgBean> mList,Context mContext) {
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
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
	public int getItemViewType(int type) {
		return type == TYPE_LEFT ? TYPE_LEFT : TYPE_RIGHT;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeftHolder lHolder = null;
		FeedBackMsgBean bean = mList.get(position);
		RightHolder rHolder= null;
		// The status string must parse as an int, otherwise NumberFormatException is thrown. "1"
		// gives left; "0" or "2" gives right.
		boolean isFromServer = Integer.parseInt(bean.getOpinion_status()) == 1;
		int type = getItemViewType(isFromServer ? TYPE_LEFT:TYPE_RIGHT);
		// With no recycled view, the layout for the chosen type is inflated and its holder stored
		// as the tag.
		if (convertView == null) {
			switch (type) {
			case TYPE_LEFT:
				lHolder = new LeftHolder();
				convertView = mInflater.inflate(R.layout.item_feedback_left, null);
				lHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_feedback_left);
				convertView.setTag(lHolder);
			break;
			case TYPE_RIGHT:
				rHolder = new RightHolder();
				convertView = mInflater.inflate(R.layout.item_feedback_right, null);
				rHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_feedback_right);
				rHolder.civ_headPic = (CircleImageView) convertView
						.findViewById(R.id.civ_feedback_right);
				convertView.setTag(rHolder);
			default:
			break;
			}
		}else{
			switch (type) {
			case TYPE_LEFT:
				// A recycled view whose tag is the other holder type is thrown away and a fresh
				// layout is inflated.
				if(convertView.getTag() instanceof LeftHolder){
					lHolder = (LeftHolder) convertView.getTag();
				}else{
					lHolder = new LeftHolder();
					convertView = mInflater.inflate(R.layout.item_feedback_left, null);
					lHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_feedback_left);
					convertView.setTag(lHolder);
				}
				break;
			case TYPE_RIGHT:
				if(convertView.getTag() instanceof RightHolder){
					rHolder = (RightHolder) convertView.getTag();
				}else{
					rHolder = new RightHolder();
					convertView = mInflater.inflate(R.layout.item_feedback_right, null);
					rHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_feedback_right);
					rHolder.civ_headPic = (CircleImageView) convertView
							.findViewById(R.id.civ_feedback_right);
					convertView.setTag(rHolder);
				}
				break;
			}
		}
		switch (type) {
		case TYPE_LEFT:
			lHolder.tv_content.setText(bean.getOpinion_text());
			break;
		case TYPE_RIGHT:
			rHolder.tv_content.setText(bean.getOpinion_text());
			String member_portrait = bean.getMember_portrait();
			// An empty portrait URL skips the image load.
			if(!TextUtils.isEmpty(member_portrait)){
				ImageLoader.getInstance().displayImage(bean.getMember_portrait(),
						rHolder.civ_headPic, options);
			}
			break;
		default:
			break;
		}
		return convertView;
	}
	/**
	 * Holders keep the looked-up child views so a recycled row needs no findViewById.
	 */
	private static class LeftHolder{
		private TextView tv_content;
	}
	private static class RightHolder{
		private TextView tv_content;
		private CircleImageView civ_headPic;
	}
}
