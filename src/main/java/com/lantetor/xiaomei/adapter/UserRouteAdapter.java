/*
 * Lists saved routes. Each row shows the route's date range, its name, and its spots joined into
 * an HTML chain in which the first spot and the last spot get their own colours. The caller
 * supplies the routes list, and addRoutes extends it in place without notifying, so the caller
 * must refresh the list after adding.
 */
package com.lantetor.xiaomei.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.UserRouteActivity;
import com.lantetor.xiaomei.bean.Route;
import com.lantetor.xiaomei.bean.Spot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserRouteAdapter extends BaseAdapter{
	
	private List<Route> routes;
	private UserRouteActivity activity;
	
	public UserRouteAdapter(List<Route> routes, UserRouteActivity activity) {
		this.routes = routes;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The routes list must be non-null.
		return routes.size();
	}

	@Override
	public Route getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder{
		TextView tvTime;
		TextView tvName;
		TextView tvContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.user_route_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Route route = getItem(position);
		String time = dealTwoDate(route.getStartTime(), route.getEndTime());
		viewHolder.tvTime.setText(time);
		String name = route.getRouteName();
		viewHolder.tvName.setText(name);
		List<Spot> selectSpots = route.getSlots();
		// Spots A, B, C give a blue A, "  > ", then B, "  > ", then a pink C. With one spot only
		// the first branch runs, so the row shows a blue name followed by a trailing "  > ". An
		// empty list clears the text.
		if(selectSpots.size() > 0) {
		    StringBuilder sb = new StringBuilder();
    	    for(int i = 0; i < selectSpots.size(); i ++){
    	    	String spotName = selectSpots.get(i).getLocationName();
    	    	if (i == 0) {
                    sb.append("<font color=\"#5dc0ff\">");
                    sb.append(spotName);
                    sb.append("</font>");
    	    		sb.append("  > ");
                } else if (i == selectSpots.size() - 1) {
                    sb.append("<font color=\"#f671a3\">");
                    sb.append(spotName);
                    sb.append("</font>");
                } else {
                    sb.append(spotName);
    	    		sb.append("  > ");
                }
    	    }
    	    viewHolder.tvContent.setText(Html.fromHtml(sb.toString()));
		} else {
			viewHolder.tvContent.setText("");
		}
		return convertView;
	}

	/**
	 * Both values are epoch milliseconds formatted as yyyy.MM.dd in the Chinese locale, joined by
	 * "~" after two leading spaces of padding.
	 */
	private String dealTwoDate(long startLong, long endLong) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		String start = format.format(new Date(startLong));
		String end = format.format(new Date(endLong));
		return "  " + start + "~" + end;
	}
	
	@SuppressWarnings("unused")
	private TextView getTextView(int color, String str) {
		TextView tv = new TextView(activity);
		tv.setText(str);
		switch (color) {
		default:
			return tv;
		}
	}

	/**
	 * Appends to the list passed to the constructor, so the caller's list grows too.
	 */
	public void addRoutes(List<Route> routes) {
		this.routes.addAll(routes);
	}

}
