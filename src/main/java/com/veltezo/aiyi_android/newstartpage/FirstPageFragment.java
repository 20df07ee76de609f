/*
 * First page of the start-up guide: a choice between two buttons, shown by swapping pressed and
 * default backgrounds and saved as an int in shared preferences. onCreateView inflates the layout.
 * initView then sizes the text image and button row from the screen width, restores the last pick
 * from the static flag and fades the buttons in one after the other. The hosting pager calls
 * executeAnimation again when this page is selected and hideButtonWidget when it is left, so the
 * entrance replays on each visit.
 */
package com.veltezo.aiyi_android.newstartpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

public class FirstPageFragment extends Fragment implements OnClickListener{
	/**
	 * newInstance hands back this one instance until it is destroyed with its host.
	 */
	private static FirstPageFragment fragment ;
	/**
	 * 男
	 */
	private Button btn_fragment_1_man;
	/**
	 * 女
	 */
	private Button btn_fragment_1_woman;
	private ImageView iv_fragment_text_1;
	private LinearLayout ll_fragment_1;
	/**
	 * Preferences file "wodetaInfo"; onClick writes key "sex" through editor, 1 for the first
	 * button and 2 for the second.
	 */
	private SharedPreferences sp;
	private Editor editor;
	/**
	 * Static, so the current choice outlives a recreated view, which shows it again.
	 */
	private static boolean man = true;
	
	public static FirstPageFragment newInstance() {
		if(fragment==null)
			fragment = new FirstPageFragment();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_first_pager, null);
		initView(view);
		setOnClick();
		return view;
	}
	@Override 
	public void onResume() { 
		MobclickAgent.onPageStart("MainScreen"); 
		super.onResume();
	} 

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
		btn_fragment_1_man.setVisibility(View.INVISIBLE);
		btn_fragment_1_woman.setVisibility(View.INVISIBLE);
		btn_fragment_1_man.setAlpha(0);
		btn_fragment_1_woman.setAlpha(0);
	}
	
	private void initView(View view) {
		sp = getActivity().getSharedPreferences("wodetaInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		btn_fragment_1_man = (Button) view.findViewById(R.id.btn_fragment_1_man);
		btn_fragment_1_woman = (Button) view.findViewById(R.id.btn_fragment_1_woman);
		iv_fragment_text_1 = (ImageView) view.findViewById(R.id.iv_fragment_text_1);
		ll_fragment_1 = (LinearLayout) view.findViewById(R.id.ll_fragment_1);
		int mScreenWidth = CommonUtil.getWindowWidth(getActivity());
		// The image is two thirds of the screen width and a quarter of that high, with integer
		// division: a 1080 px screen gives 720 by 180, a 1000 px one 666 by 166.
		iv_fragment_text_1.setLayoutParams(new LinearLayout.LayoutParams(((mScreenWidth/3)*2), ((mScreenWidth/3)*2/4)));
		// The cast needs the row's parent in the layout to be a FrameLayout. The margin is set on
		// the existing params object and puts the row 10 px below the image height, 190 px on a
		// 1080 px screen.
		FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) ll_fragment_1.getLayoutParams();
		rowParams.topMargin = ((mScreenWidth/3)*2/4)+10;
		// Backgrounds follow the static flag, so a rebuilt view shows the last pick; before any
		// click the first button is shown pressed.
		btn_fragment_1_man.setBackgroundResource(man ? R.drawable.man_press_pic : R.drawable.man_default_pic);
		btn_fragment_1_woman.setBackgroundResource(man ? R.drawable.woman_default_pic : R.drawable.woman_press_pic);
		
		executeAnimation();
	}
	private void setOnClick() {
		btn_fragment_1_man.setOnClickListener(this);
		btn_fragment_1_woman.setOnClickListener(this);
	}@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_fragment_1_woman){
			btn_fragment_1_man.setBackgroundResource(R.drawable.man_default_pic);
			btn_fragment_1_woman.setBackgroundResource(R.drawable.woman_press_pic);
			man = false;
		}else{
			btn_fragment_1_man.setBackgroundResource(R.drawable.man_press_pic);
			btn_fragment_1_woman.setBackgroundResource(R.drawable.woman_default_pic);
			man = true;
		}
		if(man){
			editor.putInt("sex", 1);
		}else {
			editor.putInt("sex", 2);
		}
		// commit writes synchronously, so the choice is stored before the handler returns.
		editor.commit();
	}
	@SuppressLint("NewApi")
	public void executeAnimation(){
			// Both buttons start hidden. The first fades from 0 to 1 over 100 ms, and only when
			// that ends does the second begin its own 100 ms fade, about 200 ms in all.
			btn_fragment_1_man.setVisibility(View.INVISIBLE);
			btn_fragment_1_woman.setVisibility(View.INVISIBLE);
			btn_fragment_1_man.setAlpha(0);
			btn_fragment_1_woman.setAlpha(1);
			
			AlphaAnimation aa_man = new AlphaAnimation(0f, 1f);
			aa_man.setDuration(100);
			btn_fragment_1_man.startAnimation(aa_man);
			aa_man.setAnimationListener(new Animation.AnimationListener() {
				@SuppressLint("NewApi")
				public void onAnimationStart(Animation animation) { }
				@SuppressLint("NewApi")
				public void onAnimationRepeat(Animation animation) {}
				@SuppressLint("NewApi")
				public void onAnimationEnd(Animation animation) {
					// Visibility and alpha are set at the end because the animation changes
					// neither; without this the button would vanish once it finishes.
					btn_fragment_1_man.setVisibility(View.VISIBLE);
					btn_fragment_1_man.setAlpha(1);
					AlphaAnimation aa_woman = new AlphaAnimation(0f, 1f);
					aa_woman.setDuration(100);
					btn_fragment_1_woman.startAnimation(aa_woman);
					
					aa_woman.setAnimationListener(new Animation.AnimationListener() {
						@SuppressLint("NewApi") 
						public void onAnimationStart(Animation animation) { }
						@SuppressLint("NewApi")
						public void onAnimationRepeat(Animation animation) { }
						@SuppressLint("NewApi")
						public void onAnimationEnd(Animation animation) {
							btn_fragment_1_woman.setVisibility(View.VISIBLE);
						}
					});	
				}
			});	
	}
	
}
