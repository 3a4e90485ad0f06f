/*
 * Shows recommended destinations with a percentage each. Tapping a row's add icon hands its text
 * to RouteCustomizationActivity.addDestination and removes the row from this list. The context
 * must therefore be that activity for the cast to work.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.RouteCustomizationActivity;
import com.lantetor.xiaomei.bean.StringNumber;

import java.util.List;

public class RouteCusRecommendAdapter extends BaseAdapter implements View.OnClickListener {

	private List<StringNumber> values;
	private Context context;

	public RouteCusRecommendAdapter(Context context, List<StringNumber> values) {
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public StringNumber getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.percent = (TextView) convertView.findViewById(R.id.tv_num);
			holder.destinationAdd = (ImageView) convertView.findViewById(R.id.destination_add);
			// One listener per inflated view; the position tag is updated on each bind.
			holder.destinationAdd.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringNumber bean = values.get(position);
		holder.text.setText(bean.getText());
		// The number is shown as a percentage, e.g. 35 displays "35%".
		holder.percent.setText(bean.getNum() + "%");
		holder.destinationAdd.setTag(position);
		return convertView;
	}

	private class ViewHolder {
		TextView text;
		TextView percent;
		ImageView destinationAdd;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.destination_add:
			int position = (Integer) v.getTag();
			StringNumber sn = getItem(position);
			String sp = sn.getText();
			((RouteCustomizationActivity) context).addDestination(sp);
			// The added recommendation is no longer offered. Since position is an int, this
			// removes by index.
			this.values.remove(position);
			notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Replaces the list reference only; the caller calls notifyDataSetChanged to show it.
	 */
	public void setValues(List<StringNumber> values) {
		this.values = values;
	}
}
