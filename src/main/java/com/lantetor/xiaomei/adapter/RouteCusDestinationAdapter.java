/*
 * Edits the route's destinations, each with a day count. Rows show the text and the days in a
 * disabled field. The adapter handles its own minus, plus and delete clicks: it reads the row
 * position from the clicked view's tag, changes the shared list and calls notifyDataSetChanged.
 * addDestination appends without notifying.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.StringNumber;
import com.lantetor.xiaomei.tools.T;

import java.util.List;

public class RouteCusDestinationAdapter extends BaseAdapter implements
		View.OnClickListener {
	private List<StringNumber> values;
	private Context context;

	public RouteCusDestinationAdapter(Context context, List<StringNumber> bean) {
		this.values = bean;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.destination_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.daysAdd = (ImageView) convertView
					.findViewById(R.id.days_add);
			holder.daysMinus = (ImageView) convertView
					.findViewById(R.id.days_minus);
			holder.remove = (TextView) convertView.findViewById(R.id.delete);
			holder.etDays = (EditText) convertView.findViewById(R.id.et_days);
			// Disabled, so the day count changes only through the plus and minus buttons.
			holder.etDays.setEnabled(false);
			// Listeners are set once per inflated view, and the position tags are updated on each
			// bind so clicks act on the row currently shown.
			holder.remove.setOnClickListener(this);
			holder.daysMinus.setOnClickListener(this);
			holder.daysAdd.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringNumber bean = values.get(position);
		holder.text.setText(bean.getText());
		holder.etDays.setText(String.valueOf(bean.getNum()));
		holder.etDays.setTag(position);
		holder.daysAdd.setTag(position);
		holder.daysMinus.setTag(position);
		holder.remove.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position;
		int num = 0;

		switch (v.getId()) {
		case R.id.days_minus:
			position = (Integer) v.getTag();
			num = values.get(position).getNum();
			// The day count cannot go below 1: from 2 it drops to 1, and at 1 a min_day toast is
			// shown instead.
			if (num > 1) {
				num--;
				values.get(position).setNum(num);
				notifyDataSetChanged();
			} else {
				T.showShort(T.getStringById(R.string.min_day));
			}
			break;
		case R.id.days_add:
			position = (Integer) v.getTag();
			num = values.get(position).getNum();
			// Days have no upper limit.
			num++;
			values.get(position).setNum(num);
			notifyDataSetChanged();
			break;
		case R.id.delete:
			position = (Integer) v.getTag();
			// position is an int, so this calls remove(int) and deletes by index, not by value.
			values.remove(position);
			notifyDataSetChanged();
			break;
		}
	}

	private class ViewHolder {
		TextView text;
		ImageView daysAdd;
		ImageView daysMinus;
		EditText etDays;
		TextView remove;
	}

	/**
	 * Appends at the end; the caller calls notifyDataSetChanged to show it.
	 */
	public void addDestination(String scenic, Integer day) {
		StringNumber bean = new StringNumber();
		bean.setText(scenic);
		bean.setNum(day);
		values.add(bean);
	}
}
