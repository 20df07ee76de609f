/*
 * Adapter for the recommendation list: an item whose id is "-1" becomes a placeholder row, and any
 * other item shows a square image, its name, price, praise count and a heart. Tapping the heart
 * posts a praise request when the user is logged in and opens the login screen otherwise; tapping
 * the image opens GoodsDetailActivity with the item's id. One isExecutingPraise flag shared by all
 * rows blocks further heart taps until the current request's callback runs. On success the row's
 * item takes its praise state and count from the response and the list is redrawn.
 */
package com.veltezo.aiyi_android.hotrecommend;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.TopRoundImageView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotRecommondAdapter extends BaseAdapter {

    private List<GoodsList> mList;
    private Context mContext;
    /**
     * Side of the square image in pixels: half of the window width minus 20dp, truncated. With a
     * 1080px window and dip2px turning 20dp into 60px, (1080 - 60) / 2 = 510.
     */
    private int width;
    /**
     * 解决更新喜好数据请求过程中重复点击的问题
     */
    private boolean isExecutingPraise = true;

    public HotRecommondAdapter(List<GoodsList> mList, Context mContext) {
        super();
        this.mList = mList;
        this.mContext = mContext;
        int windowWidth = CommonUtil.getWindowWidth(mContext);
        this.width = (windowWidth - CommonUtil.dip2px(mContext, 20.0F)) / 2;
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

    /**
     * Reset to null at the start of each getView and left null for placeholder rows, which is what
     * skips the binding below.
     */
    ViewHolder holder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        final GoodsList goodsList = mList.get(position);
        final String id = goodsList.getId();

        if (convertView == null) {
            // Placeholder rows get no holder and no tag.
            if ("-1".equals(id)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_placeholder, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_recommond, null);
                holder = new ViewHolder();
                holder.iv = (TopRoundImageView) convertView.findViewById(R.id.topRoundImageView);
                holder.iv_heart = (ImageView) convertView.findViewById(R.id.iv_heart);
                holder.ll_heart = (LinearLayout) convertView.findViewById(R.id.ll_heart);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                // 喜好数得数量
                holder.tv_loveCount = (TextView) convertView.findViewById(R.id.tv_loveCount);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
                holder.iv.setLayoutParams(lp);
                convertView.setTag(holder);
            }
        } else {
            // A placeholder row is always inflated fresh instead of reusing convertView, which may
            // be a goods row.
            if ("-1".equals(id)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_placeholder, null);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled placeholder view carries no tag, so a goods row that lands on one
                // inflates its own layout.
                if (holder == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_recommond, null);
                    holder = new ViewHolder();
                    holder.iv = (TopRoundImageView) convertView.findViewById(R.id.topRoundImageView);
                    holder.iv_heart = (ImageView) convertView.findViewById(R.id.iv_heart);
                    holder.ll_heart = (LinearLayout) convertView.findViewById(R.id.ll_heart);
                    holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.tv_loveCount = (TextView) convertView.findViewById(R.id.tv_loveCount);
                    holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
                    holder.iv.setLayoutParams(lp);
                    convertView.setTag(holder);
                }
            }
        }
        if (holder != null) {
            holder.tv_content.setText(goodsList.getName());
            holder.tv_price.setText("￥" + goodsList.getPrice());// ￥
            // A null or empty count shows "0".
            if (TextUtils.isEmpty(goodsList.getpraiseCount())) {
                holder.tv_loveCount.setText("0");
            } else {
                holder.tv_loveCount.setText(goodsList.getpraiseCount());
            }
            String rePraise = goodsList.getRePraise();
            // Only "0" gives the gray heart; any other value, null included, shows red.
            if ("0".equals(rePraise)) {
                holder.iv_heart.setBackgroundResource(R.drawable.heart_gray2);
            } else {
                holder.iv_heart.setBackgroundResource(R.drawable.heart_red2);
            }
            // 回调时 holder 字段可能已指向其他行，这里保存本行的 holder
            final ViewHolder rowHolder = holder;
            holder.ll_heart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Check-and-clear: a tap while a request is in flight returns at once, and
                    // each branch below sets the flag back to true.
                    if (isExecutingPraise) {
                        isExecutingPraise = false;
                    } else {
                        return;
                    }

                    // Login state and session id come from the preferences that CommonUtil.getSP
                    // returns.
                    boolean isLogin = CommonUtil.getSP(mContext).getBoolean("isLogin", false);

                    if (isLogin) {
                        final String sessionId = CommonUtil.getSP(mContext).getString("sessionId", "");
                        if (!NetworkUtils.isNetworkAvaiable(mContext)) {
                            CommonUtil.toastNoNetWork(mContext);
                            isExecutingPraise = true;
                            return;
                        } else {
                            // 请求数据的网址
                            HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
                            String url = Api.RECOMMEND_ISPRAISE;
                            HttpUtils httpUtils = new HttpUtils();
                            RequestParams requestParams = new RequestParams();
                            // The new heart state is taken from the server's reply below, not from
                            // the value sent here.
                            requestParams.addBodyParameter("praise", goodsList.getRePraise());// 喜好
                            requestParams.addBodyParameter("reId", goodsList.getId());// id
                            requestParams.addBodyParameter("prType", "1");
                            requestParams.addBodyParameter("sessionId", sessionId);

                            httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // 请求成功输出结果
                                    String result = responseInfo.result;
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(result);
                                        Log.i("result", jsonObject.toString());
                                        if (jsonObject.getString("msg").equals("success")) {
                                            // get returns the raw JSON value, so only the string
                                            // "1" counts as praised here; any other value takes
                                            // the gray branch.
                                            if (jsonObject.get("praise").equals("1")) {
                                                rowHolder.iv_heart.setBackgroundResource(R.drawable.heart_red2);
                                                mList.get(position).setRePraise("1");
                                                // The count is read as an int from "rePaiseCount"
                                                // and stored back as text; notifyDataSetChanged then
                                                // redraws rows from the updated item.
                                                mList.get(position).setpraiseCount(jsonObject.getInt("rePaiseCount") + "");
                                                HotRecommondAdapter.this.notifyDataSetChanged();
                                            } else {
                                                rowHolder.iv_heart.setBackgroundResource(R.drawable.heart_gray2);
                                                mList.get(position).setRePraise("0");
                                                mList.get(position).setpraiseCount(jsonObject.getInt("rePaiseCount") + "");
                                                HotRecommondAdapter.this.notifyDataSetChanged();
                                            }
                                        } else {
                                            // Any message other than "success" is shown to the
                                            // user as is.
                                            CommonUtil.toast(mContext, jsonObject.getString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Sits after the try block so a reply that fails to parse
                                    // still frees the flag.
                                    isExecutingPraise = true;
                                }

                                // 请求失败执行的方法
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    CommonUtil.toastConnFailure(mContext);
                                    isExecutingPraise = true;
                                }
                            });
                        }
                    } else {
                        // 跳转到登录界面
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
						/* 界面的切换动画 从下入 */
                        CommonUtil.activityChangedAnimation((Activity) mContext, R.anim.in_from_bottom, R.anim.no_anim);
                        isExecutingPraise = true;
                    }

                }
            });

            // 点击图片跳转到商品详情
            holder.iv.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    // id is captured per row, so each image opens its own item.
                    intent.putExtra("goodsId", id);
                    mContext.startActivity(intent);
                }
            });
            // The default image shows while loading and if loading fails.
            ImageLoader.getInstance().displayImage(goodsList.getImage(), holder.iv, options);
        }

        return convertView;
    }

    private class ViewHolder {
        private TopRoundImageView iv;
        private LinearLayout ll_heart;
        private ImageView iv_heart;
        private TextView tv_content;
        private TextView tv_loveCount;
        private TextView tv_price;
    }

    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

}
