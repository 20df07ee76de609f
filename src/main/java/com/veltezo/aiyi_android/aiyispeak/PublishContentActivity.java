/*
 * Lets the user write a post, attach images from the gallery or the camera, and send it to one of
 * three server endpoints chosen by mode and content. Two parallel lists hold the picked images:
 * publishBitmap feeds the grid adapter and always keeps the default "add" tile at index 0, while
 * publishBitStr holds the file paths one position behind it. onCreate wires views and dialogs, and
 * onResume reads the mode from the launching intent and creates the lists only once.
 * onActivityResult appends to both lists in step, and the heart toggle switches between a
 * text-only board post and a regular post with images. The network methods send a multipart POST
 * through xUtils and finish the activity when the server answers with msg "success".
 */
package com.veltezo.aiyi_android.aiyispeak;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.NoScrollGridView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick dispatches by view id for both the main layout and the buttons inside the
 * picker dialog, so every view registered with this listener must have its id handled in that
 * switch.
 */
public class PublishContentActivity extends Activity implements
		OnClickListener {

	/**
	 * Request code for the camera intent; onActivityResult matches it together with RESULT_OK
	 * before reading mCurrentPhotoFile.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * Request code for the gallery intent; onActivityResult routes it to doPhoto whatever the
	 * result code, and doPhoto handles the cancelled case through its null checks.
	 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	protected static final int REQUEST_CAMERA = 0;
	protected static final int REQUEST_ALBUM_LESS = 1;
	protected static final int REQUEST_ALBUM_ABOVE = 2;
	protected static final int CROP_PICTURE = 4;

	public Uri outputFileUri;
	public Uri mCameraImageUri;

	public static final String IMAGE_URI = "iamge_uri"; 
	public static final String KEY_PHOTO_PATH = "photo_path";
	private static final String TAG = "PublishContentActivity";
	/**
	 * Target directory for saveMyBitmap; only the last path segment is created there, with mkdir.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/aiyi_speak_file" + "/";

	// 保存于系统中的图片保存路径
	public static final String IMAGE_SAVE = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ "/Camera";

	/**
	 * Camera output directory; mkdirs runs before each capture so the file passed to the camera
	 * has an existing parent.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera");
	/**
	 * Limits used by getImageScale: the sample size keeps doubling until the scaled width is below
	 * 480 and the scaled height is below 960.
	 */
	private static int IMAGE_MAX_WIDTH = 480;
	private static int IMAGE_MAX_HEIGHT = 960;

	private ImageView iv_back_speak_publish;
	private NoScrollGridView aiyi_publish_gridView;
	private TextView aiyi_publish_content;
	private ImageView aiyi_speak_heart_select;
	private EditText aiyi_publish_editText;
	private TextView aiyi_publish_select_pic;
	private TextView aiyi_publish_take_pic;
	private TextView aiyi_publish_cancel;

	private TextView deleImage;
	private TextView noDeleImage;

	private AlertDialog alertDialog;
	/**
	 * True means board mode (text only, ADD_PUBLISH_BOARD); false means a regular post that may
	 * carry images.
	 */
	private Boolean isPublish = false;
	private String ispublishStr = "";// 当显示为“1”的时候为表达，为“2”的时候为表白墙;
	private String publishContent = "";
	private AlertDialog dialog = null;
	private AiyiPublishGridAdapter publishAdapter = null;
	private View dialogLayout;
	private View dialogView = null;
	/**
	 * Grid position of the long-pressed image, kept as a string between the long click that sets
	 * it and the delete button that parses it.
	 */
	private String deleId = "";
	private Intent intoIntent;

	private File imageFile = null;
	private Uri photoUri;
	private String picPath;
	private LinearLayout.LayoutParams params;
	private File myCaptureFile;
	private HttpUtils httpUtils;
	private Bitmap defaultBitmap;
	private LinearLayout layout = null;
	/**
	 * Adapter data: index 0 is always defaultBitmap, and the n-th picked image sits at grid
	 * position n.
	 */
	private ArrayList<Bitmap> publishBitmap;
	/**
	 * Paths of the picked images; the path at index i belongs to the bitmap at index i + 1 of
	 * publishBitmap.
	 */
	private ArrayList<String> publishBitStr;
	/**
	 * File handed to the camera through EXTRA_OUTPUT; it is read back in onActivityResult because
	 * the camera writes the photo there.
	 */
	private File mCurrentPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiyi_publish);
		initView();
		// Decoded after initView but before onResume runs, so the default tile exists when
		// onResume seeds the lists.
		defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.aiyi_publish_pic_default);
	}

	private void initView() {
		// Inflated once and reused by the lazily created delete dialog in the long-click handler.
		dialogView = LayoutInflater.from(PublishContentActivity.this).inflate(
				R.layout.publish_images_dele_dialog, null);
		deleImage = (TextView) dialogView.findViewById(R.id.publish_image_dele);
		noDeleImage = (TextView) dialogView
				.findViewById(R.id.publish_image_no_dele);
		intoIntent = getIntent();
		aiyi_speak_heart_select = (ImageView) findViewById(R.id.aiyi_speak_heart_select);
		iv_back_speak_publish = (ImageView) findViewById(R.id.iv_back_speak_publish);
		aiyi_publish_content = (TextView) findViewById(R.id.aiyi_publish_content);
		aiyi_publish_editText = (EditText) findViewById(R.id.aiyi_publish_editText);
		aiyi_publish_gridView = (NoScrollGridView) findViewById(R.id.aiyi_publish_gridView);
		aiyi_publish_gridView.setSelector(new ColorDrawable(0x00000000)); // 点击不变色
		dialogLayout = LayoutInflater.from(PublishContentActivity.this).inflate(
				R.layout.aiyi_publish_dialog, null);
		aiyi_publish_select_pic = (TextView) dialogLayout
				.findViewById(R.id.aiyi_publish_select_pic);
		aiyi_publish_take_pic = (TextView) dialogLayout
				.findViewById(R.id.aiyi_publish_take_pic);
		aiyi_publish_cancel = (TextView) dialogLayout
				.findViewById(R.id.aiyi_publish_cancel);

		// Picker dialog with the gallery, camera and cancel choices; it is shown by tapping the
		// first grid tile and hidden after a successful pick.
		alertDialog = new AlertDialog.Builder(PublishContentActivity.this)
				.create();
		alertDialog.setView(dialogLayout, 0, 0, 0, 0);

		aiyi_publish_select_pic.setOnClickListener(this);
		aiyi_publish_take_pic.setOnClickListener(this);
		aiyi_publish_cancel.setOnClickListener(this);

		iv_back_speak_publish.setOnClickListener(this);
		aiyi_speak_heart_select.setOnClickListener(this);
		aiyi_publish_content.setOnClickListener(this);
		aiyi_publish_editText.setOnClickListener(this);

		deleImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The two indexes differ because of the add tile: long-pressing position 2 removes
				// bitmap index 2 and path index 1, keeping the lists aligned.
				publishBitmap.remove(Integer.parseInt(deleId));
				publishBitStr.remove(Integer.parseInt(deleId) - 1);
				publishAdapter.notifyDataSetChanged();
				dialog.hide();
			}
		});
		noDeleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.hide();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume: "1" selects regular mode and "2" selects board mode, and any other
		// value leaves isPublish as it was.
		ispublishStr = intoIntent.getStringExtra("ispublishStr");
		// Creates a plain file, not a directory, at this path when it is absent; MyThread writes
		// into it.
		imageFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/aiyi_file_image");
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The heart background is set to match isPublish so that the toggle in onClick starts from
		// a consistent picture.
		if (ispublishStr.equals("1")) {
			isPublish = false;
			aiyi_speak_heart_select
					.setBackgroundResource(R.drawable.unselected);
		} else if (ispublishStr.equals("2")) {

			isPublish = true;
			aiyi_speak_heart_select.setBackgroundResource(R.drawable.selected);
		}

		// Lists are created only on the first resume, so images picked before leaving for the
		// camera or gallery survive the return trip.
		if (publishBitStr == null) {
			publishBitmap = new ArrayList<Bitmap>();
			publishBitStr = new ArrayList<String>();
			publishBitmap.add(defaultBitmap); // gridViewData
		}

		// A new adapter is made on each resume but bound to the same list objects, so later list
		// changes followed by notifyDataSetChanged show up in the grid.
		publishAdapter = new AiyiPublishGridAdapter(publishBitmap,
				PublishContentActivity.this);
		aiyi_publish_gridView.setAdapter(publishAdapter);
		aiyi_publish_gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!isPublish) {
					// The count includes the add tile, so with 8 picked images the count is 9 and
					// the toast is shown instead of the picker; below that, only position 0 opens
					// the picker and taps on images do nothing.
					if (aiyi_publish_gridView.getAdapter().getCount() == 9) {
						CommonUtil.toast(PublishContentActivity.this, "最多可上传9张图片");
					} else {
						if (arg2 == 0) {
							alertDialog.show();
						}
					}
				} else {
					CommonUtil.toast(PublishContentActivity.this, "发布到表白墙不能添加图片");
				}
			}
		});

		aiyi_publish_gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg2 == 0) { // 第一格是添加图片，不能删除
					return false;
				}
				// The delete dialog is built on first use and then kept, with deleId updated
				// before every show.
				if (dialog == null) {
					dialog = new AlertDialog.Builder(
							PublishContentActivity.this).create();
					dialog.setView(dialogView, 0, 0, 0, 0);
				}
				deleId = arg2 + "";
				dialog.show();
				return false;
			}
		});
	}

	/**
	 * Text-only regular post: it sends sessionId, the given text and type "1" to
	 * MY_AIYI_SPEAK_PUBLISH_TEXT, and both text branches send the same value.
	 */
	public void aiyiDataText(String publishConte) {
		if (!NetworkUtils.isNetworkAvaiable(this)) {
			CommonUtil.toastNoNetWork(this);
		} else {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", CommonUtil.getSP(this)
					.getString("sessionId", ""));
			if (publishConte.equals("")) {
				params.addBodyParameter("text", "");
			} else {
				params.addBodyParameter("text", publishConte);
			}
			params.addBodyParameter("type", "1");
			httpUtils.send(HttpMethod.POST,
					Api.MY_AIYI_SPEAK_PUBLISH_TEXT, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							Log.i("aa", "onLoading");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								// Only msg "success" shows the toast and closes the screen; any
								// other msg leaves the screen open silently, and unparsable JSON
								// is only printed.
								if (jsonObject.getString("msg").equals(
										"success")) {
									CommonUtil.toast(
											PublishContentActivity.this, "发布成功");
									PublishContentActivity.this.finish();
									Log.i("aa", responseInfo.result);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil.toastConnFailure(PublishContentActivity.this);
							Log.i("aa", "onFailure" + msg);
						}
					});
		}
	}

	/**
	 * Writes the bitmap as PNG data into a file named with a .jpg suffix; PNG is lossless, so the
	 * quality value 80 has no effect.
	 */
	public void saveMyBitmap(Bitmap mBitmap, String name) {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		try {
			myCaptureFile = new File(ALBUM_PATH + name + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			mBitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Regular post with images: each path is re-decoded, compressed and attached as a multipart
	 * part named files0, files1 and so on.
	 */
	public void aiyiData() {
		if (!NetworkUtils.isNetworkAvaiable(this)) {
			CommonUtil.toastNoNetWork(this);
		} else {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", CommonUtil.getSP(this)
					.getString("sessionId", ""));
			if (aiyi_publish_editText.getText().toString().trim().equals("")) {
				params.addBodyParameter("text", "");
			} else {
				params.addBodyParameter("text", aiyi_publish_editText.getText()
						.toString().trim());
			}
			params.addBodyParameter("type", "1");
			if (publishBitStr.size() > 0) {
				for (int i = 0; i < publishBitStr.size(); i++) {
					// Temporary upload files sit at the storage root as image0.jpg, image1.jpg and
					// so on, and are overwritten by each new call.
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/image"
							+ i + ".jpg");
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(file);

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						// BitmapFactory rounds inSampleSize down to a power of two, so 10 decodes
						// at one eighth of each dimension.
						options.inSampleSize = 10;
						Bitmap bitmap = BitmapFactory.decodeFile(
								publishBitStr.get(i), options);
						bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
						fos.flush();
						fos.close();
						if (!bitmap.isRecycled()) {
							bitmap.recycle(); // 释放图片所占用的内存
							System.gc(); // 提醒系统及时回收
						}
						// A part is attached only when opening, decoding and compressing finished
						// without an IOException for that index.
						params.addBodyParameter("files" + i, file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// With no picked paths, an empty "files" field is sent instead of file parts.
				params.addBodyParameter("files", "");
			}
			httpUtils.send(HttpMethod.POST,
					Api.ADD_AIYI_SPEAK, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							Log.i("aa", "onLoading");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("msg").equals(
										"success")) {
									CommonUtil.toast(
											PublishContentActivity.this, "发布成功");
									// The lists are cleared to null while the activity is
									// finishing after a successful post.
									if (publishBitStr.size() > 0) {
										publishBitStr = null;
										publishBitmap = null;
									}
									PublishContentActivity.this.finish();
									Log.i("aa", responseInfo.result);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil.toastConnFailure(PublishContentActivity.this);
							Log.i("aa", "onFailure" + msg);
						}
					});
		}
	}

	/**
	 * Board post: it sends only sessionId and confession_content to ADD_PUBLISH_BOARD, with no
	 * image parts.
	 */
	public void aiyiPublishData(String publishConte) {
		if (!NetworkUtils.isNetworkAvaiable(this)) {
			CommonUtil.toastNoNetWork(this);
		} else {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", CommonUtil.getSP(this)
					.getString("sessionId", ""));
			params.addBodyParameter("confession_content", publishConte);
			httpUtils.send(HttpMethod.POST,
					Api.ADD_PUBLISH_BOARD, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("msg").equals(
										"success")) {
									CommonUtil.toast(
											PublishContentActivity.this, "发布成功");
									PublishContentActivity.this.finish();
									Log.i("aa", responseInfo.result);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil.toastConnFailure(PublishContentActivity.this);
						}
					});
		}
	}

	/**
	 * The quoted 'IMG' is literal text, so the name is IMG_ followed by date and time digits and
	 * ".jpg", which keeps captures taken in different seconds apart.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * With EXTRA_OUTPUT set, the camera writes the full image to f, and onActivityResult reads
	 * that file instead of the returned intent.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE,
				null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_speak_publish:
			this.finish();
			break;
		// Board mode requires non-empty trimmed text; regular mode sends images through aiyiData
		// when any were picked and otherwise sends text alone.
		case R.id.aiyi_publish_content:
			publishContent = aiyi_publish_editText.getText().toString().trim();

			if (isPublish) {
				if (aiyi_publish_editText.getText().toString().trim()
						.equals("")) {
					CommonUtil.toast(PublishContentActivity.this, "信息未完善");
				} else {
					aiyiPublishData(publishContent);
				}
			} else {
				if (publishBitStr.size() > 0) {
					aiyiData();
				} else {
					aiyiDataText(publishContent);
				}
			}
			break;
		case R.id.aiyi_speak_heart_select:
			// Switching into board mode drops every picked image but keeps the add tile at index
			// 0, because board posts carry no images.
			if (isPublish) {
				aiyi_speak_heart_select
						.setBackgroundResource(R.drawable.unselected);
				isPublish = false;
			} else {
				if (publishBitmap.size() > 1) {
					publishBitmap.clear(); // 适配器持有同一列表
					publishBitmap.add(defaultBitmap);
					publishBitStr.clear();
					publishAdapter.notifyDataSetChanged();
				}

				aiyi_speak_heart_select
						.setBackgroundResource(R.drawable.selected);
				isPublish = true;
			}
			break;
		case R.id.aiyi_publish_select_pic:
			Intent selectPicIntent = new Intent();
			selectPicIntent.setType("image/*");
			selectPicIntent.setAction(Intent.ACTION_GET_CONTENT);
			this.startActivityForResult(selectPicIntent, SELECT_PIC_BY_PICK_PHOTO);

			break;
		case R.id.aiyi_publish_take_pic:
			// mkdirs is repeated before each capture and does nothing when the directory already
			// exists.
			PHOTO_DIR.mkdirs(); 
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
			
			break;
		case R.id.aiyi_publish_cancel:
			alertDialog.hide();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery result is handled for every resultCode; a cancel arrives as null data and
		// doPhoto reports it with a toast.
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			doPhoto(requestCode, data);
		} else if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
			
			// The photo is decoded at half size for the grid thumbnail, and both lists are
			// appended together to keep their offset.
			String path = mCurrentPhotoFile.getAbsolutePath();
			Bitmap bitmap = BitmapFactory.decodeFile(path, getBitmapOption(2));
			publishBitStr.add(path);
			publishBitmap.add(bitmap);
			Log.i("image", path + "publishBitStr的长度是：" + publishBitStr.size());
			Log.i("image", "publishBitmap的长度是：" + publishBitmap.size());

			alertDialog.hide();
			publishAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 生成按 inSampleSize 缩小、内存可回收的解码参数
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		// A collection is requested before each decode that uses these options.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inPurgeable lets the system reclaim the decoded pixels under memory pressure on the
		// platform versions that honour it.
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;	}

	/**
	 * Resolves the picked content URI to a file path through the MediaStore DATA column, checks
	 * the suffix, and appends a scaled bitmap and its path.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {

			if (data == null) {
				Toast.makeText(PublishContentActivity.this, "选择图片文件出错", Toast.LENGTH_LONG)
						.show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(PublishContentActivity.this, "选择图片文件出错", Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		String[] projection = { MediaStore.Images.Media.DATA };

		// managedQuery ties the cursor to the activity lifecycle; the manual close runs only below
		// Ice Cream Sandwich.
		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			// When the query returns no cursor, picPath keeps its previous value.
			picPath = cursor.getString(columnIndex);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}
		Log.i(TAG, "imagePath = " + picPath);
		// Only the listed suffixes, in the exact case written, are accepted; anything else, or a
		// null path, gets the error toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG") || picPath.endsWith(".JPEG"))) {
			Bitmap bit;
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = getImageScale(picPath);
			bit = BitmapFactory.decodeFile(picPath, option);

			publishBitStr.add(picPath);
			publishBitmap.add(bit);
			Log.i("image", picPath + "publishBitStr的长度是：" + publishBitStr.size());
			Log.i("image", "publishBitmap的长度是：" + publishBitmap.size());

			alertDialog.hide();
			publishAdapter.notifyDataSetChanged();

		} else {
			Toast.makeText(PublishContentActivity.this, "选择图片文件不正确",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Bounds-only decode followed by doubling: for 1920x1080, scale 1, 2 and 4 still leave a width
	 * of at least 480, and at 8 the size is 240x135, so 8 is returned.
	 */
	private static int getImageScale(String imagePath) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true; // 不加载图片
		BitmapFactory.decodeFile(imagePath, option);
		int scale = 1;
		while (option.outWidth / scale >= IMAGE_MAX_WIDTH
				|| option.outHeight / scale >= IMAGE_MAX_HEIGHT) {
			scale *= 2;
		}
		return scale;
	}

	/**
	 * Background writer: it recreates imageFile when it is non-empty, appends PNG data for each
	 * picked path, and posts message 1 when the file ends up non-empty.
	 */
	private class MyThread extends Thread {
		public void run() {
			super.run();

			if (imageFile.length() > 0) {
				imageFile.delete();
				imageFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/aiyi_file_image/");
				if (!imageFile.exists()) {
					try {
						imageFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				FileOutputStream fos = new FileOutputStream(imageFile, true);
				for (int i = 0; i < publishBitStr.size(); i++) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 10;
					Bitmap bitmap = BitmapFactory.decodeFile(
							publishBitStr.get(i), options);
					bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
					fos.flush();
					fos.close();
					if (!bitmap.isRecycled()) {
						bitmap.recycle(); // 释放图片所占用的内存
						System.gc(); // 提醒系统及时回收
					}
				}
				if (imageFile.exists()
						&& imageFile.length() > 0) {
					myHandler.sendEmptyMessage(1);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * The field is initialised during activity construction on the main thread, so message 1 runs
	 * aiyiData there, away from the background thread that posts it.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				aiyiData();
				break;
			}
		};
	};
}
