/*
 * Builds the home screen's left tab from one POST request: a looping image carousel with page
 * dots, a horizontal strip of label images and a list of special entries, plus pull-down refresh
 * and pull-up paging. refresh() fetches all three sections, rebuilds their views and adapters, and
 * starts a five-second auto-advance timer. loadMore() appends further pages to the list through
 * the adapter that refresh() created. The fields page, canLoadMore and count are shared across the
 * pull listeners, the HTTP callbacks, the timer thread and the main-thread handler.
 */
package com.veltezo.aiyi_android.home;

import com.veltezo.aiyi_android.Api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.MyApplication;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.aiyishuo.AiyiShuoActivity;
import com.veltezo.aiyi_android.customview.MainViewPager;
import com.veltezo.aiyi_android.customview.MyHorizonScrollView;
import com.veltezo.aiyi_android.customview.NoScoreListView;
import com.veltezo.aiyi_android.goods.GoodsDetailActivity;
import com.veltezo.aiyi_android.home.model.IndexBean;
import com.veltezo.aiyi_android.home.model.LabelBean;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左侧tab页面
 */
public class MainLeftFragment extends Fragment {
    /**
     * Page 1 always comes from refresh(), so loadMore() requests pages 2 and up; a failed or
     * offline load rolls this back by one.
     */
    private int page = 1;//加载更多页数
    private MainViewPager viewPager;//图片轮播
    private MyHorizonScrollView scrollView;
    private ProgressBar bar;
    private LinearLayout ll_dots;//轮播图的小点
    private FrameLayout.LayoutParams lp2;//轮播图的参数
    private NoScoreListView listView;//列表

    private List<SpecialBean> specialBeans;
    private List<LabelBean> labels;
    private List<IndexBean> indexBeans;
    private MainLeftListAdapter listAdapter;

    private PullToRefreshScrollView pullToRefreshScrollView;
    private Gson gson;

    private LinearLayout ll_labelWrapper;

    //轮播图的小点处理+++++++++++++++++++++++++++++++++++++
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    //+++++++++++++++++++++++++++end+++++++++++++++++++++++

    private int viewPagerWidth;//viewpager的宽度
    private int labelSize;//标签的面宽

    //声明宽度复用的参数
    private LinearLayout.LayoutParams lp;
    private LinearLayout.LayoutParams lp_1;
    private LinearLayout.LayoutParams lp3;
    private LinearLayout.LayoutParams lp4;
    /**
     * One options set serves carousel and label images: cached in memory and on disk, decoded as
     * RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * False only between a drag starting and the pager either settling or going idle; it tells
     * onPageScrollStateChanged whether the user dragged past an edge without the page moving.
     */
    private boolean misScrolled = true;

    private HttpUtils httpUtils;
    /**
     * Index of the carousel page last chosen by vpSelectItem; the timer task reads and advances it
     * from the timer thread.
     */
    private int count = 0;
    /**
     * Gates pull-up paging: cleared while a page request is in flight or after an empty page, and
     * set again by a successful refresh or a page that returned items.
     */
    private boolean canLoadMore=true;

