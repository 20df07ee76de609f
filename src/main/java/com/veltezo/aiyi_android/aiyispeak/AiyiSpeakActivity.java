/*
 * Shows a paged list of posts under a header that holds the member's name, avatar and three
 * rotated text lines, all filled from one POST endpoint. Every load goes through downLoad:
 * onCreate, pull-down refresh, load-more and a network-available callback each call it with a page
 * number, and they share currentPage as the cursor. On success the response fills the header,
 * caches member fields in shared preferences, and appends posts to the list the adapter displays.
 * The connectivity receiver is bound in onResume and unbound in onPause, and while it reports no
 * network a spinner runs. Header and toolbar clicks check the stored "isLogin" flag before opening
 * publish or personal screens, otherwise LoginActivity.
 */
package com.veltezo.aiyi_android.aiyispeak;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.aiyispeak.bean.AiYiSayList;
import com.veltezo.aiyi_android.aiyispeak.bean.MemberInfo;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.customview.RotateTextView;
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

public class AiyiSpeakActivity extends Activity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    /**
     * The three rotated header views, in order: the i-th element of the response's
     * "confessionList" array is written into the i-th view.
     */
    private List<TextView> confessionList;
    private RotateTextView tv_aiyi_speak_1;
    private RotateTextView tv_aiyi_speak_2;
    private RotateTextView tv_aiyi_speak_3;
    private RefreshLayout refreshLayout;
    private CustomListView listView;
    private AiYiSpeakAdapter adapter;
    private List<AiYiSayList> aiYiSayLists;
    /**
     * Next page to request: the one after the page last loaded, set only after a successful load,
     * so a failed page is requested again. Pull-down refresh and network return reset it to 1.
     */
    private int currentPage = 1;
    private ImageView iv_back_aiyi_speak, aiyi_speak_edit_image, aiyi_speak_publish_borad, iv_progress_anim_aiyi_speak;
    private CircleImageView aiyi_speak_circleIV;
    private TextView aiyi_speak_user_name;
    /**
     * Avatar display options: memory and disk caching, with default_head shown while loading and
     * on failure; ARGB_4444 uses half the memory of ARGB_8888 per pixel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.default_head).showImageOnFail(R.drawable.default_head).bitmapConfig(Bitmap.Config.ARGB_4444).build();
    private Intent intoIntent;
    private ConnectivityReceiver connectivityReceiver;    // 网络监控
    private HttpUtils httpUtils;

    private MemberInfo member = null;
    /**
     * Spinner animation on iv_progress_anim_aiyi_speak: each downLoad call replaces it, while the
     * offline callback creates one only if none exists yet.
     */
    private ObjectAnimator rotate;
    /**
     * Preferences where downLoad caches the member's id, nickname and portrait.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiyi_speak);
        initView();
        setOnClickListenner();
    }

    private void initView() {
        sp = CommonUtil.getSP(this);
        intoIntent = getIntent();
        aiyi_speak_edit_image = (ImageView) findViewById(R.id.aiyi_speak_edit_image);
        iv_back_aiyi_speak = (ImageView) findViewById(R.id.iv_back_aiyi_speak);
        iv_progress_anim_aiyi_speak = (ImageView) findViewById(R.id.iv_progress_anim_aiyi_speak);

        // Inflated without a parent because it becomes the list's header view, added before
        // setAdapter below; on older platform versions ListView accepts headers only before an
        // adapter is set.
        View headView = getLayoutInflater().inflate(R.layout.item_aiyi_wall_of_loving, null);
        aiyi_speak_user_name = (TextView) headView.findViewById(R.id.aiyi_speak_user_name);
        aiyi_speak_circleIV = (CircleImageView) headView.findViewById(R.id.aiyi_speak_circleIV);
        aiyi_speak_publish_borad = (ImageView) headView.findViewById(R.id.aiyi_speak_publish_borad);
        tv_aiyi_speak_1 = (RotateTextView) headView.findViewById(R.id.tv_aiyi_speak_1);
        tv_aiyi_speak_2 = (RotateTextView) headView.findViewById(R.id.tv_aiyi_speak_2);
        tv_aiyi_speak_3 = (RotateTextView) headView.findViewById(R.id.tv_aiyi_speak_3);
        confessionList = new ArrayList<>();
        confessionList.add(tv_aiyi_speak_1);
        confessionList.add(tv_aiyi_speak_2);
        confessionList.add(tv_aiyi_speak_3);
        connectivityReceiver = new ConnectivityReceiver(this);
        // onResume binds the receiver again and installs the listener that reacts to network
        // changes.
        connectivityReceiver.bind(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container_aiyi_speak);
        listView = (CustomListView) findViewById(R.id.listview_aiyi_speak);
        refreshLayout.setColorScheme(R.color.umeng_comm_text_topic_light_color, R.color.umeng_comm_yellow, R.color.umeng_comm_green, R.color.umeng_comm_linked_text);
        // Waits for the first layout, since the refresh trigger distance in onGlobalLayout depends
        // on the parent's measured height.
        ViewTreeObserver vto = refreshLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        listView.addHeaderView(headView);
        aiYiSayLists = new ArrayList<>();
        adapter = new AiYiSpeakAdapter(this, aiYiSayLists);
        listView.setAdapter(adapter);
        // First page loads at creation, before any network callback arrives.
        downLoad(currentPage);
    }


    private void setOnClickListenner() {
        iv_back_aiyi_speak.setOnClickListener(this);
        aiyi_speak_edit_image.setOnClickListener(this);
        aiyi_speak_publish_borad.setOnClickListener(this);
        iv_progress_anim_aiyi_speak.setOnClickListener(this);
        aiyi_speak_circleIV.setOnClickListener(this);
        aiyi_speak_user_name.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectivityReceiver.bind(this);
        // Installed on every resume; the offline callback starts the spinner, the online callback
        // hides it and reloads from page 1.
        connectivityReceiver.setOnNetworkAvailableListener(new ConnectivityReceiver.OnNetworkAvailableListener() {
            @Override
            public void onNetworkUnavailable() {
                // No load may have run yet, so the spinner animation is created on demand.
                if (rotate == null) {
                    rotate = CommonUtil.loadProgressAnimation(iv_progress_anim_aiyi_speak);
                }
                iv_progress_anim_aiyi_speak.setVisibility(View.VISIBLE);
                rotate.start();
            }

            @Override
            public void onNetworkAvailable() {
                if (rotate != null) {
                    rotate.end();
                }
                iv_progress_anim_aiyi_speak.setVisibility(View.GONE);
                // Page 1 makes onSuccess clear the list, so the feed is rebuilt from the top
                // rather than appended to.
                currentPage = 1;
                downLoad(currentPage);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        connectivityReceiver.unbind(this);
    }

    @Override
    public void onClick(View view) {
        // Each publish or profile case first checks the stored "isLogin" flag; when logged out it
        // opens LoginActivity with a slide-in from the bottom.
        switch (view.getId()) {
            case R.id.iv_back_aiyi_speak:            //返回 退出activity
                finish();
                // The transition is set after finish so the screen slides out toward the bottom.
                CommonUtil.activityChangedAnimation(this, R.anim.no_anim, R.anim.out_to_bottom);
                break;
            case R.id.aiyi_speak_edit_image:            //发布爱意说
                if (CommonUtil.getSP(this).getBoolean("isLogin", false)) {
                    Intent publishIntent = new Intent();
                    publishIntent.setClass(this, PublishContentActivity.class);
                    // The edit icon and the header board open the same screen and differ only in
                    // this extra, "1" here and "2" below.
                    publishIntent.putExtra("ispublishStr", "1");
                    startActivity(publishIntent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom, R.anim.no_anim);
                }
                break;
            case R.id.aiyi_speak_publish_borad:            //发布爱意说
                if (CommonUtil.getSP(this).getBoolean("isLogin", false)) {
                    Intent publishBoradIntent = new Intent();
                    publishBoradIntent.setClass(this, PublishContentActivity.class);
                    publishBoradIntent.putExtra("ispublishStr", "2");
                    startActivity(publishBoradIntent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom, R.anim.no_anim);
                }
                break;
            case R.id.aiyi_speak_circleIV:            //我的爱意说
                if (CommonUtil.getSP(this).getBoolean("isLogin", false)) {
                    startActivity(new Intent(this, MyAiyiSpeakActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom, R.anim.no_anim);
                }
                break;
            case R.id.aiyi_speak_user_name:            //我的爱意说
                if (CommonUtil.getSP(this).getBoolean("isLogin", false)) {
                    Intent myAiyiIntent = new Intent();
                    myAiyiIntent.setClass(this, MyAiyiSpeakActivity.class);
                    startActivity(myAiyiIntent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom, R.anim.no_anim);
                }
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Trigger distance is 40% of the parent's height, capped at 500 dp. Example: parent 1000
        // px at density 2 gives min(400, 1000) = 400 px; parent 3000 px gives min(1200, 1000) =
        // 1000 px.
        Float mDistanceToTriggerSync = Math.min(((View) refreshLayout.getParent()).getHeight() * 0.4f, 500 * metrics.density);
        try {
            // Writes SwipeRefreshLayout's private field by reflection; if the field is absent or
            // not writable the exception is printed and the default distance stays.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");
            field.setAccessible(true);
            field.setFloat(refreshLayout, mDistanceToTriggerSync); // 改变滑动距离
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewTreeObserver obs = refreshLayout.getViewTreeObserver();
        // Removed after the first pass so the distance is set once, not on every layout.
        obs.removeOnGlobalLayoutListener(this);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        downLoad(currentPage);
    }

    @Override
    public void onLoad() {
        // After a successful load currentPage already points at the next page, so this fetches it;
        // after a failure it repeats the same page.
        downLoad(currentPage);
        // The load-more indicator is cleared after 1500 ms whether or not the request has
        // finished.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setLoading(false);
            }
        }, 1500);

    }

    public void downLoad(final int pageNum) {
        // A fresh spinner is built and started for every request.
        rotate = CommonUtil.loadProgressAnimation(iv_progress_anim_aiyi_speak);
        rotate.start();
        // Offline: only a toast is shown and no request is sent.
        if (!connectivityReceiver.hasConnection()) {
            CommonUtil.toastNoNetWork(this);
        } else {
            httpUtils = new HttpUtils();
            // POST caching is turned off so each page request reaches the server instead of
            // returning a cached reply.
            httpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
            final RequestParams params = new RequestParams();
            // Without a stored session the parameter is sent as an empty string.
            params.addBodyParameter("sessionId", CommonUtil.getSP(this).getString("sessionId", ""));
            params.addBodyParameter("pageNum", pageNum + "");
            httpUtils.send(HttpRequest.HttpMethod.POST, Api.SHOW_AIYI_SPEAK, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // Page 1 replaces the list and later pages append. Example: refresh clears
                        // and loads page 1, then load-more appends page 2.
                        if (pageNum == 1) {
                            aiYiSayLists.clear();
                        }
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        Log.i("AiyiSpeakActivity", jsonObject.toString());
                        JSONObject jsonMember = jsonObject.getJSONObject("member");
                        // The response carries an empty "member" object for a visitor, so the
                        // header shows "未登录" and the default avatar instead.
                        if (!jsonMember.toString().equals("{}")) {
                            aiyi_speak_user_name.setText(jsonMember.getString("nickname"));
                            ImageLoader.getInstance().displayImage(jsonMember.getString("portrait"), aiyi_speak_circleIV, options);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("AiYiSpeakId", jsonMember.getInt("id") + "");
                            editor.putString("AiYiNickname", jsonMember.getString("nickname"));
                            editor.putString("AiYiPortrait", jsonMember.getString("portrait"));
                            editor.commit();
                        } else {
                            aiyi_speak_user_name.setText("未登录");
                            aiyi_speak_circleIV.setBackground(getResources().getDrawable(R.drawable.default_head));
                        }
                        //头部自动变换文字初始化
                        JSONArray jsonConfession = jsonObject.getJSONArray("confessionList");
                        // One header view per array element, matched by index.
                        for (int i = 0; i < jsonConfession.length(); i++) {
                            JSONObject json = (JSONObject) jsonConfession.get(i);
                            confessionList.get(i).setText(json.getString("member_nickname") + ":" + json.getString("confession_content"));
                        }
                        JSONArray jsonAiYiSayList = jsonObject.getJSONArray("aiyiSayList");
                        for (int i = 0; i < jsonAiYiSayList.length(); i++) {
                            // Each post is parsed and appended after any already loaded.
                            AiYiSayList aiYiSayList = AiYiSayList.fromJson(jsonAiYiSayList.getJSONObject(i));
                            aiYiSayLists.add(aiYiSayList);
                        }
                        Log.i("aiYiSayLists", aiYiSayLists.toString());
                        if (rotate != null) {
                            rotate.end();
                        }
                        // The next page follows the page this response carries, and is set only on
                        // a fully parsed response. A JSONException skips this, so the page stays the
                        // same.
                        currentPage = pageNum + 1;
                        iv_progress_anim_aiyi_speak.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Posts appended before the parse error are still shown, then the failure
                        // path stops the indicators.
                        adapter.notifyDataSetChanged();
                        onFailure(null, e.getMessage());
                    }
                }

                // On failure, and on a reply that can't be parsed, the spinner and refresh indicator
                // are stopped and currentPage is left unchanged.
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (rotate != null) {
                        rotate.end();
                    }
                    iv_progress_anim_aiyi_speak.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    CommonUtil.toastConnFailure(AiyiSpeakActivity.this);
                }
            });

        }
    }
}
