/*
 * Shows one special: a list header with its title, intro and image, and below it the special's
 * goods. onCreate fills the title from the launching intent. loadData then posts the special id,
 * plus a session id when logged in, and replaces the header fields and goods list from the JSON
 * reply. The plane button opens the sharing screen with the special's name, id and image, or the
 * login screen when not logged in.
 */
package com.veltezo.aiyi_android.aiyishuo;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.LoginActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.special.SpecialBean2;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题详情：专题的商品，纸飞机分享到爱意说
 */
public class AiyiShuoActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back, iv_plane, iv_header;
	private TextView tv_title, tv_content;
	private ListView listView;
	private ProgressBar pb;
	private AiyiShuoAdapter adapter;
	private List<SpecialBean2> list = new ArrayList<SpecialBean2>();
	private String specialId;
	private String specialName = "";
	private String specialImage = "";

	/**
	 * Starts this screen; the extra keys must match those read in onCreate.
	 */
	public static void intent2this(Activity activity, String specialId, String specialName) {
		Intent intent = new Intent(activity, AiyiShuoActivity.class);
		intent.putExtra("special_id", specialId);
		intent.putExtra("special_name", specialName);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		specialId = getIntent().getStringExtra("special_id");
		// Without the extra, specialName stays empty until the server reply sets it.
		if (getIntent().hasExtra("special_name")) {
			specialName = getIntent().getStringExtra("special_name");
		}
		iv_back = (ImageView) findViewById(R.id.iv_special_back);
		iv_plane = (ImageView) findViewById(R.id.iv_special_plane);
		pb = (ProgressBar) findViewById(R.id.progressbar_special_show);
		listView = (ListView) findViewById(R.id.pinnedListView);
		View header = LayoutInflater.from(this).inflate(R.layout.specail_headerview, null);
		iv_header = (ImageView) header.findViewById(R.id.iv_specail_header);
		tv_title = (TextView) header.findViewById(R.id.tv_special_header_title);
		tv_content = (TextView) header.findViewById(R.id.tv_special_header_content);
		tv_title.setText(specialName);
		// The header is added before setAdapter and takes list position 0, so goods start at
		// position 1.
		listView.addHeaderView(header);
		adapter = new AiyiShuoAdapter(this, list, specialId);
		listView.setAdapter(adapter);
		iv_back.setOnClickListener(this);
		iv_plane.setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		// With no network only a toast appears and the list stays empty.
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			CommonUtil.toastNoNetWork(getApplicationContext());
			return;
		}
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("specialId", specialId);
		// The session id is sent only when the stored login flag is true.
		if (CommonUtil.getSP(this).getBoolean("isLogin", false)) {
			params.addBodyParameter("sessionId", CommonUtil.getSP(this).getString("sessionId", ""));
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Api.GET_DESIGNATED_SPECIAL_GOODS, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pb.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A false success flag shows the server message and leaves the screen
							// as it was.
							if (!jsonObject.getBoolean("success")) {
								CommonUtil.toast(AiyiShuoActivity.this, jsonObject.getString("msg"));
								return;
							}
							JSONObject special = jsonObject.getJSONObject("special");
							// These replace the name from the intent and feed the share extras
							// used by the plane button.
							specialName = special.getString("special_name");
							specialImage = special.getString("special_image");
							tv_title.setText(specialName);
							tv_content.setText(special.getString("special_intro"));
							ImageLoader.getInstance().displayImage(specialImage, iv_header);
							JSONArray array = jsonObject.getJSONArray("goodsList");
							// The adapter holds this list, so it is cleared and refilled in place
							// before notifying.
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								list.add(SpecialBean2.fromJson(array.getJSONObject(i)));
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pb.setVisibility(View.GONE);
						CommonUtil.toastConnFailure(getApplicationContext());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_special_back:
			finish();
			break;
		case R.id.iv_special_plane:// 纸飞机：分享到爱意说
			// Before the reply arrives, specialImage is empty and specialName is the intent value
			// or empty.
			if (CommonUtil.getSP(this).getBoolean("isLogin", false)) {
				Intent intent = new Intent(this, AiyiShuoPlaneDetailed.class);
				intent.putExtra("title", specialName);
				// The link extra carries the special id.
				intent.putExtra("link", specialId);
				intent.putExtra("image", specialImage);
				intent.putExtra("type", "2");
				intent.putExtra("sessionId", CommonUtil.getSP(this).getString("sessionId", ""));
				startActivity(intent);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				// A custom transition is applied right after starting login.
				CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom, R.anim.no_anim);
			}
			break;
		}
	}
}
