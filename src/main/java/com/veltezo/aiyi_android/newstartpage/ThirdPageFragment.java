/*
 * Builds a start-page panel with three buttons, of which at most one is highlighted at a time.
 * onCreateView inflates the layout. initView opens private shared preferences, sizes a text image
 * to two thirds of the screen width at 4:1, pushes the button row below it, and fills the button
 * list. onClick swaps drawables between the default and pressed arrays by index. hideButtonWidget
 * and executeAnimation hide the buttons, then fade them in one after another. A static field
 * caches the single instance until onDestroy, and page start and end go to Umeng analytics.
 */
package com.veltezo.aiyi_android.newstartpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class ThirdPageFragment extends Fragment implements OnClickListener {

	/**
	 * Cached single instance, so every newInstance() call returns the same fragment object until
	 * it is destroyed with its host.
	 */
	private static ThirdPageFragment fragment;
	/**
	 * Static, so it is shared by all instances. It holds an index from 0 to 2 into listButtons and
	 * both drawable arrays.
	 */
	private static int position = 0;
	
	private List<Button> listButtons = new ArrayList<Button>();
	
	private Button btn_fragment_3_70 ;
	private Button btn_fragment_3_80;
	private Button btn_fragment_3_90;
	private ImageView iv_fragment_text_3;
	private LinearLayout ll_fragment_3 ;
	/**
	 * Both are set in initView from the host activity, so they are null before onCreateView.
	 */
	private SharedPreferences sp;
	private Editor editor;
	
	private View view;
	/**
	 * Entry i must match button i in listButtons, and resIdPress follows the same order.
	 */
	private int[] resIdDefault = new int[]{
			R.drawable.bg_70_default,
			R.drawable.bg_80_default,
			R.drawable.bg_90_default
	};
	private int[] resIdPress = new int[]{
			R.drawable.bg_70_press,
			R.drawable.bg_80_press,
			R.drawable.bg_90_press
	};
	/**
	 * initView sets no starting backgrounds, so the first click resets button 0 to default
	 * whatever drawable the layout gave it.
	 */
	private int lastPosition = 0;
	
	public static ThirdPageFragment newInstance() {
		if(fragment == null){
			fragment = new ThirdPageFragment();
		}
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_third_pager, null);
		
		initView(view);
		setOnClick();
		
		return view;
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		super.onResume();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("MainScreen"); // 结束页面统计
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Let go of the instance with its views and the host activity.
		fragment = null;
	}

	@SuppressLint("NewApi")
	public void hideButtonWidget(){
		// Requires the views from onCreateView, because the button fields are null before that.
		btn_fragment_3_70.setVisibility(View.INVISIBLE);
		btn_fragment_3_80.setVisibility(View.INVISIBLE);
		btn_fragment_3_90.setVisibility(View.INVISIBLE);
		btn_fragment_3_70.setAlpha(0f);
		btn_fragment_3_80.setAlpha(0f);
		btn_fragment_3_90.setAlpha(0f);
	}
	
	
	private void initView(View view) {
		// Needs an attached activity, as getActivity() is used directly here.
		sp= getActivity().getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		btn_fragment_3_70 = (Button) view.findViewById(R.id.btn_fragment_3_70);
		btn_fragment_3_80 = (Button) view.findViewById(R.id.btn_fragment_3_80);
		btn_fragment_3_90 = (Button) view.findViewById(R.id.btn_fragment_3_90);
		
		iv_fragment_text_3 = (ImageView) view.findViewById(R.id.iv_fragment_text_3);
		
		ll_fragment_3 = (LinearLayout) view.findViewById(R.id.ll_fragment_3);
		
		// For example, width 1000 gives 1000/3*2 = 666 by 666/4 = 166 px, and a row top margin of
		// 176 px.
		int mScreenWidth = CommonUtil.getWindowWidth(getActivity());
		LinearLayout.LayoutParams ivText_params = new LinearLayout.LayoutParams(mScreenWidth/3*2, mScreenWidth/3*2/4/*height*/);
		iv_fragment_text_3.setLayoutParams(ivText_params);
		
		// The cast requires a FrameLayout parent. The margin is the image height plus 10 px, which
		// places the row just under the image.
		FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) ll_fragment_3.getLayoutParams();
		rowParams.topMargin = mScreenWidth/3*2/4 + 10;
		
		
		// A recreated view brings new buttons, so the list is filled afresh.
		listButtons.clear();
		listButtons.add(btn_fragment_3_70);
		listButtons.add(btn_fragment_3_80);
		listButtons.add(btn_fragment_3_90);
	}
	private void setOnClick() {
		btn_fragment_3_70.setOnClickListener(this);
		btn_fragment_3_80.setOnClickListener(this);
		btn_fragment_3_90.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Log.i("Third", "Third---executeAnimation");
		// An unmatched id leaves position unchanged from the last click.
		switch(v.getId()){
		case R.id.btn_fragment_3_70:
			position = 0;
			break;
		case R.id.btn_fragment_3_80:
			position = 1;
			break;
		case R.id.btn_fragment_3_90:
			position = 2;
			break;
		}
		Log.i("Third", position + "---executeAnimation");
		// For example, lastPosition 1 and a click on the first button give button 1 its default
		// drawable, button 0 its pressed one, and lastPosition becomes 0.
		listButtons.get(lastPosition).setBackgroundResource(resIdDefault[lastPosition]);
		listButtons.get(position).setBackgroundResource(resIdPress[position]);
		lastPosition = position;
	}
	@SuppressLint("NewApi")
	public void executeAnimation(){
		// The view's alpha multiplies the animation's alpha, so the second and third buttons are
		// set to 1 ahead of time so their fades show.
		btn_fragment_3_70.setVisibility(View.INVISIBLE);
		btn_fragment_3_80.setVisibility(View.INVISIBLE);
		btn_fragment_3_90.setVisibility(View.INVISIBLE);
		btn_fragment_3_70.setAlpha(0f);
		btn_fragment_3_80.setAlpha(1f);
		btn_fragment_3_90.setAlpha(1f);
		// The three 100 ms fades are chained through onAnimationEnd, so each starts after the
		// previous one ends, about 300 ms in all.
		final AlphaAnimation aa_70=new AlphaAnimation(0,1);
		aa_70.setDuration(100);
		btn_fragment_3_70.startAnimation(aa_70);
		aa_70.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				btn_fragment_3_70.setVisibility(View.VISIBLE);
				btn_fragment_3_70.setAlpha(1f);
				AlphaAnimation aa_80=new AlphaAnimation(0,1);
				aa_80.setDuration(100);
				btn_fragment_3_80.startAnimation(aa_80);
				aa_80.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Alpha for this button was already set to 1 at the start, so only
						// visibility is restored here.
						btn_fragment_3_80.setVisibility(View.VISIBLE);
						AlphaAnimation aa_90=new AlphaAnimation(0,1);
						aa_90.setDuration(100);
						btn_fragment_3_90.startAnimation(aa_90);
						aa_90.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}
							@Override
							public void onAnimationRepeat(Animation animation) {

							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// Last link of the chain. All three buttons are visible once this
								// fade ends.
								btn_fragment_3_90.setVisibility(View.VISIBLE);
							}
						});
					}
				});
			}
		});
	}
}
