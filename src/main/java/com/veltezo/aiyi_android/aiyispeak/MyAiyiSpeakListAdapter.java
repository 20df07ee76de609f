/*
 * Builds the rows of a speak-entry list from MyAiYiSpeakBean items and deletes an entry through a
 * POST request. getView picks one of three layouts per position: a placeholder when the child id
 * is -1, an image-grid layout for type 1, or a link layout for type 2 with a title and one loaded
 * image. A date header appears only at position 0 or when the parent id differs from the previous
 * row's. The header reads today, yesterday, or day plus month, found by comparing against the
 * month and day strings given to the constructor. One inflated delete-dialog view is shared by all
 * rows: a row's delete button records the target item in fields, and the dialog's confirm button
 * then calls deleAiyiSpeak, which removes that item from the list on a "success" reply.
 */
package com.veltezo.aiyi_android.aiyispeak;

import com.veltezo.aiyi_android.Api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.NoScrollGridView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ~~~我的爱意说ListView的适配器~~~~~
 */
@SuppressLint("NewApi")
public class MyAiyiSpeakListAdapter extends BaseAdapter {
	/**
	 * Held by reference from the constructor, so the removal done in deleAiyiSpeak also shrinks
	 * the caller's list.
	 */
	private List<MyAiYiSpeakBean> speakList;//爱意说项目集合
	private Context mContext;
	/**
	 * One holder instance serves every getView call rather than one per row; its fields point at
	 * whichever layout was bound last.
	 */
	private SpeakViewHolder mySpeakHolder=null;
	/**
	 * Set at the start of each getView call and read during that call.
	 */
	private MyAiYiSpeakBean speakBean=null;
	/**
	 * Both flags start false and are not assigned anywhere in this class, so each type-1 or type-2
	 * bind takes the findViewById branch.
	 */
	private boolean typedHolder=false;//设置多holder
	private boolean linkedHolder=false;
	private LinearLayout.LayoutParams params;
	/**
	 * Created on the first delete tap and wrapping deleView; showDialog records whether it is
	 * currently shown so the row button can toggle it.
	 */
	private AlertDialog deleDialog=null;
	private View deleView=null;
	private DialogHolder dialogHodler=null;
	private boolean showDialog=false;
	private HttpUtils httpUtils=null;
	/**
	 * sId of the item chosen for deletion, as text, sent as the sId body parameter.
	 */
	private String deleteData="";

