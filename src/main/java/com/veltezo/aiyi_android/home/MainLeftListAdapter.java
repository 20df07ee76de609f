/*
 * Binds a list of SpecialBean items to rows that show a title, a praise count, a heart icon and a
 * 16:9 image, and posts a praise toggle to the server when the heart area is tapped. Images come
 * from the universal image loader. Messages sent to the Handler from getHandler switch the rows
 * between loading any image and showing only images already in the memory cache. The shared
 * isExecutingPraise flag lets one praise request run at a time: a click clears it, and the
 * no-network, not-logged-in, success and failure branches each set it back. Login state and
 * session id are read from shared preferences through CommonUtil, and a user who is not logged in
 * is sent to LoginActivity.
 */
package com.veltezo.aiyi_android.home;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.PullListView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainLeftListAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference, so praise results written into its beans here are
     * visible to the caller, and the caller's changes show after notifyDataSetChanged.
     */
    private List<SpecialBean> mList;
    private Context mContext;
    private Handler handler;
    /**
     * Holds the ViewHolder of whichever row getView bound last; the network callbacks read this
     * field when they run, not a per-row copy.
     */
    private ViewHolder holder;
    private PullListView listView;
    private DisplayImageOptions options;                                    //图片的设置
    /**
     * Set by handler message 0 (false) and message 1 (true, followed by a full refresh).
     */
    private boolean isLeftInit = true;                  //为false时，只显示内存缓存中已有的图片
    private int imagePadding;    //listView与左右两边的间隔
    private int imageWidth;
    /**
     * True means a new praise request may start; a click sets it false until that request ends.
     */
    private boolean isExecutingPraise = true;       //是否正在执行网络请求

    public MainLeftListAdapter(Context mContext, List<SpecialBean> mList) {
        // Images are cached in memory and on disk, show default_image while loading and on
        // failure, and are decoded as RGB_565 (2 bytes per pixel instead of 4) and downsampled by
        // an integer factor.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        this.mList = mList;
        this.mContext = mContext;
        imagePadding = CommonUtil.dip2px(mContext, 5);
        // Example: on a 1080 px wide window, if dip2px gives 15 px for 5 dp, imageWidth is 1080 -
        // 30 = 1050 px.
        imageWidth = CommonUtil.getWindowWidth(mContext) - imagePadding * 2;
    }

    /**
     * Creates the Handler lazily on first call; the no-argument Handler binds to the looper of the
     * thread making that first call. Message 0 switches to cache-only images, message 1 switches
     * back and redraws, and any other what value is ignored.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            isLeftInit = false;
                            break;
                        case 1:
                            isLeftInit = true;
                            // The redraw makes visible rows that showed the default image load
                            // their real images.
                            notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
        return handler;
    }

    @Override
    public int getCount() {
        // mList must not be null; an empty list gives zero rows.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder as its tag, so the lookups and layout
        // sizing run only for newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_left, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_main_left_item);
            // Height is 9/16 of the width with integer division: for 1050 px wide, 1050 * 9 / 16 =
            // 590 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageWidth * 9 / 16);
            // This margin is 2 raw pixels, not dp.
            params.topMargin = 2;
            holder.iv.setLayoutParams(params);
            holder.iv_heart = (ImageView) convertView.findViewById(R.id.iv_praise_homepage);
            holder.tv_praiseNumber = (TextView) convertView.findViewById(R.id.tv_main_left_item_praise);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_main_left_item_title);
            holder.ll_praise_homepage = (LinearLayout) convertView.findViewById(R.id.ll_praise_homepage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SpecialBean bean = mList.get(position);
        Typeface face = Typeface.createFromAsset(mContext.getAssets(),"yuehei.ttf");
        holder.tv_title.setTypeface(face);
        holder.tv_title.setText(bean.getSpecial_name());
        holder.tv_praiseNumber.setText(bean.getSpecial_SupportNum());
        holder.iv.setTag(position);
        final ImageLoader imageLoader = ImageLoader.getInstance();

        //判断是否被“喜欢”，若被用户喜欢，则设为红色，否则为灰色
        if (bean.getIsPraise().equals("1")) {
            // Any isPraise value other than "1", including "0", shows the gray heart; a null
            // isPraise would throw at the equals call above.
            holder.iv_heart.setBackgroundResource(R.drawable.heart_red2);
        } else {
            holder.iv_heart.setBackgroundResource(R.drawable.heart_gray2);
        }

        //添加点击事件
        holder.ll_praise_homepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //防止用户多次点击喜欢
                //isExecutingPraise : 记录用户是否正在请求网络
                if (isExecutingPraise) {
                    // Cleared before the login and network checks, so further taps are ignored
                    // until one of the branches below sets it back to true.
                    isExecutingPraise = false;
                    // A missing isLogin entry counts as not logged in.
                    if (CommonUtil.getSP(mContext).getBoolean("isLogin", false)) {
                        // A missing sessionId is sent as an empty string.
                        String sessionId = CommonUtil.getSP(mContext).getString("sessionId", "");
                        if (!NetworkUtils.isNetworkAvaiable(mContext)) {
                            CommonUtil.toastNoNetWork(mContext);
                            isExecutingPraise = true;
                        } else {
                            // The POST response cache is turned off so each toggle reaches the
                            // server; sHttpCache is static, so this setting applies to every
                            // HttpUtils instance.
                            HttpUtils.sHttpCache.setEnabled(
                                    HttpRequest.HttpMethod.POST, false);
                            HttpUtils httpUtils = new HttpUtils();
                            RequestParams requestParams = new RequestParams();
                            // The current state is sent; the praise field in the reply, not this
                            // value, decides what the row shows afterwards.
                            requestParams.addBodyParameter("praise", bean.getIsPraise());
                            requestParams.addBodyParameter("reId", bean.getSpecial_id());
                            requestParams.addBodyParameter("prType", "2");
                            requestParams.addBodyParameter("sessionId", sessionId);
                            httpUtils.send(HttpRequest.HttpMethod.POST,
                                    Api.RECOMMEND_ISPRAISE, requestParams,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                Log.i("result", jsonObject.toString());
                                                // A reply counts as accepted only when msg is
                                                // exactly "success"; any other msg is shown as a
                                                // toast and the row is left as it was.
                                                if (jsonObject.getString("msg")
                                                        .equals("success")) {
                                                    // get returns an Object, so only a String "1"
                                                    // matches here; a numeric 1 in the reply takes the
                                                    // gray branch.
                                                    if (jsonObject
                                                            .get(("praise"))
                                                            .equals("1")) {
                                                        // notifyDataSetChanged below rebinds rows from
                                                        // mList, so the state written into the list item is
                                                        // what lasts past this direct icon change.
                                                        holder.iv_heart
                                                                .setBackgroundResource(R.drawable.heart_red2);
                                                        CommonUtil
                                                                .executeAnimation(mContext, view,
                                                                        R.anim.scale_anim);
                                                        mList.get(position)
                                                                .setIsPraise("1");
                                                        // The new count is stored as text, e.g. rePaiseCount
                                                        // 12 becomes "12"; a missing count throws
                                                        // JSONException, which the catch below handles.
                                                        mList.get(position)
                                                                .setSpecial_SupportNum(
                                                                        jsonObject
                                                                                .getInt("rePaiseCount")
                                                                                + "");
                                                        notifyDataSetChanged();
                                                    } else {
                                                        holder.iv_heart
                                                                .setBackgroundResource(R.drawable.heart_gray2);
                                                        mList.get(position)
                                                                .setIsPraise("0");
                                                        mList.get(position)
                                                                .setSpecial_SupportNum(
                                                                        jsonObject
                                                                                .getInt("rePaiseCount")
                                                                                + "");
                                                        notifyDataSetChanged();
                                                    }
                                                } else {
                                                    CommonUtil.toast(mContext,
                                                            jsonObject.getString("msg"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Placed after the catch so a malformed reply still
                                            // releases the flag.
                                            isExecutingPraise = true;
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            CommonUtil.toastConnFailure(mContext);
                                            isExecutingPraise = true;
                                        }
                                    });
                        }
                    } else {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        mContext.startActivity(intent);
                        // The cast needs mContext to be an Activity; any other Context type throws
                        // here.
                        CommonUtil.activityChangedAnimation((Activity) mContext, R.anim.in_from_bottom, R.anim.no_anim);
                        isExecutingPraise = true;
                    }
                }
            }
        });

        // 只显示内存缓存中已有的图片，没有则显示默认图片
        if (!isLeftInit) {
            //图片名字比较
            boolean isFound = false;
            // Scans the memory cache keys for this item's image URL so that, in cache-only mode,
            // nothing is fetched from disk or network.
            MemoryCache memoryCache = imageLoader.getMemoryCache();
            Collection<String> list = memoryCache.keys();
            for (Object object : list) {
                String src = object.toString();
                // Drops everything from the last underscore on, e.g. key "img.jpg_720x405" becomes
                // "img.jpg"; a key with no underscore makes lastIndexOf return -1 and substring
                // throw.
                src = src.substring(0, src.lastIndexOf("_"));
                if (src.equals(bean.getSpecial_image())) {
                    // The URL matched a cached key, so this call can be served from the memory
                    // cache.
                    imageLoader.displayImage(bean.getSpecial_image(), holder.iv, options);//如果相同，就直接从缓存中加载
                    imageLoader.loadImage("", new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                    isFound = true;
                    break;
                }
            }
            // With no match the row shows default_image and no load is started; the handler's
            // message 1 later redraws it with a real load.
            if (isFound == false) {
                holder.iv.setImageResource(R.drawable.default_image);
            }
        } else {
            // Normal mode loads through memory, disk or network as the options allow.
            imageLoader.displayImage(bean.getSpecial_image(), holder.iv, options);
        }

        return convertView;
    }

    /**
     * Keeps each row's child views so findViewById runs once per inflated row; an instance is
     * stored as the row's tag.
     */
    private static class ViewHolder {
        TextView tv_praiseNumber;          //喜欢的数量
        TextView tv_title;                 //标题
        ImageView iv;                      //图片
        ImageView iv_heart;                //喜欢的小心心
        LinearLayout ll_praise_homepage;   // iv_heart的点击区域
    }

    /**
     * @param praise      当前是否喜欢
     * @param reId        被喜欢对象的ID
     * @param bean        listView中对应的实体对象
     * @param prType      类型
     */
    public void sendPraiseMessageToService(String praise, String reId, String prType, final SpecialBean bean) {
        // Runs the same login and network checks as the row click handler, but takes praise, reId
        // and prType from the caller and writes the result into the given bean instead of mList,
        // with no notifyDataSetChanged call. It only ever sets isExecutingPraise back to true.
        if (CommonUtil.getSP(mContext).getBoolean("isLogin", false)) {
            String sessionId = CommonUtil.getSP(mContext).getString("sessionId", "");
            if (!NetworkUtils.isNetworkAvaiable(mContext)) {
                //无网络连接
                CommonUtil.toastNoNetWork(mContext);
                isExecutingPraise = true;
            } else {
                HttpUtils.sHttpCache.setEnabled(
                        HttpRequest.HttpMethod.POST, false);
                HttpUtils httpUtils = new HttpUtils();
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("praise", praise);
                requestParams.addBodyParameter("reId", reId);
                requestParams.addBodyParameter("prType", prType);
                requestParams.addBodyParameter("sessionId", sessionId);
                httpUtils.send(HttpRequest.HttpMethod.POST, Api.RECOMMEND_ISPRAISE, requestParams,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    // Acceptance here is read from a boolean success field rather
                                    // than msg; a missing field throws JSONException, which is
                                    // caught below.
                                    boolean isSuccess = jsonObject.getBoolean("success");
                                    if (isSuccess) {
                                        if (jsonObject.get(("praise")).equals("1")) {
                                            holder.iv_heart.setBackgroundResource(R.drawable.heart_red2);
                                            // Plays the jump animation on the heart of the holder
                                            // bound last.
                                            CommonUtil.executeAnimation(mContext, holder.iv_heart, R.anim.scale_jump_heart_anim);
                                            bean.setIsPraise("1");
                                            bean.setSpecial_SupportNum(jsonObject.getInt("rePaiseCount") + "");
                                        } else {
                                            // On unpraise only isPraise changes; the support count
                                            // keeps its previous value.
                                            bean.setIsPraise("0");
                                            // The red heart becomes the image drawn over the gray
                                            // background, so the shrink animation below plays on
                                            // the red image.
                                            holder.iv_heart.setImageResource(R.drawable.heart_red2);
                                            holder.iv_heart.setBackgroundResource(R.drawable.heart_gray2);
                                            Animation animation = CommonUtil.executeAnimation(mContext, holder.iv_heart, R.anim.scale_shrink_heart_anim);
                                            // When the shrink animation ends, the listener sets
                                            // the gray background again.
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    holder.iv_heart.setBackgroundResource(R.drawable.heart_gray2);
                                                }
                                            });
                                        }
                                    } else {
                                        CommonUtil.toast(mContext,
                                                jsonObject.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Placed after the catch so a malformed reply still releases the
                                // flag.
                                isExecutingPraise = true;
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                CommonUtil.toastConnFailure(mContext);
                                isExecutingPraise = true;
                            }
                        });
            }

        } else {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            // The cast needs mContext to be an Activity; any other Context type throws here.
            CommonUtil.activityChangedAnimation((Activity) mContext, R.anim.in_from_bottom, R.anim.no_anim);
            isExecutingPraise = true;
        }
    }

}
