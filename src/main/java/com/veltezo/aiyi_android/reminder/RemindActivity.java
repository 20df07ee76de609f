/*
 * Shows the user's reminder list. onResume first restores the empty-state panel and spinner from
 * the "isDefault" preference. Then loadData posts the session id to the reminder endpoint, parses
 * "ramindLst" with Gson, saves each reminder through Dao and hands the list to RemindAdapter. The
 * fetched list size rewrites "isDefault", so the next resume shows the right state before the
 * network answers. The rotate animator is shared by loadData, its callbacks, onResume and the back
 * button. A "jump" extra, as the alarm notification sends, reveals a tips text that hides when
 * tapped.
 */
package com.veltezo.aiyi_android.reminder;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.SwipeListView;
import com.veltezo.aiyi_android.db.Dao;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提醒
 */
public class RemindActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private ImageView iv_add;
	private SwipeListView listView;
	private HttpUtils httpUtils;
	private Dao dao;
	private LinearLayout add_remind_def_ll;	//没有任何提醒时创建提醒
	/**
	 * Preferences from CommonUtil.getSP that hold the "isDefault" flag written here; loadData
	 * reads "sessionId" from the same store.
	 */
	private SharedPreferences add_remind_sp;
	private SharedPreferences.Editor editor;
	private ImageView iv_progress_anim_remind;
	private ObjectAnimator rotate;
	private TextView tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		add_remind_sp = CommonUtil.getSP(this);
		editor = add_remind_sp.edit();
		dao = new Dao(this);
		initViews();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		
	}

	private void loadData() {
		
		// Ending any running animator first keeps a repeat call from leaving an earlier one
		// spinning beside the new one.
		if(rotate != null){
			rotate.end();
		}
		rotate = CommonUtil.loadProgressAnimation(iv_progress_anim_remind);
		rotate.start();
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String sessionId = CommonUtil.getSP(this).getString("sessionId", "");
		params.addBodyParameter("sessionId", sessionId);
		// With no network only a toast appears, and the spinner started above keeps running
		// because nothing on this path ends it.
		if(!NetworkUtils.isNetworkAvaiable(getApplicationContext())){
			CommonUtil.toastNoNetWork(getApplicationContext());
			Log.i("resume", "meiwang");
		}else{
			httpUtils.send(HttpRequest.HttpMethod.POST, Api.REQUEST_REMIND, params,
					new RequestCallBack<String>(){
	
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("我的提醒", responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// A reply without a "success" key counts as success; only an
								// explicit false shows the server's "msg" instead.
								if(!jsonObject.has("success") || jsonObject.getBoolean("success")){
									Gson gson = new Gson();
									List<RemindBean> list = gson.fromJson(
											jsonObject.getString("ramindLst"),
											new TypeToken<List<RemindBean>>(){}.getType());
									// One or more reminders hides the empty-state panel and stores
									// "true"; an empty list, e.g. zero reminders, shows
									// add_remind_def_ll and stores "false".
									if(list.size() > 0){
										add_remind_def_ll.setVisibility(View.GONE);
										editor.putString("isDefault", "true");
										editor.commit();
									}else{
										add_remind_def_ll.setVisibility(View.VISIBLE);
										editor.putString("isDefault", "false");
										editor.commit();
									}
									// Each bean is saved locally here, and RemindAdapter.getView
									// saves it again whenever its row is drawn.
									for(RemindBean bean:list){
										dao.saveRemind(bean);
										Log.i("Remind", bean.toString());
									}
									RemindAdapter adapter = new RemindAdapter(list, RemindActivity.this);
									listView.setAdapter(adapter);
									if(rotate != null){
										rotate.end();
									}
									iv_progress_anim_remind.setVisibility(View.GONE);
								}else{
									CommonUtil.toast(getApplicationContext(), jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								// A body that is not JSON, or that lacks "ramindLst", only prints
								// the trace; the spinner stays visible on this path.
								e.printStackTrace();
							}
						}
	
						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil.toastConnFailure(getApplicationContext());
							if(rotate != null){
								rotate.end();
							}
							iv_progress_anim_remind.setVisibility(View.GONE);
						}
			});
		}
	}

	private void initViews() {
		iv_progress_anim_remind = (ImageView) findViewById(R.id.iv_progress_anim_remind);
		add_remind_def_ll = (LinearLayout) findViewById(R.id.add_remind_def_ll);
		listView = (SwipeListView) findViewById(R.id.slv_remind);
		iv_back = (ImageView) findViewById(R.id.iv_remind_back);
		iv_add = (ImageView) findViewById(R.id.iv_remind_add);
		tips = (TextView) findViewById(R.id.tv_remind_tips);
		// Only whether the extra exists is checked, not its value.
		if(getIntent().hasExtra("jump")){
			tips.setVisibility(View.VISIBLE);
			tips.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tips.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_remind_back:
			// Ending and clearing the animator before finish keeps it from running after the
			// activity closes.
			if(rotate != null){
				rotate.end();
				rotate = null;
			}
			finish();
			// Runs after finish so the exit slides out to the bottom instead of using the default
			// transition.
			CommonUtil.activityChangedAnimation(this, R.anim.no_anim, R.anim.out_to_bottom);
			break;
		case R.id.iv_remind_add:
			startActivity(new Intent(this, AddRemindActivity.class));
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A missing or empty "isDefault", as before the first successful load, matches neither
		// branch, so the layout's own visibility stands until loadData answers.
		if(add_remind_sp.getString("isDefault", "").equals("true")){
			add_remind_def_ll.setVisibility(View.GONE);
			iv_progress_anim_remind.setVisibility(View.VISIBLE);
			if(rotate != null){
				rotate.start();
			}else{
				rotate = CommonUtil.loadProgressAnimation(iv_progress_anim_remind);
				rotate.start();
			}
		}else if(add_remind_sp.getString("isDefault", "").equals("false")){
			add_remind_def_ll.setVisibility(View.VISIBLE);
			iv_progress_anim_remind.setVisibility(View.GONE);
			if(rotate != null){
				rotate.start();
			}else{
				rotate = CommonUtil.loadProgressAnimation(iv_progress_anim_remind);
				rotate.start();
			}
		}
		// Runs on every resume, so coming back from AddRemindActivity fetches the list again.
		loadData();
		// Page start and resume tracking are paired with the matching end and pause calls in
		// onPause.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
	
}
