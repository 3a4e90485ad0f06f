/*
 * Lists area search results with one row per area. Each row shows the area name and up to three of
 * its scenic names. Each row view is tagged with a TagForSearch built from the area name, so
 * whoever handles the row can read the name back.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.SearchAreaBean;
import com.lantetor.xiaomei.bean.TagForSearch;

import java.util.List;

public class AreaSearchAdapter extends BaseAdapter {
	List<SearchAreaBean.SearchAreaList> areaData;
	Context context;

	public AreaSearchAdapter(Context context,List<SearchAreaBean.SearchAreaList> areaData) {
		this.context = context;
		this.areaData=areaData;
	}

	@Override
	public int getCount() {

		return areaData.size();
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

		// A new row is inflated on every call and the recycled convertView is ignored, so nothing
		// from an earlier row carries over.
		convertView = View.inflate(context, R.layout.activity_area_serch_item, null);
		convertView.setTag(new TagForSearch(true,false ,areaData.get(position).name));

		TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city);
		TextView tvScenic1 = (TextView) convertView.findViewById(R.id.tv_scenic1);
		TextView tvScenic2 = (TextView) convertView.findViewById(R.id.tv_scenic2);
		TextView tvScenic3 = (TextView) convertView.findViewById(R.id.tv_scenic3);
		tvCity.setText(areaData.get(position).name);

		// When an area has no scenic list, the three scenic views are not set at all.
		if (areaData!=null && areaData.get(position).scenics!=null){
			int size=areaData.get(position).scenics.size();
			List<String> scenicName=areaData.get(position).scenics;
			String tvScenic1Str ="";
			String tvScenic2Str ="";
			String tvScenic3Str ="";
			// Fills the slots by count: 0 leaves all three empty, 2 leaves the third empty, and 3
			// or more shows only the first three names, so five names show names 0 to 2.
			switch (size){
				case 0:
					break;
				case 1:
					tvScenic1Str =scenicName.get(0);
					break;
				case 2:
					tvScenic1Str =scenicName.get(0);
					tvScenic2Str =scenicName.get(1);
					break;
				default:
					tvScenic1Str =scenicName.get(0);
					tvScenic2Str =scenicName.get(1);
					tvScenic3Str =scenicName.get(2);
					break;
			}
			tvScenic1.setText(tvScenic1Str);
			tvScenic2.setText(tvScenic2Str);
			tvScenic3.setText(tvScenic3Str);
		}

		return convertView;
	}
}
