/*
 * Entry screen that chooses between a splash and a first-run guide from an "isFirst" flag in
 * shared preferences. Later launches fade a splash layout in over 2.5 s and then start the main
 * activity. The first launch clears the flag at once and builds a four-page ViewPager of guide
 * fragments over four full-size background images and a row of dots. MyPageChangeListener ties
 * these together: scrolling fades the backgrounds, and selecting a page moves the selected dot,
 * replays that page's entrance animation and hides the buttons of the page that was left.
 * Analytics and push sessions follow the activity's resume and pause.
 */
package com.veltezo.aiyi_android.newstartpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作指南
 * 
 */
public class GuidancePageActivity extends FragmentActivity{
	private List<Fragment> fragments;
	private MyAdapter adapter;
	private ViewPager viewPager;
	private FirstPageFragment firstPageFragment;
	private SecondPagerFragment secondPagerFragment;
	private ThirdPageFragment thirdPageFragment;
	private FourthPageFragment fourthPageFragment;
	
	/**
	 * Background for each page, in page order; index i pairs with imageBigViews[i] and
	 * fragments[i].
	 */
	private int[] resBigId = {R.drawable.startpager_1_bg, R.drawable.startpager_2_bg,R.drawable.startpager_3_bg,R.drawable.startpager_4_bg};
	private FrameLayout frameLayout;
	private ImageView[] imageBigViews;
	private ImageView iv_startpage_1;
	private ImageView iv_startpage_2;
	private ImageView iv_startpage_3;
	private ImageView iv_startpage_4;
	private ImageView imageView, imageViews[];
	private LinearLayout linearLayout;
	private int currentItemPosition = 0;
	/**
	 * Index of the page shown before the latest selection; onPageSelected hides its buttons and
	 * then replaces it.
	 */
	private int lastItemPosition = 1;
	private int LastPixWidth=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一次进入需要判断是否为第一次打开程序
		SharedPreferences sp = CommonUtil.getSP(this);
		// 判断是否为第一次打开程序,默认是第一次
		boolean isFirst = sp.getBoolean("isFirst", true);
		if (!isFirst) {
			View view = View.inflate(this, R.layout.main, null);
			setContentView(view);
			MobclickAgent.updateOnlineConfig(this);
			// Automatic activity tracking is turned off, so only the explicit onPageStart and
			// onPageEnd calls in onResume and onPause name the page.
			MobclickAgent.openActivityDurationTrack(false);
			AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
			aa.setDuration(2500);
			view.startAnimation(aa);
			aa.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 跳入到主界面
					Intent intent = new Intent(GuidancePageActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					CommonUtil.activityChangedAnimation(GuidancePageActivity.this, R.anim.no_anim, R.anim.alpha_to_dismiss);
				}
			});
		}else{
			setContentView(R.layout.activity_guidance_page);
			// The flag is cleared before the guide is shown, so a guide left unfinished is not
			// shown again.
			sp.edit().putBoolean("isFirst", false).commit();
			MobclickAgent.updateOnlineConfig(this);
			MobclickAgent.openActivityDurationTrack(false);
			initView();
		}
		
	}
	
	private void initView() {
		iv_startpage_1 = (ImageView) findViewById(R.id.iv_startpage_1);
		iv_startpage_2 = (ImageView) findViewById(R.id.iv_startpage_2);
		iv_startpage_3 = (ImageView) findViewById(R.id.iv_startpage_3);
		iv_startpage_4 = (ImageView) findViewById(R.id.iv_startpage_4);
		iv_startpage_1.setImageBitmap(CommonUtil.readBitMap(this, resBigId[0]));
		iv_startpage_2.setImageBitmap(CommonUtil.readBitMap(this, resBigId[1]));
		iv_startpage_3.setImageBitmap(CommonUtil.readBitMap(this, resBigId[2]));
		iv_startpage_4.setImageBitmap(CommonUtil.readBitMap(this, resBigId[3]));
		
		imageBigViews = new ImageView[]{iv_startpage_1,iv_startpage_2,iv_startpage_3,iv_startpage_4};
		
		

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		int mScreenHight = CommonUtil.getWindowHeight(this);
		// Top padding of two thirds of the screen height leaves the pages the bottom third: a 1920
		// px screen gives 1280 px of padding.
		viewPager.setPadding(0, mScreenHight/3*2, 0, 0);
		linearLayout = (LinearLayout) findViewById(R.id.viewGroup);
		fragments = new ArrayList<Fragment>();
		// These are cached instances, so the fields here and the list entries are the same objects
		// the listener compares against.
		firstPageFragment = FirstPageFragment.newInstance();
		secondPagerFragment = SecondPagerFragment.newInstance();
		thirdPageFragment = ThirdPageFragment.newInstance();
		fourthPageFragment = FourthPageFragment.newInstance();

		fragments.add(firstPageFragment);
		fragments.add(secondPagerFragment);
		fragments.add(thirdPageFragment);
		fragments.add(fourthPageFragment);
		
		adapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// With four pages this keeps every fragment's view alive, so onPageSelected can animate or
		// hide any page's buttons.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		adapter.notifyDataSetChanged();

		imageViews = new ImageView[fragments.size()];
		for (int i = 0; i < fragments.size(); i++) {
			imageView = new ImageView(this);
			// Each dot is 30 by 30 px with 10 px on each side; only the first starts selected, to
			// match page 0.
			imageView.setLayoutParams(new LayoutParams(30, 30));
			imageView.setPadding(10, 0, 10, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.dot_select);
			} else {
				imageViews[i].setImageResource(R.drawable.dot_unselect);
			}
			linearLayout.addView(imageView);
			

		}

	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart(getClass().getName());  //统计页面
		MobclickAgent.onResume(this); //统计时长
		super.onResume();
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getName());
		super.onPause();
	}

	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages come from the prebuilt list, so getCount and the positions follow its order.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	public class MyPageChangeListener implements OnPageChangeListener {
	
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@SuppressLint("NewApi") 
		@Override
		public void onPageScrolled(int position, float progress, int pixWidth) {
			// 背景图随滑动进度淡出
			for (int i = 0; i < imageBigViews.length; i++) {
				if (i < position) {
					imageBigViews[i].setAlpha(0.0f);
				} else if (i == position) {
					imageBigViews[i].setAlpha(1.0f - progress );
				} else {
					imageBigViews[i].setAlpha(1.0f);
				}
			}
			
		}

		@Override
		public void onPageSelected(int position) {
				// Each pass marks the selected dot and clears any other, leaving exactly one
				// selected.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setImageResource(R.drawable.dot_select);
					if (position != i) {
						imageViews[i].setImageResource(R.drawable.dot_unselect);
			
					}
				}
				
				// Replays the entrance of the page now shown; positions 0 to 3 match the list
				// order.
				switch (position) {
				case 0:
					if(firstPageFragment!=null){
						firstPageFragment.executeAnimation();
					}
					break;
				case 1:
					if(secondPagerFragment!=null){
						secondPagerFragment.executeAnimation();
					}
					break;
				case 2:
					if(thirdPageFragment!=null){
						thirdPageFragment.executeAnimation();
					}
					break;
				case 3:
					if(fourthPageFragment!=null){
						fourthPageFragment.executeAnimation();
					}
					break;
				}
				// 判断上一次隐藏
				if (fragments.get(lastItemPosition) == firstPageFragment) {
					firstPageFragment.hideButtonWidget();
				} else if (fragments.get(lastItemPosition) == secondPagerFragment) {
					secondPagerFragment.hideButtonWidget();
				} else if (fragments.get(lastItemPosition) == thirdPageFragment) {
					thirdPageFragment.hideButtonWidget();
				} else if (fragments.get(lastItemPosition) == fourthPageFragment) {
					fourthPageFragment.hideButtonWidget();
				}
				// Recorded after hiding, so the next selection hides this page.
				lastItemPosition = position;
		}
	}
}
