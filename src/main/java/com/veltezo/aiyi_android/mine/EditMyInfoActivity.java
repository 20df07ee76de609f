/*
 * Lets the user change their nickname and head picture, then returns the result to the screen that
 * launched it. On creation it fills the name from the launching intent, then asks the server for
 * the current portrait and nickname. Tapping the head offers camera or gallery. Either choice goes
 * through a crop screen, and the cropped image is shown and copied to a file in myCaptureFile.
 * Complete posts to one of two endpoints depending on whether that file exists. On success it
 * returns the name and the crop path under "head".
 */
package com.veltezo.aiyi_android.mine;

import com.veltezo.aiyi_android.Api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pmmq.pmmqproject.config.Constant;
import com.pmmq.pmmqproject.ui.picture_new.CropUserHeadImageActivity;
import com.pmmq.pmmqproject.util.FileUtils;
import com.pmmq.pmmqproject.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.CircleImageView;
import com.veltezo.aiyi_android.utils.BitmapUtil;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMyInfoActivity extends Activity implements View.OnClickListener {
	public static final int REQUEST_CODE = 100;
	public static final String IMAGE_URI = "iamge_uri";
	public static final String CROP_IMAGE_URI = "crop_image_uri";
	/**
	 * Stays null until a cropped image has been saved. Once it is set, Complete uses the full-info
	 * endpoint and attaches this file as "file".
	 */
	private File myCaptureFile;
	protected static final int REQUEST_CAMERA = 0;
	protected static final int REQUEST_ALBUM_LESS = 1;
	protected static final int REQUEST_ALBUM_ABOVE = 2;
	protected static final int CROP_PICTURE = 4;
	/**
	 * Folder for saved cropped heads and compressed copies. It is computed once, when the class
	 * loads.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aiyi_file/";
	// set Camera file save to SDcard
	public static final String IMAGE_SAVE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
	private TextView tv_complete;
	private EditText et_nickName;
	private ImageView iv_back;
	private CircleImageView civ_headPic;
	public String[] arrayOfString = { "拍一张新相片", "从相册中选取" };
	// CropUserHead相关联到变量
	public Uri mCameraImageUri, outputFileUri;
	/**
	 * Caches images in memory and on disk. RGB_565 uses 2 bytes per pixel, against 4 for
	 * ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private SharedPreferences edit_sp;
	private String TAG = "EditMyInfoActivity";
	/**
	 * Nickname passed in by the launcher. Complete compares the edit box with it to detect that
	 * nothing changed.
	 */
	private String olderName = "";
	/**
	 * Modal progress dialog shown for the whole upload.
	 */
	private Dialog alphaDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_info);
		edit_sp = CommonUtil.getSP(this);
		// Static flag shared with MineFragment; it is cleared here and again on back press.
		MineFragment.isEditingUse = false;
		// init Dir path
		Constant.CACHEPATH = new FileUtils(this).makeAppDir();
		Logger.d(TAG, "Constant.CACHEPATH = " + Constant.CACHEPATH);
		// get screen size
		Display display = this.getWindowManager().getDefaultDisplay();
		Constant.displayWidth = display.getWidth();
		Constant.displayHeight = display.getHeight();
		Logger.d(TAG, "Constant.displayWidth = " + Constant.displayWidth + "-- " + "Constant.displayHeight = " + Constant.displayHeight);
		// Density factor; for example, 2.0 means two pixels per dp.
		Constant.scale = getResources().getDisplayMetrics().density;
		Logger.d(TAG, "scale = " + Constant.scale);
		// Views must be looked up before setListener attaches click handlers to them.
		initViews();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		civ_headPic.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
	}

	private void initViews() {
		Intent intent = getIntent();
		iv_back = (ImageView) findViewById(R.id.iv_edit_info_back);
		civ_headPic = (CircleImageView) findViewById(R.id.civ_edit_info_headPic);
		tv_complete = (TextView) findViewById(R.id.tv_edit_info_complete);
		et_nickName = (EditText) findViewById(R.id.et_edit_info_nickName);
		// Dialog width is 60% of the window; a 1080 px wide window gives 648 px.
		alphaDialog = CommonUtil.getAlphaDialog(this, "数据上传中...", true, (int) (CommonUtil.getWindowWidth(this) * 0.6));
		// Touching outside does not close the dialog, so only the request callbacks dismiss it.
		alphaDialog.setCanceledOnTouchOutside(false);
		olderName = intent.getStringExtra("name");
		// The name from the intent shows at once. The server nickname may replace it later, but
		// olderName keeps the intent value.
		et_nickName.setText(olderName);
		loadingHeadPicAndNameSource(); // from net
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit_info_back:
			finish();
			break;
		case R.id.tv_edit_info_complete:
			// Every save sends the session id and nickname. An empty box is sent as an empty
			// string.
			RequestParams params = new RequestParams();
			String name = et_nickName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				name = "";
			}
			params.addBodyParameter("sessionId", CommonUtil.getSP(EditMyInfoActivity.this).getString("sessionId", ""));
			params.addBodyParameter("nickname", name);
			String url = "";
			// With no new photo, an unchanged name shows a toast and leaves the switch before any
			// dialog or request.
			if (null == myCaptureFile) { // 只发送名字即可
				if(olderName.equals(et_nickName.getText().toString())){
					CommonUtil.toast(getApplicationContext(), "您还没有做任何信息更改");
					break;
				}
				url = Api.CHANGE_USER_NAME;
			} else {
				// With a photo, the name and image file go together in a multipart POST.
				url = Api.CHANGE_USER_INFO;
				params.addBodyParameter("file", myCaptureFile);
			}
			alphaDialog.show();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The dialog closes before parsing, so a malformed reply does not leave it on
					// screen.
					alphaDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// The screen finishes only when "success" is present and true. Any other
						// reply leaves it open with no message.
						if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
							Intent intent = new Intent();
							intent.putExtra("name", et_nickName.getText().toString());
							if (null != myCaptureFile) {
								intent.putExtra("head", imagePath);
								// Marks the shared preferences so another screen can reload the
								// profile after the new picture.
								CommonUtil.getSP(EditMyInfoActivity.this).edit().putBoolean("shouldRefresh", true).commit();
							}
							EditMyInfoActivity.this.setResult(RESULT_OK, intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// On network failure a toast is shown. myCaptureFile is kept, so tapping
					// Complete again resends the same photo.
					CommonUtil.toastConnFailure(getApplicationContext());
					alphaDialog.dismiss();
				}
			});
			break;
		case R.id.civ_edit_info_headPic:
			showPostMenu();
			break;

		default:
			break;
		}
	}

	private Uri uri;

	/**
	 * Decodes the file with BitmapUtil.getimage, reduces it with BitmapUtil.comp, and writes it as
	 * JPEG at quality 100. It returns "" if the first decode fails, null if comp returns null, and
	 * otherwise the new path.
	 */
	private String compressPicture(File capture) {
		String thumbPath = "";
		Bitmap bm = BitmapUtil.getimage(capture.getAbsolutePath());
		if (bm == null) {
			return thumbPath;
		}
		bm = BitmapUtil.comp(bm);
		if (bm == null) {
			return null;
		} else {
			Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
			int compressLevel = 100;
			OutputStream outThumbPathOutputStream = null;
			// The name is the current time in milliseconds, with no extension.
			thumbPath = ALBUM_PATH + System.currentTimeMillis();
			File thumbPathFile = new File(thumbPath);
			if (!thumbPathFile.exists()) {
				File file = new File(thumbPathFile.getParent());
				if (!file.exists()) {
					file.mkdirs();
				}
				try {
					thumbPathFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.i("UploadService", "thumbPath" + thumbPath);
			try {
				outThumbPathOutputStream = new FileOutputStream(thumbPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bm.compress(compressFormat, compressLevel, outThumbPathOutputStream);
		}
		return thumbPath;
	}

	@SuppressLint("InlinedApi")
	public void setPicture(String[] itemNames) {
		AlertDialog.Builder builder = new AlertDialog.Builder(EditMyInfoActivity.this).setTitle("选择相片");
		builder.setItems(itemNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// photograph
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						// The target file and its folders are created first, so the camera writes
						// into an existing path.
						imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/aiyi_files/photo/" + System.currentTimeMillis() + ".jpg");
						if (!imageFile.exists()) {
							File parent = imageFile.getParentFile();
							if (!parent.exists()) {
								parent.mkdirs();
							}
							try {
								imageFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						outputFileUri = Uri.fromFile(imageFile);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(intent, REQUEST_CAMERA);
					} else {
						CommonUtil.toast(getApplicationContext(), "请检查是否有安置手机内存卡");
					}
					break;
				case 1:
					// album
					if (Environment.getExternalStorageState().equals("mounted")) {
						new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// ACTION_OPEN_DOCUMENT exists only from API 19 onward.
						if (Build.VERSION.SDK_INT < 19) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, REQUEST_ALBUM_LESS);
						} else {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							startActivityForResult(intent, REQUEST_ALBUM_ABOVE);
						}
					}
					break;
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Asks the system crop action for a 1:1 crop at 200×200. With return-data true, the bitmap
	 * comes back inside the result extras.
	 */
	private void cropPicture(Uri uri) {
		// crop the photo
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 剪切的长宽
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Same 1:1 crop, but at 2048×2048 with scaling and return-data false, so no bitmap comes back
	 * in the result. A null uri does nothing.
	 */
	public void cropPhoto(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 2048);
			intent.putExtra("outputY", 2048);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("return-data", false);// 若为false则表示不返回数据
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, CROP_PICTURE);
		}
	}

	/**
	 * Path of the cropped image returned by the crop screen. After a successful upload it goes
	 * back to the caller as "head".
	 */
	private String imagePath;
	private File imageFile;
	private Bitmap bitmap;
	private String path;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult ");
		// Codes 201 and 203 come from showPostMenu (gallery and camera), and 114 from
		// startPhotoCrop. Results under any other code are ignored.
		switch (requestCode) {
		// 来自相册
		case 201:
			if (resultCode == Activity.RESULT_OK) {
				// 获取选中图片的uri
				Uri uri = data.getData();
				if (uri != null) {
					readLocalImage(uri);
				}
			}
			break;
		// 相机拍照
		case 203:
			if (resultCode == Activity.RESULT_OK) {
				Logger.d(TAG, "mCameraImageUri:" + mCameraImageUri);
				// 获取拍照的uri
				readLocalImage(mCameraImageUri);
			}
			break;
		// 裁剪返回
		case 114:
			if (resultCode == Activity.RESULT_OK) {
				// The crop screen returns a file path under "tag_image_path". It is decoded once
				// to show in the head view and to save a copy, and that copy makes Complete upload
				// the photo.
				imagePath = data.getStringExtra("tag_image_path");
				if (null != imagePath) {
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					civ_headPic.setImageBitmap(bitmap);
					try {
						// A millisecond name gives each crop its own file; myCaptureFile always
						// points at the latest one.
						saveMyBitmap(bitmap, String.valueOf(System.currentTimeMillis()));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}

	}

	/**
	 * mkdir creates only the last folder level. The bitmap is compressed through a buffered
	 * stream, and write errors reach the caller as IOException.
	 */
	public void saveMyBitmap(Bitmap mBitmap, String resultName) throws IOException {
		File file = new File(ALBUM_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		myCaptureFile = new File(ALBUM_PATH + resultName + ".jpg");
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		mBitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * Posts the session id to GET_USER_INFO and reads the first element of "memberInfo". If
	 * present, the portrait is loaded into the head view and the nickname into the edit box. A
	 * missing key, an empty array or bad JSON ends in the caught JSONException, and network
	 * failure is ignored.
	 */
	private void loadingHeadPicAndNameSource() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("sessionId", CommonUtil.getSP(EditMyInfoActivity.this).getString("sessionId", ""));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Api.GET_USER_INFO, requestParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultString = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					Boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONArray jsonArray = jsonObject.getJSONArray("memberInfo");
						if (jsonArray.getJSONObject(0).has("member_portrait")) {
							String imgUrl = jsonArray.getJSONObject(0).getString("member_portrait");
							ImageLoader.getInstance().displayImage(imgUrl, civ_headPic, options);
						}
						if (jsonArray.getJSONObject(0).has("member_nickname")) {
							String name = jsonArray.getJSONObject(0).getString("member_nickname");
							et_nickName.setText(name);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	// 显示头像来源菜单
	private void showPostMenu() {
		// The status bar height is the top of the visible display frame. It is stored in Constant
		// before either picker starts.
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Constant.statusBarHeight = statusBarHeight;
		CharSequence[] menu = { "拍照", "相册" };
		new AlertDialog.Builder(this).setItems(menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Names have one-second resolution (yyyyMMdd-HHmmss), so two shots in the same
					// second get the same file name.
					mCameraImageUri = Uri.fromFile(new File(IMAGE_SAVE, new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg"));
					i.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
					Logger.d(TAG, "mCameraImageUri:" + mCameraImageUri);
					startActivityForResult(i, 203);
				} else { // 来自相册
					Intent innerIntent = new Intent(); // "android.intent.action.GET_CONTENT"
					innerIntent.setType("image/*");
					innerIntent.setAction(Intent.ACTION_GET_CONTENT);
					// The chooser lets the user pick which app supplies the image. Its result
					// arrives under code 201.
					startActivityForResult(Intent.createChooser(innerIntent, "选择照片"), 201);
				}

			}
		}).show();
	}

	/**
	 * 读取图片
	 */
	private void readLocalImage(Uri mImageCaptureUri) {
		// A null uri is ignored; otherwise the image goes to the crop screen with result code 114.
		if (null != mImageCaptureUri) {
			startPhotoCrop(mImageCaptureUri, null, 114);
		}
	}

	private void startPhotoCrop(Uri imageUri, String action, int requestCode) {
		// Only the image uri is passed, under IMAGE_URI.
		Intent intent = new Intent(EditMyInfoActivity.this, CropUserHeadImageActivity.class);
		intent.putExtra(IMAGE_URI, imageUri);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking start here and are closed in onPause.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MineFragment.isEditingUse = false;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Each time the screen stops, it sets shouldRefresh, whether or not anything was uploaded.
		edit_sp.edit().putBoolean("shouldRefresh", true).commit();
	}
}
