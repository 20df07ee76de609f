/*
 * The "mine" tab. onCreateView binds the header views and routes every row click through onClick.
 * onResume reads the isLogin and shouldRefresh flags from shared preferences. When logged out it
 * shows a placeholder; when logged in it loads the profile if none is loaded yet or a refresh was
 * asked for, and refreshes the unread count. Both requests POST the stored sessionId and write
 * results into the views from their callbacks. Editing the profile is launched for a result whose
 * reply updates the name and head image, and the static isEditingUse flag blocks a second launch.
 */
package com.veltezo.aiyi_android.mine;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.address_list.ReceiveGoodsNotificationActivity;
import com.veltezo.aiyi_android.aiyispeak.AiyiSpeakActivity;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.reminder.RemindActivity;
import com.veltezo.aiyi_android.sign_in.ScoreGoodsActivity;
import com.veltezo.aiyi_android.sign_in.SignInActivity;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	/** 打开编辑资料页时置为true，防止重复打开；EditMyInfoActivity清除 */
	public static boolean isEditingUse = false;
	private CircleImageView civ_head;
	private TextView tv_user_name;
	private TextView tv_no_see;
	/**
	 * Becomes true only after a successful profile load, so later resumes skip the request.
	 * Logging out resets it so the next login reloads.
	 */
	private boolean hasUserInfo = false;
	/**
	 * No loading or failure image is set, so the head keeps its current picture until the new one
	 * arrives.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Every id must exist in fragment_mine, or findViewById returns null and setOnClickListener
	 * throws. Every id also needs a case in onClick.
	 */
	private static final int[] ROW_IDS = { R.id.circleIV_setting, R.id.tv_user_name, R.id.ll_my_sign, R.id.tv_my_recommendation_setting,
			R.id.tv_aiyishuo, R.id.ll_my_collection_setting, R.id.ll_my_msg_setting, R.id.ll_my_remind_setting, R.id.ll_game,
			R.id.ll_my_order_setting, R.id.ll_my_change_password, R.id.ll_my_settings };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mine, container, false);
		civ_head = (CircleImageView) v.findViewById(R.id.circleIV_setting);
		tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
		tv_no_see = (TextView) v.findViewById(R.id.me_msg_no_see);
		for (int id : ROW_IDS) {
			v.findViewById(id).setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = CommonUtil.getSP(getActivity());
		if (!sp.getBoolean("isLogin", false)) {
			hasUserInfo = false;
			civ_head.setImageResource(R.drawable.headpic_unlogin);
			tv_user_name.setText("点击登录");
			tv_no_see.setVisibility(View.GONE);
		} else {
			if (!hasUserInfo || sp.getBoolean("shouldRefresh", false)) {
				// The flag is cleared before the request. If the request fails, hasUserInfo stays
				// false, so the next onResume tries again.
				sp.edit().putBoolean("shouldRefresh", false).commit();
				loadUserInfo();
			}
			// The unread count is fetched on every logged-in resume, whether or not the profile
			// was reloaded.
			setNoSeeData();
		}
	}

	private void loadUserInfo() {
		RequestParams params = new RequestParams();
		// An empty string is sent when no sessionId is stored.
		params.addBodyParameter("sessionId", CommonUtil.getSP(getActivity()).getString("sessionId", ""));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Api.GET_USER_INFO, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only the first memberInfo entry is used, and both its fields are optional.
					// When success is false the views stay as they are and hasUserInfo stays
					// false.
					if (jsonObject.getBoolean("success")) {
						JSONObject member = jsonObject.getJSONArray("memberInfo").getJSONObject(0);
						if (member.has("member_portrait")) {
							ImageLoader.getInstance().displayImage(member.getString("member_portrait"), civ_head, options);
						}
						if (member.has("member_nickname")) {
							tv_user_name.setText(member.getString("member_nickname"));
						}
						hasUserInfo = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtil.toastConnFailure(getActivity());
			}
		});
	}

	/**
	 * 未读消息数，MainActivity每次切到本页时调用
	 */
	public void setNoSeeData() {
		// tv_no_see is null before onCreateView, since MainActivity may call this first.
		// Logged-out users get no request.
		if (tv_no_see == null || !isLogin()) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", CommonUtil.getSP(getActivity()).getString("sessionId", ""));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Api.NO_SEE_AIYI_SPEAK, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A failed result counts as 0 and hides the badge. Example: unreadNum 3 shows
					// "3".
					int num = jsonObject.getBoolean("success") ? jsonObject.getInt("unreadNum") : 0;
					tv_no_see.setText(String.valueOf(num));
					tv_no_see.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failures are ignored here, so the badge keeps its last value.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circleIV_setting:
		case R.id.tv_user_name:// 编辑资料
			if (!isLogin()) {
				toLogin();
			} else if (!isEditingUse) {
				// The flag is static, so it is shared by all instances. It is set before the
				// launch so a quick second tap is ignored.
				isEditingUse = true;
				Intent intent = new Intent(getActivity(), EditMyInfoActivity.class);
				intent.putExtra("name", tv_user_name.getText().toString());
				// Started from the fragment so the result comes back to this onActivityResult. The
				// current name is passed in for editing.
				startActivityForResult(intent, EditMyInfoActivity.REQUEST_CODE);
			}
			break;
		case R.id.ll_my_sign:// 签到
			open(SignInActivity.class, true);
			break;
		case R.id.tv_my_recommendation_setting:// 积分商城
			open(ScoreGoodsActivity.class, true);
			break;
		case R.id.tv_aiyishuo:// 爱意说
			open(AiyiSpeakActivity.class, false);
			break;
		case R.id.ll_my_collection_setting:// 我的收藏
			open(MyCollectionActivity.class, true);
			break;
		case R.id.ll_my_msg_setting:// 我的消息
			open(MyMsgActivity.class, true);
			break;
		case R.id.ll_my_remind_setting:// 我的提醒
			open(RemindActivity.class, false);
			break;
		case R.id.ll_game:// 游戏
			open(GameActivity.class, false);
			break;
		case R.id.ll_my_order_setting:// 收货通知
			open(ReceiveGoodsNotificationActivity.class, true);
			break;
		case R.id.ll_my_change_password:// 修改密码
			open(ChangePasswordActivity.class, true);
			break;
		case R.id.ll_my_settings:// 设置
			open(SettingActivity.class, false);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EditMyInfoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			tv_user_name.setText(data.getStringExtra("name"));
			if (data.hasExtra("head")) {
				ImageLoader.getInstance().displayImage("file://" + data.getStringExtra("head"), civ_head, options);
			}
		}
	}

	private boolean isLogin() {
		return CommonUtil.getSP(getActivity()).getBoolean("isLogin", false);
	}

	private void toLogin() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
		// The login screen slides in from the bottom while the current screen does not animate.
		CommonUtil.activityChangedAnimation(getActivity(), R.anim.in_from_bottom, R.anim.no_anim);
	}

	/**
	 * Items with needLogin false open even when logged out. The others send a logged-out user to
	 * login.
	 */
	private void open(Class<?> cls, boolean needLogin) {
		if (needLogin && !isLogin()) {
			toLogin();
		} else {
			startActivity(new Intent(getActivity(), cls));
		}
	}
}
