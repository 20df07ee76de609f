/*
 * Reads every phone row from the contacts provider into name and number maps, sorts them by name
 * with a Chinese-locale collator, and lists them. Typing filters a second list that the adapter
 * holds. Tapping an entry strips the number to digits and returns it to the caller as the
 * phoneNumber extra with RESULT_OK.
 */
package com.veltezo.aiyi_android.address_list;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 手机通讯录：选择联系人，返回其手机号码 phoneNumber
 */
public class AddressListActivity extends Activity {

	private ImageView iv_back;
	private EditText filter_edit;
	private ListView listView;
	// 全部联系人，按姓名排序
	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	// 当前显示的联系人
	private List<Map<String, String>> shown = new ArrayList<Map<String, String>>();
	/**
	 * Bound to shown, so filtering must change that list in place and then notify.
	 */
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		((TextView) findViewById(R.id.title)).setText("通讯录");
		iv_back = (ImageView) findViewById(R.id.iv_address_list_back);
		filter_edit = (EditText) findViewById(R.id.filter_edit);
		filter_edit.setHint("搜索");
		listView = (ListView) findViewById(R.id.country_lvcountry);
		readContacts();
		shown.addAll(contacts);
		adapter = new SimpleAdapter(this, shown, android.R.layout.simple_list_item_2,
				new String[] { "name", "number" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		filter_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty key matches every contact, since every string contains the empty
				// string; matching is a case-sensitive substring search on name or number.
				String key = s.toString().trim();
				shown.clear();
				for (Map<String, String> contact : contacts) {
					if (contact.get("name").contains(key) || contact.get("number").contains(key)) {
						shown.add(contact);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 去掉空格、横线和 +86
				String number = shown.get(position).get("number").replaceAll("\\D", "");
				// After stripping non-digits, a number longer than 11 digits that starts with 86
				// loses those two digits, so a 13-digit one becomes 11 digits.
				if (number.length() > 11 && number.startsWith("86")) {
					number = number.substring(2);
				}
				Intent intent = new Intent();
				intent.putExtra("phoneNumber", number);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 读取手机联系人
	 */
	private void readContacts() {
		// Each phone row is one number, so a contact with two numbers appears twice; indexes 0 and
		// 1 follow this projection's column order.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		// A null cursor leaves the list empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			Map<String, String> contact = new HashMap<String, String>();
			String name = cursor.getString(0);
			// A missing name becomes empty, so filtering and the sort comparator always get a
			// string.
			contact.put("name", name == null ? "" : name);
			contact.put("number", cursor.getString(1));
			contacts.add(contact);
		}
		cursor.close();
		// The Chinese-locale collator orders names by language rules instead of raw character
		// codes.
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(contacts, new Comparator<Map<String, String>>() {

			@Override
			public int compare(Map<String, String> lhs, Map<String, String> rhs) {
				return collator.compare(lhs.get("name"), rhs.get("name"));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen to the analytics agent under its class name; onPause ends the same
		// page.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
