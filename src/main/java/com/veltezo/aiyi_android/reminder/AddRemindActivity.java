/*
 * Builds a reminder from the form, posts it to the server, then schedules a local alarm for it.
 * onCreate binds the views, starts an asynchronous request that fills the type spinner, and routes
 * the form's clicks to onClick, which toggles the lead-time and recipient flags, opens a date
 * picker or validates the form. Submitting calls commit(), either directly or from a confirmation
 * dialog when the name or remarks are empty. commit() moves the chosen date back by the lead time
 * into the remind*Alerm fields and posts the form. On success, setAlermToNotif() reads those
 * fields to set an alarm at 10:00 on that date.
 */
package com.veltezo.aiyi_android.reminder;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.gghl.view.wheelview.MyAlertDialog;
import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRemindActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_submit;
	private EditText et_name;
	private EditText et_remarks;
	private TextView tv_time;
	private LinearLayout ll_oneMonth;
	private ImageView iv_oneMonth;
	private LinearLayout ll_oneWeek;
	private ImageView iv_oneWeek;
	private LinearLayout ll_threeDays;
	private ImageView iv_threeDays;
	private LinearLayout ll_twoDays;
	private ImageView iv_twoDays;
	private LinearLayout ll_oneDay;
	private ImageView iv_oneDay;
	private LinearLayout ll_none;
	private ImageView iv_none;
	private LinearLayout ll_other;
	private ImageView iv_other;
	private LinearLayout ll_self;
	private ImageView iv_self;
	private LinearLayout ll_other_visiable;
	private ImageView iv_birthday;
	private RelativeLayout rl_birthday;
	private ImageView iv_anniversary;
	private RelativeLayout rl_anniversary;
	private ImageView iv_valentine;
	private RelativeLayout rl_valentine;
	private ImageView iv_date;
	private RelativeLayout rl_date;
	private Spinner sp_type_addrecomind;
	private EditText add_remind_other_one;
	private EditText add_remind_other_two;

	private int selectIndex = 1;
	/**
	 * Lead-time flags. Every click that selects one clears all the others, so at most one is true,
	 * and a click on the selected one clears it, leaving all false. One month starts selected.
	 */
	private boolean isOneMonth = true;
	private boolean isOneWeek = false;
	private boolean isThreeDays = false;
	private boolean isTwoDays = false;
	private boolean isOneDay = false;
	private boolean isNone = false;
	private boolean isOther = false;
	/**
	 * Recipient flags; onClick keeps isOther and isSelf opposite, starting with self. Only isOther
	 * shows the phone fields and makes commit() read them.
	 */
	private boolean isSelf = true;
	/**
	 * Captured once at creation and never changed here; only its year, month and day seed the date
	 * picker, so the picker opens on the day the screen was created.
	 */
	private Calendar calendar = Calendar.getInstance(Locale.CHINA); // 获取当前时间
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
	private WheelMain wheelMain;
	
	//获取时间的提醒类型
	private ArrayList<AddRemindTypeBean> list_addremind_type;
	/**
	 * Filled in the same order as list_addremind_type, so onItemSelected can map a spinner
	 * position back to its entry by name.
	 */
	private ArrayList<String> str_list_type;//存放类型名称
	private ArrayAdapter<String> adapter_addremind_type;
	//提交时各项字段
	private String add_remind_type;
	/**
	 * Sent as remindPhone: empty for self, one number, or two joined as first,second.
	 * add_remind_type is the label id of the spinner's current item and stays null until the
	 * spinner reports a selection.
	 */
	private String add_remind_tele;
	
	//提醒系统日程
	private String remindOne, remindTwo;//手机号
	/**
	 * Copied from the form on submit; commit() sends them, and setAlermToNotif() uses the name as
	 * the alarm title.
	 */
	private String remindName;
	private String remindRemarks;
	private String remindTime;
	private List<String> twoTimes;//提醒前时间
	/**
	 * Year, 1-based month and day of the alarm. commit() parses them from remindTime and shifts
	 * them back by the lead time. The month can reach 0, which setAlermToNotif turns into December
	 * of the previous year.
	 */
	private int remindYearAlerm;//提醒年
	private int remindMothAlerm, remindMonthAlerm;//提醒月份
	private int remindDayAlerm;//提醒日
	/**
	 * Set when commit() starts and cleared in onStop() or when the submission ends without
	 * success. Only the submit path without a confirmation dialog checks it.
	 */
	private Boolean isSubmiting = false;
	private AlarmManager am;//定时器
	/**
	 * Replaced on every onCreate; being static, they outlive this instance and hold whatever the
	 * latest creation of this screen set.
	 */
	public static PendingIntent remindPendintent = null;//定时器传递事件
	
	public static NotificationManager remindNm = null;//系统通知对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remind);
		
		// The alarm manager is kept for setAlermToNotif, which runs only after a successful
		// submit.
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		remindNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent remindAlermIntent = new Intent(AddRemindActivity.this,
				MainActivity.class);
		// Request code 0 with an explicit MainActivity intent and flags 0, so each creation gets
		// back an equal PendingIntent.
		remindPendintent = PendingIntent.getActivity(AddRemindActivity.this, 0,
				remindAlermIntent, 0);
		
		// initViews must run first, because setListener and the request callback use the view
		// fields. initRemindType creates the lists that the spinner listener reads.
		initViews();
		initRemindType();
		setListener();
	}

	private void getAddRemindTypeData() {
		HttpUtils httpUtils = new HttpUtils();
		// Without a network only a toast is shown and no request is sent, so the spinner stays
		// empty and add_remind_type stays null for this screen's lifetime.
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			//判断网络
			CommonUtil.toastNoNetWork(getApplicationContext());
		} else {
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.ADD_REMIND_TYPE,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// The response must be an object whose sceneMap array holds
								// objects with string labelId and labelName. A missing key throws
								// JSONException, which is only printed and leaves the spinner
								// without an adapter.
								JSONObject obj_result = new JSONObject(
										responseInfo.result);
								JSONArray jsonArray = obj_result
										.getJSONArray("sceneMap");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject onejsonObject = jsonArray
											.getJSONObject(i);
									String str_labelId = onejsonObject
											.getString("labelId");
									String str_labelName = onejsonObject
											.getString("labelName");
									list_addremind_type.add(new AddRemindTypeBean(
											str_labelId, str_labelName));
									Log.i("type", "onSuccess:  for    "
											+ str_labelId + "////"
											+ str_labelName);
								}
								Log.i("type", "onSuccess:"
										+ list_addremind_type.toString());
								// Names are copied only after the whole array has parsed, so each
								// str_list_type index matches the same index in
								// list_addremind_type.
								for (int i = 0; i < list_addremind_type.size(); i++) {
									str_list_type.add(list_addremind_type.get(i)
											.getLabelName());
								}
								adapter_addremind_type = new ArrayAdapter<String>(
										AddRemindActivity.this,
										android.R.layout.simple_spinner_item,
										str_list_type) {
									@Override
									public View getDropDownView(int position,
											View convertView, ViewGroup parent) {
										// A fresh row is inflated for every position and
										// convertView is ignored; its text comes from
										// str_list_type, the list the adapter was built on.
										View view = LayoutInflater.from(
												getContext()).inflate(
												R.layout.add_remind_sp_item,
												null);
										TextView label = (TextView) view
												.findViewById(R.id.add_remind_sp_item_text);
										label.setText(str_list_type
												.get(position));
										return view;
									}
								};
								adapter_addremind_type
										.setDropDownViewResource(R.layout.add_remind_sp_item);
								sp_type_addrecomind
										.setAdapter(adapter_addremind_type);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request only shows a toast; the type list is not requested
							// again.
							CommonUtil.toastConnFailure(getApplicationContext());
						}
					});
		}

	}

	private void initRemindType() {
		list_addremind_type = new ArrayList<AddRemindTypeBean>();
		str_list_type = new ArrayList<String>();
		getAddRemindTypeData();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		ll_oneMonth.setOnClickListener(this);
		ll_oneWeek.setOnClickListener(this);
		ll_threeDays.setOnClickListener(this);
		ll_twoDays.setOnClickListener(this);
		ll_oneDay.setOnClickListener(this);
		ll_none.setOnClickListener(this);
		ll_other.setOnClickListener(this);
		ll_self.setOnClickListener(this);
		sp_type_addrecomind
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Scans every entry for the picked name; when two entries share a name the
						// later id wins, because the loop does not stop at the first match.
						for (int i = 0; i < list_addremind_type.size(); i++) {
							if (list_addremind_type.get(i).getLabelName()
									.equals(str_list_type.get(position))) {
								add_remind_type = (list_addremind_type.get(i)
										.getLabelId());
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_add_remind_back);
		tv_submit = (TextView) findViewById(R.id.tv_add_remind_commit);
		et_name = (EditText) findViewById(R.id.et_add_remind_name);
		tv_time = (TextView) findViewById(R.id.tv_add_remind_time);
		ll_oneMonth = (LinearLayout) findViewById(R.id.ll_oneMonth);
		iv_oneMonth = (ImageView) findViewById(R.id.iv_add_select_oneMonth);
		ll_oneWeek = (LinearLayout) findViewById(R.id.ll_oneWeek);
		iv_oneWeek = (ImageView) findViewById(R.id.iv_add_select_oneWeek);
		ll_threeDays = (LinearLayout) findViewById(R.id.ll_threeDays);
		iv_threeDays = (ImageView) findViewById(R.id.iv_add_select_threeDays);
		ll_twoDays = (LinearLayout) findViewById(R.id.ll_twoDays);
		iv_twoDays = (ImageView) findViewById(R.id.iv_add_select_twoDays);
		ll_oneDay = (LinearLayout) findViewById(R.id.ll_oneDay);
		iv_oneDay = (ImageView) findViewById(R.id.iv_add_select_oneDay);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		iv_none = (ImageView) findViewById(R.id.iv_add_select_none);
		ll_other = (LinearLayout) findViewById(R.id.add_remind_object_other);
		iv_other = (ImageView) findViewById(R.id.iv_add_select_other);
		ll_self = (LinearLayout) findViewById(R.id.add_remind_object_self);
		iv_self = (ImageView) findViewById(R.id.iv_add_select_self);
		ll_other_visiable = (LinearLayout) findViewById(R.id.add_remind_other_visiable);
		et_remarks = (EditText) findViewById(R.id.et_add_remind_remarks);
		// Remarks are capped at 20 characters and each phone field at 11, the length commit()
		// requires for a number.
		et_remarks.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		sp_type_addrecomind = (Spinner) findViewById(R.id.sp_add_remind_type);
		add_remind_other_one = (EditText) findViewById(R.id.addremind_other_one);
		add_remind_other_two = (EditText) findViewById(R.id.addremind_other_two);
		add_remind_other_one.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		add_remind_other_two.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_add_remind_back:// 返回
			finish();
			break;
		case R.id.tv_add_remind_commit: {// 提交
			remindTime = tv_time.getText().toString();
			
			// Without a picked date nothing is submitted; commit() parses this text, so it must
			// not be empty.
			if (TextUtils.isEmpty(remindTime)) {
				CommonUtil.toast(getApplicationContext(), "请选择提醒时间");
				break;
			}
			remindName = et_name.getText().toString();
			remindRemarks = et_remarks.getText().toString();
			Dialog dialog;
			StringBuffer sb = new StringBuffer("");
			// Builds the prompt from what is missing. An empty name gives a prompt that also
			// mentions the remarks when they are empty too, and a filled name with empty remarks
			// asks about the remarks only. With both filled the prompt stays empty, and submission
			// skips the dialog.
			if (TextUtils.isEmpty(remindName)) {
				remindName = "";
				sb.append("您尚未填写事件名称");
				if (TextUtils.isEmpty(remindRemarks)) {
					sb.append("和备注，确定提交吗？");
					remindRemarks = "";
				} else {
					sb.append("，确认提交吗？");
				}
			} else {
				if (TextUtils.isEmpty(remindRemarks)) {
					sb.append("您尚未填写备注，确定提交吗？");
					remindRemarks = "";
				}
			}
			final String tips;
			tips = sb.toString();
			
			// Reminding someone else needs remarks and a first number that CommonUtil.isMobileNum
			// accepts; either failure shows a toast and stops before any dialog or commit().
			if (isOther) {
				if (remindRemarks.length() <= 0) {
					CommonUtil.toast(AddRemindActivity.this, "选择其他人必须填写提醒内容！");
					break;
				} else {
					if (!CommonUtil.isMobileNum(add_remind_other_one.getText()
							.toString().trim())) {
						CommonUtil.toast(AddRemindActivity.this, "您的手机号输入有误！");
						break;
					}
				}
			}
			// With nothing missing, commit() runs at once, and a tap while a submission is under
			// way is dropped.
			if (TextUtils.isEmpty(tips)) {
				if (!isSubmiting) {
					commit();
				}

				break;
			}
			 dialog = new Dialog(AddRemindActivity.this,
					R.style.AlphaDialog);
			View view = LayoutInflater.from(AddRemindActivity.this).inflate(
					R.layout.selectable_dialog, null);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_selectable_dialog_content);
			TextView tv_cancel = (TextView) view
					.findViewById(R.id.tv_selectable_dialog_cancel);
			TextView tv_commit = (TextView) view
					.findViewById(R.id.tv_selectable_dialog_commit);
			tv_content.setText(tips);
			tv_cancel.setText("回去填写");
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			tv_commit.setText("确认提交");
			tv_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commit();
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Sized to 60% of the window width and drawn at 80% opacity; on a 720 px wide window
			// the dialog is 432 px wide.
			lp.width = (int) (CommonUtil.getWindowWidth(AddRemindActivity.this) * 0.6);
			lp.alpha = 0.8f;// 透明度
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			break;
		}
		case R.id.tv_add_remind_time: {
			LayoutInflater inflater = LayoutInflater
					.from(AddRemindActivity.this);
			// 年月日时间选择器
			final View timepickerview = inflater.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfo = new ScreenInfo(AddRemindActivity.this);
			// A new WheelMain is built on each tap and is always seeded from calendar, not from
			// the date already shown in tv_time.
			wheelMain = new WheelMain(timepickerview);
			wheelMain.screenheight = screenInfo.getHeight();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			wheelMain.initDateTimePicker(year, month, day);
			MyAlertDialog dialog = new MyAlertDialog(AddRemindActivity.this)
					.builder()
					.setTitle("选择生日")
					.setView(timepickerview)
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			dialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// tv_time changes only on confirm; cancelling keeps the date shown before.
					tv_time.setText(wheelMain.getTime());
				}
			});
			dialog.show();
			break;
		}
		
		case R.id.ll_oneMonth:// 提醒一个月前
			// Tapping the selected option clears it and leaves no lead time; any other tap makes
			// this option the only one selected. The other five lead-time cases follow the same
			// pattern.
			if (isOneMonth) {
				iv_oneMonth.setBackgroundResource(R.drawable.unselected);
				isOneMonth = false;
			} else {
				iv_oneMonth.setBackgroundResource(R.drawable.selected);
				isOneMonth = true;
				iv_none.setBackgroundResource(R.drawable.unselected);
				isNone = false;
				iv_oneWeek.setBackgroundResource(R.drawable.unselected);
				isOneWeek = false;
				iv_threeDays.setBackgroundResource(R.drawable.unselected);
				isThreeDays = false;
				iv_twoDays.setBackgroundResource(R.drawable.unselected);
				isTwoDays = false;
				iv_oneDay.setBackgroundResource(R.drawable.unselected);
				isOneDay = false;
			}
			break;
		case R.id.ll_oneWeek:// 提醒一周前
			if (isOneWeek) {
				iv_oneWeek.setBackgroundResource(R.drawable.unselected);
				isOneWeek = false;
			} else {
				iv_oneMonth.setBackgroundResource(R.drawable.unselected);
				isOneMonth = false;
				iv_oneWeek.setBackgroundResource(R.drawable.selected);
				isOneWeek = true;
				iv_threeDays.setBackgroundResource(R.drawable.unselected);
				isThreeDays = false;
				iv_twoDays.setBackgroundResource(R.drawable.unselected);
				isTwoDays = false;
				iv_oneDay.setBackgroundResource(R.drawable.unselected);
				isOneDay = false;
				iv_none.setBackgroundResource(R.drawable.unselected);
				isNone = false;
			}
			break;
		case R.id.ll_threeDays:// 提醒三天前
			if (isThreeDays) {
				iv_threeDays.setBackgroundResource(R.drawable.unselected);
				isThreeDays = false;
			} else {
				iv_oneMonth.setBackgroundResource(R.drawable.unselected);
				isOneMonth = false;
				iv_oneWeek.setBackgroundResource(R.drawable.unselected);
				isOneWeek = false;
				iv_threeDays.setBackgroundResource(R.drawable.selected);
				isThreeDays = true;
				iv_twoDays.setBackgroundResource(R.drawable.unselected);
				isTwoDays = false;
				iv_oneDay.setBackgroundResource(R.drawable.unselected);
				isOneDay = false;
				iv_none.setBackgroundResource(R.drawable.unselected);
				isNone = false;
			}
			break;

		case R.id.ll_twoDays:// 提醒两天前
			if (isTwoDays) {
				iv_twoDays.setBackgroundResource(R.drawable.unselected);
				isTwoDays = false;
			} else {
				iv_oneMonth.setBackgroundResource(R.drawable.unselected);
				isOneMonth = false;
				iv_none.setBackgroundResource(R.drawable.unselected);
				isNone = false;
				iv_threeDays.setBackgroundResource(R.drawable.unselected);
				isThreeDays = false;
				iv_oneWeek.setBackgroundResource(R.drawable.unselected);
				isOneWeek = false;
				iv_twoDays.setBackgroundResource(R.drawable.selected);
				isTwoDays = true;
				iv_oneDay.setBackgroundResource(R.drawable.unselected);
				isOneDay = false;
			}
			break;
		case R.id.ll_oneDay:// 提醒一天前
			if (isOneDay) {
				iv_oneDay.setBackgroundResource(R.drawable.unselected);
				isOneDay = false;
			} else {
				iv_oneDay.setBackgroundResource(R.drawable.selected);
				isOneDay = true;
				iv_oneMonth.setBackgroundResource(R.drawable.unselected);
				isOneMonth = false;
				iv_none.setBackgroundResource(R.drawable.unselected);
				isNone = false;
				iv_threeDays.setBackgroundResource(R.drawable.unselected);
				isThreeDays = false;
				iv_oneWeek.setBackgroundResource(R.drawable.unselected);
				isOneWeek = false;
				iv_twoDays.setBackgroundResource(R.drawable.unselected);
				isTwoDays = false;
			}
			break;
		case R.id.ll_none:// 提醒无
			if (isNone) {
				iv_none.setBackgroundResource(R.drawable.unselected);
				isNone = false;
			} else {
				iv_none.setBackgroundResource(R.drawable.selected);
				isNone = true;
				iv_oneDay.setBackgroundResource(R.drawable.unselected);
				isOneDay = false;
				iv_oneMonth.setBackgroundResource(R.drawable.unselected);
				isOneMonth = false;
				iv_threeDays.setBackgroundResource(R.drawable.unselected);
				isThreeDays = false;
				iv_oneWeek.setBackgroundResource(R.drawable.unselected);
				isOneWeek = false;
				iv_twoDays.setBackgroundResource(R.drawable.unselected);
				isTwoDays = false;
			}
			break;

		case R.id.add_remind_object_other:
			// Tapping the recipient that is already selected does nothing, so one of self and
			// other is always selected; choosing other shows the phone fields.
			if (!isOther) {
				iv_other.setBackgroundResource(R.drawable.selected);
				ll_other_visiable.setVisibility(View.VISIBLE);
				iv_self.setBackgroundResource(R.drawable.unselected);
				isOther = true;
				isSelf = false;
			}
			break;
		case R.id.add_remind_object_self:
			if (!isSelf) {
				iv_other.setBackgroundResource(R.drawable.unselected);
				ll_other_visiable.setVisibility(View.GONE);
				iv_self.setBackgroundResource(R.drawable.selected);
				isOther = false;
				isSelf = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 把相关选择都恢复
	 */
	private void resetTypes() {
		iv_birthday.setBackgroundResource(R.drawable.no_select);
		iv_anniversary.setBackgroundResource(R.drawable.no_select);
		iv_valentine.setBackgroundResource(R.drawable.no_select);
		iv_date.setBackgroundResource(R.drawable.no_select);
	}

	/** Days in the given 1-based month; month 0 is December of the year before. */
	private static int daysInMonth(int year, int month) {
		// GregorianCalendar takes 0-based months and is lenient, so month 0 passes -1;
		// daysInMonth(2025, 0) is 31, the length of December 2024.
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void commit() {
		// Set before any parsing so that a second tap on the no-dialog path cannot start another
		// commit; the phone and network exits below clear it again.
		isSubmiting = true;
		twoTimes = new ArrayList<String>();
		Log.i("commit", "zong" + remindTime + ",," + remindTime.length());
		// Needs four year digits at 0-3, the month at 5-6 and the day at 8-9, as in 2025年08月03日,
		// which gives 2025, 8 and 3; other text makes parseInt throw.
		remindYearAlerm = Integer.parseInt(remindTime.substring(0, 4));
		remindMothAlerm = Integer.parseInt(remindTime.substring(5, 7));
		
		remindDayAlerm = Integer.parseInt(remindTime.substring(8, 10));
		// Going one month back changes the month and year: month 5 becomes 4, and month 1
		// becomes 12 of the previous year. The day is kept unless that month is shorter, when it
		// becomes its last day (March 31 becomes February 28 or 29).
		if (isOneMonth) {
			twoTimes.add("一月");
			if (remindMothAlerm > 1) {
				remindMothAlerm = remindMothAlerm - 1;
			} else {
				if (remindMothAlerm == 1) {
					remindMothAlerm = 12;
					remindYearAlerm -= 1;
				}
			}
			remindDayAlerm = Math.min(remindDayAlerm, daysInMonth(remindYearAlerm, remindMothAlerm));
		}
		// Within the same month a week back just subtracts 7, so day 10 becomes 3. Earlier days go
		// back into the previous month by its real length (month 0 stands for December of the year
		// before), so August 3 becomes July 27.
		if (isOneWeek) {
			twoTimes.add("一周");
			if (remindDayAlerm > 7) {
				remindDayAlerm = remindDayAlerm - 7;
			} else {
				if (remindDayAlerm <= 7) {
					remindMothAlerm = remindMothAlerm - 1;
					// Day 7 or less: August 5 gives month 7 and day 31 - (7 - 5) = 29. January 5
					// gives month 0 and day 31 - 2 = 29, which becomes December 29 of the year
					// before once setAlermToNotif applies it.
					remindDayAlerm = daysInMonth(remindYearAlerm, remindMothAlerm) - (7 - remindDayAlerm);
				}
			}
		}
		if (isThreeDays) {
			twoTimes.add("三天");
			if (remindDayAlerm > 3) {
				remindDayAlerm = remindDayAlerm - 3;
			} else {
				if (remindDayAlerm <= 3) {
					remindMothAlerm = remindMothAlerm - 1;
					// The same wrap as for a week: March 2, 2025 gives month 2 and day 28 - (3 -
					// 2) = 27.
					remindDayAlerm = daysInMonth(remindYearAlerm, remindMothAlerm) - (3 - remindDayAlerm);
				}
			}
		}
		if (isTwoDays) {
			twoTimes.add("两天");
			if (remindDayAlerm > 2) {
				remindDayAlerm = remindDayAlerm - 2;
			} else {
				if (remindDayAlerm <= 2) {
					remindMothAlerm = remindMothAlerm - 1;
					// Day 2 gives the last day of the previous month, and day 1 gives the day
					// before that.
					remindDayAlerm = daysInMonth(remindYearAlerm, remindMothAlerm) - (2 - remindDayAlerm);
				}
			}
		}
		if (isOneDay) {
			twoTimes.add("一天");
			if (remindDayAlerm > 1) {
				remindDayAlerm = remindDayAlerm - 1;
			} else {
				if (remindDayAlerm <= 1) {
					remindMothAlerm = remindMothAlerm - 1;
					// Day 1 becomes the last day of the previous month, so March 1, 2024 gives
					// February 29.
					remindDayAlerm = daysInMonth(remindYearAlerm, remindMothAlerm) - (1 - remindDayAlerm);
				}
			}
		}
		if (isNone) {
			// None only adds its label; the date stays as picked, so the alarm is set for that day
			// itself.
			twoTimes.add("无");
		}
		// The lead-time options exclude each other, so twoTimes holds at most one label, and that
		// label is sent as twoTime. With none selected, "无" is sent, as for the none option.
		String twoTime = twoTimes.isEmpty() ? "无" : twoTimes.get(0);
		if (isSelf) {
			add_remind_tele = "";
		} else {
			remindOne = add_remind_other_one.getText().toString().trim();
			// Checked by length only; a first number that is not exactly 11 characters clears
			// isSubmiting and stops before any request is built.
			if (remindOne.length() != 11) {
				Toast.makeText(AddRemindActivity.this, "手机号一输入错误", Toast.LENGTH_SHORT).show();
				isSubmiting = false;
				return;
			} else {
				remindTwo = add_remind_other_two.getText().toString().trim();
				// A second number that is not exactly 11 characters is dropped without a message.
				if (remindTwo.length() == 11) {// 手机号二可填可不填
					add_remind_tele = remindOne + "," + remindTwo;
				} else {// 手机号二空
					add_remind_tele = remindOne;
				}
			}
		}

		// Sent as the useless body field; it holds the current time in milliseconds.
		String useless = String.valueOf(System.currentTimeMillis());
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", remindName);
		// Session id from shared preferences; an empty string is sent when none is stored.
		params.addBodyParameter("sessionId", CommonUtil.getSP(this).getString(
				"sessionId", ""));
		params.addBodyParameter("time", remindTime);
		params.addBodyParameter("type", add_remind_type);
		params.addBodyParameter("remark", remindRemarks);
		params.addBodyParameter("twoTime", twoTime);
		params.addBodyParameter("remindPhone", add_remind_tele);
		params.addBodyParameter("useless", useless);

		// This check runs after the date has been shifted, so a failed check leaves the shifted
		// remind*Alerm values behind; the next commit() recomputes them from remindTime.
		if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
			isSubmiting = false;
			CommonUtil.toastNoNetWork(getApplicationContext());
		} else {
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.ADD_REMIND, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result);
								// True sets the alarm from the already shifted date and closes the
								// screen. False clears isSubmiting and shows the server's msg. A
								// missing key lands in the catch, which clears the flag without
								// any message.
								boolean succeed = obj.getBoolean("success");
								if (succeed) {
									setAlermToNotif();//设置系统提醒
									finish();
								} else {
									isSubmiting = false;
									CommonUtil.toast(
											getApplicationContext(),
											obj.getString("msg"));
								}
							} catch (JSONException e) {
								isSubmiting = false;
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Transport failures also clear the flag, so the user can submit
							// again.
							isSubmiting = false;
							CommonUtil.toastConnFailure(getApplicationContext());
						}
					});
		}
	}

	private void setAlermToNotif() {
		// Starts from now and overwrites the date and time fields; the millisecond field keeps its
		// current value.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		String str = sdf.format(new Date(System.currentTimeMillis() * 1000));
		Log.i("remindtime", "==总" + str + "长度：" + str.length());
		c.set(Calendar.YEAR, remindYearAlerm);
		// Calendar months are 0-based, hence the -1. Month 0 from a week or day wrap gives -1,
		// which the lenient calendar reads as December of remindYearAlerm - 1.
		c.set(Calendar.MONTH, remindMothAlerm-1);
		c.set(Calendar.DAY_OF_MONTH, remindDayAlerm);
		// The alarm fires at 10:00:00 local time on the reminder date. AlarmManager triggers a
		// time that has already passed right away, for example a same-day reminder with no lead
		// time submitted after 10:00.
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Log.i("remindtime", "年" + remindYearAlerm + "..." + "月"
				+ remindMonthAlerm + ".." + "日" + remindDayAlerm);
		Intent alermIntent = new Intent(AddRemindActivity.this,
				RemindReciver.class);
		alermIntent.putExtra("alermTitle", remindName);//提醒内容
		// Request code 0 and an equal receiver intent each time, so a later reminder replaces the
		// pending alarm of an earlier one, and FLAG_UPDATE_CURRENT swaps in the new alermTitle.
		PendingIntent pi = PendingIntent.getBroadcast(AddRemindActivity.this, 0,
				alermIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag here lets a submit start again after the screen returns, even if an
		// earlier request has not answered yet.
		isSubmiting = false;
	}

	/**
	 * 点击空白位置 隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so this hides the
		// keyboard on taps outside the fields.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		/**
		 * 友盟统计 设置页面统计开始
		 */
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	
		
		/**
		 * 友盟统计 页面统计结束
		 */
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
