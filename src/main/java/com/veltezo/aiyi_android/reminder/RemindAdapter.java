/*
 * Supplies rows for the reminder SwipeListView. Each row wraps an item_remind_content view and a
 * delete view in a SwipeItemLayout that carries the reminder, its id and this adapter's Handler.
 * The Handler expects a Message whose obj is the bean and whose what is posted as "memberId" to
 * the delete endpoint. On a success reply it removes the bean from mList, cancels its alarm
 * through CommonUtil and redraws the list. Each row shows the label, name, date and whole days
 * left, tinted with one of four colours.
 */
package com.veltezo.aiyi_android.reminder;

import com.veltezo.aiyi_android.Api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.veltezo.aiyi_android.customview.SwipeItemLayout;
import com.veltezo.aiyi_android.db.Dao;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提醒适配器
 */
public class RemindAdapter extends BaseAdapter {

	/**
	 * The same list object the activity passed in, so a delete mutates it directly.
	 */
	private List<RemindBean> mList;
	private ArrayList<Integer> randomColorList;
	/**
	 * Parses remind_time as year, month and day with Chinese unit characters; parse stops after
	 * the day, so any trailing text is ignored.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
	private Context mContext;
	private HttpUtils httpUtils;
	private Handler handler;
	private Dao dao;

	public RemindAdapter(List<RemindBean> list, Context context) {
		mList = list;
		mContext = context;
		dao = new Dao(context);
		randomColorList = new ArrayList<Integer>();
		randomColorList.add(Color.rgb(255, 0, 121));
		randomColorList.add(Color.rgb(84, 84, 253));
		randomColorList.add(Color.rgb(253, 0, 214));
		randomColorList.add(Color.rgb(255, 90, 0));
		// Uses the no-argument Handler constructor, so messages are handled on the looper of the
		// thread that builds the adapter.
		handler = new Handler(){
			public void handleMessage(final android.os.Message msg) {
				Log.i("需要删除的item", msg.what+"/"+msg.arg1);
				final RemindBean bean = (RemindBean) msg.obj;
				httpUtils = new HttpUtils();
				// msg.what becomes the memberId sent to the server, while msg.arg1 is only logged.
				String memberId = String.valueOf(msg.what);
				RequestParams params = new RequestParams();
				params.addBodyParameter("memberId", memberId);
				if(!NetworkUtils.isNetworkAvaiable(mContext)){
					CommonUtil.toastNoNetWork(mContext);
				}else{
					httpUtils.send(HttpRequest.HttpMethod.POST, Api.DELETE_REMIND, params, 
							new RequestCallBack<String>(){

								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										JSONObject jsonObject = new JSONObject(responseInfo.result);
										// Unlike RemindActivity, a missing "success" key counts as
										// failure here, and a false reply changes nothing and
										// shows no message.
										if(jsonObject.has("success") && jsonObject.getBoolean("success")){
											// RemindBean does not override equals, so this removes
											// exactly the instance carried in msg.obj.
											mList.remove(bean);
											CommonUtil.cancelRemind(mContext, bean);
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									CommonUtil.toastConnFailure(mContext);
								}
					});
					super.handleMessage(msg);
				}
			}
		};
		
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift for every row after a deleted one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not reused; the holder only
		// groups the lookups for init.
		ViewHolder holder = new ViewHolder();
		RemindBean remindBean = mList.get(position);
		dao.saveRemind(remindBean);
		String remind_id = remindBean.getRemind_id();
		
		//item_remind_content布局加载
		View content = LayoutInflater.from(mContext).inflate(R.layout.item_remind_content, null);
		holder.tv_date = (TextView) content.findViewById(R.id.tv_item_remind_date);
		holder.tv_days = (TextView) content.findViewById(R.id.tv_item_remind_days);
		// The font is loaded from assets again for every row drawn.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Bit_Trip7_sRB.ttf");
		holder.tv_days.setTypeface(tf);
		holder.tv_ju = (TextView) content.findViewById(R.id.tv_item_remind_ju);
		holder.tv_name = (TextView) content.findViewById(R.id.tv_item_remind_name);
		holder.tv_sheng = (TextView) content.findViewById(R.id.tv_item_remind_sheng);
		holder.tv_tian = (TextView) content.findViewById(R.id.tv_item_remind_tian);
		holder.tv_type = (TextView) content.findViewById(R.id.tv_item_remind_type);
		//delete布局加载
		View delete = LayoutInflater.from(mContext).inflate(R.layout.delete, null);
		SwipeItemLayout itemLayout = new SwipeItemLayout(content, delete, null, null);
		itemLayout.setRemindId(remind_id);
		itemLayout.setHanlder(handler);
		itemLayout.setRemindBean(remindBean);
		itemLayout.setTag(holder);
		init(holder, "道歉",remindBean.getLabelName() , remindBean.getRemind_name(),
				remindBean.getRemind_time(), getDayCount(remindBean.getRemind_time()));
		return itemLayout;
	}
	
	private void init(ViewHolder holder, String type, String labelName, String name,
			String date, int days) {
		// Math.random() * 4 lies in [0, 4), so the cast yields 0 to 3, a valid index into the four
		// colours; a row may change colour each time it is redrawn.
		int i = (int) (Math.random() * 4);
		int color = randomColorList.get(i);
		holder.tv_ju.setTextColor(color);
		holder.tv_type.setTextColor(color);
		holder.tv_name.setTextColor(color);
		holder.tv_sheng.setTextColor(color);
		holder.tv_tian.setTextColor(color);
		holder.tv_days.setTextColor(color);
		holder.tv_type.setText(labelName);
		holder.tv_name.setText(name);
		holder.tv_date.setText(date);
		holder.tv_days.setText(String.valueOf(days));
	}
	
	private int getDayCount(String date){
		int days = 0;
		long currentTimeMillis = System.currentTimeMillis();
		long timeMillis = 0;
		try {
			timeMillis = sdf.parse(date).getTime();
			if(timeMillis > currentTimeMillis){
				// Whole hours left, divided by 24, plus one. Examples: 30 hours ahead gives 30 /
				// 24 + 1 = 2 days, 23 hours gives 1, and exactly 48 gives 3. Because the date
				// parses to midnight, today's date is already past and shows 0, as does an
				// unparsable date.
				long hours = ((timeMillis - currentTimeMillis)) / 3600 / 1000;
				days = ((int)hours) / 24 + 1;	//不足24小时时，显示1天
			}else{
				days = 0;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}
	
	private static class ViewHolder {
		private TextView tv_days,tv_date,tv_name,tv_type,tv_ju,tv_sheng,tv_tian;
		private ImageView iv;
	}
	
}
