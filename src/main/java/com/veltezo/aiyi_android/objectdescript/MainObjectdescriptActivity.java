/*
 * Screen for choosing who a gift is for and which labels describe it, then opening a goods search.
 * onCreate wires the views and calls download, which posts to OBJECT_DESCRIPT and fills up to four
 * recipient slots plus a list of label groups. A tap on a recipient toggles a single choice, and a
 * tap on a label cell toggles that label in selectedLabels, which both adapters read to colour
 * cells. commit joins the chosen recipient and labels into id and name strings for
 * GoodDetailActivity.
 */
package com.veltezo.aiyi_android.objectdescript;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.NoScrollGridView;
import com.veltezo.aiyi_android.home.GoodDetailActivity;
import com.veltezo.aiyi_android.home.model.LabelBean;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送给谁：选择送礼对象和标签，查找礼品
 * 接口 OBJECT_DESCRIPT 返回 objectList（送礼对象，依次对应 老婆/恋人/闺蜜/同学 四个位置）
 * 和 labelList（标签组：label_name, label_url, labels）
 */
public class MainObjectdescriptActivity extends Activity implements View.OnClickListener {

	/**
	 * Background colours that setChecked uses for the selected and unselected state, shared by
	 * recipient slots and label cells.
	 */
	private static final int SELECTED_COLOR = Color.rgb(0xE8, 0x47, 0x4B);
	private static final int NORMAL_COLOR = Color.rgb(0xEE, 0xEE, 0xEE);

	private ImageView iv_back;
	private TextView tv_commit;
	private ImageView iv_progress;
	private ObjectAnimator rotate;
	private ListView listView;
	/**
	 * Four fixed slots; slot i shows objectList element i and only becomes visible once that
	 * element exists.
	 */
	private TextView[] objectViews;
	private List<LabelBean> objectList = new ArrayList<LabelBean>();
	/**
	 * Replaced wholesale on a successful download; the adapters read this field on every call, so
	 * the reassignment is seen after notifyDataSetChanged.
	 */
	private List<LabelGroup> groups = new ArrayList<LabelGroup>();
	// 选中的送礼对象
	private LabelBean selectedObject;
	// 选中的标签
	private List<LabelBean> selectedLabels = new ArrayList<LabelBean>();
	private GroupAdapter adapter;

