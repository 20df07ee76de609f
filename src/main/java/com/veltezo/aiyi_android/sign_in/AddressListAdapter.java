/*
 * Renders address rows for AddressActivity and tracks which row counts as chosen. Before any tap,
 * the row whose isDefault is 1 is drawn black with white text and prefixed with [默认], and its
 * position is remembered as the fallback choice. After setSelectIndex, the tapped row gets that
 * look and prefix instead, and every other row is plain. getSelectIndex returns the tapped
 * position, or the fallback when no row was tapped.
 */
package com.veltezo.aiyi_android.sign_in;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltezo.aiyi_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 地址列表适配器
 */
public class AddressListAdapter extends BaseAdapter{

	private List<AddressModel> mList;
	private Context mContext;
	
	/**
	 * -1 means no row has been tapped yet.
	 */
	private int selectIndex = -1;
	/**
	 * Position of the default address, learned only when getView binds a row whose isDefault is 1;
	 * it stays 0 until then.
	 */
	private int deaultIndex = 0;
	
	public AddressListAdapter(List<AddressModel> list,Context context){
		this.mList = list;
		this.mContext = context;
	}
	
	public void setSelectIndex(int index){
		this.selectIndex = index;
	}
	
	public int getSelectIndex(){
		return selectIndex == -1 ? deaultIndex : selectIndex;
	}
	
	public List<AddressModel> getList(){
		// Returns a new empty list when none was given, so callers always receive a list.
		return mList == null ? new ArrayList<AddressModel>() : mList;
	}
	
	public int getCount(){
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// An inflated row keeps its looked-up views in a ViewHolder tag, so a recycled row skips
		// findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
			holder = new ViewHolder();
			holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_userPhone);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		AddressModel item = mList.get(position);
		//isDefault: 是否默认收货地址，1表示默认，0表示不默认
		int isDefault = item.getIsDefault();
		String userName = item.getUserName();
		String userPhone = item.getUserPhone();
		
		String address = null; 
		
		String province = item.getProvince();
		String city = item.getCity();
		String country = item.getCountry();
		String street = item.getStreet();
		String addressDetail = item.getAddress();
		// Example: isDefault values 0, 1, 0 with no tap give row 1 the prefix and dark style and
		// set deaultIndex to 1. After tapping row 2, row 2 gets that look and rows 0 and 1 are
		// plain.
		if(selectIndex == -1){//尚未选择，按默认地址显示
			if(isDefault == 0){// 0： 非默认地址
				address = province + city + country +street+ addressDetail;
			}else{
				address = "[默认]"+province + city + country +street+ addressDetail;
			}
			
			if(isDefault == 1){
				deaultIndex = position;
			}
			
			// Colours are set for both outcomes of each test because a recycled view keeps
			// whatever styling it last had.
			holder.root.setBackgroundColor(isDefault == 0 ? Color.WHITE : Color.BLACK);
			holder.tv_userName.setTextColor(isDefault == 0 ? Color.BLACK : Color.WHITE);
			holder.tv_phone.setTextColor(isDefault == 0 ? Color.BLACK : Color.WHITE);
			holder.tv_address.setTextColor(isDefault == 0 ? Color.BLACK : Color.WHITE);
		}else{//点击item视图改变
			if(selectIndex != position){
				address = province + city + country +street+ addressDetail;
			}else{
				address = "[默认]"+province + city + country +street+ addressDetail;
			}

			holder.root.setBackgroundColor(selectIndex != position ? Color.WHITE : Color.BLACK);
			holder.tv_userName.setTextColor(selectIndex != position ? Color.BLACK : Color.WHITE);
			holder.tv_phone.setTextColor(selectIndex != position ? Color.BLACK : Color.WHITE);
			holder.tv_address.setTextColor(selectIndex != position ? Color.BLACK : Color.WHITE);
		}
		
		holder.tv_address.setText(address);
		holder.tv_userName.setText(userName);
		holder.tv_phone.setText(userPhone);
		
		
		return convertView;
	}
	
	static class ViewHolder{
		private TextView tv_userName,tv_phone,tv_address;
		private RelativeLayout root;
	}
}
