/*
 * Shows the signed-in user's delivery addresses and places a points-goods order to the chosen one.
 * onCreate reads the goods item from the "item" extra, builds the swipe list, loads addresses from
 * the server and wires the click handlers. The rows live in addressList and are drawn by
 * AddressListAdapter, which also tracks which row is selected. Swiping a row offers edit, which
 * opens EditAdressActivity, or delete, which posts the id and drops the row on success. A
 * RESULT_OK from the edit screen discards the list and adapter and reloads, and confirm sends the
 * order for the adapter's selected row.
 */
package com.veltezo.aiyi_android.sign_in;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 收货地址
 */
public class AddressActivity extends Activity implements View.OnClickListener{

	private ImageView iv_back,iv_add;
	private TextView tv_confirm;
	private SwipeMenuListView listView;
	private List<AddressModel> addressList;
	private AddressListAdapter adapter;
	private HttpUtils httpUtils;
	private Gson gson;
	/**
	 * Goods being redeemed, taken from the "item" extra; its id, price and score fill the order
	 * request, and it stays null if the extra is absent.
	 */
	private ScoreGoodsList goodsItem;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		//禁用POST请求缓存
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		gson = new Gson();
		Intent intent = getIntent();
		if(intent.hasExtra("item")){
			goodsItem = (ScoreGoodsList) intent.getSerializableExtra("item");
		}
		// initViews must run before download, because the response callback appends into
		// addressList and refreshes adapter, both created there; setListener likewise needs the
		// views to be found first.
		initViews();
		download();
		setListener();
	}



	/**
	 * 设置监听
	 */
	private void setListener() {
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}



	/**
	 * 网络请求
	 */
	private void download() {
		// Each call appends the server's addresses to addressList without clearing it, so a reload
		// must start from an empty list, as onActivityResult does.
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		SharedPreferences sp = getSharedPreferences("personInfo", MODE_PRIVATE);
		// The session id saved under personInfo identifies the user; if none is stored, an empty
		// value is sent.
		String sessionId = sp.getString("sessionId", "");
		params.addBodyParameter("sessionId", sessionId);
		boolean isConnected = NetworkUtils.isNetworkAvaiable(getApplicationContext());
		// With no connection a toast is shown and no request is made, so the list stays as it was.
		if(!isConnected){
			CommonUtil.toastNoNetWork(getApplicationContext());
			return;
		}
		
		httpUtils.send(HttpRequest.HttpMethod.POST, Api.SEARCH_ADDRESS,params,new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jo;
				try {
					jo = new JSONObject(responseInfo.result);
					// A reply without addrList, or with an empty array, changes nothing; a parse
					// error is only printed.
					if(jo.has("addrList")){
						String Json = jo.getString("addrList");
						List<AddressModel> list = gson.fromJson(Json, new TypeToken<List<AddressModel>>(){}.getType());
						if(list != null && list.size()>0){
							addressList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			public void onFailure(HttpException error, String msg) {
				CommonUtil.toastConnFailure(getApplicationContext());
				
			}
		});
		
	}



	/**
	 * 初始化控件
	 */
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		addressList = new ArrayList<AddressModel>();
		adapter = new AddressListAdapter(addressList, this);
		listView.setAdapter(adapter);
		
		//创建菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			// Items are added in order, so edit gets menu index 0 and delete gets index 1, which
			// is what onMenuItemClick switches on. A width of 90 dp becomes 180 px on a
			// 2.0-density screen via dp2px.
			public void create(SwipeMenu menu) {
				//设置编辑
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				//设置背景颜色
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				//设置宽度
				openItem.setWidth(dp2px(90));
				//设置标题
				openItem.setTitle("修改");
				//设置标题大小和颜色
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);//添加子菜单 - 修改
				
				//设置删除
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));//背景颜色
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);//添加子菜单 - 删除
			}
		};
		
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Edit takes its item from the adapter, while delete reads addressList directly;
				// both refer to the same list because the adapter wraps addressList.
				AddressModel item = (AddressModel) listView.getAdapter().getItem(position);
				switch (index) {
				case 0:
					//处理修改
					Intent intent = new Intent(AddressActivity.this,EditAdressActivity.class);
					intent.putExtra("item", item);
					// The request code 1 is not checked on return; onActivityResult reloads on any
					// RESULT_OK.
					startActivityForResult(intent, 1);
					break;
				case 1:
					//处理删除
					String id = addressList.get(position).getId();
					httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("id", id);
					boolean isConnected = NetworkUtils.isNetworkAvaiable(getApplicationContext());
					if(!isConnected){
						CommonUtil.toastNoNetWork(getApplicationContext());
						return;
					}
					
					httpUtils.send(HttpRequest.HttpMethod.POST, Api.DELETE_ADDRESS, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject jo;
							try {
								jo = new JSONObject(responseInfo.result);
								if(jo.has("msg")){
									String msg = jo.getString("msg");
									// Only a msg of exactly success removes the row locally; any
									// other msg shows the failure toast, and a reply that lacks
									// msg does nothing.
									if("success".equals(msg)){
										//删除成功
										addressList.remove(position);
										adapter.notifyDataSetChanged();
									}else{
										CommonUtil.toastConnFailure(getApplicationContext());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil.toastConnFailure(getApplicationContext());
						}
					});
					break;
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping only moves the highlight; the whole list is repainted so the previously
				// styled row goes back to plain.
				adapter.setSelectIndex(position);
				adapter.notifyDataSetChanged();
			}

		});
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Converts density-independent pixels to device pixels for the current display, truncating any
	 * fraction when cast to int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}



	/**
	 * 控件点击监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_add://添加地址
			Intent intent = new Intent(AddressActivity.this,EditAdressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_confirm://确定
			int selectIndex = adapter.getSelectIndex();
			// This adapter's getSelectIndex falls back to the default row index, which starts at
			// 0, so it does not return -1; the count check is what catches an empty list, where
			// count 0 with index 0 shows the prompt.
			if(selectIndex == -1 || selectIndex >= adapter.getCount()){
				CommonUtil.toast(getApplicationContext(), "请选择收货地址");
				break;
			}
			//获取选择的地址信息
			AddressModel item = (AddressModel) adapter.getItem(selectIndex);
			
			HttpUtils httpUtils = new HttpUtils();
			//禁用POST请求缓存
			HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
			String addressId = item.getId();
			String goodsId = String.valueOf(goodsItem.getId());
			String goodsPrice = goodsItem.getPrice();
			String score = goodsItem.getScore()+"";
			// Fixed order values: one unit, not recommended, order type 1.
			String goodsNum = "1";
			String isRecommend = "0";
			String orderType = "1";
			
			SharedPreferences sp = getSharedPreferences("personInfo", MODE_PRIVATE);
			// Unlike download, this falls back to the value 1 when no session id is stored.
			String sessionId = sp.getString("sessionId", "1");

			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("isRecommend", isRecommend);
			params.addBodyParameter("score", score);
			params.addBodyParameter("goodsId", goodsId);
			params.addBodyParameter("goodsPrice", goodsPrice);
			params.addBodyParameter("goodsNum", goodsNum);
			params.addBodyParameter("orderType", orderType);
			// The key addresId is sent exactly as written.
			params.addBodyParameter("addresId", addressId);

			boolean isConnected = NetworkUtils.isNetworkAvaiable(getApplicationContext());
			if(isConnected){
				httpUtils.send(HttpRequest.HttpMethod.POST, Api.UP_SCORE_ORDER, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							if(jo.has("msg")){
								// The server's msg is shown to the user whatever it says, and the
								// screen stays open either way.
								CommonUtil.toast(getApplicationContext(), jo.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtil.toastNoNetWork(getApplicationContext());
					}
				});
				
			}else{
				CommonUtil.toastNoNetWork(getApplicationContext());
			}
			break;
		}
	}



	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fresh list and adapter replace the old ones so that download's appending does not
		// duplicate rows, and the new adapter starts with no tapped row.
		if(resultCode == RESULT_OK){
			addressList = new ArrayList<AddressModel>();
			adapter = new AddressListAdapter(addressList, this);
			listView.setAdapter(adapter);
			download();
		}
	}
	
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Page start and end are paired with resume and pause so the analytics agent records
	        // time on this screen under the class name.
	        MobclickAgent.onPageStart(getClass().getName());
	        MobclickAgent.onResume(AddressActivity.this);
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd(getClass().getName());
	        MobclickAgent.onPause(AddressActivity.this);
	    }
	
}
