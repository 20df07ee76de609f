/*
 * Screen where a logged-in user reads their past feedback and sends new feedback with a star
 * rating. onCreate binds the views, posts the session id to the server and, on the response, turns
 * "opinionList" into FeedBackMsgBean objects for the list and sets the rating bar from one of
 * them. Submitting posts the rating bar progress, the text and the session id, and a successful
 * reply clears the input and runs the same download again to refresh the list. The httpUtils,
 * params and score fields are shared, and each request overwrites them.
 */
package com.veltezo.aiyi_android.mine;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	/**
	 * Set from the grade of a loaded entry with status "2", and overwritten with the rating bar
	 * progress on each submit.
	 */
	private int score = 0;
	private RatingBar rb_score;
	private ListView listView;
	private EditText et_content;
	private TextView tv_commit;
	private HttpUtils httpUtils;
	private RequestParams params;
	private Gson gson;
	private List<FeedBackMsgBean> msgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// initViews must run first, because the download callback uses gson, rb_score and
		// listView.
		initViews();
		downloadData();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_feedback_back);
		rb_score = (RatingBar) findViewById(R.id.rb_feedback);
		listView = (ListView) findViewById(R.id.lv_feedback);
		et_content = (EditText) findViewById(R.id.et_feedback);
		tv_commit = (TextView) findViewById(R.id.tv_feedback_submit);
		gson = new Gson();
	}

	// 下载数据
	private void downloadData() {
		httpUtils = new HttpUtils();
		params = new RequestParams();
		// The session id comes from shared preferences; if it is missing, an empty string is sent.
		params.addBodyParameter("sessionId", CommonUtil.getSP(this).getString(
				"sessionId", ""));
		Log.i("URL",
				Api.GET_FEEDBACK);
		// Without a network, only a toast is shown and no request is made, so the list stays empty
		// until the user submits again.
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			CommonUtil.toastNoNetWork(getApplicationContext());
		} else {
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.GET_FEEDBACK, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject object = new JSONObject(
										responseInfo.result);
								Log.i("FeedbackActivity", object.toString());
								// Any reply that has a "success" key is shown only as its "msg"
								// text; only a reply without that key is read as a feedback list.
								if (object.has("success")) {
									CommonUtil.toast(
											getApplicationContext(),
											object.getString("msg"));
								} else {
									// 获取了opinionlist
									msgs = gson.fromJson(
											object.getString("opinionList"),
											new TypeToken<List<FeedBackMsgBean>>() {
											}.getType());
									// 如果容器不为0，则设置评分
									if (msgs.size() > 0) {
										// Every entry is checked, so the last one with status "2"
										// sets the score; for example, statuses "2"(grade "4")
										// then "2"(grade "3") give 3.
										for (FeedBackMsgBean bean : msgs) {
											if (bean.getOpinion_status()
													.equals("2")) {
												score = Integer.parseInt(bean
														.getOpinion_grade());
											}
										}
										// If no entry has status "2", score keeps its earlier
										// value: 0 on first load, or the just-submitted progress
										// when the load runs after a submit.
										rb_score.setRating(score);
										// A new adapter is built on every load, so a refresh
										// replaces what the list shows.
										FeedBackAdapter adapter = new FeedBackAdapter(
												msgs, FeedbackActivity.this);
										listView.setAdapter(adapter);
									}
								}
							} catch (JSONException e) {
								// Malformed JSON or a missing "opinionList" is only logged; the
								// screen stays as it was.
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil
									.toastConnFailure(getApplicationContext());
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_feedback_back:
			finish();
			break;
		case R.id.tv_feedback_submit:
			String content = et_content.getText().toString();
			// TextUtils.isEmpty only rejects null or zero-length text, so input made only of
			// spaces is still sent.
			if (TextUtils.isEmpty(content)) {
				CommonUtil.toast(getApplicationContext(), "请您输入反馈意见");
			} else {
				// The raw progress value of the rating bar is sent as the grade.
				score = rb_score.getProgress();
				httpUtils = new HttpUtils();
				params = new RequestParams();
				params.addBodyParameter("grade", String.valueOf(score)); // 评分
				params.addBodyParameter("text", content); // 内容
				params.addBodyParameter("sessionId",
						CommonUtil.getSP(this).getString("sessionId", ""));
				if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
					CommonUtil.toastNoNetWork(getApplicationContext());
				} else {
					httpUtils.send(HttpRequest.HttpMethod.POST,
							Api.ADD_FEEDBACK,
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONObject object = new JSONObject(
												responseInfo.result);
										Log.i("意见反馈", responseInfo.result);
										// Only an explicit true clears the input and reloads; a
										// false or missing "success" keeps the typed text and
										// shows nothing.
										if (object.has("success")
												&& object.getBoolean("success")) {
											et_content.setText("");
											CommonUtil
													.toast(getApplicationContext(),
															object.getString("msg"));
											// Reloading draws the new entry in the list and sets
											// the rating bar again from the server data.
											downloadData(); // 刷新数据
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									CommonUtil
											.toastConnFailure(getApplicationContext());
								}
							});
				}
			}

			break;

		default:
			break;
		}
	}
}
