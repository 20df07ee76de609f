/*
 * Builds a start-page panel with five buttons, of which at most one is highlighted at a time.
 * onCreateView inflates the layout. initView sizes a text image to two thirds of the screen width
 * at a 4:1 ratio, pushes the button row below it, starts with the first button highlighted, and
 * collects the buttons in a list. Clicks swap drawables between the default and pressed arrays.
 * hideButtonWidget and executeAnimation hide the buttons and then fade them in one after another.
 * The single instance lives in a static field that onDestroy clears, and page start and end are
 * reported to Umeng analytics.
 */
package com.veltezo.aiyi_android.newstartpage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener of its own buttons, so onClick tells them apart by view
 * id.
 */
public class SecondPagerFragment extends Fragment implements OnClickListener{

	/**
	 * Cached single instance, so every newInstance() call returns the same fragment object until
	 * it is destroyed with its host.
	 */
	private static SecondPagerFragment fragment;
	/**
	 * Static, so it is shared by every instance and survives view recreation. It holds an index
	 * from 0 to 4 into listButtons and both drawable arrays.
	 */
	private static int position = 0;	//初始化 普通青年为第一个
	private static boolean isFirst = true;
	private String[] nameString = {"普通青年", "文艺青年", "月光族", "技术控", "乐活族"};
	
	/**
	 * The order here is the index order: position i in this list must be the button whose
	 * drawables sit at index i in resIdDefault and resIdPress.
	 */
	private List<Button> listButtons = new ArrayList<Button>();
	
	private Button btn_fragment_2_general_youth ;
	private Button btn_fragment_2_literature_art;
	private Button btn_fragment_2_moonlight;
	private Button btn_fragment_2_technology;
	private Button btn_fragment_2_yuehuozu;
	private ImageView iv_fragment_text_2;
	private LinearLayout ll_fragment_2 ;
	
	/**
	 * Parallel to resIdPress and listButtons, so entry i is the unselected look of button i.
	 */
	private int[] resIdDefault = new int[]{
		R.drawable.bg_general_youth_default,
		R.drawable.bg_literature_art_youth_default,
		R.drawable.bg_moonlight_defautl,
		R.drawable.bg_technology_default,
		R.drawable.bg_yuehuozu_default
	};
	private int[] resIdPress = new int[]{
		R.drawable.bg_general_youth_press,
		R.drawable.bg_literature_art_youth_press,
		R.drawable.bg_moonlight_press,
		R.drawable.bg_technology_press,
		R.drawable.bg_yuehuozu_press
	};
	/**
	 * Index of the button that currently shows its pressed drawable. onClick restores this one to
	 * default before pressing the new one.
	 */
	private int lastPosition = 0;
	
