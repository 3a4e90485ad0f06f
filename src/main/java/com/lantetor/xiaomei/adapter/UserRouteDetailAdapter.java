/*
 * Shows the spots of one route, one row each, with the spot's name, visit time, introduction text
 * and first picture. Rows reuse inflated views through a ViewHolder stored as the view's tag, and
 * every field is set again on each bind.
 */
package com.lantetor.xiaomei.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.UserRouteDetailActivity;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.tools.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserRouteDetailAdapter extends BaseAdapter{
	
	private List<Spot> list;
	private UserRouteDetailActivity activity;

	public UserRouteDetailAdapter(List<Spot> list, UserRouteDetailActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return list.size();
	}

	@Override
	public Spot getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from parsing each spot's locationId as a long, so a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(list.get(position).getLocationId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.user_route_list_item, null);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_spot_name);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_spot_time);
			viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_spot_introduction);
			viewHolder.ivSpot = (ImageView)convertView.findViewById(R.id.iv_spot_image);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Spot spot = getItem(position);
		viewHolder.tvName.setText(spot.getLocationName());
		String time = time2String(spot.getTime());
		viewHolder.tvTime.setText(time);
		String content = spot.getIntroduction();
		viewHolder.tvContent.setText(content);
		// Only the first URL of the comma-separated list is loaded. A spot without pictures shows
		// the placeholder, not a picture loaded or loading for the row's previous spot.
		if (!TextUtils.isEmpty(spot.getPictureUrls())) {
            ImageUtil.loadImage(activity, spot.getPictureUrls().split(",")[0], viewHolder.ivSpot);
        } else {
            Glide.clear(viewHolder.ivSpot);
            viewHolder.ivSpot.setImageResource(R.drawable.default_bg);
        }
		return convertView;
	}

	/**
	 * A null time gives an empty string, which clears a recycled row. Otherwise the time is
	 * formatted as yyyy.MM.dd HH:mm in the device's default locale.
	 */
	private String time2String(Long time) {
	    if(time == null){
	    	return "";
	    }
	    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
	    return format.format(new Date(time));
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder{
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		ImageView ivSpot;
	}
}
