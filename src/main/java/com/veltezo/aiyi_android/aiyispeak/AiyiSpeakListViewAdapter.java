/*
 * Backs a list of comments under one post, showing each comment's text, author, time and avatar,
 * plus the replied-to name when the comment is a reply. The user id saved in shared preferences
 * decides, row by row, whether a delete control appears (the user's own comment) or whether
 * tapping the row opens a reply dialog (another user's comment). Each dialog's confirm button
 * sends a POST through xUtils. When the server answers msg "success", the adapter edits the shared
 * commentLists in place and calls notifyDataSetChanged. Two boolean flags hold back a second
 * delete or reply until the first one finishes, fails or is sent to login.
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
import com.veltezo.aiyi_android.aiyispeak.bean.AiYiSayList;
import com.veltezo.aiyi_android.aiyispeak.bean.CommentList;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AiyiSpeakListViewAdapter extends BaseAdapter {
    /**
     * Backing list passed in by the caller. The adapter removes and appends entries in place, so
     * the caller's list sees every change.
     */
    private List<CommentList> commentLists;
    private Context context;
    /**
     * The post being commented on. Its sId and its author's userId are sent with every reply.
     */
    private AiYiSayList aiYiSayList;
    /**
     * Width used to size both dialogs at four fifths of it.
     */
    private int screenWid;
    /**
     * Current user's id, read once in the constructor. A later login does not change it until a
     * new adapter is built.
     */
    private String aiYiSpeakId;
    /**
     * True while no delete request is running. deleteMyComment sets it false on entry and sets it
     * back to true on each exit path: no network, login redirect, success, server error or
     * connection failure.
     */
    private boolean isExecutingDelete = true;
    /**
     * Same gate as isExecutingDelete, but for sendCommentInfoToService.
     */
    private boolean isItemClicked = true;
    /**
     * Avatar display options: images are cached in memory and on disk and decoded as RGB_565,
     * which takes 2 bytes per pixel instead of 4. The default head image shows while loading and
     * when loading fails.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.default_head)
            .showImageOnFail(R.drawable.default_head)
            .build();

    public AiyiSpeakListViewAdapter(List<CommentList> commentLists,AiYiSayList aiYiSayList, Context context, int screenWid) {
        this.commentLists = commentLists;
        this.context = context;
        this.screenWid = screenWid;
        this.aiYiSayList = aiYiSayList;
        aiYiSpeakId = CommonUtil.getSP(context).getString("AiYiSpeakId","");
    }

    @Override
    public int getCount() {
        return commentLists.size();
    }

    @Override
    public Object getItem(int position) {
        return commentLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids move when an earlier comment is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            // Inflated with a null parent, so the XML layout_* attributes on the row's root are
            // not applied as layout params here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_aiyi_speak_comment_mine, null);
            holder = new ViewHolder();
            holder.tv_delete_comment_mine = (TextView) convertView.findViewById(R.id.tv_delete_comment_mine);
            holder.tv_content_comment_mine = (TextView) convertView.findViewById(R.id.tv_content_comment_mine);
            holder.tv_nick_name_comment_mine = (TextView) convertView.findViewById(R.id.tv_nick_name_comment_mine);
            holder.tv_time_comment_mine = (TextView) convertView.findViewById(R.id.tv_time_comment_mine);
            holder.cIv_head_portrait_comment_mine = (CircleImageView) convertView.findViewById(R.id.cIv_head_portrait_comment_mine);
            holder.tv_reply_comment = (TextView)convertView.findViewById(R.id.tv_reply_comment);
            holder.tv_replyUserName_comment = (TextView)convertView.findViewById(R.id.tv_replyUserName_comment);
            holder.ll_listView_item = (LinearLayout)convertView.findViewById(R.id.ll_listView_item);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the views it cached in its tag, which avoids another
            // findViewById lookup on each bind.
            holder = (ViewHolder) convertView.getTag();
        }
        CommentList commentList = commentLists.get(position);
        // The user's own comments show the delete control. Both branches set visibility because a
        // recycled row keeps whatever state its last bind left.
        if (commentList.getCommentUserId().equals(aiYiSpeakId)){
            holder.tv_delete_comment_mine.setVisibility(View.VISIBLE);
        }else{
            holder.tv_delete_comment_mine.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so it captures this row's position and not the
        // position of the row's earlier use.
        holder.tv_delete_comment_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is four fifths of the screen width. For example, a width of 1080
                // gives 1080 * 4 / 5 = 864.
                getDeleteDialog(context, screenWid * 4 / 5,position).show();
            }
        });

        holder.tv_content_comment_mine.setText(commentList.getComment().trim());
        holder.tv_time_comment_mine.setText(commentList.getCommentCreateTime());
        holder.tv_nick_name_comment_mine.setText(commentList.getCommentUserName().trim());
        // A parentId of "0" marks a top-level comment, so the reply label and the replied-to name
        // are hidden. Any other value shows both, filled with the replied-to user's name.
        if (commentList.getParentId().equals("0")){
            holder.tv_reply_comment.setVisibility(View.GONE);
            holder.tv_replyUserName_comment.setVisibility(View.GONE);
        }else{
            holder.tv_reply_comment.setVisibility(View.VISIBLE);
            holder.tv_replyUserName_comment.setVisibility(View.VISIBLE);
            holder.tv_replyUserName_comment.setText(commentList.getReplyUserName().trim());
        }
        ImageLoader.getInstance().displayImage(commentList.getCommentUserPortrait(), holder.cIv_head_portrait_comment_mine, options);
        // Tapping another user's comment opens the reply dialog. Tapping the user's own comment
        // does nothing, since those rows use the delete control instead.
        holder.ll_listView_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is read again from the list when the click happens, not taken from
                // the value used for binding.
                CommentList commentList = commentLists.get(position);
                if (!commentList.getCommentUserId().equals(aiYiSpeakId)){
                    getCommentDialog(context,screenWid * 4 / 5,position).show();
                }
            }
        });
        return convertView;
    }
    /**
     * Holds the row's child views in the convertView tag so that getView only looks them up once
     * per inflated row.
     */
    private static class ViewHolder {
        private LinearLayout ll_listView_item;
        private TextView tv_nick_name_comment_mine;
        private TextView tv_content_comment_mine;
        private TextView tv_time_comment_mine;
        private TextView tv_delete_comment_mine;
        private CircleImageView cIv_head_portrait_comment_mine;
        private TextView tv_reply_comment;
        private TextView tv_replyUserName_comment;
    }

    /**
     * Sends a delete request for comment cId under post sId. On success it removes the entry at
     * position and refreshes the list. A call made while another delete is running is ignored.
     */
    public void deleteMyComment(String cId,String sId,final int position) {
        if (isExecutingDelete) {
            isExecutingDelete = false;
            // A user who is not logged in is sent to LoginActivity with a slide-up animation. The
            // cast means the context must be an Activity.
            if (CommonUtil.getSP(context).getBoolean("isLogin", false)) {
                String sessionId = CommonUtil.getSP(context).getString("sessionId", "");
                if (!NetworkUtils.isNetworkAvaiable(context)) {
                    CommonUtil.toastNoNetWork(context);
                    isExecutingDelete = true;
                } else {
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false); //禁用缓冲
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("cId",cId);
                    params.addBodyParameter("sId",sId);
                    params.addBodyParameter("sessionId", sessionId);
                    // The POST body carries the comment id, the post id and the stored sessionId.
                    httpUtils.send(HttpRequest.HttpMethod.POST, Api.DELETE_COMMENT, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                Log.i("result", jsonObject.toString());
                                // msg equal to "success" is the only success signal. Any other msg
                                // is shown to the user as a toast.
                                if (jsonObject.getString("msg").equals("success")) {
                                    // Removes by the index captured when the delete dialog was
                                    // built.
                                    commentLists.remove(position);
                                    notifyDataSetChanged();
                                    CommonUtil.toast(context, "已删除");
                                } else {
                                    CommonUtil.toast(context, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                // A response that is not valid JSON is only printed. The flag
                                // below is still reset, so deleting works again.
                                e.printStackTrace();
                            }
                            isExecutingDelete = true;
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            CommonUtil.toastConnFailure(context);
                            isExecutingDelete = true;
                        }
                    });
                }
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                CommonUtil.activityChangedAnimation((Activity) context, R.anim.in_from_bottom, R.anim.no_anim);
                isExecutingDelete = true;
            }
        }
    }
    /**
     * Builds a reply dialog with a text field. Cancel only closes it. Confirm sends the trimmed
     * text as a reply to the comment at position and then closes it, without waiting for the
     * request to finish.
     */
    public Dialog getCommentDialog(final Context context, int dialogWidth
            , final int position) {
        final Dialog dialog = new Dialog(context, R.style.showDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_comment, null);
        final EditText editText = (EditText) view.findViewById(R.id.edt_dialog_content);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        Button confirm = (Button) view.findViewById(R.id.dialog_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editText.getText().toString().trim();
                sendCommentInfoToService(context,comment,position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // The window width is set after setContentView, so the dialog takes dialogWidth instead of
        // its default width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Posts a reply to the comment at position. If the server accepts it, a matching CommentList
     * entry is built locally and appended, so the reply shows without reloading the list. A call
     * made while another reply is running is ignored.
     */
    public void sendCommentInfoToService(final Context context,final String comment,final int position) {
        if (isItemClicked) {
            isItemClicked = false;
            if (CommonUtil.getSP(context).getBoolean("isLogin", false)) {
                String sessionId = CommonUtil.getSP(context).getString("sessionId", "");
                if (!NetworkUtils.isNetworkAvaiable(context)) {
                    CommonUtil.toastNoNetWork(context);
                    isItemClicked = true;
                    return;
                } else {
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false); //禁用缓冲
                    RequestParams params = new RequestParams();
                    // parentId is the cId of the tapped comment, replyUserId is that comment's
                    // author, commentUserId is the current user and saidUserId is the post's
                    // author.
                    params.addBodyParameter("parentId",commentLists.get(position).getcId());
                    params.addBodyParameter("comment",comment);
                    params.addBodyParameter("sId", aiYiSayList.getsId());
                    params.addBodyParameter("commentUserId", aiYiSpeakId);
                    String commentUserId = commentLists.get(position).getCommentUserId();
                    params.addBodyParameter("replyUserId",commentLists.get(position).getCommentUserId());
                    params.addBodyParameter("saidUserId",aiYiSayList.getUserId());
                    params.addBodyParameter("sessionId", sessionId);
                    httpUtils.send(HttpRequest.HttpMethod.POST, Api.ADD_COMMENT, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                if (jsonObject.getString("msg").equals("success")) {
                                    // The server returns the new comment's createTime and cId. The
                                    // rest of the entry comes from the request values and from the
                                    // nickname and portrait stored in preferences.
                                    String createTime = jsonObject.getString("createTime");
                                    String cId = jsonObject.getString("cId");
                                    CommentList commentList = new CommentList();
                                    commentList.setcId(cId);
                                    commentList.setComment(comment);
                                    commentList.setCommentCreateTime(createTime);
                                    commentList.setCommentUserId(aiYiSpeakId);
                                    commentList.setCommentUserName(CommonUtil.getSP(context).getString("AiYiNickname",""));
                                    commentList.setCommentUserPortrait(CommonUtil.getSP(context).getString("AiYiPortrait",""));
                                    // The parentId is set to the tapped comment's cId, which is
                                    // not "0", so getView shows the reply label with the
                                    // replied-to name.
                                    commentList.setParentId(commentLists.get(position).getcId());
                                    commentList.setReplyUserName(commentLists.get(position).getCommentUserName());
                                    commentList.setSaidUserId(aiYiSayList.getUserId());
                                    commentList.setsId(aiYiSayList.getsId());
                                    // The reply is appended at the end of the list, not placed
                                    // next to its parent comment.
                                    commentLists.add(commentList);
                                    notifyDataSetChanged();
                                } else {
                                    CommonUtil.toast(context,jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reset after both the success and the error branch, so one rejected
                            // reply does not block later ones.
                            isItemClicked = true;
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                            CommonUtil.toastConnFailure(context);
                            isItemClicked = true;
                        }
                    });
                }
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                CommonUtil.activityChangedAnimation((Activity) context, R.anim.in_from_bottom, R.anim.no_anim);
                isItemClicked = true;
            }
            // Runs right after the request is queued, before any response arrives.
            notifyDataSetChanged();
        }
    }
    /**
     * Builds the confirmation dialog for deleting the comment at position. Confirm passes that
     * comment's cId and sId to deleteMyComment and closes the dialog.
     */
    public Dialog getDeleteDialog(Context context, int dialogWidth, final int position) {
        final Dialog dialog = new Dialog(context, R.style.showDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_delete_dialog, null);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        Button confirm = (Button) view.findViewById(R.id.dialog_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cId and sId are read from the list when confirm is clicked, using the position
                // captured when the dialog was built.
                deleteMyComment(commentLists.get(position).getcId(),commentLists.get(position).getsId(),position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }


}
