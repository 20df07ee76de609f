/*
 * Shows either a fading splash screen or, on first launch only, a three-page swipeable guide, and
 * both paths end by starting MainActivity and finishing itself. A shared-preferences flag picks
 * the path and is cleared as soon as the guide is shown. In the guide, a daemon timer, the handler
 * and the page-change listener share the count field. The timer posts the next page index through
 * the handler, which moves the pager and dots on the main thread. A swipe resets count so
 * auto-advance continues from the page the user reached.
 */
package com.veltezo.aiyi_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.customview.MainViewPager;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideImageActivity extends Activity {
	
	private View guide_view1,guide_view2,guide_view3;
	private Button com_but;
	private MainViewPager guide_viewPager;
	private MyImageAdapter guideImageAdapter;
	private RelativeLayout come_rela;
	private List<View> guide_images;
	private LinearLayout linearLayout;
	private ImageView imageView;
	private ImageView[] imageViews;
	/**
	 * Index of the current guide page as seen by the auto-advance timer; written by the timer
	 * thread, the handler and the page listener.
	 */
	private int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = CommonUtil.getSP(this);
		// A missing key defaults to true, so a fresh install sees the guide.
		boolean isFirst = sp.getBoolean( "isFirst" , true );
		if( !isFirst ){
			View view = View.inflate(this, R.layout.main, null);
			setContentView(view);
			MobclickAgent.updateOnlineConfig(this); 
			MobclickAgent.openActivityDurationTrack(false);
			// Fades the splash from 10% to full opacity over 2.5 seconds; moving on to
			// MainActivity happens only in onAnimationEnd.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
			alphaAnimation.setDuration(2500);
			view.startAnimation(alphaAnimation);	
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Intent intent = new Intent(GuideImageActivity.this, com.veltezo.aiyi_android.MainActivity.class);
					GuideImageActivity.this.startActivity(intent);
					GuideImageActivity.this.finish();
					CommonUtil.activityChangedAnimation(GuideImageActivity.this, R.anim.no_anim, R.anim.alpha_to_dismiss);
				}
			});
		}else{
			setContentView(R.layout.guide_image);
			// The flag is saved before the guide is built, so leaving mid-guide still sends the
			// next launch down the splash branch.
			sp.edit().putBoolean( "isFirst" , false ).commit();
			MobclickAgent.updateOnlineConfig(this); 
			MobclickAgent.openActivityDurationTrack(false);
			initViews();
		}
	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getName()); //统计页面
		MobclickAgent.onResume(this); //统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getName()); 
		super.onPause();
		
	}

	private void initViews(){
		
		guide_images = new ArrayList<View>();
		come_rela = (RelativeLayout) findViewById(R.id.guide_come_rel);
		guide_viewPager = (MainViewPager) findViewById(R.id.guide_viewPager);
		
		CommonUtil.getWindowHeight(this);
		
		linearLayout = (LinearLayout) findViewById(R.id.guide_viewGroup);
		
		guide_view1 = LayoutInflater.from(GuideImageActivity.this).inflate(R.layout.guide_one, null);
		guide_view2 = LayoutInflater.from(GuideImageActivity.this).inflate(R.layout.guide_two, null);
		guide_view3 = LayoutInflater.from(GuideImageActivity.this).inflate(R.layout.guide_three, null);
		com_but = (Button) guide_view3.findViewById(R.id.com_but);
		guide_images.add(guide_view1);
		guide_images.add(guide_view2);
		guide_images.add(guide_view3);
		guideImageAdapter = new MyImageAdapter();
		guide_viewPager.setAdapter(guideImageAdapter);
		guide_viewPager.setCurrentItem(0);
		
		// One 30x30 dot per guide page, the first one selected; dot index equals page index, which
		// vpSelectItem and onPageSelected rely on.
		imageViews = new ImageView[guide_images.size()];
		for (int i = 0; i < guide_images.size(); i++) {
			imageView = new ImageView(GuideImageActivity.this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(30, 30);
			imageView.setLayoutParams(params);
			imageView.setPadding(10, 0, 10, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.dot_select);
			} else {
				imageViews[i].setImageResource(R.drawable.dot_unselect);
			}
			linearLayout.addView(imageView);
		}
		// With three pages this keeps every page attached, so swiping does not tear them down.
		guide_viewPager.setOffscreenPageLimit(3);
		//为ViewPager指定监听器监听ViewPager改变
		guide_viewPager.setOnPageChangeListener(new MyPageChangeListener());  
		//为图片指定单击监听器  
		guide_viewPager.setOnSingleTouchListener(new MainViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch(View view) {
				// A tap leaves the guide only on the last page, index 2.
				if(guide_viewPager.getCurrentItem() == 2){
					Intent intent = new Intent(GuideImageActivity.this, com.veltezo.aiyi_android.MainActivity.class);
					GuideImageActivity.this.startActivity(intent);
					GuideImageActivity.this.finish();
					CommonUtil.activityChangedAnimation(GuideImageActivity.this, R.anim.no_anim, R.anim.alpha_to_dismiss);
				}
			}
		});
		// Timer(true) runs its tasks on a daemon background thread, so view changes are posted to
		// the handler instead of made here.
		final Timer timer = new Timer(true);  
        TimerTask timerTask = new TimerTask() {            
            @Override  
            public void run() {  
            	// At the last index (getCount() - 1 = 2) the timer cancels itself but still posts
            	// count once more, which only reselects that page. Example: ticks at 5s and 10s
            	// move count 0→1→2, and the tick at 15s cancels.
            	if(count ==  (GuideImageActivity.this.guide_viewPager.getAdapter().getCount() - 1)){
        			timer.cancel();
        		}else{
        			count ++;
        		}
            	handler.sendEmptyMessage(count);
			}  
        };  
        // First tick after 5 seconds, then every 5 seconds.
        timer.schedule(timerTask, 5000, 5000);  
        
        com_but.setOnClickListener(new View.OnClickListener() {  
      	@SuppressLint("ResourceAsColor")
  		@Override  
		public void onClick(View v) {
      		com_but.setTextColor(R.color.black);
  			Intent intent = new Intent(GuideImageActivity.this, com.veltezo.aiyi_android.MainActivity.class);
  			GuideImageActivity.this.startActivity(intent);
  			GuideImageActivity.this.finish();
  			CommonUtil.activityChangedAnimation(GuideImageActivity.this, R.anim.no_anim, R.anim.alpha_to_dismiss);
      	}
        });
	}
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there; msg.what
	 * carries the page index.
	 */
	private Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            vpSelectItem(msg.what);  
        }  
          
    }; 
    //选择某一项
	private void vpSelectItem(int what) {
		// Smooth-scrolls to the page; when the page actually changes, onPageSelected also runs and
		// sets count and the dots again.
		guide_viewPager.setCurrentItem(what,true);
		count = what;
		for(int i = 0; i < guide_viewPager.getAdapter().getCount();i++){
			if(i == what){
				imageViews[what].setImageResource(R.drawable.dot_select);
			}else{
				imageViews[i].setImageResource(R.drawable.dot_unselect);
			}
		}
	}


	/**
	 * Serves the three pre-inflated guide views by position; instantiateItem returns the view
	 * itself as its key, so isViewFromObject can compare by identity.
	 */
	public class MyImageAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return guide_images.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 当要显示的图片可以进行缓存的时候，会调用这个方法进行检测
			return view == object;
		}
		
		@Override
		// 返回要显示的图片对象
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(guide_images.get(position));
			return guide_images.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(guide_images.get(position));
		}
		
	}
	
	// 定义一个ViewPager页面切换监听器
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// A swipe moves the timer's counter too, so the next tick goes on from this page.
			count = position;
			switch (position) {
			case 2:
				break;
			case 0:
				// Pages 0 and 1 hide the guide_come_rel layout; page 2 leaves its visibility
				// unchanged.
				come_rela.setVisibility(View.GONE);
				break;
			case 1:
				come_rela.setVisibility(View.GONE);
				break;
			}
			for(int i = 0;i<imageViews.length;i++){
	            imageViews[position].setImageResource(R.drawable.dot_select);  
	            if (position != i) {  
	                imageViews[i].setImageResource(R.drawable.dot_unselect);  
	            } 
	        }
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,  
                int positionOffsetPixels) {  
			// Pages left of position are hidden, the page being scrolled away fades as the offset
			// grows, and later pages stay opaque. Example: position 0, offset 0.25 gives alphas
			// 0.75, 1, 1; once position reaches 1, page 0 is at 0.
			for (int i = 0; i < guide_images.size(); i++) {
				if (i < position) {
					guide_images.get(i).setAlpha(0.0f);
				} else if (i == position) {
					guide_images.get(i).setAlpha(1.0f - positionOffset);
				} else {
					guide_images.get(i).setAlpha(1.0f);
				}
			}
            }  
          
        @Override  
        public void onPageScrollStateChanged(int state) {  
        }  
    }
	
}
