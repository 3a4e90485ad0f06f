/*
 * Shows search history for either areas or scenic spots, chosen once by the isArea flag passed in.
 * Rows are shown in reverse, so the last entry of the chosen list comes first. Each row shows one
 * record's text and is tagged with a TagForSearch. The tag holds the area text for areas and the
 * scenic ID for scenic records.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.TagForSearch;
import com.lantetor.xiaomei.sqlite.AreaRecordBean;
import com.lantetor.xiaomei.sqlite.ScenicRecordBean;

import java.util.List;

public class AreasRecordAdapter extends BaseAdapter {
	// 显示行数
	int count;
	List<AreaRecordBean> areasRecord;
	Context context;
	Boolean isArea;
	List<ScenicRecordBean> scenicRecord;

	public AreasRecordAdapter(Context context, List<AreaRecordBean> areasRecord, List<ScenicRecordBean> scenicRecord, Boolean isAreas) {
		this.context = context;
		this.areasRecord = areasRecord;
		this.scenicRecord = scenicRecord;
		this.isArea = isAreas;
	}

	@Override
	public int getCount() {

		// The count is recomputed on every call from the list that isArea selects, so it follows
		// changes to that list after notifyDataSetChanged.
		if (isArea) {
			count = areasRecord.size();
		} else {
			count = scenicRecord.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		convertView = LayoutInflater.from(context).inflate(R.layout.activity_area_record_item, null);
		TextView tvHistory = (TextView) convertView.findViewById(R.id.tv_history_item);

		if (isArea) {
			// 倒叙的list

			int index = areasRecord.size() - position - 1;

			// The index mirrors the position: with 5 records, position 0 reads index 4 and
			// position 4 reads index 0.
			String areaData = areasRecord.get(index).getAreaRecord();
			tvHistory.setText(areaData);
			convertView.setTag(new TagForSearch(false, false, areaData));
		} else {

			int index = scenicRecord.size() - position - 1;
			ScenicRecordBean bean = scenicRecord.get(index);
			tvHistory.setText(bean.getScenicRecord());
			// Scenic rows carry the scenic ID in their tag rather than the text shown, so a tag
			// reader gets the ID.
			convertView.setTag(new TagForSearch(false, false, bean.getScenicID()));
		}
		return convertView;
	}
}
