/*
 * Registers a new account by phone number in two steps: the user first asks for an SMS code, then
 * submits the phone, password and code to the register endpoint. A successful code request starts
 * a 90-second countdown on a background thread. That thread posts each tick to a main-thread
 * Handler, which rewrites the code button and restores it when the count ends. A successful
 * registration stores the returned session id and a logged-in flag in the "personInfo"
 * preferences, sets RESULT_OK and closes the screen. Both network actions go through onClick,
 * which builds a fresh HttpUtils and RequestParams into shared fields and checks connectivity
 * before sending.
 */
package com.veltezo.aiyi_android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private EditText et_phone, et_password, et_repeatPwd, et_verificationCode;
    private TextView tv_getVCode, tv_register;
    /**
     * Gates the countdown loop in timeCheck. It is set to true in initViews, before any click can
     * start the loop.
     */
    private boolean flag;
    private String phone, psw, repeat_psw, vCode;
    private HttpUtils httpUtils;
    private RequestParams params;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may change views. A message with what 1 carries the
     * remaining seconds as a String in obj, and any other what resets the button.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //显示倒计时，结束后重置按钮状态
            if (msg.what == 1) {
                tv_getVCode.setText(msg.obj + "秒后重新获取");
                if (msg.obj.equals("0")) {
                    tv_getVCode.setBackgroundResource(R.drawable.button_selector_red);
                    tv_getVCode.setText("获取验证码");
                    tv_getVCode.setClickable(true);
                }
            } else {
                // Reached by the what-0 message that timeCheck posts after its loop ends, bringing
                // back the red background, the original label and clickability.
                tv_getVCode.setBackgroundResource(R.drawable.button_selector_red);
                tv_getVCode.setText("获取验证码");
                tv_getVCode.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Views must be looked up before setListener attaches handlers to them, or those calls
        // would hit null fields.
        initViews();//findViewById
        setListener();//为控件设置监听
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_getVCode.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    /**
     * Each tick sleeps one second and then posts the remaining count, so the first "90" appears
     * after 1 s and the last "1" after 90 s, followed by the reset message. Only the SMS-code
     * success callback calls this method.
     */
    private void timeCheck() {//直接开线程check
        new Thread(new Runnable() {
            public void run() {
                int time = 90;
                try {
                    while (time > 0 && flag) {
                        Thread.sleep(1000);
                        // The postfix decrement posts the value before lowering it, so the posted
                        // sequence runs 90, 89, …, 1, and the loop exits once time reaches 0.
                        handler.obtainMessage(1, new String((time--) + "")).sendToTarget();
                    }

                    // Sent whether the loop ended by the count running out or by flag being false.
                    // An InterruptedException jumps past it, leaving the button unreset.
                    handler.obtainMessage(0).sendToTarget();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initViews() {
        flag = true;
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_repeatPwd = (EditText) findViewById(R.id.et_repeatPassword);
        et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);

        tv_getVCode = (TextView) findViewById(R.id.tv_getVerificationCode);
        tv_register = (TextView) findViewById(R.id.tv_register);

        // sHttpCache is static, so this turns off caching of POST replies for every HttpUtils in
        // the process. Without it, a repeated register or SMS request could be answered from an
        // earlier stored reply.
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                RegisterActivity.this.finish();
                break;
            case R.id.tv_register://注册
                phone = et_phone.getText().toString();
                psw = et_password.getText().toString();
                repeat_psw = et_repeatPwd.getText().toString();
                vCode = et_verificationCode.getText().toString();
                // The checks run in order: phone non-empty and matching the mobile pattern, then
                // the two passwords equal, then the code non-empty. Each else below pairs with the
                // nearest unmatched if, so each failure shows its own toast. Two empty password
                // fields compare equal and pass.
                if (!TextUtils.isEmpty(phone) && CommonUtil.isMobileNum(phone))
                    if (psw.equals(repeat_psw))
                        if (!TextUtils.isEmpty(vCode)) {
                            httpUtils = new HttpUtils();
                            params = new RequestParams();
                            params.addBodyParameter("account", phone);
                            params.addBodyParameter("password", psw);
                            // The sex field is always sent as "0"; the form has no input for it.
                            params.addBodyParameter("sex", "0");
                            params.addBodyParameter("smsCode", vCode);
                            // Without a network only a toast is shown and no request is made.
                            if (!NetworkUtils.isNetworkAvaiable(getApplicationContext()))
                                CommonUtil.toastNoNetWork(getApplicationContext());
                            else
                                httpUtils.send(HttpRequest.HttpMethod.POST,
                                        Api.REGISTER, params, new RequestCallBack<String>() {
                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                    // A reply lacking the "success" key is dropped
                                                    // silently, and a body that is not JSON ends in the
                                                    // catch with only a stack trace.
                                                    if (jsonObject.has("success")) {
                                                        if (jsonObject.getBoolean("success")) {
                                                            CommonUtil.toast(getApplicationContext(), jsonObject.getString("msg"));
                                                            // If "sessionId" is absent, getString throws after
                                                            // the success toast has been shown. Control then
                                                            // goes to the catch, so nothing is stored and the
                                                            // activity stays open.
                                                            String id = jsonObject.getString("sessionId");
                                                            SharedPreferences sp = getSharedPreferences("personInfo", MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = sp.edit();
                                                            editor.putString("sessionId", id);
                                                            editor.putBoolean("isLogin",true);
                                                            // commit writes synchronously, so the session id and
                                                            // login flag are on disk before setResult and finish
                                                            // run.
                                                            editor.commit();
                                                            // RESULT_OK is set only on this path. Closing
                                                            // through the back icon finishes without a result.
                                                            setResult(RESULT_OK);
                                                            finish();
                                                        } else {
                                                            CommonUtil.toast(getApplicationContext(), jsonObject.getString("msg"));
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException e, String s) {
                                                CommonUtil.toastConnFailure(getApplicationContext());
                                            }
                                        });
                        } else
                            CommonUtil.toast(getApplicationContext(), "请输入验证码");
                    else
                        CommonUtil.toast(getApplicationContext(), "您输入的密码不一致");
                else
                    CommonUtil.toast(getApplicationContext(), "请输入合法的手机号");

                break;
            case R.id.tv_getVerificationCode://点击获取验证码
                // The code request needs only the phone number, checked with the same rule as
                // registration.
                phone = et_phone.getText().toString();
                if (!TextUtils.isEmpty(phone) && CommonUtil.isMobileNum(phone)) {
                    httpUtils = new HttpUtils();
                    params = new RequestParams();
                    params.addBodyParameter("memberPhone", phone);

                    if (!NetworkUtils.isNetworkAvaiable(getApplicationContext()))
                        CommonUtil.toastNoNetWork(getApplicationContext());
                    else
                        httpUtils.send(HttpRequest.HttpMethod.POST, Api.GET_SMS_CODE,
                                params, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                                            if (jsonObject.has("success")) {
                                                if (jsonObject.getBoolean("success")) {
                                                    // The countdown starts only once the server reports
                                                    // success. A failure shows the server's msg and
                                                    // leaves the button as it was.
                                                    timeCheck();
                                                } else
                                                    CommonUtil.toast(getApplicationContext(), jsonObject.getString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        CommonUtil.toastConnFailure(getApplicationContext());
                                    }
                                });
                } else {
                    CommonUtil.toast(getApplicationContext(), "请输入手机号");
                }
                break;
        }
    }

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
