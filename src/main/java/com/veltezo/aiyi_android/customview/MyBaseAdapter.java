/*
 * Adapter backed by a list that the caller owns. The count and items come straight from the list,
 * the item id is the position, and getView delegates every row to the subclass's initView.
 */
package com.veltezo.aiyi_android.customview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器基类，子类只需实现initView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	/**
	 * Only the reference is kept, so changes the owner makes to the list appear after
	 * notifyDataSetChanged. A null list makes getCount throw.
	 */
	protected List<T> list;
	protected Context context;

	public MyBaseAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	public abstract View initView(int position, View convertView, ViewGroup parent);
}