	/** 一组标签 */
	static class LabelGroup {
		/**
		 * Field names match the keys of each labelList entry so Gson can fill them directly.
		 */
		String label_name;
		String label_url;
		List<LabelBean> labels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_objectderict);
		((TextView) findViewById(R.id.title)).setText("送给谁");
		iv_back = (ImageView) findViewById(R.id.iv_back_objectdecript);
		tv_commit = (TextView) findViewById(R.id.tv_commit_objectdecript);
		tv_commit.setText("确定");
		iv_progress = (ImageView) findViewById(R.id.iv_progress_anim_objectdesc);
		listView = (ListView) findViewById(R.id.listView);
		objectViews = new TextView[] { (TextView) findViewById(R.id.object_wife),
				(TextView) findViewById(R.id.object_lover),
				(TextView) findViewById(R.id.object_bosom),
				(TextView) findViewById(R.id.object_schoolmate) };
		// Slots stay invisible until download names them, so a slot with no matching object cannot
		// be tapped.
		for (TextView v : objectViews) {
			v.setVisibility(View.INVISIBLE);
			v.setOnClickListener(this);
		}
		adapter = new GroupAdapter();
		listView.setAdapter(adapter);
		iv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		download();
	}

	/**
	 * 获取送礼对象和标签
	 */
	private void download() {
		// Offline: show a toast, hide the spinner and send nothing, which leaves every slot hidden
		// and the list empty.
		if (!NetworkUtils.isNetworkAvaiable(this)) {
			CommonUtil.toastNoNetWork(this);
			iv_progress.setVisibility(View.GONE);
			return;
		}
		rotate = CommonUtil.loadProgressAnimation(iv_progress);
		rotate.start();
		// Turns off the xUtils cache for POST so this request always reaches the server.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Api.OBJECT_DESCRIPT,
				new RequestParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopProgress();
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							Gson gson = new Gson();
							objectList = gson.fromJson(jo.getString("objectList"),
									new TypeToken<List<LabelBean>>() {
									}.getType());
							groups = gson.fromJson(jo.getString("labelList"),
									new TypeToken<List<LabelGroup>>() {
									}.getType());
							// Bounded by both sizes: with three objects, slots 0 to 2 get names
							// and the fourth stays hidden; extra objects beyond four are not
							// shown.
							for (int i = 0; i < objectViews.length && i < objectList.size(); i++) {
								objectViews[i].setText(objectList.get(i).getLabel_name());
								objectViews[i].setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// A parse failure leaves whichever lists were already reassigned
							// before it, with no screen update.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopProgress();
						CommonUtil.toastConnFailure(MainObjectdescriptActivity.this);
					}
				});
	}

	/**
	 * rotate is still null when download returned early for lack of network, hence the check.
	 */
	private void stopProgress() {
		if (rotate != null) {
			rotate.end();
		}
		iv_progress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_objectdecript:
			// Ends the spinner animation before the screen closes.
			stopProgress();
			finish();
			CommonUtil.activityChangedAnimation(this, R.anim.no_anim, R.anim.out_to_bottom);
			break;
		case R.id.tv_commit_objectdecript:
			commit();
			break;
		default:
			// 送礼对象，单选
			for (int i = 0; i < objectViews.length; i++) {
				if (objectViews[i] == v) {
					selectedObject = selectedObject == objectList.get(i) ? null : objectList.get(i);
				}
				// The size check keeps slots past the end of objectList unchecked and avoids an
				// out-of-range get.
				setChecked(objectViews[i], i < objectList.size() && selectedObject == objectList.get(i));
			}
			break;
		}
	}

	/**
	 * 以选中的对象和标签查找礼品：labelId 为逗号分隔的标签 id，search_name 为 "/" 分隔的名称
	 */
	private void commit() {
		// The recipient, if any, comes first, then labels in tap order. Example: recipient id 3
		// named A and labels 5 (B) and 8 (C) give labelId "3,5,8" and search_name "A/B/C".
		List<LabelBean> chosen = new ArrayList<LabelBean>();
		if (selectedObject != null) {
			chosen.add(selectedObject);
		}
		chosen.addAll(selectedLabels);
		// With nothing chosen, only a toast is shown and no screen opens.
		if (chosen.isEmpty()) {
			CommonUtil.toast(this, "请选择送礼对象或标签");
			return;
		}
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (LabelBean bean : chosen) {
			ids.add(bean.getLabel_id());
			names.add(bean.getLabel_name());
		}
		Intent intent = new Intent(this, GoodDetailActivity.class);
		intent.putExtra("labelId", TextUtils.join(",", ids));
		intent.putExtra("search_name", TextUtils.join("/", names));
		startActivity(intent);
		CommonUtil.activityChangedAnimation(this, R.anim.in_from_bottom, R.anim.no_anim);
	}

	private void setChecked(TextView v, boolean checked) {
		v.setBackgroundColor(checked ? SELECTED_COLOR : NORMAL_COLOR);
		v.setTextColor(checked ? Color.WHITE : Color.DKGRAY);
	}

	/**
	 * Pairs with onPause to report page start and end to analytics.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 标签组列表：每组一个图片和一格标签
	 */
	class GroupAdapter extends BaseAdapter {

		public int getCount() {
			return groups.size();
		}

		public Object getItem(int position) {
			return groups.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each bind builds a fresh LabelAdapter and listener for the current group, so a recycled
		 * row never keeps the previous group's labels.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.main_objdescrpt_listview_item, parent, false);
			}
			final LabelGroup group = groups.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.listview_item_imageview);
			ImageLoader.getInstance().displayImage(group.label_url, imageView);
			((TextView) convertView.findViewById(R.id.title)).setText(group.label_name);
			NoScrollGridView gridView = (NoScrollGridView) convertView.findViewById(R.id.listview_item_gridview);
			gridView.setAdapter(new LabelAdapter(group.labels));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// group is final, so the listener uses the group this row was bound to.
					LabelBean label = group.labels.get(position);
					// List.remove returns false when the label was not selected, so a second tap
					// on a label unselects it; matching uses LabelBean's equals.
					if (!selectedLabels.remove(label)) {
						selectedLabels.add(label);
					}
					// Only the tapped cell is recoloured; other cells keep their colours until
					// rebound.
					setChecked((TextView) view, selectedLabels.contains(label));
				}
			});
			return convertView;
		}
	}

	/**
	 * 一组中的标签
	 */
	class LabelAdapter extends BaseAdapter {
		private List<LabelBean> labels;

		LabelAdapter(List<LabelBean> labels) {
			this.labels = labels;
		}

		public int getCount() {
			return labels.size();
		}

		public Object getItem(int position) {
			return labels.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView directly as the cell because the cell layout's root is a TextView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView button = (TextView) convertView;
			if (button == null) {
				button = (TextView) getLayoutInflater().inflate(R.layout.main_objdescript_gridview_item, parent, false);
			}
			LabelBean label = labels.get(position);
			button.setText(label.getLabel_name());
			// Colour comes from selectedLabels, so recycled cells show the current selection.
			setChecked(button, selectedLabels.contains(label));
			return button;
		}
	}
}
