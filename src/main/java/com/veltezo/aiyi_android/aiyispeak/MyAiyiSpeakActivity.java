/*
 * Shows a user's paged list of posts under a header with their portrait, loading each page by POST
 * and parsing the JSON into beans for the list adapter. onCreate builds the views and requests
 * page 1, and pull-to-refresh, load-more and a regained network connection each call
 * loadMySpeakData again. The shared myAiyiCurrentPage field holds the next page to request and
 * only advances after a page parses. The server's nowTime fills the date fields, and the adapter
 * is rebuilt once when they are first known. The connectivity receiver is bound in onResume and
 * unbound in onPause.
 */
package com.veltezo.aiyi_android.aiyispeak;

import com.veltezo.aiyi_android.Api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.swipe_refresh.CustomListView;
import com.veltezo.aiyi_android.swipe_refresh.RefreshLayout;
import com.veltezo.aiyi_android.utils.CommonUtil;
import com.veltezo.aiyi_android.utils.ConnectivityReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的爱宜说
 */
@SuppressLint("NewApi")
public class MyAiyiSpeakActivity extends Activity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private ObjectAnimator rotate;//圆形进度条动画
    private ImageView iv_back_my_aiyi_speak;//返回按钮
    /**
     * Raw nowTime string from the last response; the date fields are cut out of it.
     */
    private String current_time = "";//当前时间
    private CustomListView myAiyiListView;//自定义listview
    private List<MyAiYiSpeakBean> myAiyiList;//爱宜说数据集合
    private MyAiyiSpeakListAdapter myAiyiAdapter = null;//爱宜说适配器
    private CircleImageView circleImageView;//头像
    private ConnectivityReceiver myAiyiConnectivityReceiver;//网络连接监听器
    private RefreshLayout myAiyiRefres;//刷新布局（下拉刷新）
    private String  isPublish = "";//发表标记，为"0"时在首页列表前插入一条占位数据
    private ImageView my_aiyi_speak_iv_progress_anim;//进度条
    /**
     * Next page to request: reset to 1 by refresh or a regained network, and set to pageNum + 1
     * after each parsed response, so load-more fetches the following page.
     */
    private int myAiyiCurrentPage = 1;//当前页
    /**
     * Both loading and failure show the default head, and ARGB_4444 uses half the memory of
     * ARGB_8888 per pixel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.default_head)
            .showImageOnFail(R.drawable.default_head)
            .bitmapConfig(Bitmap.Config.ARGB_4444)
            .build();//头像图片显示选项
    /**
     * "-1" means no userId extra was passed; the request then identifies the user by the stored
     * sessionId instead of a userId.
     */
    private String userId = "-1";
    private HttpUtils httpUtils;//网络请求
    private String now_year;//当前日期的年
    private String now_month;//当前日期的月
    private String now_day;//当前日期的日

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_aiyi_shuo_speak);
        initView();
    }

    /**
     * Reads the optional userId, wires the views and listeners, then requests page 1.
     */
    @SuppressWarnings("deprecation")
    /**
     * 控件初始化
     */
    private void initView() {
        if(getIntent().hasExtra("userId")){
            userId = getIntent().getStringExtra("userId");
        }
        // Created before the adapter so the adapter and the response parser work on the same list
        // instance.
        myAiyiList = new ArrayList<MyAiYiSpeakBean>();
        iv_back_my_aiyi_speak = (ImageView) findViewById(R.id.iv_back_my_aiyi_speak);
        iv_back_my_aiyi_speak.setOnClickListener(this);
        myAiyiListView = (CustomListView) findViewById(R.id.my_aiyi_speak_listview);
        myAiyiListView.setDivider(null);
        myAiyiListView.setCacheColorHint(0);

        my_aiyi_speak_iv_progress_anim = (ImageView) findViewById(R.id.my_aiyi_speak_iv_progress_anim);

        View headView = getLayoutInflater().inflate(
                R.layout.item_my_aiyi_header, null);
        circleImageView = (CircleImageView) headView.findViewById(R.id.my_aiyi_speak_circleIV);

        myAiyiRefres = (RefreshLayout) findViewById(R.id.my_aiyi_speak_swipe_container);
        myAiyiConnectivityReceiver = new ConnectivityReceiver(MyAiyiSpeakActivity.this);

        myAiyiRefres.setColorScheme(R.color.umeng_comm_text_topic_light_color,
                R.color.umeng_comm_yellow, R.color.umeng_comm_green,
                R.color.umeng_comm_linked_text);
        ViewTreeObserver vto = myAiyiRefres.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        myAiyiRefres.setOnRefreshListener(this);
        myAiyiRefres.setOnLoadListener(this);
        // The header is added before setAdapter so the ListView wraps the adapter with room for
        // it; the header counts as one extra row in the list's item count.
        myAiyiListView.addHeaderView(headView);

        // now_month and now_day are still null here, since the first response has not arrived;
        // onSuccess replaces this adapter once the dates are set.
        myAiyiAdapter = new MyAiyiSpeakListAdapter(myAiyiList,
                MyAiyiSpeakActivity.this,now_month,now_day,userId);
        myAiyiListView.setAdapter(myAiyiAdapter);
        loadMySpeakData(myAiyiCurrentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against a null list before the receiver can trigger a reload that fills it.
        if (myAiyiList == null) {
            myAiyiList = new ArrayList<MyAiYiSpeakBean>();
        }
        // On losing the network the spinner is shown and run; on regaining it, the list is
        // reloaded from page 1.
        myAiyiConnectivityReceiver.bind(MyAiyiSpeakActivity.this);
        myAiyiConnectivityReceiver
                .setOnNetworkAvailableListener(new ConnectivityReceiver.OnNetworkAvailableListener() {
                    @Override
                    public void onNetworkUnavailable() {
                        if (rotate == null) {// 进度条动画
                            rotate = CommonUtil
                                    .loadProgressAnimation(my_aiyi_speak_iv_progress_anim);
                        }
                        my_aiyi_speak_iv_progress_anim.setVisibility(View.VISIBLE);
                        rotate.start();
                    }

                    @Override
                    public void onNetworkAvailable() {
                        // 停止加载动画
                        if (rotate != null) {
                            rotate.end();
                        }
                        myAiyiCurrentPage = 1;
                        loadMySpeakData(myAiyiCurrentPage);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        myAiyiConnectivityReceiver.unbind(MyAiyiSpeakActivity.this);
    }

    /**
     * Runs once after the first layout, when the parent's height is known. The trigger distance is
     * the smaller of 40% of the parent height and 500dp: a 1000px parent at density 2 gives
     * min(400, 1000) = 400px.
     */
    @Override
    public void onGlobalLayout() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        Float mDistanceToTriggerSync = Math.min(((View) myAiyiRefres
                .getParent()).getHeight() * 0.4f, 500 * metrics.density);
        try {
            // The distance is written into SwipeRefreshLayout's private field by reflection; any
            // failure is only printed, and the default distance stays.
            Field field = SwipeRefreshLayout.class
                    .getDeclaredField("mDistanceToTriggerSync");
            field.setAccessible(true);
            field.setFloat(myAiyiRefres, mDistanceToTriggerSync);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the listener keeps this from running on every later layout pass.
        ViewTreeObserver obs = myAiyiRefres.getViewTreeObserver();
        obs.removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onRefresh() {
        myAiyiCurrentPage = 1;
        loadMySpeakData(myAiyiCurrentPage);
    }

    /**
     * Loads the next page, then clears the loading flag after 1500 ms whether or not the request
     * has finished.
     */
    @Override
    public void onLoad() {
        loadMySpeakData(myAiyiCurrentPage);
        myAiyiRefres.postDelayed(new Runnable() {
            @Override
            public void run() {
                myAiyiRefres.setLoading(false);
            }
        }, 1500);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {

            case R.id.iv_back_my_aiyi_speak:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * pageNum decides whether the list is cleared and what the page counter becomes, while the
     * request body sends myAiyiCurrentPage; every caller sets that field to pageNum before
     * calling.
     */
    private void loadMySpeakData(final int pageNum){
        // A new animator is made on each call, replacing the one the callbacks end.
        rotate = CommonUtil.loadProgressAnimation(my_aiyi_speak_iv_progress_anim);
        rotate.start();
        boolean isNetWork = NetworkUtils.isNetworkAvaiable(MyAiyiSpeakActivity.this);
        if(!isNetWork){
            CommonUtil.toastNoNetWork(MyAiyiSpeakActivity.this);
        }else{
            RequestParams params = new RequestParams();
            String sessionId = CommonUtil.getSP(MyAiyiSpeakActivity.this).getString("sessionId", "");
            // The request carries either sessionId or userId, never both.
            if("-1".equals(userId)){
                params.addBodyParameter("sessionId", sessionId);
            }else{
                params.addBodyParameter("userId", userId);
            }
            params.addBodyParameter("pageNum", myAiyiCurrentPage+"");
            httpUtils = new HttpUtils();
            // Turns off xUtils caching for POST on the static cache shared by all HttpUtils
            // instances, so every page is fetched fresh.
            HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
            httpUtils.send(HttpRequest.HttpMethod.POST, Api.MY_AIYI_SPEAK_DATA, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    my_aiyi_speak_iv_progress_anim.setVisibility(View.GONE);
                    try {
                        // Clearing only for page 1 lets a refresh replace the list while later
                        // pages append to it.
                        if(pageNum == 1){
                            myAiyiList.clear();
                        }
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        JSONObject jsonObjMember = jsonObject.getJSONObject("member");
                        if(!jsonObjMember.toString().isEmpty()){
                            ImageLoader.getInstance().displayImage(jsonObjMember.getString("portrait"), circleImageView, options);
                        }else{
                            circleImageView.setBackground(getResources().getDrawable(R.drawable.default_head));
                        }

                        current_time = jsonObjMember.getString("nowTime");
                        if(jsonObjMember.has("isPublish")) {
                            // When the key is absent, isPublish keeps its value from an earlier
                            // response.
                            isPublish = jsonObjMember.getString("isPublish");
                        }
                        // The placeholder bean has childId -1 and no content, and it always sits
                        // first in the list on page 1.
                        if(pageNum == 1 && isPublish.equals("0")) {
                            MyAiYiSpeakBean firstBean = new MyAiYiSpeakBean();
                            firstBean.setChildId(-1);
                            myAiyiList.add(firstBean);
                        }

                        boolean dateWasUnknown = now_month == null;
                        // Expects nowTime to begin with year, month and day at fixed positions:
                        // characters 0–3, 5–6 and 8–9. A string shorter than 10 characters throws
                        // StringIndexOutOfBoundsException, which the JSONException handler does
                        // not catch.
                        now_year = current_time.substring(0, 4);
                        now_month = current_time.substring(5, 7);
                        now_day = current_time.substring(8, 10);
                        // The adapter was built before the server's date was known; give it the date once.
                        if (dateWasUnknown) {
                            myAiyiAdapter = new MyAiyiSpeakListAdapter(myAiyiList, MyAiyiSpeakActivity.this, now_month, now_day, userId);
                            myAiyiListView.setAdapter(myAiyiAdapter);
                        }
                        // aiyiSayList is an array of groups, each group an array of posts; the
                        // group index i and position j are stored in each bean.
                        JSONArray jsonArray = jsonObject.getJSONArray("aiyiSayList");
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONArray jsonListOne = jsonArray.getJSONArray(i);
                            for(int j = 0; j < jsonListOne.length(); j++){
                                JSONObject jsonObjLittle = jsonListOne.getJSONObject(j);
                                int type = jsonObjLittle.getInt("type");
                                Log.i("success", type+"");
                                int sId = jsonObjLittle.getInt("sId");
                                String createTime = jsonObjLittle.getString("createTime");
                                // Type 1 posts carry a list of image URLs and no share data.
                                if(type == 1) {
                                    ArrayList<String> imageStr = new ArrayList<>();
                                    JSONArray jsonArrayImage = jsonObjLittle.getJSONArray("littleImagesList");
                                    for(int k = 0 ;k < jsonArrayImage.length();k++){
                                        imageStr.add(jsonArrayImage.getString(k));
                                    }
                                    // Both branches store the same text, since an empty text is
                                    // stored as "" either way.
                                    if(!jsonObjLittle.getString("text").equals("")) {
                                        String text = jsonObjLittle.getString("text");
                                        myAiyiList.add(new MyAiYiSpeakBean(sId, imageStr, text,
                                                createTime, type, "", "", i, j));
                                    }else
                                    {
                                        myAiyiList.add(new MyAiYiSpeakBean(sId, imageStr, "",
                                                createTime, type, "", "", i, j));
                                    }

                                }else if(type == 2){
                                    JSONObject jsonShare = jsonObjLittle.getJSONObject("shareEntity");
                                    String title = jsonShare.getString("title");
                                    String image = jsonShare.getString("image");
                                    if(!jsonObjLittle.getString("text").equals("")) {
                                        String text = jsonObjLittle.getString("text");
                                        myAiyiList.add(new MyAiYiSpeakBean(sId, null, text,
                                                createTime, type, title, image, i, j));
                                        Log.i("yang", "数据的条数"+myAiyiList.size());
                                    }else{
                                        myAiyiList.add(new MyAiYiSpeakBean(sId, null, "",
                                                createTime, type, title, image, i, j));
                                    }
                                    Log.i("yang","数据的条数"+myAiyiList.size());
                                }
                            }
                        }
                        Log.i("success", "数据的条数"+myAiyiList.size());

                        for(MyAiYiSpeakBean bean :myAiyiList){
                            Log.i("success","第"+ bean.getsId()+"条数据时："+bean.toString());

                        }
                        // 停止加载动画
                        if (rotate != null) {
                            rotate.end();
                        }
                        my_aiyi_speak_iv_progress_anim.setVisibility(View.GONE);
                        myAiyiAdapter.notifyDataSetChanged();
                        // Scrolls to the last row; the count includes the header, so with the
                        // header and 5 beans it selects position 5.
                        myAiyiListView.setSelection(myAiyiListView.getAdapter().getCount()
                                - 1);
                        myAiyiRefres.setRefreshing(false);
                        // The counter advances only after a page has fully parsed, so a failed
                        // page is requested again on the next load.
                        myAiyiCurrentPage = pageNum + 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 停止加载动画
                        if (rotate != null) {
                            rotate.end();
                        }
                        myAiyiAdapter.notifyDataSetChanged();
                        onFailure(null, e.getMessage());
                    }
                }

                // Shared by network errors and parse errors; for parse errors the error argument
                // is null and is not read.
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (rotate != null) {
                        rotate.end();
                    }
                    my_aiyi_speak_iv_progress_anim.setVisibility(View.GONE);
                    // Stops the pull-to-refresh indicator so the user can pull again.
                    myAiyiRefres.setRefreshing(false);
                    CommonUtil.toastConnFailure(MyAiyiSpeakActivity.this);
                }

            });
        }
    }
}
