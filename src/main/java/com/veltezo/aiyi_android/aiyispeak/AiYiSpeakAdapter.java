/*
 * Binds a list of AiYiSayList posts to list rows, each showing the author portrait, name, text and
 * time, either an image grid or a share card, a nested comment list and a praise button. Tapping
 * praise posts the item's current praise flag to Api.RECOMMEND_ISPRAISE; a success reply updates
 * the row and the backing item, then calls notifyDataSetChanged. Tapping comment opens the dialog
 * from getCommentDialog, whose confirm button calls sendCommentInfoToService; that method posts to
 * Api.ADD_COMMENT and appends a locally built CommentList to the item. Both actions need the
 * "isLogin" shared-preference flag and otherwise open LoginActivity. One adapter-wide flag per
 * action blocks a second request until the first has ended.
 */
package com.veltezo.aiyi_android.aiyispeak;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.aiyishuo.AiyiShuoActivity;
import com.veltezo.aiyi_android.aiyispeak.bean.AiYiSayList;
import com.veltezo.aiyi_android.aiyispeak.bean.CommentList;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.customview.NoScoreListView;
import com.veltezo.aiyi_android.customview.NoScrollGridView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AiYiSpeakAdapter extends BaseAdapter{
	
	private Context context;
	private DisplayImageOptions options;
	private List<AiYiSayList> aiYiSayLists;
	/**
	 * Screen width read once in the constructor; it is handed to both child adapters and sets the
	 * comment dialog width.
	 */
	private int windowWidth;
	/**
	 * True means no praise request is in flight; the click handler clears it and every exit path
	 * (no network, login redirect, success, failure) sets it back.
	 */
	private boolean isExecutingPraise = true;
	/**
	 * Same guard for comment requests, used by sendCommentInfoToService.
	 */
	private boolean isExecutingComment = true;
	
	public AiYiSpeakAdapter(Context context, List<AiYiSayList> aiYiSayLists){
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		this.context = context;
		this.aiYiSayLists = aiYiSayLists;
		windowWidth = CommonUtil.getWindowWidth(context);
	}
	
	@Override
	public int getCount() {
		return aiYiSayLists.size();
	}

	@Override
	public Object getItem(int position) {
		return aiYiSayLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder; // 本行自己的 holder，点赞回调更新这一行
		// A new row inflates the layout and caches its view lookups in the tag; a recycled row
		// reuses that holder, so every field below must be reset on each bind.
		if (convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_aiyi_speak_type_1, null);
			holder = new ViewHolder();
			holder.head_portrait_type_1 = (CircleImageView) convertView.findViewById(R.id.head_portrait_type_1);
			holder.nickname_type_1 = (TextView) convertView.findViewById(R.id.nickname_type_1);
			holder.content_type_1 = (TextView) convertView.findViewById(R.id.content_type_1);
			holder.gridview_type_1 = (NoScrollGridView) convertView.findViewById(R.id.gridview_type_1);
			holder.publish_time_type_1 = (TextView) convertView.findViewById(R.id.publish_time_type_1);
			
			holder.tv_praise_type_1 = (TextView) convertView.findViewById(R.id.tv_praise_type_1);
			holder.tv_comment_type_1 = (TextView) convertView.findViewById(R.id.tv_comment_type_1);
			holder.listView_type_1 = (NoScoreListView) convertView.findViewById(R.id.listView_type_1);
			holder.ll_share_type_1 = (LinearLayout) convertView.findViewById(R.id.ll_share_type_1);
			holder.tv_share_type_1 = (TextView) convertView.findViewById(R.id.tv_share_type_1);
			holder.iv_share_type_1 = (ImageView) convertView.findViewById(R.id.iv_share_type_1);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final AiYiSayList aiyiSayList = aiYiSayLists.get(position);
		
		// An empty share image selects grid mode, otherwise the share card; each branch hides the
		// other view because a recycled row may still show it.
		if (aiyiSayList.getShareEntity().getImage().isEmpty()) {
			holder.ll_share_type_1.setVisibility(View.GONE);

			holder.gridview_type_1.setVisibility(View.VISIBLE);
			// A fresh grid adapter is built on every bind, so the grid always reflects this item's
			// image lists.
			AiyiSpeakGridViewAdapter adapter = new AiyiSpeakGridViewAdapter(
					aiyiSayList.getLittleImagesList(),
					aiyiSayList.getImagesList(), context,
					windowWidth);
			holder.gridview_type_1.setAdapter(adapter);
		} else {
			holder.gridview_type_1.setVisibility(View.GONE);

			holder.tv_share_type_1.setText(aiyiSayList.getShareEntity()
					.getTitle());
			ImageLoader.getInstance().displayImage(
					aiyiSayList.getShareEntity().getImage(),
					holder.iv_share_type_1, options);
			holder.ll_share_type_1.setVisibility(View.VISIBLE);

			// The share card opens AiyiShuoActivity, passing the share link under the "special_id"
			// extra.
			holder.ll_share_type_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AiyiShuoActivity.class);
					intent.putExtra("special_id", aiyiSayList.getShareEntity()
							.getLink());
					context.startActivity(intent);
				}
			});
		}
		
		ImageLoader.getInstance().displayImage(aiyiSayList.getUserPortrait(), holder.head_portrait_type_1, options);
		
		holder.nickname_type_1.setText(aiyiSayList.getUsername().trim());
		
		holder.content_type_1.setText(aiyiSayList.getText());
		holder.publish_time_type_1.setText(aiyiSayList.getCreateTime().trim());
		
		// The comment adapter is rebuilt on every bind, which is how a comment appended in
		// sendCommentInfoToService appears after notifyDataSetChanged.
		AiyiSpeakListViewAdapter commentAdapter = new AiyiSpeakListViewAdapter(aiyiSayList.getCommentList(), aiyiSayList, context, windowWidth);
			holder.listView_type_1.setAdapter(commentAdapter);
			
		String praiseCount = aiyiSayList.getPraiseCount();
		String isPraise = aiyiSayList.getIsPraise();
		// A count of "0" always shows gray "赞", whatever isPraise says; otherwise the count is
		// shown, red when isPraise is "1" and gray if not. Example: praiseCount "5", isPraise "1"
		// gives a red "5".
		if ("0".equals(praiseCount)) {
			holder.tv_praise_type_1.setBackgroundResource(R.drawable.shape_corners_gray);
			holder.tv_praise_type_1.setText("赞");
		}else {
			if ("1".equals(isPraise)) {
				holder.tv_praise_type_1.setBackgroundResource(R.drawable.shape_corners_deep_red);
				holder.tv_praise_type_1.setText(praiseCount);
			}else {
				holder.tv_praise_type_1.setBackgroundResource(R.drawable.shape_corners_gray);
				holder.tv_praise_type_1.setText(praiseCount);
			}
		}
		
		holder.tv_praise_type_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps made while a request is pending are ignored.
				if (isExecutingPraise) {
					isExecutingPraise = false;
					if (CommonUtil.getSP(context).getBoolean("isLogin", false)) {
						
						final String sessionId = CommonUtil.getSP(context).getString("sessionId", "");
						if (!NetworkUtils.isNetworkAvaiable(context)) {
							CommonUtil.toastNoNetWork(context);
							isExecutingPraise = true;
						}else {
							HttpUtils httpUtils = new HttpUtils();
							HttpUtils.sHttpCache.setEnabled(
									HttpRequest.HttpMethod.POST, false);
							RequestParams requestParams = new RequestParams();
							// The request carries the item's current praise flag; the reply's
							// "praise" field then decides which state the row shows.
							requestParams.addBodyParameter("praise", aiYiSayLists.get(position).getIsPraise());
							requestParams.addBodyParameter("reId", aiYiSayLists.get(position).getsId());
							requestParams.addBodyParameter("prType", "3");
							requestParams.addBodyParameter("sessionId", sessionId);
							httpUtils.send(HttpRequest.HttpMethod.POST, Api.RECOMMEND_ISPRAISE, requestParams, new RequestCallBack<String>() {
								
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										JSONObject jsonObject = new JSONObject(responseInfo.result);
										Log.i("result", jsonObject.toString());
										if (jsonObject.getString("msg").equals("success")) {
											int rePraiseCount = jsonObject.getInt("rePaiseCount");
											
											// A reply of "1" shows the liked state; any other
											// value shows the unliked state, and a count of 0
											// falls back to "赞" as in the initial bind.
											if (jsonObject.get("praise").equals("1")) {
												holder.tv_praise_type_1
														.setBackgroundResource(R.drawable.shape_corners_deep_red);
												holder.tv_praise_type_1
														.setText(rePraiseCount+"");
												// The item is updated too, so later binds of this
												// position agree with what the callback just drew on
												// the holder.
												aiYiSayLists.get(position).setPraiseCount(rePraiseCount+"");
												aiYiSayLists.get(position).setIsPraise("1");
											}else {
												holder.tv_praise_type_1
														.setBackgroundResource(R.drawable.shape_corners_gray);
												if (rePraiseCount == 0) {
													holder.tv_praise_type_1
															.setText("赞");
												} else {
													holder.tv_praise_type_1
															.setText(rePraiseCount+"");
												}
												aiYiSayLists.get(position).setPraiseCount(rePraiseCount+"");
												aiYiSayLists.get(position).setIsPraise("0");
											}
											notifyDataSetChanged();
										}else {
											// A reply whose msg is not "success" shows that msg to
											// the user and leaves the row unchanged.
											CommonUtil.toast(context, jsonObject.getString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Placed after the try/catch so a reply that fails to parse
									// still releases the guard.
									isExecutingPraise = true;
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									CommonUtil.toastConnFailure(context);
									isExecutingPraise = true;
								}
							});
						}
					} else {
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
						// The cast needs the constructor's context to be an Activity.
						CommonUtil.activityChangedAnimation((Activity) context,
								R.anim.in_from_bottom, R.anim.no_anim);
						isExecutingPraise = true;
					}
				}
			}
		});
		
		holder.tv_comment_type_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is four fifths of the screen width; on a 1080-pixel-wide screen that
				// is 864.
				getCommentDialog(context, windowWidth * 4 / 5, position).show();
			}
		});
		
		holder.head_portrait_type_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyAiyiSpeakActivity.class);
				intent.putExtra("userId", aiYiSayLists.get(position).getUserId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds but does not show the dialog; the caller calls show(). Cancel only dismisses. Confirm
	 * trims the text, hands it to sendCommentInfoToService and dismisses at once, without waiting
	 * for the request.
	 */
	public Dialog getCommentDialog(final Context context,int width, final int position){
		final Dialog dialog = new Dialog(context, R.style.showDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_comment, null);
		final EditText editText = (EditText) view.findViewById(R.id.edt_dialog_content);
		Button dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
		Button dialog_confirm = (Button) view.findViewById(R.id.dialog_confirm);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String comment = editText.getText().toString().trim();
				sendCommentInfoToService(context, comment, position);
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		// The width is applied through the window attributes after setContentView.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = width;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}
	
	/**
	 * Posts one comment on the post at position, guarded by isExecutingComment and gated on login
	 * and network in the same way as the praise click. On success it appends the comment locally
	 * instead of reloading.
	 */
	public void sendCommentInfoToService(final Context context,final String comment,final int position){
		if(isExecutingComment){
			isExecutingComment = false;
			if (CommonUtil.getSP(context).getBoolean("isLogin", false)) {
				final String sessionId = CommonUtil.getSP(context).getString("sessionId", "");
				if (!NetworkUtils.isNetworkAvaiable(context)) {
					CommonUtil.toastNoNetWork(context);
					isExecutingComment = true;
				}else {
					// The user id stored under "AiYiSpeakId" is both sent and saved on the local
					// comment copy.
					final String commentUserId = CommonUtil.getSP(context).getString("AiYiSpeakId", "");
					HttpUtils httpUtils = new HttpUtils();
					HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
					RequestParams requestParams = new RequestParams();
					// parentId is fixed to "0", and the local copy stores the same value.
					requestParams.addBodyParameter("parentId", "0");
					requestParams.addBodyParameter("comment", comment);
					requestParams.addBodyParameter("sId", aiYiSayLists.get(position).getsId());
					requestParams.addBodyParameter("commentUserId", commentUserId);
					// Both replyUserId and saidUserId are set to the post author's id.
					requestParams.addBodyParameter("replyUserId", aiYiSayLists.get(position).getUserId());
					requestParams.addBodyParameter("saidUserId", aiYiSayLists.get(position).getUserId());
					requestParams.addBodyParameter("sessionId", sessionId);
					httpUtils.send(HttpRequest.HttpMethod.POST, Api.ADD_COMMENT, requestParams, new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								if (jsonObject.getString("msg").equals("success")) {
									String createTime = jsonObject.getString("createTime");
									String cId = jsonObject.getString("cId");
									// The local comment combines the reply's createTime and cId
									// with the stored nickname and portrait, so the row can show
									// it without refetching the list.
									CommentList commentList = new CommentList();
									commentList.setcId(cId);
									commentList.setComment(comment);
									commentList.setCommentCreateTime(createTime);
									commentList.setCommentUserId(commentUserId);
									commentList.setCommentUserName(CommonUtil.getSP(context).getString("AiYiNickname", ""));
									commentList.setCommentUserPortrait(CommonUtil.getSP(context).getString("AiYiPortrait", ""));
									commentList.setParentId("0");
									commentList.setReplyUserName(aiYiSayLists.get(position).getUserId());
									commentList.setSaidUserId(aiYiSayLists.get(position).getUserId());
									commentList.setsId(aiYiSayLists.get(position).getsId());
									aiYiSayLists.get(position).getCommentList().add(commentList);
									notifyDataSetChanged();
								}else {
									CommonUtil.toast(context, jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reset after the try/catch so a parse error does not leave comments
							// blocked.
							isExecutingComment = true;
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil.toastConnFailure(context);
							isExecutingComment = true;
						}
					});

				}
			} else {
				Intent intent = new Intent(context,
						LoginActivity.class);
				context.startActivity(intent);
				CommonUtil.activityChangedAnimation((Activity) context,
						R.anim.in_from_bottom, R.anim.no_anim);
				isExecutingComment = true;
			}
		}
	}
	
	/**
	 * Holds one row's view references, stored in the row's tag by getView.
	 */
	private class ViewHolder{
		private CircleImageView head_portrait_type_1;
		private TextView nickname_type_1;
		private TextView content_type_1;
		private TextView publish_time_type_1;
		private NoScoreListView listView_type_1;
		private NoScrollGridView gridview_type_1;
		
		private TextView tv_praise_type_1;
		private TextView tv_comment_type_1;
		private LinearLayout ll_share_type_1;
		private ImageView iv_share_type_1;
		private TextView tv_share_type_1;
	}
	
}