    /**
     * 实例化newinstance方式
     *
     * @param screeWidth 屏幕宽
     * @return
     */
    public static MainLeftFragment newInstance(int screeWidth) {
        // Stores the screen width in the arguments so onCreate can size the carousel and labels
        // from it.
        MainLeftFragment fragment = new MainLeftFragment();
        Bundle args = new Bundle();
        args.putInt("screeWidth", screeWidth);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Umeng page tracking: onPageStart here and onPageEnd in onPause use the same class name so
     * each visit is counted as one page session.
     */
    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * All sizes derive from the screen width argument; without arguments the width stays 0 and the
     * layout params stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            viewPagerWidth = getArguments().getInt("screeWidth");
            // Four labels fit across the screen, e.g. a width of 1080 gives 270-pixel square label
            // cells.
            labelSize = viewPagerWidth / 4;
            lp = new LinearLayout.LayoutParams(labelSize, labelSize);
            lp_1 = new LinearLayout.LayoutParams(labelSize, labelSize);
            lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, labelSize);
            lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Wires every view and listener, then calls refresh() once so the first load shares the
     * pull-down code path.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_left, null);

        ll_dots = (LinearLayout) view.findViewById(R.id.ll_dots);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down (full refresh) and pull-up (next page) on the same scroll view.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        scrollView = (MyHorizonScrollView) view.findViewById(R.id.myScrollView);
        ll_labelWrapper = (LinearLayout) view.findViewById(R.id.ll_label_wrapper);
        scrollView.setLayoutParams(lp3);
        bar = (ProgressBar) view.findViewById(R.id.pb_left_fragment);
        viewPager = (MainViewPager) view.findViewById(R.id.vp_index);
        // The carousel keeps a 16:9 ratio with integer division, e.g. width 1080 gives height 9720
        // / 16 = 607.
        lp2 = new FrameLayout.LayoutParams(viewPagerWidth, viewPagerWidth * 9 / 16);
        viewPager.setLayoutParams(lp2);
        //轮播图的小点处理+++++++++++++++++++++++++++++++++++++
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            // Highlights only the dot at the selected index; the dots were added in the same order
            // as the carousel pages, so index j matches page j.
            @Override
            public void onPageSelected(int i) {
                for (int j = 0; j < viewPager.getAdapter().getCount(); j++) {
                    if (j== i) {
                        //选中的
                        ll_dots.getChildAt(j).setBackgroundResource(R.drawable.dot_select);
                    } else {
                        ll_dots.getChildAt(j).setBackgroundResource(R.drawable.dot_unselect);
                    }
                }
            }

            // Makes dragging past an edge wrap around: a drag sets misScrolled false and a real
            // page change passes through SETTLING, which sets it true again. Reaching IDLE with it
            // still false means the page did not move, so the last page jumps to 0 and the first
            // page jumps to the last.
            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE://ViewPager当前空闲状态
                        //拖动到边缘，回滚初始界面
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !misScrolled) {
                            //手指主动拖动的时候，不重置初始页面，松手后过渡结束后才会重置
                            vpSelectItem(0);
                        }
                        if (viewPager.getCurrentItem() == 0 && !misScrolled) {
                            vpSelectItem(viewPager.getAdapter().getCount() - 1);
                        }
                        // Re-armed on every idle so the next idle without a fresh drag never
                        // wraps.
                        misScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING://手指拖动状态
                        misScrolled = false;//还没开始过度滑动
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING://一个自动完成状态
                        misScrolled = true;
                        break;
                }
            }
        });
        // Created on the main thread, so it binds to the main looper; the timer thread posts page
        // indexes here because views may only be changed on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                vpSelectItem(msg.what);
                super.handleMessage(msg);
            }
        };
        //+++++++++++++++++++++++++++end+++++++++++++++++++++++
        listView = (NoScoreListView) view.findViewById(R.id.plv_main_left);
        listView.setDividerHeight(20);
        // 给listView添加分割线

        specialBeans = new ArrayList<SpecialBean>();
        gson = new Gson();
        // 设置缓存状态为不可用
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
        // The static xUtils cache is shared by every HttpUtils instance, so turning off GET and
        // POST caching here makes each refresh and page load go to the network.
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
        /**
         * 下拉刷新上拉加载更多
         */
        refresh();
        // Pull-down restarts paging at page 1 and reloads every section; pull-up asks for the next
        // page only while canLoadMore allows it, otherwise it just ends the pull indicator.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //下拉刷新
                page = 1;
                refresh();
                MyApplication.setIsLeftInit(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //上拉加载更多
                if (canLoadMore){
                    // page is incremented before the request; loadMore undoes this if the device
                    // is offline or the request fails.
                    page = page + 1;
                    loadMore();
                } else {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from MainLeftListAdapter, which is built from SpecialBean lists,
                // hence the cast; the entry's id and name open AiyiShuoActivity.
                SpecialBean specialBean = (SpecialBean) listView.getAdapter().getItem(position);
                Log.i("MainLeftFragment", specialBean.getSpecial_id());
                Log.i("MainLeftFragment", specialBean.getSpecial_name());
                AiyiShuoActivity.intent2this(getActivity(), specialBean.getSpecial_id(), specialBean.getSpecial_name());
            }
        });
        //轮播图监听
        viewPager.setOnSingleTouchListener(new MainViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(View view) {
                // The current pager index looks up indexBeans because the pages were built from
                // that list in the same order. A bi_type of 1 opens AiyiShuoActivity, 2 opens
                // GoodsDetailActivity, and any other number does nothing.
                IndexBean indexBean = indexBeans.get(viewPager.getCurrentItem());
                switch (Integer.parseInt(indexBean.getBi_type())) {
                    case 1:
                        AiyiShuoActivity.intent2this(getActivity(), indexBean.getBi_gosId(), "");
                        break;
                    case 2:
                        GoodsDetailActivity.intent2this(getActivity(), indexBean.getBi_gosId(),"");
                        break;
                }
            }
        });

        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);

        return view;
    }

    /**
     * Moves the pager with animation, records the position in count so the timer continues from
     * it, and recolours the dots to match.
     */
    private void vpSelectItem(int position) {
        viewPager.setCurrentItem(position, true);
        count = position;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (i== position) {    //选中的
                ll_dots.getChildAt(i).setBackgroundResource(R.drawable.dot_select);
            } else {
                ll_dots.getChildAt(i).setBackgroundResource(R.drawable.dot_unselect);
            }
        }
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        // Without a network it only shows a toast and clears both loading indicators. Otherwise it
        // sends the optional session id and a brands value, then rebuilds carousel, labels and
        // list from the indexList, labelList and specialList arrays of the response.
        if (!NetworkUtils.isNetworkAvaiable(getActivity())) {
            //没网
            CommonUtil.toastNoNetWork(getActivity());
            pullToRefreshScrollView.onRefreshComplete();
            bar.setVisibility(View.GONE);
        } else {
            httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // The session id is added only when the shared preferences mark the user as logged in.
            if (CommonUtil.getSP(getActivity()).getBoolean("isLogin", false)) {
                //已登录
                params.addBodyParameter("sessionId",CommonUtil.getSP(getActivity()).getString("sessionId", ""));
            }
            SharedPreferences sp = getActivity().getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE);
            String sexTypeId = sp.getString("sexTypeId", "");
            int age = sp.getInt("age", 0);
            // brands joins the stored sex type id and the mapped age id with a comma, e.g. a
            // stored age of 2 appends ",75".
            params.addBodyParameter("brands", sexTypeId + "," + getAgeTypeId(age));
            httpUtils.send(HttpRequest.HttpMethod.POST, Api.VIEWPAGER_LABEL,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 页面已离开
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                // 轮播图片
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                Log.i("首页", responseInfo.result);
                                // Old dots are removed first so a repeated refresh does not append
                                // a second set next to the first.
                                if (ll_dots.getChildCount() > 0) {
                                    //原先有dot的情况，清空重新加dot
                                    ll_dots.removeAllViews();
                                }
                                // Each carousel entry gets a full-bleed image page and a 10 by 10
                                // pixel dot with a 5 pixel left margin; only the first dot starts
                                // selected.
                                indexBeans = gson.fromJson(jsonObject.getString("indexList"),
                                        new TypeToken<List<IndexBean>>() {
                                        }.getType());
                                List<ImageView> imageViews = new ArrayList<ImageView>();
                                for (int i = 0; i < indexBeans.size(); i++) {
                                    ImageView imageView = new ImageView(getActivity());
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    ImageView dot = new ImageView(getActivity());
                                    LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(10, 10);
                                    dotLp.leftMargin = 5;
                                    dot.setLayoutParams(dotLp);
                                    if (i == 0) {//设置第一个小点选中的样式
                                        dot.setBackgroundResource(R.drawable.dot_select);
                                    } else {
                                        dot.setBackgroundResource(R.drawable.dot_unselect);
                                    }
                                    ll_dots.addView(dot);

                                    IndexBean indexBean = indexBeans.get(i);
                                    ImageLoader.getInstance().displayImage(indexBean.getBi_url(),imageView,options);
                                    imageViews.add(imageView);
                                }
                                MainLeftViewPagerAdapter adapter = new MainLeftViewPagerAdapter(imageViews);
                                viewPager.setAdapter(adapter);

                                // 停掉上一次刷新留下的轮播定时器
                                if (timer != null) {
                                    timer.cancel();
                                }
                                // Replacing the timer on each refresh keeps a single auto-advance
                                // running; the true flag makes it a daemon thread.
                                timer = new Timer(true);
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Wraps from the last page back to 0, otherwise steps
                                        // forward, e.g. with 4 pages count moves 2, 3, 0, 1.
                                        if (count == viewPager.getAdapter().getCount() - 1) {
                                            count = 0;
                                        } else {
                                            count++;
                                        }
                                        handler.sendEmptyMessage(count);
                                    }
                                };
                                long interval = 5000;
                                // The first advance comes 5000 ms after the carousel is built,
                                // then every 5000 ms.
                                timer.schedule(timerTask, interval, interval);

                                labels = gson.fromJson(jsonObject.getString("labelList"),
                                        new TypeToken<List<LabelBean>>() {
                                        }.getType());
                                // Label images use the shared labelSize square params and carry
                                // their index as view id and label name as tag.
                                ll_labelWrapper.removeAllViews();
                                for (int i = 0; i < labels.size(); i++) {
                                    ImageView imageView = new ImageView(getActivity());
                                    imageView.setLayoutParams(lp);
                                    LabelBean labelBean = labels.get(i);
                                    imageView.setPadding(35, 10, 35, 10);
                                    imageView.setTag(labelBean.getLabel_name());
                                    ImageLoader.getInstance().displayImage(labelBean.getLabel_url(), imageView, options);
                                    imageView.setId(i);
                                    ll_labelWrapper.addView(imageView);
                                }
                                scrollView.setOnSingleTouchListener(new MyHorizonScrollView.OnSingleTouchListener() {
                                    @Override
                                    public void onSingleTouch(View view, float touchX) {
                                        // Maps the touch to a label cell by adding the strip's
                                        // scroll offset, e.g. scrollX 300 plus touchX 100 over
                                        // labelSize 270 gives index 1, the second label.
                                        int i = (int) (((float) scrollView.getScrollX() + touchX) / labelSize);
                                        // 点在最后一个标签右边的空白处
                                        if (i >= labels.size()) {
                                            return;
                                        }
                                        AiyiShuoActivity.intent2this(getActivity(), labels.get(i).getSpecial_id() + "", labels.get(i).getLabel_name());
                                    }
                                });

                                // The list is replaced, not appended, so a refresh drops every
                                // page loaded before it, and later loadMore calls append to this
                                // new list.
                                specialBeans = gson.fromJson(jsonObject.getString("specialList"), new TypeToken<List<SpecialBean>>() {
                                }.getType());
                                listAdapter = new MainLeftListAdapter(getActivity(), specialBeans);
                                listView.setAdapter(listAdapter);
                                pullToRefreshScrollView.onRefreshComplete();//取消刷新状态
                                bar.setVisibility(View.GONE);//数据请求完毕隐藏进度条


                                // A completed refresh allows paging again even if an earlier page
                                // came back empty.
                                canLoadMore=true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // On failure only the indicators are cleared and a toast shown; the
                            // views from the last successful load stay as they were.
                            if (getActivity() == null) {
                                return;
                            }
                            bar.setVisibility(View.GONE);  //隐藏进度条
                            pullToRefreshScrollView.onRefreshComplete();
                            //连接失败
                            CommonUtil.toastConnFailure(getActivity());
                        }
                    });
        }
    }


    /**
     * 获取年龄类型ID
     *
     * @param age
     * @return
     */
    private int getAgeTypeId(int age) {
        // Maps the stored age choice to the id sent in brands: 1, 2 and 3 give 101, 75 and 74,
        // while 0 or any other value falls back to 77.
        int ageId = 77;
        switch (age) {
            case 0:
                ageId = 77;
                break;
            case 1:
                ageId = 101;
                break;
            case 2:
                ageId = 75;
                break;
            case 3:
                ageId = 74;
                break;
        }
        return ageId;
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Paging needs the adapter created by a successful refresh; before that the pull-up only
        // ends the indicator.
        if (listAdapter != null) {
            // Cleared before sending so a second pull-up cannot request another page while this
            // one is in flight.
            canLoadMore=false;
            HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("page", String.valueOf(page));
            if (CommonUtil.getSP(getActivity()).getBoolean("isLogin", false)) {
                //已登录
                params.addBodyParameter("sessionId",CommonUtil.getSP(getActivity()).getString("sessionId", ""));
            }
            if (!NetworkUtils.isNetworkAvaiable(getActivity())) {
                CommonUtil.toastNoNetWork(getActivity());
                // The page counter and gate are restored so the same page can be retried on the
                // next pull-up.
                page = page - 1;
                canLoadMore = true;
                pullToRefreshScrollView.onRefreshComplete();
            } else {
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        Api.HOME_SPECIAL,
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    Log.i("MainLefFragment", jsonObject.toString());
                                    List<SpecialBean> temp = gson.fromJson(jsonObject.getString("specialList"), new TypeToken<List<SpecialBean>>() {}.getType());
                                    // An empty page ends paging: canLoadMore stays false until a
                                    // pull-down refresh sets it again, while a page with items is
                                    // appended to the list and re-enables it.
                                    if (temp.size()>0){
                                        //加载还有数据的情况下
                                        specialBeans.addAll(temp);
                                        listAdapter.notifyDataSetChanged();
                                        canLoadMore = true;
                                    }else {
                                        //数据已加载完
                                        canLoadMore=false;
                                    }
                                    pullToRefreshScrollView.onRefreshComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                if (getActivity() == null) {
                                    return;
                                }
                                //连接失败
                                CommonUtil.toastConnFailure(getActivity());
                                // Rolls back the page incremented by the pull-up listener so the
                                // failed page is requested again next time.
                                page = page - 1;
                                canLoadMore = true;
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                        });
            }
        } else {
            // Ends the pull indicator so the view does not stay in its loading state.
            pullToRefreshScrollView.onRefreshComplete();
        }
    }
}
