/*
 * Hosts the app's three tabs (home, hot recommend, mine) in a ViewPager. Clicks on the bottom bar
 * and page swipes both end in changeButtonStated, which updates the tab icons, text colours and
 * title; onPageSelected also sets which title-bar controls are shown. At startup, at most once per
 * day, it asks the server for the latest version and offers an update dialog if the server's
 * version is higher. The search button sends the typed query to the hot recommend fragment's
 * handler. The back key exits only when pressed twice within two seconds, and the static home
 * button lets other classes switch back to the home tab.
 */
package com.veltezo.aiyi_android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.home.HomeFragment;
import com.veltezo.aiyi_android.hotrecommend.HotRecommendFragment;
import com.veltezo.aiyi_android.mine.MineFragment;
import com.veltezo.aiyi_android.mine.SettingActivity;
import com.veltezo.aiyi_android.recommend.RecommendFragment;
import com.veltezo.aiyi_android.sign_in.SignInActivity;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tv_title_name,tv_occasionButton,tv_hot_key;

	private ImageView iv_sign_in,iv_setting;

	/**
	 * Static so that toHomePager and toHomePage can reach it without an instance; it holds the
	 * home button of the most recently created activity.
	 */
	private static LinearLayout ll_homeButton;
	private LinearLayout ll_recommendButton;
	private LinearLayout ll_mineButton;
	
	private RelativeLayout rl_main_title;
	private LinearLayout ll_main_title;

	private ImageView iv_homeButton;
	private ImageView iv_recommendButton;
	private ImageView iv_mineButton;
	private ImageView iv_search_main;

	private TextView tv_homeButton;
	private TextView tv_recommendButton;
	private TextView tv_mineButton;

	/**
	 * Public and static, so it refers to the pager of the latest activity that ran initView.
	 */
	public  static ViewPager fragViewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Indexed by tab position: 0 home, 1 recommend, 2 mine. This matches the order of imageViews,
	 * textViews, titleNames and fragments.
	 */
	private static int[] imageDrawableSelected = { R.drawable.homepage_red,
			R.drawable.recommend_red, R.drawable.mine_red };
	private static int[] imageDrawableNOSelected = {
			R.drawable.homepage_gray, R.drawable.recommend_gray,
			R.drawable.mine_gray };
	/**
	 * The recommend tab (index 1) has an empty title because onPageSelected shows the search bar
	 * ll_main_title there instead.
	 */
	private static String[] titleNames = {"爱意","","我的"};
	
	private List<ImageView> imageViews;
	private List<TextView> textViews;
	
	private EditText et_search_main;
	
	private boolean isCanClickable = true;

	private MyAdapter adapter;

	private RecommendFragment recommendFragment;

	private MineFragment mineFragment;

	public static int REQUEST_CODE = 600;
	private HttpUtils httpUtils;
	/**
	 * Stays empty until a version reply is parsed in checkNewVersion.
	 */
	private String new_version_num = "";
	private String now_version_num;

	private HotRecommendFragment hotRecommendFragment;

	private HomeFragment homeFragment;
	
	private CircleImageView circle_person_header;


	
	
	/**
	 * The version check only starts a request, so the views are built while the reply is pending;
	 * the dialog it may show needs only this activity as its context.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		checkNewVersion();
		initView();
		setOnClick();
	}

	
	/**
	 * Returns the search box text without leading or trailing whitespace, the same string the
	 * search button sends to the hot recommend fragment.
	 */
	public String getEditTextContent(){
		return et_search_main.getText().toString().trim() + "";
	}

	private void initView() {

		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		// The same bold asset font is used for the title and for the hot-key label.
		Typeface tf = Typeface.createFromAsset(getAssets(), "youyuan.ttf");
		tv_title_name.setTypeface(tf, Typeface.BOLD);
		iv_sign_in = (ImageView) findViewById(R.id.iv_sign_in);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		
		rl_main_title = (RelativeLayout) findViewById(R.id.rl_main_title);
		
		ll_main_title = (LinearLayout) findViewById(R.id.ll_main_title);
		// Hidden at start because page 0 is shown first; only position 1 makes it visible.
		ll_main_title.setVisibility(View.GONE);
		tv_hot_key = (TextView) findViewById(R.id.tv_hot_key);
		tv_hot_key.setTypeface(tf, Typeface.BOLD);
		et_search_main = (EditText) findViewById(R.id.et_search_main);
		iv_search_main = (ImageView) findViewById(R.id.iv_search_main);
		iv_search_main.setOnClickListener(this);
		

		ll_homeButton = (LinearLayout) findViewById(R.id.ll_homeButton);
		ll_recommendButton = (LinearLayout) findViewById(R.id.ll_recommendButton);
		ll_mineButton = (LinearLayout) findViewById(R.id.ll_mineButton);

		iv_homeButton = (ImageView) findViewById(R.id.iv_homeButton);
		iv_recommendButton = (ImageView) findViewById(R.id.iv_recommendButton);
		iv_mineButton = (ImageView) findViewById(R.id.iv_mineButton);

		// The order added here must match the drawable arrays, because changeButtonStated indexes
		// both with the same i.
		imageViews = new ArrayList<ImageView>();
		imageViews.add(iv_homeButton);
		imageViews.add(iv_recommendButton);
		imageViews.add(iv_mineButton);

		tv_homeButton = (TextView) findViewById(R.id.tv_homeButton);
		tv_recommendButton = (TextView) findViewById(R.id.tv_recommendButton);
		tv_mineButton = (TextView) findViewById(R.id.tv_mineButton);

		textViews = new ArrayList<TextView>();
		textViews.add(tv_homeButton);
		textViews.add(tv_recommendButton);
		textViews.add(tv_mineButton);

		
		fragViewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// The home fragment is given the screen width when it is created.
		homeFragment = HomeFragment
				.newInstance(CommonUtil.getWindowWidth(this));
		mineFragment = new MineFragment();
		// The order of adds fixes the tab positions 0 to 2 used by changeButtonStated and
		// onPageSelected.
		fragments.add(homeFragment);
		hotRecommendFragment = new HotRecommendFragment();
		fragments.add(hotRecommendFragment);
		fragments.add(mineFragment);

		adapter = new MyAdapter(getSupportFragmentManager());
		fragViewPager.setAdapter(adapter);
		// With three pages and a limit of 3, every page stays created once laid out instead of
		// being rebuilt after it is swiped away.
		fragViewPager.setOffscreenPageLimit(3);
		fragViewPager.setOnPageChangeListener(new MyPageChangeListener());
		adapter.notifyDataSetChanged();
	}

	

	private void setOnClick() {
		ll_homeButton.setOnClickListener(this);
		ll_recommendButton.setOnClickListener(this);
		ll_mineButton.setOnClickListener(this);
		iv_sign_in.setOnClickListener(this);
		iv_setting.setOnClickListener(this);


	}

	/**
	 * Static flag that marks the first back press; a timer clears it 2000 ms later.
	 */
	private static Boolean isExit = false;

	/**
	 * Back presses are sent to exitBy2Click; every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press sets isExit, shows the "press again" toast and schedules the reset. A second
	 * press while isExit is true finishes and ends the process with System.exit(0). For example,
	 * presses at 0 s and 1.5 s exit, while a second press at 2.5 s only shows the toast again.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			CommonUtil.toast(getApplicationContext(), "再按一次退出程序");
			
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// If the stored isLogin flag is true, SignInActivity opens; otherwise LoginActivity slides
		// up from the bottom.
		case R.id.iv_sign_in:
			if (CommonUtil
					.getSP(this).getBoolean("isLogin", false)) {
				isCanClickable = false;
				Intent intent = new Intent(this,SignInActivity.class);
				startActivity(intent);
			}else{
				isCanClickable = false;
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom, R.anim.no_anim);
			}

			break;
		case R.id.iv_setting:
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
		
			break;
		case R.id.iv_search_main:
			
				// Hides the keyboard before the query is handed off.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search_main.getWindowToken(),0);
				
				// The search itself runs in the hot recommend fragment: the trimmed query travels
				// as msg.obj through that fragment's own handler.
				Handler handler = hotRecommendFragment.getHandler();				
				Message msg = handler.obtainMessage();
				msg.obj = et_search_main.getText().toString().trim() + "";
				handler.sendMessage(msg);
			break;
		case R.id.ll_homeButton:
			changeButtonStated(0);
			break;
		case R.id.ll_recommendButton:
			changeButtonStated(1);

			break;
		case R.id.ll_mineButton:
			changeButtonStated(2);

			break;
		}
	}


	/**
	 * The chosen index (0 to 2) gets its red drawable and the selected colour; every other tab
	 * gets gray. A tab click moves the pager, whose onPageSelected calls this method again with
	 * the same position; by then the pager is already on that page.
	 */
	private void changeButtonStated(int lastChoosedStated) {

		tv_title_name.setText(titleNames[lastChoosedStated]);
		
		for (int i = 0; i < imageViews.size(); i++) {
			if (i == lastChoosedStated) {
				imageViews.get(i).setBackgroundResource(
						imageDrawableSelected[i]);
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.homepage_text_selected));
			} else {
				imageViews.get(i).setBackgroundResource(
						imageDrawableNOSelected[i]);
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.homepage_text_no_selected));
			}


			fragViewPager.setCurrentItem(lastChoosedStated,false);

		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
		JPushInterface.onResume(this);
	}


	

	/**
	 * Throttled through the stored "needUpdateVersion" time. On the very first run it stores the
	 * current time and still checks. Later it checks only when at least 86,400,000 ms (one day)
	 * have passed, storing the new time before the request is sent. For example, with a stored
	 * time of 1000 and a current time of 86,400,999, it returns without checking.
	 */
	private void checkNewVersion() {
		SharedPreferences sp = CommonUtil.getSP(this);
		Long lastTime = sp.getLong("needUpdateVersion", 0);
		Long currentTime = System.currentTimeMillis();
		if (lastTime == 0) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("needUpdateVersion", currentTime);
			editor.commit();
		} else {
			if (currentTime - lastTime < 1 * 24 * 60 * 60 * 1000) {
				return;
			} else {
				SharedPreferences.Editor editors = sp.edit();
				editors.putLong("needUpdateVersion", currentTime);
				editors.commit();
			}
		}

		RequestParams requestParams = new RequestParams();
		// The stored sessionId is sent, or an empty string when none is saved.
		requestParams.addBodyParameter("sessionId", CommonUtil.getSP(this)
				.getString("sessionId", ""));
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Api.NEW_AIYI_VERSION,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String resultString = responseInfo.result;
						Log.i("no", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									resultString);
							// A reply without "version" throws JSONException, which is caught
							// below, so no dialog appears.
							new_version_num = jsonObject.getString("version") + "";
							now_version_num = CommonUtil
									.getVersionName(MainActivity.this);
							
							int windowWidth = CommonUtil.getWindowWidth(MainActivity.this);
							 
							// For example, server "1.3" gives 1003000 and installed "1.2.5" gives
							// 1002005, so the dialog is shown.
							int newNum = removeDot(new_version_num);
							int nowNum = removeDot(now_version_num);
							if(newNum > nowNum){
								// The dialog is four fifths of the window width; a 1080 px window
								// gives 864.
								showUpDateDialog(MainActivity.this,4*windowWidth/5,new_version_num).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request is ignored, and because the time was already stored, the
					// next check waits another day.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Reads the first three parts as one number, three digits each and a missing part 0, e.g.
	 * "1.2.3" becomes 1002003 and "2.0" 2000000. Any other non-digit makes parseInt throw
	 * NumberFormatException.
	 */
	private int removeDot(String str) {
		String[] tmpstr = (str + ".0.0").split("\\.");
		return Integer.parseInt(tmpstr[0]) * 1000000 + Integer.parseInt(tmpstr[1]) * 1000 + Integer.parseInt(tmpstr[2]);
	}

	/**
	 * Builds, but does not show, a dialog naming the version in its title and text; touching
	 * outside does not close it. Cancel dismisses it, while confirm opens the download page
	 * through ACTION_VIEW and then dismisses. The width is applied through the window attributes
	 * after setContentView.
	 */
	public Dialog showUpDateDialog(Context context,int dialogWidth,String version) {
		final Dialog dialog = new Dialog(context,
				R.style.showDialog_gray_bg);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(
				R.layout.update_version_dialog, null);
		TextView title = (TextView) view
				.findViewById(R.id.tv_title_dialog);
		title.setText("新版本:"+version);

		TextView content = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		content.setText("爱意" + version + "来了，更多精彩等您体验！");

		TextView cancel = (TextView) view
				.findViewById(R.id.dialog_cancel);
		TextView confirm = (TextView) view
				.findViewById(R.id.dialog_confirm);

		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://app.example/download"); 
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		lp.width = dialogWidth;
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}
	
	
	
	
	
	/**
	 * Switches to tab 0 by simulating a click on the home button, which goes through onClick to
	 * changeButtonStated(0).
	 */
	public static void toHomePager(){
		ll_homeButton.performClick();
	}



	@Override
	public void onPause(){
		super.onPause();
		isCanClickable = true;
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
	
	/**
	 * Same as toHomePager, but does nothing while no activity has set ll_homeButton.
	 */
	public static void toHomePage() {
		if(ll_homeButton != null)
		ll_homeButton.performClick();
	}
	
	/**
	 * Returns pages from the fragments list by position, so its count is that list's size.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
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

		/**
		 * Empty, so the adapter never detaches a page once it has been instantiated.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}
	
	
	/**
	 * Runs for both swipes and setCurrentItem, keeping the bottom bar and the title bar in step
	 * with the page shown.
	 */
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float progress, int pixWidth) {

		}

		@Override
		public void onPageSelected(int position) {
			changeButtonStated(position);
			tv_title_name.setText(titleNames[position]);
			
			// Page 0 shows the sign-in icon, page 1 the search bar and page 2 the settings icon.
			// Selecting page 2 also calls setNoSeeData on the mine fragment every time.
			switch (position) {
			case 0:
				iv_sign_in.setVisibility(View.VISIBLE);
				iv_setting.setVisibility(View.GONE);
				ll_main_title.setVisibility(View.GONE);
				break;
			case 1:
				iv_sign_in.setVisibility(View.GONE);
				iv_setting.setVisibility(View.GONE);
				ll_main_title.setVisibility(View.VISIBLE);
				break;
			case 2:
				iv_sign_in.setVisibility(View.GONE);
				iv_setting.setVisibility(View.VISIBLE);
				ll_main_title.setVisibility(View.GONE);
				if (mineFragment != null) {
					mineFragment.setNoSeeData();
				}
				break;
			}
	
		}

	}
	

}