	private float gridWidth;//记录显示图片gridView的宽度
	private MyAiYiGridAdapter myAiyiGridApdater=null;
	/**
	 * now_month and now_day are compared as strings against two-digit substrings of createTime, so
	 * they must carry the same zero padding to match, e.g. "03" rather than "3".
	 */
	private String now_month,now_day,userId;
	/**
	 * Refreshed from createTime in each getView call and read only where createTime is non-empty,
	 * so reads always see the current row's values.
	 */
	private String type_ago_year,type_ago_month,type_ago_day,type_ago_hour,type_ago_minute;
	/**
	 * Removed with List.remove(Object), which finds the element by equals.
	 */
	private MyAiYiSpeakBean deleteBean;//待删除的条目
	private int oldId;
	private int screenWidth;
	//设置imageload缓存
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.default_image_little)
			.showImageOnFail(R.drawable.default_image_little).
					bitmapConfig(Bitmap.Config.RGB_565)
			.build();





	/**
	 * Stores the list, context, reference month/day and user id, and reads the default display
	 * width through WindowManager.
	 */
	public MyAiyiSpeakListAdapter(List<MyAiYiSpeakBean> speakList,
								  Context mContext, String now_month, String now_day, String userId) {
		super();
		this.speakList = speakList;
		this.mContext = mContext;
		this.now_month=now_month;
		this.now_day=now_day;
		this.userId=userId;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		 screenWidth = wm.getDefaultDisplay().getWidth();
		 gridWidth=screenWidth*0.0f;

	}

	@Override
	public int getCount() {
		return speakList.size();
	}

	@Override
	public Object getItem(int position) {
		return speakList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when an item is removed.
		return position;
	}

	/**
	 * 判断当前是否为一号holder或者二号holder
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		speakBean=speakList.get(position);
		// The dialog view is inflated only on the first call; later calls recover its holder from
		// the tag, so every row shares the same confirm and cancel TextViews.
		if(deleView==null){
			dialogHodler=new DialogHolder();
			deleView=LayoutInflater.from(mContext).inflate(R.layout.my_aiyi_dele_dialog_view, null);
			//初始化对话框控件
			dialogHodler.dele_data=(TextView) deleView.findViewById(R.id.my_aiyi_dele_text);
			dialogHodler.no_data=(TextView) deleView.findViewById(R.id.my_aiyi_no_text);
			deleView.setTag(dialogHodler);
		}else{
			dialogHodler=(DialogHolder) deleView.getTag();
		}

		if(mySpeakHolder==null){
			mySpeakHolder=new SpeakViewHolder();
		}
		// A child id of -1 selects the placeholder layout; nothing else is bound and no dialog
		// listeners are set for that row.
		if(speakBean.getChildId()==-1){//今天暂无爱意说
			convertView=	LayoutInflater.from(mContext).inflate(R.layout.my_aiyi_default_today, null);
		}else{
			//获取时间
			if(!speakBean.getCreateTime().equals("")){
				//先解析出几月几日几时几分
				//格式：yyyy-MM-dd HH:mm:ss

				type_ago_year=	speakBean.getCreateTime().substring(0, 4);
				// The substring offsets follow the yyyy-MM-dd HH:mm:ss layout: 5–7 month, 8–10
				// day, 11–13 hour, 14–16 minute. A non-empty createTime shorter than 16 characters
				// makes substring throw StringIndexOutOfBoundsException.
				type_ago_month=	speakBean.getCreateTime().substring(5, 7);
				type_ago_day=	speakBean.getCreateTime().substring(8, 10);
				type_ago_hour=	speakBean.getCreateTime().substring(11, 13);
				type_ago_minute=	speakBean.getCreateTime().substring(14, 16);
			}
			if(speakBean.getType()==1){//显示类型为第一种
				Log.i("dialog", speakBean.toString());
				// A fresh layout is inflated for each type-1 row instead of reusing the incoming
				// convertView, so the holder's views always belong to the view returned.
				convertView=	LayoutInflater.from(mContext).inflate(R.layout.my_aiyi_item_type_one, null);
				if(mySpeakHolder!=null&&!typedHolder){//第一次加载的时候，获取控件
					mySpeakHolder.my_aiyi_speak_type_time=(TextView) convertView.findViewById(R.id.my_aiyi_speak_type_time);
					mySpeakHolder.my_aiyi_speak_type_time_two=(TextView) convertView.findViewById(R.id.my_aiyi_speak_type_time_two);
					mySpeakHolder.my_aiyi_speak_type_detailed=(TextView) convertView.findViewById(R.id.my_aiyi_speak_type_detailed);
					mySpeakHolder.my_aiyi_speak_type_cur_time=(TextView) convertView.findViewById(R.id.my_aiyi_speak_type_cur_time);
					mySpeakHolder.my_aiyi_speak_type_dele=(TextView) convertView.findViewById(R.id.my_aiyi_speak_type_dele);
					mySpeakHolder.my_aiyi_type_gridView=(NoScrollGridView) convertView.findViewById(R.id.my_aiyi_type_gridView);
					convertView.setTag(mySpeakHolder);
				}else if(mySpeakHolder!=null&&typedHolder){
					mySpeakHolder=(SpeakViewHolder) convertView.getTag();
				}
				// With userId "-1" the delete button is made visible; otherwise its visibility
				// stays as the layout defines it.
				if("-1".equals(userId)){//如果查询id为-1.则表示请求登录者获取数据id
					mySpeakHolder.my_aiyi_speak_type_dele.setVisibility(View.VISIBLE);
				}
				/**
				 * 加载图片
				 */
				if(speakBean.getLittleImagesList().size()>0){
					mySpeakHolder.my_aiyi_type_gridView.setVisibility(View.VISIBLE);
					// One to four images leave the grid's column count as it is; five to nine set
					// three columns; more than nine also leave it unchanged.
					if(speakBean.getLittleImagesList().size()==1||speakBean.getLittleImagesList().size()==2||
							speakBean.getLittleImagesList().size()==3||speakBean.getLittleImagesList().size()==4){
					}else if(speakBean.getLittleImagesList().size()==5||speakBean.getLittleImagesList().size()==6){
						mySpeakHolder.my_aiyi_type_gridView.setNumColumns(3);
					}else if(speakBean.getLittleImagesList().size()>=7&&speakBean.getLittleImagesList().size()<=9){
						mySpeakHolder.my_aiyi_type_gridView.setNumColumns(3);
					}
					// The cast requires getLittleImagesList to return an actual ArrayList,
					// otherwise a ClassCastException is thrown.
					myAiyiGridApdater=new MyAiYiGridAdapter(mContext, (ArrayList)speakBean.getLittleImagesList());
					mySpeakHolder.my_aiyi_type_gridView.setAdapter(myAiyiGridApdater);
				}else{//没有图片
					mySpeakHolder.my_aiyi_type_gridView.setVisibility(View.GONE);
				}
				//与上一条不属于同一父项
				if(position>0&&speakList.get(position-1).getParentId()!=speakList.get(position).getParentId()){
					if(!speakBean.getCreateTime().equals("")){
						//判断是否是今天
						if(type_ago_month.equals(now_month)&&type_ago_day.equals(now_day)){
							mySpeakHolder.my_aiyi_speak_type_time.setText("今天");
							mySpeakHolder.my_aiyi_speak_type_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_type_time_two.setVisibility(View.GONE);
						}else if(type_ago_month.equals(now_month)&&type_ago_day.equals(Integer.parseInt(now_day)-1+"")){
							mySpeakHolder.my_aiyi_speak_type_time.setText("昨天");
							mySpeakHolder.my_aiyi_speak_type_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_type_time_two.setVisibility(View.GONE);

						}else{//显示几月几日
							mySpeakHolder.my_aiyi_speak_type_time.setText(type_ago_day);
							mySpeakHolder.my_aiyi_speak_type_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_type_time_two.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_type_time_two.setText(type_ago_month+"月");
						}
						// Timestamp text is month, 月, day, 日, two spaces, then hour:minute.
						mySpeakHolder.my_aiyi_speak_type_cur_time.setText(type_ago_month+"月"+type_ago_day+"日"+"  "+type_ago_hour+":"+type_ago_minute);
					}
				}else if(position==0){//第一个item条目
					if(!speakBean.getCreateTime().equals("")){
						//判断是否是今天
						if(type_ago_month.equals(now_month)&&type_ago_day.equals(now_day)){
							mySpeakHolder.my_aiyi_speak_type_time.setText("今天");
							mySpeakHolder.my_aiyi_speak_type_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_type_time_two.setVisibility(View.GONE);
						}else if(type_ago_month.equals(now_month)&&type_ago_day.equals(Integer.parseInt(now_day)-1+"")){
							mySpeakHolder.my_aiyi_speak_type_time.setText("昨天");
							mySpeakHolder.my_aiyi_speak_type_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_type_time_two.setVisibility(View.GONE);

						}else{//显示几月几日
							mySpeakHolder.my_aiyi_speak_type_time.setText(type_ago_day);
							mySpeakHolder.my_aiyi_speak_type_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_type_time_two.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_type_time_two.setText(type_ago_month+"月");
						}
						mySpeakHolder.my_aiyi_speak_type_cur_time.setText(type_ago_month+"月"+type_ago_day+"日"+"  "+type_ago_hour+":"+type_ago_minute);
					}
				}else{//说明与上面一个是一个父类
					//隐藏时间
					if(position>0&&!speakBean.getCreateTime().equals("")){
						mySpeakHolder.my_aiyi_speak_type_cur_time.setText(type_ago_month+"月"+type_ago_day+"日"+"  "+type_ago_hour+":"+type_ago_minute);
					}
					// Rows that share the previous row's parent id hide both header views so the
					// group shows a single date.
					mySpeakHolder.my_aiyi_speak_type_time.setVisibility(View.GONE);
					mySpeakHolder.my_aiyi_speak_type_time_two.setVisibility(View.GONE);
				}
				// getText must not return null, since equals is called on it; an empty string
				// hides the text view.
				if(!speakBean.getText().equals("")){
					Log.i("list", "getText");
					mySpeakHolder.my_aiyi_speak_type_detailed.setVisibility(View.VISIBLE);
					mySpeakHolder.my_aiyi_speak_type_detailed.setText(speakBean.getText());
				}else{
					mySpeakHolder.my_aiyi_speak_type_detailed.setVisibility(View.GONE);
				}
				//删除
				//成为自己的时候才能删除
				mySpeakHolder.my_aiyi_speak_type_dele.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tapped item goes into shared fields that the confirm button reads
						// later, so the row tapped most recently is the one deleted.
						deleteData=speakList.get(position).getsId()+"";
						deleteBean=speakList.get(position);
						// The dialog is built once with zero padding around the shared view and
						// reused for every row.
						if(deleDialog==null){
							deleDialog = new AlertDialog.Builder(mContext).create();
							deleDialog.setView(deleView,0,0,0,0);
						}
						// The same button toggles: a second tap while the dialog is shown hides
						// it.
						if (showDialog) {//切换删除对话框
							deleDialog.hide();
							showDialog = false;
						} else  {
							deleDialog.show();
							showDialog = true;
						}
					}
				});
			}else if(speakBean.getType()==2){//显示类型为第二种

				Log.i("dialog", speakBean.toString());
				// The link layout is likewise inflated fresh for each type-2 row, filling the link
				// fields of the shared holder.
				convertView=	LayoutInflater.from(mContext).inflate(R.layout.my_aiyi_speak_list_item, null);
				if(mySpeakHolder!=null&&!linkedHolder){//第一次加载的时候，获取控件
					mySpeakHolder.my_aiyi_speak_link_time=(TextView) convertView.findViewById(R.id.my_aiyi_speak_link_time);
					mySpeakHolder.my_aiyi_speak_link_image=(ImageView) convertView.findViewById(R.id.my_aiyi_speak_link_image);
					mySpeakHolder.my_aiyi_speak_link_title=(TextView) convertView.findViewById(R.id.my_aiyi_speak_link_title);
					mySpeakHolder.my_aiyi_speak_link_cur_time=(TextView) convertView.findViewById(R.id.my_aiyi_speak_link_cur_time);
					mySpeakHolder.my_aiyi_speak_link_dele=(TextView) convertView.findViewById(R.id.my_aiyi_speak_link_dele);
					mySpeakHolder.my_aiyi_speak_link_detailed=(TextView) convertView.findViewById(R.id.my_aiyi_speak_link_detailed);
					mySpeakHolder.my_aiyi_speak_link_time_two=(TextView) convertView.findViewById(R.id.my_aiyi_speak_link_time_two);
					convertView.setTag(mySpeakHolder);
				}else if(mySpeakHolder!=null&&linkedHolder){
					mySpeakHolder=(SpeakViewHolder) convertView.getTag();
				}
				if("-1".equals(userId)){//如果查询id为-1.则表示请求登录者获取数据id
					mySpeakHolder.my_aiyi_speak_link_dele.setVisibility(View.VISIBLE);
				}

				// Same header logic as type 1, with the position-0 case tested first; the outcome
				// per row is identical.
				if(position==0){
					if(!speakBean.getCreateTime().equals("")){
						//判断是否是今天
						if(type_ago_month.equals(now_month)&&type_ago_day.equals(now_day)){
							mySpeakHolder.my_aiyi_speak_link_time.setText("今天");
							mySpeakHolder.my_aiyi_speak_link_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_link_time_two.setVisibility(View.GONE);
						}else if(type_ago_month.equals(now_month)&&type_ago_day.equals(Integer.parseInt(now_day)-1+"")){
							mySpeakHolder.my_aiyi_speak_link_time.setText("昨天");
							mySpeakHolder.my_aiyi_speak_link_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_link_time_two.setVisibility(View.GONE);

						}else{//显示几月几日
							mySpeakHolder.my_aiyi_speak_link_time.setText(type_ago_day);
							mySpeakHolder.my_aiyi_speak_link_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_link_time_two.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_link_time_two.setText(type_ago_month+"月");
						}
						mySpeakHolder.my_aiyi_speak_link_cur_time.setText(type_ago_month+"月"+type_ago_day+"日"+"  "+type_ago_hour+":"+type_ago_minute);
					}
				}else if(position>0&&speakList.get(position-1).getParentId()!=speakList.get(position).getParentId()){
					if(!speakBean.getCreateTime().equals("")){
						//判断是否是今天
						if(type_ago_month.equals(now_month)&&type_ago_day.equals(now_day)){
							mySpeakHolder.my_aiyi_speak_link_time.setText("今天");
							mySpeakHolder.my_aiyi_speak_link_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_link_time_two.setVisibility(View.GONE);
						}else if(type_ago_month.equals(now_month)&&type_ago_day.equals(Integer.parseInt(now_day)-1+"")){
							mySpeakHolder.my_aiyi_speak_link_time.setText("昨天");
							mySpeakHolder.my_aiyi_speak_link_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_link_time_two.setVisibility(View.GONE);

						}else{//显示几月几日
							mySpeakHolder.my_aiyi_speak_link_time.setText(type_ago_day);
							mySpeakHolder.my_aiyi_speak_link_time.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_link_time_two.setVisibility(View.VISIBLE);
							mySpeakHolder.my_aiyi_speak_link_time_two.setText(type_ago_month+"月");
						}
						mySpeakHolder.my_aiyi_speak_link_cur_time.setText(type_ago_month+"月"+type_ago_day+"日"+"  "+type_ago_hour+":"+type_ago_minute);
					}
				}else{
					//隐藏时间
					if(position>0&&!speakBean.getCreateTime().equals("")){
						mySpeakHolder.my_aiyi_speak_link_cur_time.setText(type_ago_month+"月"+type_ago_day+"日"+"  "+type_ago_hour+":"+type_ago_minute);
					}
					mySpeakHolder.my_aiyi_speak_link_time.setVisibility(View.GONE);
					mySpeakHolder.my_aiyi_speak_link_time_two.setVisibility(View.GONE);
				}
				if(!speakBean.getTitle().equals("")){
					mySpeakHolder.my_aiyi_speak_link_title.setVisibility(View.VISIBLE);
					mySpeakHolder.my_aiyi_speak_link_title.setText(speakBean.getTitle());
				}else{
					mySpeakHolder.my_aiyi_speak_link_title.setVisibility(View.GONE);
				}
				// An image value of "image" skips loading, leaving the freshly inflated layout's
				// own image; any other value is passed to ImageLoader with the cached RGB_565
				// options.
				if(!speakBean.getImage().equals("image")){
					ImageLoader.getInstance().displayImage(speakBean.getImage(), mySpeakHolder.my_aiyi_speak_link_image, options);
				}
				// getText must be non-null here too; an empty string hides the text view.
				if(!speakBean.getText().equals("")){
					mySpeakHolder.my_aiyi_speak_link_detailed.setVisibility(View.VISIBLE);
					mySpeakHolder.my_aiyi_speak_link_detailed.setText(speakBean.getText());
				}else{
					mySpeakHolder.my_aiyi_speak_link_detailed.setVisibility(View.GONE);
				}
				//删除
				//成为自己的时候才能删除
				mySpeakHolder.my_aiyi_speak_link_dele.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Records the item to delete in the shared fields, which the dialog's
						// confirm button reads later.
						deleteData=speakList.get(position).getsId()+"";
						deleteBean=speakList.get(position);
						Log.i("load",speakList.get(position).toString());
						if(deleDialog==null){
							deleDialog = new AlertDialog.Builder(mContext).create();
							deleDialog.setView(deleView,0,0,0,0);
						}
						if (showDialog) {//切换删除对话框
							deleDialog.hide();
							showDialog = false;
						} else {
							deleDialog.show();
							showDialog = true;
						}
					}
				});
			}
			// These listeners are reassigned on every non-placeholder bind; each replaces the
			// previous one with the same behaviour.
			dialogHodler.no_data.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("dialog", "no");
					// deleDialog exists by the time this runs, because the dialog view only
					// becomes reachable after a row's delete tap has created it.
					deleDialog.hide();
					showDialog = false;
				}
			});
			dialogHodler.dele_data.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//删除爱意说
					//1.网络请求
					Log.i("load", "aa"+deleteData);
					// Sends whatever deleteData was last set by a row's delete button.
					deleAiyiSpeak();
				}
			});
		}
		return convertView;
	}

	/**
	 * 删除爱意说的方法
	 */
	private void deleAiyiSpeak() {
		//网络请求
		if(!NetworkUtils.isNetworkAvaiable(mContext)){
			// With no network only a toast is shown; no request is sent and the dialog stays as it
			// is.
			CommonUtil.toastNoNetWork(mContext);
			Log.i("load", "NetworkUtils");
		}else{
			//2.填充请求参数
			RequestParams deleParams=new RequestParams();
			// The session id comes from shared preferences, defaulting to an empty string when
			// absent.
			deleParams.addBodyParameter("sessionId",CommonUtil.getSP(mContext).getString("sessionId", ""));
			Log.i("load", "session");
			deleParams.addBodyParameter("sId",deleteData);
			Log.i("load", "id"+deleteData);
			// A new HttpUtils is created for each delete request.
			httpUtils=new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Api.MY_AIYI_SPEAK_DATA_DELE, deleParams,
					new RequestCallBack<String>() {

						/**
						 * 请求成功
						 */
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The reply must be a JSON object with a msg field; a missing field or
							// invalid JSON throws JSONException, which is only printed.
							String result=responseInfo.result;
							Log.i("dialog",result);
							try {
								JSONObject jsonObject=new JSONObject(result);
								// Only "success" removes the item and refreshes the list. "error"
								// and "用户未登录" just hide the dialog, and any other msg leaves it
								// open.
								if(jsonObject.getString("msg").equals("success")){
									Log.i("dialog", "删除成功");
									CommonUtil.toast(mContext, "删除成功");
									speakList.remove(deleteBean);
									notifyDataSetChanged();
									deleDialog.hide();
									showDialog = false;

								}else if(jsonObject.getString("msg").equals("error")){
									Log.i("dialog", "error");
									deleDialog.hide();
									showDialog = false;
								}else if(jsonObject.getString("msg").equals("用户未登录")){
									Log.i("dialog", "用户未登录");
									deleDialog.hide();
									showDialog = false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						/**
						 * 请求开始的时候
						 */
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
											  boolean isUploading) {
							Log.i("dialog", "onFailure");
						}

						/**
						 * 请求失败
						 */
						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request only logs, leaving the list unchanged and the
							// dialog open.
							Log.i("dialog", "onFailure");
						}
					});

		}
	}


	/**
	 * 保存控件引用
	 *
	 */
	private class SpeakViewHolder{
		//第一种类型
		private  TextView my_aiyi_speak_type_time;//时间
		private  TextView my_aiyi_speak_type_time_two;//几月
		private  TextView my_aiyi_speak_type_detailed;//爱意说内容
		private  TextView my_aiyi_speak_type_cur_time;//发送时间
		private  TextView my_aiyi_speak_type_dele;//删除该条爱意说
		private  NoScrollGridView my_aiyi_type_gridView;//gridview

		//二种类型
		private  TextView my_aiyi_speak_link_time;
		private  ImageView my_aiyi_speak_link_image;
		private  TextView my_aiyi_speak_link_title;
		private  TextView my_aiyi_speak_link_cur_time;
		private  TextView my_aiyi_speak_link_dele;
		private  TextView my_aiyi_speak_link_detailed;
		private  TextView my_aiyi_speak_link_time_two;//几月


	}
	/**
	 * Holds the shared dialog's two buttons: dele_data confirms the delete and no_data cancels it.
	 */
	private class DialogHolder{
		private TextView dele_data;
		private TextView no_data;
	}
	/**
	 * 删除数据的回调接口
	 */
	public interface ICoallBack{
		/**
		 * Callback type whose single method receives an instance of this same interface.
		 */
		public void onClickButton(ICoallBack iCoallBack);
	}
}
