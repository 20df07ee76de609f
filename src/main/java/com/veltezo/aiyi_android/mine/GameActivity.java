/*
 * Menu screen with two game entries that open GamePlayActivity with gameId 1 or 2. Each entry
 * first checks the "isLogin" flag in shared preferences. If the user is not logged in, it opens
 * LoginActivity with request code 899 instead of the game. Both paths use the same
 * slide-in-from-bottom transition, and onResume and onPause report page start and end to the
 * analytics agent.
 */
package com.veltezo.aiyi_android.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

public class GameActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private LinearLayout ll_bachelor_game;
	private LinearLayout ll_idol_game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		initView();
		setOnClickListenner();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back_game);
		ll_bachelor_game = (LinearLayout) findViewById(R.id.ll_bachelor_game);
		ll_idol_game = (LinearLayout) findViewById(R.id.ll_idol_game);
	}

	private void setOnClickListenner() {
		iv_back.setOnClickListener(this);
		ll_bachelor_game.setOnClickListener(this);
		ll_idol_game.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_game: // 返回
			finish();
			break;
		case R.id.ll_bachelor_game: // 虐汪秘籍
			// A missing "isLogin" preference reads as false, so a fresh install always goes to
			// login first.
			if (!CommonUtil.getSP(this).getBoolean("isLogin", false)) {
				doLogin();
			} else {
				// GamePlayActivity reads this gameId to choose the title, the game URL and the
				// share name.
				start2activity(GamePlayActivity.class, 1);
			}

			break;
		case R.id.ll_idol_game: // 偶像礼理我
			if (!CommonUtil.getSP(this).getBoolean("isLogin", false)) {
				doLogin();
			} else {
				start2activity(GamePlayActivity.class, 2);
			}
			break;
		default:
			break;
		}
	}

	private void doLogin() { //跳转到登录页面
		Intent intent = new Intent(this, LoginActivity.class);
		// Starts the login screen for a result with request code 899.
		startActivityForResult(intent, 899);
		// Runs after the start call so the new screen slides up from the bottom while the current
		// one stays still.
		CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom,
				R.anim.no_anim);
	}

	private void start2activity(Class<?> cls, int gameId) { // 跳转到活动
		// putExtra returns the same Intent, so the game id is attached inside the single
		// startActivity call.
		startActivity(new Intent(this, cls).putExtra("gameId", gameId));
		CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom,
				R.anim.no_anim);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking here is paired with onPageEnd in onPause so each visit is counted once.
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
