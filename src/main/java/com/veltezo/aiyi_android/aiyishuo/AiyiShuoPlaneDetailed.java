/*
 * Lets the user add a message to an item and share it. Title, link, image, type and session id
 * arrive as intent extras and are reread on every onResume. Pressing submit with non-blank text
 * posts them to the server along with the trimmed text. A reply msg of "success", "error" or
 * "参数不正确" shows a toast and closes the screen. The back button closes it without sending.
 */
package com.veltezo.aiyi_android.aiyishuo;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 爱艺说详情页
 */
public class AiyiShuoPlaneDetailed extends Activity implements View.OnClickListener {
	private Intent otherIntent = null;
	private ImageView aiyi_shuo_plane_detailed_back;
	private TextView aiyi_shuo_plane_detailed_submit;
	private EditText aiyi_shuo_plane_detailed_content;

	private HttpUtils httpUtils;
	private String com_title;
	private String com_link;
	private String com_files;
	private String com_content;
	private String com_type;
	private String com_sessionId;
	private InputStream imageInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiyi_shuo_plane_detailed);

		initViews();
	}

	private void initViews() {
		aiyi_shuo_plane_detailed_back = (ImageView) findViewById(R.id.aiyi_shuo_plane_detailed_back);
		aiyi_shuo_plane_detailed_back.setOnClickListener(this);
		aiyi_shuo_plane_detailed_submit = (TextView) findViewById(R.id.aiyi_shuo_plane_detailed_submit);
		aiyi_shuo_plane_detailed_submit.setOnClickListener(this);
		aiyi_shuo_plane_detailed_content = (EditText) findViewById(R.id.aiyi_shuo_plane_detailed_content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any extra missing from the intent leaves its field null.
		if (getIntent() != null) {
			Log.i("sp", "getIntent(0");
			otherIntent = getIntent();
			com_title = otherIntent.getStringExtra("title");
			com_link = otherIntent.getStringExtra("link");
			com_files = otherIntent.getStringExtra("image");
			com_type = otherIntent.getStringExtra("type");
			com_sessionId = otherIntent.getStringExtra("sessionId");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aiyi_shuo_plane_detailed_back:// 返回
			finish();
			break;
		case R.id.aiyi_shuo_plane_detailed_submit:// 发布
			// Blank or whitespace-only text does nothing; otherwise the trimmed text is stored and
			// sent.
			if (!aiyi_shuo_plane_detailed_content.getText().toString().trim()
					.equals("")) {
				com_content = aiyi_shuo_plane_detailed_content.getText()
						.toString().trim();// 留言
				shareData();
			}
			break;
		}
	}

	/*
	 * 图片转byte
	 */
	public byte[] getBitmapByte(String filepath) {
		// Decodes the file and re-encodes it as JPEG at quality 100 in memory. The path must point
		// to an image BitmapFactory can decode.
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			// toByteArray still works after close, because closing a ByteArrayOutputStream has no
			// effect.
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/*
	 * 图片转格式
	 */
	public InputStream getBitmapInput(String filepath) {

		// Decodes the same way but re-encodes as lossless PNG, wrapped in an in-memory stream that
		// reads from the first byte.
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	private void shareData() {
		// The network check and failure toast use the application context, while the result toasts
		// use the activity itself.
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			CommonUtil.toastNoNetWork(getApplicationContext());
			return;
		} else {

			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();

			params.addBodyParameter("sessionId", com_sessionId);
			params.addBodyParameter("title", com_title);
			params.addBodyParameter("link", com_link);
			// The type is always sent as the fixed value "2".
			params.addBodyParameter("type", "2");
			params.addBodyParameter("text", com_content);
			// The image is sent as the string taken from the intent, not as file content.
			params.addBodyParameter("image", com_files);

			Log.i("sp", "title" + com_title
					+ ";link" + com_link
					 + ",files" + com_files + ";text" + com_content);


			// 分享
			httpUtils.send(HttpRequest.HttpMethod.POST, Api.PLAN_AIYI_SPEAK, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// On failure the screen stays open, so the user can submit again.
							CommonUtil
									.toastConnFailure(getApplicationContext());
							Log.i("onFailure", arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String str_result = arg0.result;
							try {
								JSONObject jsonObject = new JSONObject(
										str_result);
								// Each of the three known msg values shows a toast and finishes.
								// Any other msg leaves the screen open. A reply without msg makes
								// getString throw, and the JSONException is only printed.
								if (jsonObject.getString("msg").equals(
										"success")) {
									Log.i("plan", "success");
									CommonUtil.toast(
											AiyiShuoPlaneDetailed.this, "分享成功");
									finish();

								} else if (jsonObject.getString("msg").equals(
										"error")) {
									Log.i("plan", "error");
									CommonUtil.toast(
											AiyiShuoPlaneDetailed.this, "error");
									finish();

								} else if (jsonObject.getString("msg").equals(
										"参数不正确")) {
									Log.i("plan", "参数不正确");
									CommonUtil.toast(
											AiyiShuoPlaneDetailed.this, "参数不正确");
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}

	}
}
