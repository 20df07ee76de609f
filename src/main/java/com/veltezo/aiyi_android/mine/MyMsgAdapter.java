/*
 * Binds each message in the inherited list to one row of the message list, showing its title, time
 * and content. Rows are recycled: a new row is inflated only when none is offered, and its three
 * text views are cached in a ViewHolder kept as the row's tag.
 */
package com.veltezo.aiyi_android.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.MyBaseAdapter;

import java.util.List;

/**
 * 我的消息列表适配器
 */
public class MyMsgAdapter extends MyBaseAdapter<MyMsgData> {

	public MyMsgAdapter(Context context, List<MyMsgData> list) {
		super(list, context);
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mymsg, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_msgitem_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_msgitem_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_msgitem_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyMsgData msg = list.get(position);
		holder.tv_title.setText(msg.getTitle());
		holder.tv_time.setText(msg.getTime());
		holder.tv_content.setText(msg.getContent());
		return convertView;
	}

	/**
	 * Caches a row's three text views so rebinding a recycled row skips the view lookups.
	 */
	private static class ViewHolder {
		TextView tv_title, tv_time, tv_content;
	}
}
