/*
 * Collects a recipient phone number and a short greeting for a goods-received notice and posts
 * them, with the stored session id, to the inform endpoint. The user first picks an input mode.
 * Contacts mode opens AddressListActivity with request 981, fills the phone field from its result
 * and makes the field unfocusable. Manual mode makes the field editable. isChecked records whether
 * manual mode is active, and isExecutingSend blocks a second submission until the current attempt
 * ends. A reply whose msg is "success" closes the screen with a slide-out animation.
 */
package com.veltezo.aiyi_android.address_list;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货通知
 */
public class ReceiveGoodsNotificationActivity extends Activity implements View.OnClickListener {
    //  返回键
    private ImageView iv_back_key;
    // 跳过
    private TextView tv_skip;
    // 从通讯录读取按钮
    private ImageView iv_address_list_button;
    // 手动输入按钮
    private ImageView iv_by_hand_input;
    // 收件人手机号码
    private EditText edt_phonenum_receive_notif;
    // 祝福语
    private EditText edt_greetings_receive_notif;
    // 提交
    private TextView tv_commit_receive_notif;
    // 记录手机号码输入方式是否已经选择
    private boolean isChecked = false;
    // 标记当前是否可以上传信息到服务器
    private boolean isExecutingSend = true;
    /**
     * Holds the number returned by the contact picker before it is copied into the phone field.
     */
    private  String phoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_notification);
        initView();
        setOnClickListenner();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_back_key = (ImageView) findViewById(R.id.iv_back_receive_notification);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        iv_address_list_button = (ImageView) findViewById(R.id.iv_address_list_button);
        iv_by_hand_input = (ImageView) findViewById(R.id.iv_by_hand_input);
        edt_phonenum_receive_notif = (EditText) findViewById(R.id.edt_phonenum_receive_notif);
        // Caps the phone field at 11 characters; the greeting below is capped at 20.
        edt_phonenum_receive_notif.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        edt_greetings_receive_notif = (EditText) findViewById(R.id.edt_greetings_receive_notif);
        edt_greetings_receive_notif.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
        tv_commit_receive_notif = (TextView) findViewById(R.id.tv_commit_receive_notif);
    }

    /**
     * 设置监听事件
     */
    private void setOnClickListenner() {
        iv_back_key.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        iv_by_hand_input.setOnClickListener(this);
        iv_address_list_button.setOnClickListener(this);
        // A click listener on the field itself lets a tap while it is unfocusable show the "choose
        // an input mode" prompt.
        edt_phonenum_receive_notif.setOnClickListener(this);
        tv_commit_receive_notif.setOnClickListener(this);

    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_receive_notification:
                finish();
                break;
            case R.id.tv_skip:
                finish();
                break;
            case R.id.iv_address_list_button:
                iv_address_list_button.setBackground(getResources().getDrawable(R.drawable.yes_select));
                iv_by_hand_input.setBackground(getResources().getDrawable(R.drawable.no_select));
                // 跳转到手机通讯录
                Intent intent = new Intent(this, AddressListActivity.class);
                // Request code 981 is the one onActivityResult matches to read the picked number.
                startActivityForResult(intent, 981);
                edt_phonenum_receive_notif.setFocusable(false);
                edt_phonenum_receive_notif.setFocusableInTouchMode(false);
                // Clearing isChecked means a later tap on the now-unfocusable field shows the mode
                // prompt.
                isChecked = false;
                break;
            case R.id.iv_by_hand_input:
                // 手动输入按钮监听事件
                iv_by_hand_input.setBackground(getResources().getDrawable(R.drawable.yes_select));
                iv_address_list_button.setBackground(getResources().getDrawable(R.drawable.no_select));
                edt_phonenum_receive_notif.setFocusable(true);
                edt_phonenum_receive_notif.setFocusableInTouchMode(true);
                isChecked = true;
                break;
            case R.id.edt_phonenum_receive_notif:
                // 选择手机号输入方式，提醒
                if (!isChecked)
                    CommonUtil.toast(getApplicationContext(), "请选择上方的录入方式");
                break;
            case R.id.tv_commit_receive_notif:
                // 提交接口到服务器
                if (TextUtils.isEmpty(edt_phonenum_receive_notif.getText().toString())) {
                    CommonUtil.toast(getApplicationContext(), "手机号不能为空");
                } else if (!CommonUtil.isMobileNum(edt_phonenum_receive_notif.getText().toString())) {
                    CommonUtil.toast(getApplicationContext(), "手机号输入有误");
                } else if (TextUtils.isEmpty(edt_greetings_receive_notif.getText().toString())) {
                    CommonUtil.toast(getApplicationContext(), "您还没有录入祝福语");
                }  else {// 发送给服务器
                    // The flag is cleared before sending so repeated taps during a request are
                    // ignored. Every exit of sendInforToService sets it back: no network, success,
                    // JSON error and failure.
                    if (isExecutingSend) {
                        isExecutingSend = false;
                        String phone = edt_phonenum_receive_notif.getText().toString();
                        String greeting = edt_greetings_receive_notif.getText().toString();
                        sendInforToService(phone, greeting);
                    }
                }
                break;
        }
    }

    /**
     * 发送信息给服务器
     * @param phoneNumber 手机号
     * @param content 祝福语
     */
    private void sendInforToService(String phoneNumber, String content) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("contact_phone", phoneNumber);
        params.addBodyParameter("contact_content", content);
        // Reads the same "personInfo" session id that registration writes, or an empty string if
        // none is stored.
        params.addBodyParameter("sessionId", getSharedPreferences("personInfo", MODE_PRIVATE).getString("sessionId",""));
        if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
            // The flag is reset here because no callback will run to reset it when nothing is
            // sent.
            isExecutingSend = true;
            CommonUtil.toastNoNetWork(getApplicationContext());
        } else
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    Api.SUBMIT_INFORM, params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(responseInfo.result);
                                String msg = jsonObject.getString("msg");
                                // Success is judged by the msg text equalling "success", not by a
                                // boolean field. Any other msg shows the failure toast and keeps
                                // the form open.
                                if ("success".equals(msg)) {
                                    CommonUtil.toast(getApplicationContext(), "发送成功");
                                    finish();
                                    CommonUtil.activityChangedAnimation(ReceiveGoodsNotificationActivity.this, R.anim.no_anim, R.anim.out_to_bottom);
                                } else {
                                    CommonUtil.toast(getApplicationContext(), "发送失败");
                                }
                            } catch (JSONException e) {
                                // A malformed reply still falls through to the reset after the
                                // catch, so the user can submit again.
                                e.printStackTrace();
                            }
                            // 上传完成重置状态
                            isExecutingSend = true;
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            isExecutingSend = true;
                            CommonUtil.toastConnFailure(getApplicationContext());
                        }
                    });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 981:// 从通讯录选择手机号码
                if (resultCode == RESULT_OK) {
                    // The extra is read only for RESULT_OK. A cancelled pick leaves the phone
                    // field unchanged.
                    phoneNumber = data.getStringExtra("phoneNumber");
                    edt_phonenum_receive_notif.setText(phoneNumber);
                }
                break;
        }
    }

    /**
     * 点击空白区域隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-downs that reach the activity, meaning not consumed by a child view, hide the
        // keyboard. The focused view's window token is checked first because
        // hideSoftInputFromWindow needs it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    /**
     * Pairs page start and resume with the page end and pause calls in onPause for analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        //友盟数据统计（页面跳转）
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        //友盟数据统计（页面跳转）
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }
}
