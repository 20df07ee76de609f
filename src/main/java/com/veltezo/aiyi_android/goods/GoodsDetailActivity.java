/*
 * Shows one goods item. onCreate reads goodsId and goodsName from the launching intent and fetches
 * the detail with a GET request, which fills the name, intro, price and collect state. Pictures of
 * type "1" go into an auto-rotating pager with dot indicators, and the other pictures go into a
 * list. A Timer thread advances the shared count every five seconds and posts it to a Handler,
 * which moves the pager on the main thread. The collect button posts a collect request for
 * logged-in users, and the buy button posts a click record before opening the goods URL with
 * ACTION_VIEW.
 */
package com.veltezo.aiyi_android.goods;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.InsideListView;
import com.veltezo.aiyi_android.customview.MainViewPager;
import com.veltezo.aiyi_android.home.MainLeftViewPagerAdapter;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends Activity {
    private TextView tv_name;
    private TextView tv_desc;
    private ImageView iv_back;
    private InsideListView listView;
    private LinearLayout ll_dots;
    private MainViewPager viewPager;
    private FrameLayout fl;
    private String goodsId;
    /**
     * Null until the detail request succeeds. The buy button, getViewWebIntent and the onSuccess
     * callback all read the goods URL from it.
     */
    private GoodDetail goodDetail;
    private Gson gson;
    private TextView tv_collect;
    private TextView tv_price;
    private TextView tv_gotobuy;
    private String goodsName;
    /**
     * Starts from the server's isCollect value and becomes true after a successful collect
     * request. While it is true, tapping collect only shows a toast.
     */
    private boolean isCollect;
    private ProgressBar pb;
    private ImageView iv_share;

    /**
     * Caches images in memory and on disk, shows default_image while loading and on failure, and
     * decodes as RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Created only when the detail has pager pictures, so it can still be null in onDestroy.
     */
    protected Timer timer;
    protected TimerTask timerTask;
    private Handler handler;
    /**
     * Index of the page the auto-rotation last moved to. It is written by the timer thread and by
     * vpSelectItem on the main thread.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail);
        // initViews must run before loadData, because the request callback and the timer use the
        // views and the handler it creates.
        initViews();
        loadData();
        setListener();

    }


    /**
     * Builds the detail URL from the intent extras and the stored session. When a network is
     * available it sends a GET whose callback fills the whole screen; otherwise it only shows a
     * toast.
     */
    private void loadData() {
        gson = new Gson();
        final HttpUtils httpUtils = new HttpUtils();
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsId");
        goodsName = intent.getStringExtra("goodsName");
        String sessionId = "";
        // The session id is sent only for a logged-in user; otherwise the parameter goes out
        // empty.
        if (CommonUtil.getSP(GoodsDetailActivity.this).getBoolean("isLogin", false)) {
            sessionId = CommonUtil.getSP(GoodsDetailActivity.this).getString("sessionId", "");
        }
        String encode = "";
        try {
            // goodsName is placed in the query string, so it is URL-encoded as UTF-8; spaces
            // become "+" and non-ASCII bytes are percent-encoded.
            encode = URLEncoder.encode(goodsName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // goodsId and sessionId are appended without encoding.
        String url = Api.GET_GOODSDETAIL + "?goodsId=" + goodsId + "&sessionId=" + sessionId + "&goodsName=" + encode;
        if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
            CommonUtil.toastNoNetWork(getApplicationContext());
        } else {
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("商品详情", responseInfo.result);
                    // Gson maps the JSON keys isCollect and goods onto GoodDetail's fields by
                    // name.
                    goodDetail = gson.fromJson(responseInfo.result, GoodDetail.class);
                    tv_name.setText(goodDetail.getGoods().getName());
                    tv_desc.setText(goodDetail.getGoods().getIntro());
                    tv_price.setText("￥" + goodDetail.getGoods().getPrice());
                    // "0" means not collected and any other integer means collected. A value that
                    // is not numeric throws NumberFormatException.
                    isCollect = Integer.parseInt(goodDetail.getIsCollect()) == 0 ? false : true;
                    if (isCollect) {
                        Drawable drawable = getResources().getDrawable(R.drawable.star_red);
                        // setCompoundDrawables draws a drawable at its bounds, so the bounds are
                        // set to the drawable's minimum size first; with no bounds set the star
                        // would not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_collect.setCompoundDrawables(drawable, null, null, null);//只放左边
                        tv_collect.setText("已收藏");
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.star_gray);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_collect.setCompoundDrawables(drawable, null, null, null);//只放左边
                        tv_collect.setText("收藏");


                    }
                    List<GoodPicture> goodsImageList = goodDetail.getGoods().getGoodsImageList();
                    List<GoodPicture> vpList = new ArrayList<>();
                    List<GoodPicture> list = new ArrayList<>();
                    // Type "1" pictures feed the pager. Every other type, including a null type,
                    // goes to the list below.
                    if (goodsImageList != null) {
                        for (GoodPicture goodPicture : goodsImageList) {
                            if ("1".equals(goodPicture.getType())) {
                                vpList.add(goodPicture);
                            } else {
                                list.add(goodPicture);
                            }
                        }
                    }
                    List<ImageView> imageViews = new ArrayList<>();

                    // One ImageView and one dot are made per pager picture. For example, three
                    // pictures give three pages and three dots, with the first dot selected.
                    if (vpList.size() != 0) {
                        for (int i = 0; i < vpList.size(); i++) {
                            ImageView imageView = new ImageView(GoodsDetailActivity.this);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            ImageView dot = new ImageView(GoodsDetailActivity.this);
                            // The dots are 10 by 10 raw pixels with a 5-pixel left margin, not dp.
                            LinearLayout.LayoutParams lp_dot = new LinearLayout.LayoutParams(10, 10);
                            lp_dot.leftMargin = 5;
                            dot.setLayoutParams(lp_dot);
                            if (i == 0) {
                                dot.setBackgroundResource(R.drawable.dot_select);
                            } else {
                                dot.setBackgroundResource(R.drawable.dot_unselect);
                            }
                            ll_dots.addView(dot);
                            GoodPicture bean = vpList.get(i);
                            ImageLoader.getInstance().displayImage(bean.getUrl(), imageView, options);
                            imageViews.add(imageView);
                        }
                        MainLeftViewPagerAdapter vpAdapter = new MainLeftViewPagerAdapter(imageViews);
                        viewPager.setAdapter(vpAdapter);

                        // Timer(true) runs on a daemon thread. schedule(task, 5000, 5000) fires
                        // the first tick after five seconds and then every five seconds.
                        timer = new Timer(true);
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Wraps at the last page. With three pages and count starting at
                                // 0, the ticks send 1, 2, 0, 1 and so on.
                                if (count == viewPager.getAdapter().getCount() - 1) {
                                    count = 0;
                                } else {
                                    count++;
                                }
                                // The task runs on the timer thread, so the page index is posted
                                // to the handler and the pager is moved on the main thread.
                                handler.sendEmptyMessage(count);
                            }
                        };
                        timer.schedule(timerTask, 5000, 5000);
                    } else {
                        // With no pager pictures the whole pager frame is hidden and no timer is
                        // started.
                        fl.setVisibility(View.GONE);
                    }


                    // Gets the non-pager pictures, which can be an empty list.
                    GoodsListAdapter adapter = new GoodsListAdapter(GoodsDetailActivity.this, list);
                    listView.setAdapter(adapter);
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure the spinner is hidden and a connection-failure toast is shown;
                    // the screen keeps its empty fields.
                    pb.setVisibility(View.GONE);
                    CommonUtil.toastConnFailure(getApplicationContext());
                }

            });
        }

    }

    private void initViews() {
        fl = (FrameLayout) findViewById(R.id.fl_goodDetail);
        iv_share = (ImageView) findViewById(R.id.iv_goods_share);
        pb = (ProgressBar) findViewById(R.id.progressbar_goodsDetail_show);
        viewPager = (MainViewPager) findViewById(R.id.vp_goods_detail);
        // The pager is as wide as the window and three quarters as tall. For example, a width of
        // 1080 gives (1080 * 3) / 4 = 810.
        FrameLayout.LayoutParams lp_vp = new FrameLayout.LayoutParams(CommonUtil.getWindowWidth(this), (CommonUtil.getWindowWidth(this) * 3) / 4);
        viewPager.setLayoutParams(lp_vp);
        tv_name = (TextView) findViewById(R.id.tv_goodsDetail_name);
        tv_price = (TextView) findViewById(R.id.tv_goodsDetail_price);
        tv_desc = (TextView) findViewById(R.id.tv_goodsDetail_desc);
        tv_collect = (TextView) findViewById(R.id.tv_gooddetail_collect);
        tv_gotobuy = (TextView) findViewById(R.id.tv_gooddetail_gotobuy);
        iv_back = (ImageView) findViewById(R.id.iv_goodDetail_back);
        listView = (InsideListView) findViewById(R.id.lv_goodsDetail);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Relies on ll_dots holding one child per page, which loadData guarantees by
                // adding one dot for each pager image.
                for (int point = 0; point < viewPager.getAdapter().getCount(); point++) {

                    if (point == position) {

                        ll_dots.getChildAt(point).setBackgroundResource(R.drawable.dot_select);

                    } else {

                        ll_dots.getChildAt(point).setBackgroundResource(R.drawable.dot_unselect);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Created here on the main thread, so handleMessage runs on the main thread even when the
        // timer thread sends the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the page index that the timer task computed.
                vpSelectItem(msg.what);
                super.handleMessage(msg);
            }
        };
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showShare(GoodsDetailActivity.this);
            }
        });
        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user is not logged in, tapping collect does nothing.
                if (CommonUtil.getSP(GoodsDetailActivity.this).getBoolean("isLogin", false)) {
                    // Turns off the xUtils HTTP cache for POST, so the request reaches the server
                    // instead of returning a cached response.
                    HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
                    final HttpUtils httpUtils = new HttpUtils();
                    final RequestParams params = new RequestParams();
                    String sessionId = CommonUtil.getSP(GoodsDetailActivity.this).getString("sessionId", "");
                    params.addBodyParameter("sessionId", sessionId);
                    if (isCollect) {
                        CommonUtil.toast(getApplicationContext(), "您已经收藏过了");
                    } else {
                        params.addBodyParameter("goodsId", goodsId);
                        String url = Api.COLLECT_GOOD;
                        if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
                            CommonUtil.toastNoNetWork(getApplicationContext());
                        } else {
                            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                                        // getBoolean throws JSONException if "success" is missing;
                                        // the exception is caught below and only printed.
                                        boolean isSuccess = jsonObject.getBoolean("success");
                                        if (isSuccess) {
                                            // The local flag and the button change only after the
                                            // server reports success. On failure the server's msg
                                            // text is shown instead.
                                            isCollect = true;
                                            Drawable drawable = getResources().getDrawable(R.drawable.star_red);
                                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                            tv_collect.setCompoundDrawables(drawable, null, null, null);//只放左边
                                            tv_collect.setText("已收藏");
                                        } else {
                                            String msg = jsonObject.getString("msg");
                                            CommonUtil.toast(getApplicationContext(), msg);
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {

                                }

                            });
                        }


                    }
                }
            }
        });

        tv_gotobuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop address comes with the detail; until it is there the tap does nothing.
                if (goodDetail == null) {
                    return;
                }
                // Caching for POST is turned off here as well, so every tap sends a fresh click
                // record.
                HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
                RequestParams params = new RequestParams();
                params.addBodyParameter("goodsId", goodsId);
                params.addBodyParameter("goodsName", goodsName);
                HttpUtils httpUtils = new HttpUtils();
                String url = Api.NOTE_GOTOBUY_TIMES;
                if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
                    CommonUtil.toastNoNetWork(getApplicationContext());
                } else {
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // A reply without "success" is treated as a connection failure,
                                // while success=false leaves the screen unchanged. Only
                                // success=true opens the goods URL.
                                if (jsonObject.has("success")) {
                                    boolean isSuccess = jsonObject.getBoolean("success");
                                    if (isSuccess) {

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // Any activity that handles ACTION_VIEW for this URI can
                                        // open it.
                                        Uri content_url = Uri.parse(goodDetail.getGoods().getTaobao());
                                        System.out.println("地址----》》"+goodDetail.getGoods().getTaobao());
                                        intent.setData(content_url);

                                        startActivity(intent);

                                    }
                                } else {
                                    CommonUtil.toastConnFailure(getApplicationContext());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            CommonUtil.toastConnFailure(getApplicationContext());
                        }
                    });
                }
            }
        });

    }

    /**
     * Builds the same ACTION_VIEW intent as the buy button. It needs goodDetail to be non-null.
     */
    private Intent getViewWebIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(goodDetail.getGoods().getTaobao());
        System.out.println("------>>>>" + goodDetail.getGoods().getTaobao());
        intent.setData(uri);
        return intent;
    }

    /**
     * Prints the activities that can handle the intent, then pins the intent to one fixed package
     * and class. startActivity throws ActivityNotFoundException when no such activity is
     * installed.
     */
    private void startActivityForIntent(Intent intent) {
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
        System.out.println("activities--->>" + resolveInfos);
        if (resolveInfos != null) {
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo resolveInfo = resolveInfos.get(i);
                System.out.println("包名+类名" + resolveInfo.activityInfo.name);
            }
        }
        intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when there were no pager pictures or the detail had not loaded. cancel
        // stops any further ticks.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The extra keys here must match the ones loadData reads.
     */
    public static void intent2this(Activity activity, String goodsId, String goodsName) {
        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("goodsName", goodsName);
        activity.startActivity(intent);
    }

    private void vpSelectItem(int index) {

        // A smooth scroll that also fires onPageSelected. Setting count keeps the next timer tick
        // moving on from this page; a manual swipe updates the dots but not count.
        viewPager.setCurrentItem(index, true);
        count = index;


        // Same dot update as onPageSelected, with exactly one dot selected.
        for (int point = 0; point < viewPager.getAdapter().getCount(); point++) {
            if (point == index) {
                ll_dots.getChildAt(point).setBackgroundResource(R.drawable.dot_select);
            } else {
                ll_dots.getChildAt(point).setBackgroundResource(R.drawable.dot_unselect);
            }
        }
    }

    //友盟统计页面
    @Override
    public void onResume() {
        super.onResume();
        // The class name is used as the page name. It must pair with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started, with the same page name.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }
}
