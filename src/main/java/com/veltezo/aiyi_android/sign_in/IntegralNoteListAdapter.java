/*
 * Shows each points record with its reason, time and signed score, colouring the score by whether
 * points were gained or spent. Rows are recycled through a ViewHolder stored as the row's tag.
 */
package com.veltezo.aiyi_android.sign_in;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.MyBaseAdapter;

import java.util.List;

/**
 * 积分记录列表适配器
 */
public class IntegralNoteListAdapter extends MyBaseAdapter<IntegralNoteModel> {

	public IntegralNoteListAdapter(List<IntegralNoteModel> list, Context context) {
		super(list, context);
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views cached only when no recycled row is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_integralnote, null);
			holder = new ViewHolder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralNoteModel note = list.get(position);
		holder.tv_type.setText(note.getReason());
		holder.tv_time.setText(note.getCreateTime());
		// 获得积分显示为红色“+”，消费积分显示为绿色
		if (note.getScore() >= 0) {
			holder.tv_score.setText("+" + note.getScore());
			holder.tv_score.setTextColor(Color.rgb(255, 0, 121));
		} else {
			holder.tv_score.setText(String.valueOf(note.getScore()));
			holder.tv_score.setTextColor(Color.rgb(0, 150, 80));
		}
		return convertView;
	}

	/**
	 * Caches a row's three text views so rebinding skips the lookups.
	 */
	private static class ViewHolder {
		TextView tv_type, tv_time, tv_score;
	}
}