	/**
	 * A new fragment is created only while the static cache is empty, which is on the first call
	 * or after onDestroy.
	 */
	public static SecondPagerFragment newInstance() {
		if(fragment == null){
			fragment = new SecondPagerFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed, so layout_ attributes on the layout's root element are not applied.
		View view = inflater.inflate(R.layout.fragment_second_pager, null);
		
		initView(view);
		setOnClick();
		
		return view;
	}
	private void initView(View view){
		btn_fragment_2_general_youth = (Button) view.findViewById(R.id.btn_fragment_2_general_youth);
		btn_fragment_2_literature_art = (Button) view.findViewById(R.id.btn_fragment_2_literature_art);
		btn_fragment_2_moonlight = (Button) view.findViewById(R.id.btn_fragment_2_moonlight);
		btn_fragment_2_technology = (Button) view.findViewById(R.id.btn_fragment_2_technology);
		btn_fragment_2_yuehuozu = (Button) view.findViewById(R.id.btn_fragment_2_yuehuozu);
		
		iv_fragment_text_2 = (ImageView) view.findViewById(R.id.iv_fragment_text_2);
		
		ll_fragment_2 = (LinearLayout) view.findViewById(R.id.ll_fragment_2);
		
		// Integer math, for example width 1080 gives an image of 1080/3*2 = 720 by 720/4 = 180 px,
		// and a row top margin of 190 px.
		int mScreenWidth = CommonUtil.getWindowWidth(getActivity());
		LinearLayout.LayoutParams ivText_params = new LinearLayout.LayoutParams(mScreenWidth/3*2, mScreenWidth/3*2/4/*height*/);
		iv_fragment_text_2.setLayoutParams(ivText_params);
		
		// The cast needs the row's parent to be a FrameLayout, or it throws. Changing the params
		// object in place takes effect because the new view has not been laid out yet.
		FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) ll_fragment_2.getLayoutParams();
		rowParams.topMargin = mScreenWidth/3*2/4 + 10;
		
		
		
		// This starting highlight must agree with lastPosition = 0 below, or the first click would
		// reset the wrong button.
		btn_fragment_2_general_youth.setBackgroundResource(R.drawable.bg_general_youth_press);
		btn_fragment_2_literature_art.setBackgroundResource(R.drawable.bg_literature_art_youth_default);
		btn_fragment_2_moonlight.setBackgroundResource(R.drawable.bg_moonlight_defautl);
		btn_fragment_2_technology.setBackgroundResource(R.drawable.bg_technology_default);
		btn_fragment_2_yuehuozu.setBackgroundResource(R.drawable.bg_yuehuozu_default);
		lastPosition = 0;
		
		// A recreated view brings new buttons, so the list is filled afresh.
		listButtons.clear();
		listButtons.add(btn_fragment_2_general_youth);
		listButtons.add(btn_fragment_2_literature_art);
		listButtons.add(btn_fragment_2_moonlight);
		listButtons.add(btn_fragment_2_technology);
		listButtons.add(btn_fragment_2_yuehuozu);
	}
	private void setOnClick(){
		btn_fragment_2_general_youth.setOnClickListener(this);
		btn_fragment_2_literature_art.setOnClickListener(this);
		btn_fragment_2_moonlight.setOnClickListener(this);
		btn_fragment_2_technology.setOnClickListener(this);
		btn_fragment_2_yuehuozu.setOnClickListener(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the same page name that onResume starts, so each pause closes one tracked visit.
		MobclickAgent.onPageEnd("MainScreen"); // 结束页面统计
	}
	
	@Override
	public void onClick(View v) {
		Log.i("Second","Second---executeAnimation");
		// An id that matches no case leaves position at its previous value.
		switch(v.getId()){
		case R.id.btn_fragment_2_general_youth:
			position = 0;
			break;
		case R.id.btn_fragment_2_literature_art:
			position = 1;
			break;
		case R.id.btn_fragment_2_moonlight:
			position = 2;
			break;
		case R.id.btn_fragment_2_technology:
			position = 3;
			break;
		case R.id.btn_fragment_2_yuehuozu:
			position = 4;
			break;
		}
		Log.i("Second",position + "---executeAnimation");
		// For example, with lastPosition 0 and a click on the third button: button 0 gets its
		// default drawable, button 2 its pressed one, and lastPosition becomes 2. A repeat click
		// on the same button resets it and presses it again.
		listButtons.get(lastPosition).setBackgroundResource(resIdDefault[lastPosition]);
		listButtons.get(position).setBackgroundResource(resIdPress[position]);
		lastPosition = position;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Let go of the instance with its views and the host activity.
		fragment = null;
	}
	
	/**
	 * ---执行动画，首先隐藏View
	 */
	@SuppressLint("NewApi")
	public void hideButtonWidget(){
		// Needs onCreateView to have run first, since the button fields are null until then.
		btn_fragment_2_general_youth.setVisibility(View.INVISIBLE);
		btn_fragment_2_literature_art.setVisibility(View.INVISIBLE);
		btn_fragment_2_moonlight.setVisibility(View.INVISIBLE);
		btn_fragment_2_technology.setVisibility(View.INVISIBLE);
		btn_fragment_2_yuehuozu.setVisibility(View.INVISIBLE);
		// Alpha is zeroed too, so the buttons stay unseen even if visibility is changed elsewhere.
		// setAlpha is API 11+, which is why the NewApi lint check is suppressed.
		btn_fragment_2_general_youth.setAlpha(0f);
		btn_fragment_2_literature_art.setAlpha(0f);
		btn_fragment_2_moonlight.setAlpha(0f);
		btn_fragment_2_technology.setAlpha(0f);
		btn_fragment_2_yuehuozu.setAlpha(0f);
	}
	/**
	 * ---执行动画，透明渐出
	 */
	@SuppressLint("NewApi")
	public void executeAnimation(){
		// A view's own alpha multiplies the animation's alpha, so the later buttons are set to 1
		// here so that their fades show. Each button gets alpha 1 again when its own fade ends.
		btn_fragment_2_general_youth.setVisibility(View.INVISIBLE);
		btn_fragment_2_literature_art.setVisibility(View.INVISIBLE);
		btn_fragment_2_moonlight.setVisibility(View.INVISIBLE);
		btn_fragment_2_technology.setVisibility(View.INVISIBLE);
		btn_fragment_2_yuehuozu.setVisibility(View.INVISIBLE);
		btn_fragment_2_general_youth.setAlpha(0f);
		btn_fragment_2_literature_art.setAlpha(1f);
		btn_fragment_2_moonlight.setAlpha(1f);
		btn_fragment_2_technology.setAlpha(1f);
		btn_fragment_2_yuehuozu.setAlpha(1f);
		// The fades run in a chain, with each next one started from the previous onAnimationEnd.
		// The order is the same as listButtons, 100 ms each, about 500 ms in all.
		final AlphaAnimation aa_general=new AlphaAnimation(0,1);
		aa_general.setDuration(100);
		btn_fragment_2_general_youth.startAnimation(aa_general);
		aa_general.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation does not keep its end state, so visibility and alpha are set here
				// to keep the button shown after the fade.
				btn_fragment_2_general_youth.setVisibility(View.VISIBLE);
				btn_fragment_2_general_youth.setAlpha(1f);
				AlphaAnimation aa_literature=new AlphaAnimation(0,1);
				aa_literature.setDuration(100);
				btn_fragment_2_literature_art.startAnimation(aa_literature);
				aa_literature.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						btn_fragment_2_literature_art.setVisibility(View.VISIBLE);
						btn_fragment_2_literature_art.setAlpha(1f);
						AlphaAnimation aa_moonlight=new AlphaAnimation(0,1);
						aa_moonlight.setDuration(100);
						btn_fragment_2_moonlight.startAnimation(aa_moonlight);
						aa_moonlight.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								btn_fragment_2_moonlight.setVisibility(View.VISIBLE);
								btn_fragment_2_moonlight.setAlpha(1f);
								AlphaAnimation aa_technology=new AlphaAnimation(0,1);
								aa_technology.setDuration(100);
								btn_fragment_2_technology.startAnimation(aa_technology);
								aa_technology.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										btn_fragment_2_technology.setVisibility(View.VISIBLE);
										btn_fragment_2_technology.setAlpha(1f);
										AlphaAnimation aa_yuehuozu=new AlphaAnimation(0,1);
										aa_yuehuozu.setDuration(100);
										btn_fragment_2_yuehuozu.startAnimation(aa_yuehuozu);
										aa_yuehuozu.setAnimationListener(new AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
												
											}
											@Override
											public void onAnimationRepeat(Animation animation) {
												
											}
											@Override
											public void onAnimationEnd(Animation animation) {
												// Last link of the chain. Nothing further is
												// started, and all five buttons are now visible.
												btn_fragment_2_yuehuozu.setVisibility(View.VISIBLE);
												btn_fragment_2_yuehuozu.setAlpha(1f);
											}
										});
									}
								});
							}
						});
					}
				});
			}
		});
	}
	
	
	
}
