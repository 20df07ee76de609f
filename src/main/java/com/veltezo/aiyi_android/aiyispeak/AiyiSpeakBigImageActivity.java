/*
 * Shows full-size images in a swipeable pager, one AiyiSpeakBigImageFragment per URL from the
 * "urlList" extra, each given the URL and the screen width and height. It opens at the index sent
 * in the "position" extra and keeps a "current/total" counter in step with page changes.
 * onImageClick shows or hides the top bar, and the back button finishes the activity.
 */
package com.veltezo.aiyi_android.aiyispeak;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AiyiSpeakBigImageActivity extends FragmentActivity implements View.OnClickListener
{

    private ViewPager viewPager;
    private ImageView iv_back;
    /** This activity's top bar, which onImageClick shows and hides. */
    private LinearLayout ll_top;
    private TextView tv_count;

    private List<Fragment> fragments;
    private IFPagerAdapter adapter;
    private Gson gson;
    private HttpUtils httpUtils;
    private String flag;
    private List<String> imageUrlList;
    /**
     * Zero-based index of the page shown; the counter displays it plus one.
     */
    private int currentIndex = 0; //当前页

    private int width,height;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiyi_speak_big_image);
        initViews();
        setListener();
    }
    private void setListener() {
        iv_back.setOnClickListener(this);

    }
    private void initViews() {
        ll_top = (LinearLayout) findViewById(R.id.ll_top_recommend);

        iv_back = (ImageView) findViewById(R.id.iv_back_recommend);
        tv_count = (TextView) findViewById(R.id.tv_count_recommend);
        viewPager = (ViewPager) findViewById(R.id.vp_image_recommend);

        Point screenSize = CommonUtil.getScreenSize(this);
        // 获取传递过来的参数
        Intent intent = getIntent();
        if (intent !=null){
            fragments = new ArrayList<>();

              imageUrlList = new ArrayList<>();

                // The URL list from the extra replaces the empty list; it drives both the fragment
                // count and the counter total.
                imageUrlList = (ArrayList<String>) intent.getSerializableExtra("urlList");//获取图片集
                // initLocal overwrites this with the parsed string form of the same extra.
                currentIndex = intent.getIntExtra("position", 0);
                initLocal(screenSize,intent);

        }
    }
    /**
     * Builds one fragment per URL in list order, so pager index i shows URL i.
     */
    private void initLocal(Point screenSize, Intent intent) {
        for (int i=0;i < imageUrlList.size(); i++) {
            AiyiSpeakBigImageFragment fragment = new AiyiSpeakBigImageFragment();
            Bundle args = new Bundle();
            args.putString("url", imageUrlList.get(i).toString());
            args.putInt("screenWid",screenSize.x);
            args.putInt("screenHeight",screenSize.y);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // The pager adapter serves the prebuilt fragments from this list.
        adapter = new IFPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // AiyiSpeakGridViewAdapter sends "position" as text, so it is read as a String, trimmed
        // and parsed. Example: "2" opens index 2 and, with five images, the counter shows "3/5".
        String currentIndexString = intent.getStringExtra("position");
        currentIndex = Integer.parseInt(currentIndexString.trim());
        viewPager.setCurrentItem(currentIndex);
        tv_count.setText((currentIndex + 1) + "/" + imageUrlList.size());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the counter one-based against the list size on every swipe.
                tv_count.setText((position + 1) + "/" + imageUrlList.size());
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only GONE counts as hidden: a GONE top bar is shown, and a visible or INVISIBLE one is set
     * to GONE.
     */
    public void onImageClick()
    {

        if (ll_top.getVisibility() == View.GONE)
        {
            ll_top.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_top.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_back_recommend:
            this.finish();
            break;
        default:
            break;
        }
    }

}
