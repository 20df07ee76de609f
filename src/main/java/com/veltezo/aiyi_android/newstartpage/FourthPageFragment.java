/*
 * Last page of the start-up guide: a text image and one button that leaves the guide for the main
 * screen. initView sizes the image and button row from the screen width. The hosting pager calls
 * executeAnimation when this page is selected and hideButtonWidget when it is left.
 * executeAnimation hides the button and fades it back in on each visit.
 */
package com.veltezo.aiyi_android.newstartpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

public class FourthPageFragment extends Fragment implements OnClickListener{
	private static FourthPageFragment fragment ;
	private ImageView iv_fragment_text_4;
	private Button btn_fragment_4_launcher;
	private LinearLayout ll_fragment_4;
	
	/**
	 * Returns the same instance on every call until it is destroyed with its host.
	 */
	public static FourthPageFragment newInstance() {
		if(fragment==null)
			fragment = new FourthPageFragment();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_four_pager, null);
		initView(view);
		setOnClick();
		return view;
		
	}
	@Override 
	public void onResume() { 
		MobclickAgent.onPageStart("MainScreen"); 
		super.onResume();
	} 

	@Override 
	public void onPause() {
		MobclickAgent.onPageEnd("MainScreen"); 
		super.onPause();
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Let go of the instance with its views and the host activity.
		fragment = null;
	}
	
	/**
	 * 隐藏按钮控件并将不透明度设为0
	 */
	@SuppressLint("NewApi")
	public void hideButtonWidget(){
		btn_fragment_4_launcher.setVisibility(View.INVISIBLE);
		btn_fragment_4_launcher.setAlpha(0);
	}
	
	private void initView(View view) {
		btn_fragment_4_launcher = (Button) view.findViewById(R.id.btn_fragment_4_launcher);
		iv_fragment_text_4 = (ImageView) view.findViewById(R.id.iv_fragment_text_4);
		ll_fragment_4 = (LinearLayout) view.findViewById(R.id.ll_fragment_4);
		int mScreenWidth = CommonUtil.getWindowWidth(getActivity());
		// Same sizing as the first page: two thirds of the screen width wide and a quarter of that
		// high, plus a 10 px gap above the row. A 1080 px screen gives 720 by 180 and a 190 px
		// margin.
		iv_fragment_text_4.setLayoutParams(new LinearLayout.LayoutParams(((mScreenWidth/3)*2), ((mScreenWidth/3)*2/4)));
		FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) ll_fragment_4.getLayoutParams();
		rowParams.topMargin = ((mScreenWidth/3)*2/4)+10;
	}
	private void setOnClick() {
		btn_fragment_4_launcher.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Starts the main screen and finishes the host activity, so Back does not return to the
		// guide.
		startActivity(new Intent(getActivity(), MainActivity.class));
		getActivity().finish();
	}
	public void executeAnimation(){
		Log.i("Third", "Third---executeAnimation");
		// Hiding first makes the fade start from an unseen button even if it was left showing.
		hideButtonWidget();
		AlphaAnimation aa_launcher = new AlphaAnimation(0f, 1f);
		aa_launcher.setDuration(100);
		btn_fragment_4_launcher.startAnimation(aa_launcher);
		aa_launcher.setAnimationListener(new Animation.AnimationListener() {
			@SuppressLint("NewApi") 
			public void onAnimationStart(Animation animation) { }
			@SuppressLint("NewApi")
			public void onAnimationRepeat(Animation animation) { }
			@SuppressLint("NewApi")
			public void onAnimationEnd(Animation animation) {
				// Alpha and visibility are set at the end since the 100 ms animation changes
				// neither, so the button stays shown once it finishes.
				btn_fragment_4_launcher.setVisibility(View.VISIBLE);
				btn_fragment_4_launcher.setAlpha(1);
			}
		});	
	}
}
