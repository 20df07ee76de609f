/*
 * Builds a home screen fragment with an auto-advancing banner carousel, a search entry and ten
 * tappable search labels, all filled from one POST to Api.HOME_SEARCH_BILLBOARD. onCreate sizes
 * the layout from the "screeWidth" argument. onCreateView wires the views and runs the first
 * onRefresh, and each refresh parses the response into SListBean labels and IndexBean banners,
 * then rebuilds the banner images, dot indicators and pager adapter. While the fragment is
 * started, ScrollTask bumps currentItem every five seconds on a background thread and posts to
 * handler, which moves the pager on the main thread; the page listener writes the position back to
 * currentItem and updates the dots. A connectivity listener bound in onResume shows a spinner
 * while offline and refreshes when the network returns.
 */
package com.veltezo.aiyi_android.home;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.MyApplication;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.aiyishuo.AiyiShuoActivity;
import com.veltezo.aiyi_android.customview.MainViewPager;
import com.veltezo.aiyi_android.home.model.IndexBean;
import com.veltezo.aiyi_android.objectdescript.MainObjectdescriptActivity;
import com.veltezo.aiyi_android.reminder.AddRemindActivity;
import com.veltezo.aiyi_android.swipe_refresh.PullDownRefresh;
import com.veltezo.aiyi_android.utils.CommonUtil;
import com.veltezo.aiyi_android.utils.ConnectivityReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search box and the ten labels, as a one-shot global
 * layout listener that tunes the pull distance, and as the refresh listener for the pull-down
 * gesture.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        SwipeRefreshLayout.OnRefreshListener {

    private MainViewPager viewPager;
    private LinearLayout.LayoutParams lp;
    private LinearLayout.LayoutParams lp_1;
    private LinearLayout.LayoutParams lp3;
    private LinearLayout.LayoutParams lp4;
    private FrameLayout.LayoutParams lp2;
    private LinearLayout ll_dots;
    private int page = 1;
    private HttpUtils httpUtils;
    private List<IndexBean> indexBeans;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Set by the constructor to the most recently constructed instance; the banner tap handler
     * starts activities through it.
     */
    private static HomeFragment homeFragment;
    private boolean canLoadMore = true;
    private List<SListBean> sListBeans;
    private Context mContext;
    /**
     * A quarter of the screen width in pixels, computed in onCreate; e.g. a width of 1080 gives
     * 270.
     */
    private int labelSize;
    private ImageView pb_home_fragment;
    private ObjectAnimator rotate;
    private LinearLayout ll_load_image;
    /**
     * Filled in initTextView with the ten labels in order, so index i matches entry i of
     * sListBeans and the position passed to JumpToActivity.
     */
    private List<TextView> tvLists = null;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * One ImageView per banner, rebuilt on each successful load; its size is the modulus that maps
     * virtual pager positions to images and dot indices.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Created on the main thread in onCreateView, so its messages run there and may touch the
     * pager, which ScrollTask must not do from its executor thread.
     */
    private Handler handler;
    /**
     * Starts at 1000 rather than 0 so the pager has positions to move back to from the first page;
     * it is shared by ScrollTask, handler, the page listener and the banner tap handler.
     */
    private int currentItem = 1000; // 当前图片的索引号
    /**
     * True while the user drags the banner, as set by MyPageChangeListener; ScrollTask skips its
     * step while it is set so it does not fight the gesture.
     */
    boolean nowAction = false;
    private PullDownRefresh refreshLayout;
    private ConnectivityReceiver connectivityReceiver;

    private TextView tv_search_home;
    private TextView tv_home_1,tv_home_2,tv_home_3,tv_home_4,tv_home_5,tv_home_6,tv_home_7,tv_home_8,tv_home_9,tv_home_10;

    public HomeFragment() {
        homeFragment = this;
    }

    /**
     * Stores the screen width in the arguments so onCreate can size the labels and the banner.
     */
    public static HomeFragment newInstance(int screeWidth) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("screeWidth", screeWidth);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
    }

    private int viewPagerWidth;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        // Pairs with the unbind in onPause, so the listener below is attached again on every
        // resume.
        connectivityReceiver.bind(getActivity());
        connectivityReceiver
                .setOnNetworkAvailableListener(new ConnectivityReceiver.OnNetworkAvailableListener() {
                    @Override
                    public void onNetworkUnavailable() {
                        // Reuses the animation a refresh has already made; otherwise creates one
                        // for the spinner view.
                        if (rotate == null) {
                            rotate = CommonUtil.loadProgressAnimation(pb_home_fragment);
                        }
                        pb_home_fragment.setVisibility(View.VISIBLE);
                        rotate.start();
                    }

                    @Override
                    public void onNetworkAvailable() {
                        if(rotate != null){
                            rotate.end();
                        }
                        pb_home_fragment.setVisibility(View.GONE);
                        // On reconnect, resets page to 1 and reloads the whole screen through
                        // onRefresh, then sets the application's left-init flag.
                        page = 1;
                        onRefresh();
                        MyApplication.setIsLeftInit(true);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        connectivityReceiver.unbind(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments none of the sizes are set: viewPagerWidth stays 0, so the banner gets
        // zero size, and lp, lp_1, lp3 and lp4 stay null.
        if (getArguments() != null) {
            int screeWidth = getArguments().getInt("screeWidth");
            this.viewPagerWidth = screeWidth;
            this.labelSize = screeWidth / 4;
            lp = new LinearLayout.LayoutParams(labelSize, labelSize);
            lp_1 = new LinearLayout.LayoutParams(labelSize, labelSize);
            lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    labelSize);
            lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.fragment_home, null);
        ll_load_image = (LinearLayout) rootView.findViewById(R.id.ll_load_image);

        refreshLayout = (PullDownRefresh) rootView.findViewById(R.id.pullDownRefresh_home);
        refreshLayout.setColorScheme(R.color.umeng_comm_text_topic_light_color,
                R.color.umeng_comm_yellow,
                R.color.umeng_comm_green,
                R.color.umeng_comm_linked_text);
        // The listener runs after the first layout, when the parent height is known, so
        // onGlobalLayout can set the pull distance.
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        refreshLayout.setOnRefreshListener(this);
        ll_dots = (LinearLayout) rootView.findViewById(R.id.ll_dots_home);
        tv_search_home = (TextView) rootView.findViewById(R.id.tv_search_home);
        tv_search_home.setOnClickListener(this);
        // Created here, before onResume binds it again and attaches the network listener;
        // onRefresh below needs it for hasConnection.
        connectivityReceiver = new ConnectivityReceiver(getActivity());
        connectivityReceiver.bind(getActivity());
        //find tv
        initTextView(rootView);

        pb_home_fragment = (ImageView) rootView.findViewById(R.id.pb_home_fragment);
        viewPager = (MainViewPager) rootView.findViewById(R.id.vp_index_home);
        // Banner height follows a 16:9 ratio with integer division, e.g. a width of 1080 gives
        // 1080 * 9 / 16 = 607.
        lp2 = new FrameLayout.LayoutParams(viewPagerWidth, viewPagerWidth * 9 / 16);
        viewPager.setLayoutParams(lp2);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        // 利用消息机制，由ScrollTask每隔五秒换一次图
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                viewPager.setCurrentItem(currentItem);
            }
        };

        // Runs after every view field above is set, because the request and its callback use them.
        onRefresh();
        viewPager.setOnSingleTouchListener(new MainViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(View v) {
                // Assumes a load has filled indexBeans with at least one banner; the pager
                // position maps to a banner by modulo, e.g. 1001 with 3 banners gives banner index
                // 2.
                IndexBean indexBean = indexBeans.get(viewPager.getCurrentItem()
                        % indexBeans.size());
                Log.i("touch", "ti_type+" + indexBean.getBi_type());

                // The action depends on the banner index plus one taken from currentItem: the
                // first banner switches MainActivity's pager to page 1, the second opens login
                // when the "isLogin" preference is false or AddRemindActivity otherwise, the third
                // opens AiyiShuoActivity with the banner's bi_gosId, and any later banner does
                // nothing.
                switch (currentItem % indexBeans.size() + 1) {
                    case 1:
                        MainActivity.fragViewPager.setCurrentItem(1);
                        break;
                    case 2:
                        if(!CommonUtil.getSP(getActivity()).getBoolean("isLogin", false)) {
                            Intent intent = new Intent(getActivity(),LoginActivity.class);
                            homeFragment.startActivity(intent);
                            CommonUtil.activityChangedAnimation(getActivity(), R.anim.in_from_bottom,
                                    R.anim.no_anim);
                        } else {
                            Intent fragRemindintent = new Intent();
                            fragRemindintent
                                    .setClass(mContext, AddRemindActivity.class);
                            homeFragment.startActivity(fragRemindintent);
                            CommonUtil.activityChangedAnimation(getActivity(), R.anim.in_from_bottom,
                                    R.anim.no_anim);
                        }
                        break;
                    case 3:
                        AiyiShuoActivity.intent2this(getActivity(), indexBean.getBi_gosId(), "");
                        break;
                }
            }
        });
        // 设置让它具有焦点
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        return rootView;
    }

    /**
     * Finds the ten labels, applies the bold typeface helper to each, stores them in tvLists in
     * order and routes their clicks to onClick.
     */
    private void initTextView(View rootView) {
        tv_home_1 = (TextView) rootView.findViewById(R.id.tv_home_1);
        CommonUtil.TextTypeBold(tv_home_1, getActivity());
        tv_home_2 = (TextView) rootView.findViewById(R.id.tv_home_2);
        CommonUtil.TextTypeBold(tv_home_2, getActivity());
        tv_home_3 = (TextView) rootView.findViewById(R.id.tv_home_3);
        CommonUtil.TextTypeBold(tv_home_3, getActivity());
        tv_home_4 = (TextView) rootView.findViewById(R.id.tv_home_4);
        CommonUtil.TextTypeBold(tv_home_4, getActivity());
        tv_home_5 = (TextView) rootView.findViewById(R.id.tv_home_5);
        CommonUtil.TextTypeBold(tv_home_5, getActivity());
        tv_home_6 = (TextView) rootView.findViewById(R.id.tv_home_6);
        CommonUtil.TextTypeBold(tv_home_6, getActivity());
        tv_home_7 = (TextView) rootView.findViewById(R.id.tv_home_7);
        CommonUtil.TextTypeBold(tv_home_7, getActivity());
        tv_home_8 = (TextView) rootView.findViewById(R.id.tv_home_8);
        CommonUtil.TextTypeBold(tv_home_8, getActivity());
        tv_home_9 = (TextView) rootView.findViewById(R.id.tv_home_9);
        CommonUtil.TextTypeBold(tv_home_9, getActivity());
        tv_home_10 = (TextView) rootView.findViewById(R.id.tv_home_10);
        CommonUtil.TextTypeBold(tv_home_10, getActivity());

        tvLists = new ArrayList<>();
        tvLists.add(tv_home_1);
        tvLists.add(tv_home_2);
        tvLists.add(tv_home_3);
        tvLists.add(tv_home_4);
        tvLists.add(tv_home_5);
        tvLists.add(tv_home_6);
        tvLists.add(tv_home_7);
        tvLists.add(tv_home_8);
        tvLists.add(tv_home_9);
        tvLists.add(tv_home_10);

        tv_home_1.setOnClickListener(this);
        tv_home_2.setOnClickListener(this);
        tv_home_3.setOnClickListener(this);
        tv_home_4.setOnClickListener(this);
        tv_home_5.setOnClickListener(this);
        tv_home_6.setOnClickListener(this);
        tv_home_7.setOnClickListener(this);
        tv_home_8.setOnClickListener(this);
        tv_home_9.setOnClickListener(this);
        tv_home_10.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Each call makes and starts a new spinner animation, replacing the reference in rotate,
        // so the callbacks below end the latest one.
        rotate = CommonUtil.loadProgressAnimation(pb_home_fragment);
        rotate.start();
        // Without a connection a toast is shown and no request is sent.
        if (!connectivityReceiver.hasConnection()) {
            CommonUtil.toastNoNetWork(getActivity());
        } else {
            httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // Turns off the library's cache for POST so a refresh reaches the server instead of
            // replaying a stored reply; the request carries an empty parameter set.
            httpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
            httpUtils
                    .send(HttpRequest.HttpMethod.POST,
                            Api.HOME_SEARCH_BILLBOARD,
                            params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onLoading(long total, long current,
                                                      boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    // The user has left the screen meanwhile.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // A body that is not valid JSON only prints the stack trace,
                                    // and none of the steps after the failing line run.
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                responseInfo.result);
                                        Log.i("首页", responseInfo.result);
                                        //设置数据，并将tv Visibility。
                                        sListBeans = SListBean.fromJson(jsonObject);
                                        // tvLists holds exactly ten labels; entries past the tenth
                                        // are not shown. Labels past the list length keep their old
                                        // text and are hidden below.
                                        for (int i = 0; i < sListBeans.size() && i < tvLists.size(); i++) {
                                            tvLists.get(i).setText(sListBeans.get(i).getSearch_name());
                                        }

                                        // All ten are shown first so labels hidden by an earlier,
                                        // shorter response reappear; the next loop then hides
                                        // those past the new list length, e.g. 7 entries hides
                                        // labels 8 to 10.
                                        tv_home_1.setVisibility(View.VISIBLE);
                                        tv_home_2.setVisibility(View.VISIBLE);
                                        tv_home_3.setVisibility(View.VISIBLE);
                                        tv_home_4.setVisibility(View.VISIBLE);
                                        tv_home_5.setVisibility(View.VISIBLE);
                                        tv_home_6.setVisibility(View.VISIBLE);
                                        tv_home_7.setVisibility(View.VISIBLE);
                                        tv_home_8.setVisibility(View.VISIBLE);
                                        tv_home_9.setVisibility(View.VISIBLE);
                                        tv_home_10.setVisibility(View.VISIBLE);
                                        for (int i = sListBeans.size(); i < tvLists.size(); i++) {
                                            tvLists.get(i).setVisibility(View.INVISIBLE);
                                        }

                                        // 即每次加载的时候清空dots和图片
                                        if (ll_dots.getChildCount() > 0) {
                                            ll_dots.removeAllViews();
                                        }
                                        // Clearing imageViews together with the dots keeps dot i
                                        // matched to image i, which changeDotsBg relies on.
                                        imageViews.clear();

                                        indexBeans = IndexBean
                                                .fromJson(jsonObject);
                                        for (int i = 0; i < indexBeans.size(); i++) {
                                            ImageView imageView = new ImageView(getActivity());
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            ImageView dotview = new ImageView(getActivity());
                                            // Dots are 10 by 10 with a left gap of 5, in raw
                                            // pixels that are not scaled by screen density.
                                            LinearLayout.LayoutParams dotparams = new LinearLayout.LayoutParams(
                                                    10, 10);
                                            dotparams.leftMargin = 5;
                                            dotview.setLayoutParams(dotparams);
                                            if (i == 0) {// 默认高亮的是第一个点
                                                dotview.setBackgroundResource(R.drawable.dot_select);
                                            } else {
                                                dotview.setBackgroundResource(R.drawable.dot_unselect);
                                            }
                                            ll_dots.addView(dotview);
                                            IndexBean indexBean = indexBeans
                                                    .get(i);
                                            // Images load asynchronously through the shared
                                            // ImageLoader with the memory and disk caching in
                                            // options, so an ImageView may stay blank until its
                                            // bitmap arrives.
                                            ImageLoader.getInstance()
                                                    .displayImage(
                                                            indexBean.getBi_url(),
                                                            imageView, options);
                                            imageViews.add(imageView);

                                        }
                                        // A fresh adapter is set on every load, which resets the
                                        // pager to the new image list; it is then put back on
                                        // currentItem, which the banner's taps read.
                                        viewPager.setAdapter(new MyPagerAdapter());
                                        viewPager.setCurrentItem(currentItem);
                                        refreshLayout.setRefreshing(false);
                                        if(rotate != null){
                                            rotate.end();
                                        }
                                        ll_load_image.setVisibility(View.GONE);
                                        canLoadMore = true;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // Returns early when the fragment is detached, as onSuccess
                                    // does, since the toast needs the activity.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Stops the spinner, hides the loading overlay and ends the
                                    // pull indicator, leaving the previous labels and banners in
                                    // place.
                                    if(rotate != null){
                                        rotate.end();
                                    }
                                    ll_load_image.setVisibility(View.GONE);
                                    refreshLayout.setRefreshing(false);
                                    CommonUtil.toastConnFailure(getActivity());
                                }
                            });
        }
    }

    @Override
    public void onClick(View view) {
        // Label ids map to positions 0 to 9 in the same order as tvLists; any other id falls
        // through with no action.
        switch (view.getId()) {
            case R.id.tv_search_home:
                startActivity(new Intent(getActivity(),MainObjectdescriptActivity.class));
                CommonUtil.activityChangedAnimation(getActivity(), R.anim.in_from_bottom,R.anim.no_anim);
                break;
            case R.id.tv_home_1:
                JumpToActivity(0);
                break;
            case R.id.tv_home_2:
                JumpToActivity(1);
                break;
            case R.id.tv_home_3:
                JumpToActivity(2);
                break;
            case R.id.tv_home_4:
                JumpToActivity(3);
                break;
            case R.id.tv_home_5:
                JumpToActivity(4);
                break;
            case R.id.tv_home_6:
                JumpToActivity(5);
                break;
            case R.id.tv_home_7:
                JumpToActivity(6);
                break;
            case R.id.tv_home_8:
                JumpToActivity(7);
                break;
            case R.id.tv_home_9:
                JumpToActivity(8);
                break;
            case R.id.tv_home_10:
                JumpToActivity(9);
                break;
        }
    }
    /**
     * Opens GoodDetailActivity with the label's search_name and special_id; it needs sListBeans
     * loaded with more than position entries, and labels past the list length are hidden after
     * each load.
     */
    public void JumpToActivity(int position) {
        Intent intent = new Intent(getActivity(),GoodDetailActivity.class);
        intent.putExtra("search_name",sListBeans.get(position).getSearch_name());
        intent.putExtra("special_id",sListBeans.get(position).getSpecial_id());
        startActivity(intent);
        CommonUtil.activityChangedAnimation(getActivity(), R.anim.in_from_bottom, R.anim.no_anim);
    }

    @Override
    public void onGlobalLayout() {
        // The trigger distance is the smaller of 40% of the parent height and 500 dp; e.g. a 1000
        // px parent on a density-3 screen gives min(400, 1500) = 400 px.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final Float mDistanceToTriggerSync = Math.min(((View) refreshLayout.getParent())
                .getHeight() * 0.4f, 500 * metrics.density);
        try {
            // The distance is a private field of SwipeRefreshLayout, so it is set by reflection;
            // if the field is missing or not a float, the error is printed and the default
            // distance stays.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");
            field.setAccessible(true);
            field.setFloat(refreshLayout, mDistanceToTriggerSync);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Removing the listener makes this run once, after the first layout.
        ViewTreeObserver obs = refreshLayout.getViewTreeObserver();
        obs.removeOnGlobalLayoutListener(this);
    }
    @Override
    public void onStart() {
        // A new executor is made on each start, because a shut-down executor cannot be reused;
        // with the shutdown in onStop, ScrollTask runs only between onStart and onStop.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Fragment显示出来后，每五秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5,
                5, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    private class MyPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // SCROLL_STATE_SETTLING matches neither branch, so nowAction keeps its dragging value
            // until the pager goes idle.
            if (arg0 == ViewPager.SCROLL_STATE_IDLE)// 这个事件有多种状态，这个证明滑动停止了
            {
                nowAction = false;
            }
            if (arg0 == ViewPager.SCROLL_STATE_DRAGGING)// 这个证明正在滑动
            {
                nowAction = true;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 要做圆点的切换，就可以在这里修改
        @Override
        public void onPageSelected(int arg0) {
            // Keeps currentItem in step with manual swipes so the next ScrollTask step continues
            // from the page on screen; e.g. position 1001 with 3 images highlights dot 2.
            currentItem = arg0;
            changeDotsBg(currentItem % imageViews.size());
        }

        /**
         * 修改指示点
         */
        private void changeDotsBg(int currentitem) {
            // Assumes ll_dots has one child per image; currentitem has already been reduced by the
            // image count.
            for (int i = 0; i < ll_dots.getChildCount(); i++) {// 先将所有的点改成灰色
                ll_dots.getChildAt(i).setBackgroundResource(
                        R.drawable.dot_unselect);
            }
            ll_dots.getChildAt(currentitem).setBackgroundResource( // 将当前页面元素设置成高亮
                    R.drawable.dot_select);
        }

    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The pager reports a huge virtual count so it can keep scrolling in one direction.
            // Each position maps back to a real image by modulo in instantiateItem, and half of
            // MAX_VALUE still fits in an int. Without images there are no pages.
            return imageViews.isEmpty() ? 0 : Integer.MAX_VALUE / 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            System.out.println("position__" + arg1);
            View view = null;
            if (arg1 % imageViews.size() < 0) {
                view = imageViews.get(imageViews.size() + arg1);
            } else {
                // Position to image index, e.g. position 1001 with 3 images gives 1001 % 3 = 2,
                // the third image. getCount gives no pages while imageViews is empty.
                view = imageViews.get(arg1 % imageViews.size());
            }
            // With a virtual count far above the image count, one ImageView serves many positions,
            // e.g. 1000 and 1003 with 3 images; it is detached from its current parent first
            // because a view may have only one parent and addView would throw otherwise.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            ((ViewPager) arg0).addView(view);

            return view;
        }
    }

    /**
     * 执行轮播图切换任务
     */
    private class ScrollTask implements Runnable {

        public void run() {
            // Locks on the pager object and reads nowAction so no step is taken while the user
            // drags; the increment runs on the executor thread, and the message hands the page
            // change to the main thread through handler.
            synchronized (viewPager) {
                if (!nowAction) {
                    currentItem = currentItem + 1;
                    handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
                }
            }
        }
    }

}
