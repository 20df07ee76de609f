/*
 * Fetches the signed-in user's reminders from the server and saves each one into the local
 * database through Dao. The request carries the session id stored by login or registration.
 * Without a network the service shows a toast, stops itself and returns START_NOT_STICKY.
 * Otherwise the request is sent asynchronously and onStartCommand returns at once, while the
 * service keeps running until the success callback stops it.
 */
package com.veltezo.aiyi_android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.veltezo.aiyi_android.db.Dao;
import com.veltezo.aiyi_android.reminder.RemindBean;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRemindAfterLoginService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Declared final so the anonymous callback can use it after onStartCommand has returned.
        final Dao dao = new Dao(RegisterRemindAfterLoginService.this);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Falls back to an empty string when no session is stored, and the request is still sent
        // with it.
        String session = CommonUtil.getSP(RegisterRemindAfterLoginService.this).getString("sessionId","");
        params.addBodyParameter("sessionId",session);
        if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
            CommonUtil.toastNoNetWork(getApplicationContext());
            stopSelf();
            return START_NOT_STICKY;
        } else
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    Api.REQUEST_REMIND, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("我的提醒",responseInfo.result);
                            try {
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(responseInfo.result);
                                // A reply with success false returns without calling stopSelf, so
                                // the service keeps running. A reply with no "success" key goes on
                                // to parsing.
                                if (jsonObject.has("success"))
                                    if (!jsonObject.getBoolean("success"))
                                        return;

                                Gson gson = new Gson();
                                // The list is read from the key "ramindLst" as the server names
                                // it. If that key is missing, getString throws and the catch skips
                                // both saving and stopping.
                                List<RemindBean> remindBeanList = gson.fromJson(jsonObject.getString("ramindLst"),
                                        new TypeToken<List<RemindBean>>(){}.getType());
                                for (RemindBean remindBean:remindBeanList)
                                    dao.saveRemind(remindBean);
                                // Stops only after every reminder is saved. The empty onFailure
                                // below never stops the service.
                                RegisterRemindAfterLoginService.this.stopSelf();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
        // Returns the base class's start mode, since the request is still in flight when this
        // method ends.
        return super.onStartCommand(intent, flags, startId);
    }
}
