/*
 * Screen that adds a new address or edits one passed in as the "item" extra. initViews fills the
 * form from that item, and tapping the region field opens a dialog of three linked spinners that
 * load area.json on first use. Both the item and the dialog write the shared province, city and
 * country fields, which save reads. save checks the input, then posts to ADD_ADDRESS or
 * UPDATE_ADDRESS, and on a "success" reply finishes with RESULT_OK.
 */
package com.veltezo.aiyi_android.sign_in;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 类描述: 添加/修改收货地址
 */
public class EditAdressActivity extends Activity implements View.OnClickListener {

	// 省、市、县，读自 assets/area.json
	private String[] provinces;
	/**
	 * Index aligned: cities[i] lists the cities of provinces[i], and countries[i][j] lists the
	 * counties of cities[i][j].
	 */
	private String[][] cities;
	private String[][][] countries;

	private ImageView iv_back;
	private TextView tv_confirm;
	private EditText et_name, et_phone, et_street, et_detail_address;
	private TextView tv_SSX;
	private CheckBox cb_isDefault;
	/**
	 * Null when adding; when editing it supplies the initial values and the id sent with the
	 * update.
	 */
	private AddressModel item;
	/**
	 * Null until set from item or the region dialog; save requires province to be non-empty.
	 */
	private String province, city, country;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressedit);
		Intent intent = getIntent();
		if (intent.hasExtra("item")) {
			item = (AddressModel) intent.getSerializableExtra("item");
		}
		initViews();
	}

	/**
	 * 读入省、市、县：area.json 为 省 → 市 → 县 的名称，无县的市为空数组
	 */
	private void loadRegions() {
		// On a read or parse error the stack trace is printed and the arrays keep whatever was
		// built before the failure.
		try {
			InputStream in = getAssets().open("area.json");
			// The "\\A" delimiter makes Scanner return the whole stream as a single token.
			JSONObject area = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			// Key order, as JSONObject.names gives it, becomes the spinner order at every level.
			provinces = names(area);
			cities = new String[provinces.length][];
			countries = new String[provinces.length][][];
			for (int i = 0; i < provinces.length; i++) {
				JSONObject province = area.getJSONObject(provinces[i]);
				cities[i] = names(province);
				countries[i] = new String[cities[i].length][];
				for (int j = 0; j < cities[i].length; j++) {
					JSONArray list = province.getJSONArray(cities[i][j]);
					countries[i][j] = new String[list.length()];
					for (int k = 0; k < list.length(); k++) {
						countries[i][j][k] = list.getString(k);
					}
				}
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns an object's keys into an array; these keys are the province or city names.
	 */
	private static String[] names(JSONObject object) throws JSONException {
		JSONArray names = object.names();
		String[] out = new String[names.length()];
		for (int i = 0; i < out.length; i++) {
			out[i] = names.getString(i);
		}
		return out;
	}

	/**
	 * 初始化控件，修改时填入原地址
	 */
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_SSX = (TextView) findViewById(R.id.tv_SSX);
		et_street = (EditText) findViewById(R.id.et_street);
		et_detail_address = (EditText) findViewById(R.id.et_detail_address);
		cb_isDefault = (CheckBox) findViewById(R.id.cb_isDefault);
		((TextView) findViewById(R.id.title)).setText(item == null ? "添加收货地址" : "修改收货地址");
		tv_confirm.setText("保存");
		et_name.setHint("收货人");
		et_phone.setHint("手机号码");
		et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_SSX.setHint("省 市 区");
		et_street.setHint("街道");
		et_detail_address.setHint("详细地址");
		cb_isDefault.setText("设为默认地址");
		// Editing: the form and the three region fields start from the passed item.
		if (item != null) {
			et_name.setText(item.getUserName());
			et_phone.setText(item.getUserPhone());
			province = item.getProvince();
			city = item.getCity();
			country = item.getCountry();
			tv_SSX.setText(province + " " + city + " " + country);
			et_street.setText(item.getStreet());
			et_detail_address.setText(item.getAddress());
			// isDefault 1 maps to checked, matching the "1"/"0" that save sends.
			cb_isDefault.setChecked(item.getIsDefault() == 1);
		}
		iv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tv_SSX.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_SSX:
			showRegionDialog();
			break;
		case R.id.tv_confirm:
			save();
			break;
		}
	}

	/**
	 * 选择省市县
	 */
	private void showRegionDialog() {
		// Loaded lazily on the first dialog, then reused for later dialogs.
		if (provinces == null) {
			loadRegions();
		}
		View view = getLayoutInflater().inflate(R.layout.wheelcity_cities_layout, null);
		final Spinner sp_province = (Spinner) view.findViewById(R.id.wheelcity_country);
		final Spinner sp_city = (Spinner) view.findViewById(R.id.wheelcity_city);
		final Spinner sp_country = (Spinner) view.findViewById(R.id.wheelcity_ccity);
		sp_province.setAdapter(regionAdapter(provinces));
		// Choosing a province swaps in its cities and the counties of its first city, keeping all
		// three spinners consistent.
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sp_city.setAdapter(regionAdapter(cities[position]));
				sp_country.setAdapter(regionAdapter(countries[position][0]));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: province index 2 and city index 1 show countries[2][1].
				sp_country.setAdapter(regionAdapter(countries[sp_province.getSelectedItemPosition()][position]));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						province = (String) sp_province.getSelectedItem();
						city = (String) sp_city.getSelectedItem();
						// A city with no counties has an empty adapter, so the selected item is
						// null and the county becomes "".
						country = sp_country.getSelectedItem() == null ? "" : (String) sp_country.getSelectedItem();
						// Shown as province, city and county separated by single spaces.
						tv_SSX.setText(province + " " + city + " " + country);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * One spinner adapter for any level, using the region item layout and its name TextView.
	 */
	private ArrayAdapter<String> regionAdapter(String[] names) {
		return new ArrayAdapter<String>(this, R.layout.wheelcity_country_layout, R.id.wheelcity_country_name, names);
	}

	/**
	 * 保存：新地址 ADD_ADDRESS，修改 UPDATE_ADDRESS（带 id）
	 */
	private void save() {
		String userName = et_name.getText().toString().trim();
		String userPhone = et_phone.getText().toString().trim();
		String street = et_street.getText().toString().trim();
		String address = et_detail_address.getText().toString().trim();
		// Name, phone, province and detailed address are required; street and city are not checked
		// here.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPhone) || TextUtils.isEmpty(province)
				|| TextUtils.isEmpty(address)) {
			CommonUtil.toast(getApplicationContext(), "请填写完整的收货信息");
			return;
		}
		if (!CommonUtil.isMobileNum(userPhone)) {
			CommonUtil.toast(getApplicationContext(), "手机号输入有误");
			return;
		}
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			CommonUtil.toastNoNetWork(getApplicationContext());
			return;
		}
		RequestParams params = new RequestParams();
		// The stored sessionId, or "" when none is saved, identifies the user to the server.
		params.addBodyParameter("sessionId", CommonUtil.getSP(this).getString("sessionId", ""));
		// Only an update carries the address id; the same item check below picks the endpoint.
		if (item != null) {
			params.addBodyParameter("id", item.getId());
		}
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("userPhone", userPhone);
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("country", country);
		params.addBodyParameter("street", street);
		params.addBodyParameter("address", address);
		params.addBodyParameter("isDefault", cb_isDefault.isChecked() ? "1" : "0");
		// Turns off the POST cache so the save is always sent to the server.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, item == null ? Api.ADD_ADDRESS : Api.UPDATE_ADDRESS,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							String msg = jo.getString("msg");
							// Only a msg of "success" counts as saved; any other msg is shown to
							// the user as is.
							if ("success".equals(msg)) {
								// RESULT_OK lets the caller know the address was changed.
								setResult(RESULT_OK);
								finish();
							} else {
								CommonUtil.toast(getApplicationContext(), msg);
							}
						} catch (JSONException e) {
							// An unparsable reply is only logged, and the screen stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtil.toastConnFailure(getApplicationContext());
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(EditAdressActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(EditAdressActivity.this);
	}
}
