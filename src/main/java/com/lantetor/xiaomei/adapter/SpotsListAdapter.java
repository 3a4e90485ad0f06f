/*
 * Fills one list row per spot held in a MapMarkerBean, showing the spot's name, narration length,
 * distance from the user and a free or locked badge. Inflated rows are reused through a ViewHolder
 * stored as the view's tag, so every field is set again on each bind. The play flag is read once,
 * when the adapter is built, so a later change to the stored coupon value is seen only by a new
 * adapter. Distance text is shown only while HomeStatus reports auto-play.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.MapMarkerBean;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.UtilTool;

public class SpotsListAdapter extends BaseAdapter {
	private Context context;

	private MapMarkerBean mapMarkerBean;
	private boolean canPlay;

	public SpotsListAdapter(Context context, MapMarkerBean mapMarkerBean) {
		this.context = context;
		this.mapMarkerBean = mapMarkerBean;
		String couponStr = SharePreferenceData.getInstance().getShareData("haveCoupon");
		// Any non-empty stored "haveCoupon" value turns canPlay on, and in getView canPlay hides
		// both the free label and the lock icon.
		canPlay = TextUtils.isEmpty(couponStr) ? false : true;
	}

	@Override
	public int getCount() {
		// The bean's list is read on every call, so it must be non-null for as long as the adapter
		// is attached.
		return mapMarkerBean.getData().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read spots from the bean's data list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
		    viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_map_spots_item, null);
			viewHolder.spotName = (TextView) convertView.findViewById(R.id.tv_spot_name);
			viewHolder.voiceLength = (TextView) convertView.findViewById(R.id.tv_voice_length);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.tvFree = (TextView) convertView.findViewById(R.id.tv_free);
			viewHolder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Spot spot = mapMarkerBean.getData().get(position);
		if(UtilTool.isFree(spot.getLocationId())){
			viewHolder.tvFree.setVisibility(View.VISIBLE);
			viewHolder.ivLock.setVisibility(View.GONE);
		}else{
			viewHolder.tvFree.setVisibility(View.GONE);
			viewHolder.ivLock.setVisibility(View.VISIBLE);
		}
		// This runs after the free or locked choice above and overrides it, so with canPlay set
		// neither badge shows, whatever the spot is.
		if(canPlay){
			viewHolder.tvFree.setVisibility(View.GONE);
			viewHolder.ivLock.setVisibility(View.GONE);
		}
		viewHolder.spotName.setText(spot.getLocationName());
		// The location is split on commas and the second field is passed to getDistance before the
		// first; a value with no comma throws ArrayIndexOutOfBoundsException.
		String[] lonLat = spot.getLocationPosition().split(",");
		// 实际距离 (米)
		double distance = UtilPublic.getDistance(
				Double.valueOf(Double.parseDouble(lonLat[1])),
				Double.valueOf(Double.parseDouble(lonLat[0])));
		// 显示距离
		if (HomeStatus.getInstance().isAutoPlay()) {
			String distanceStr = "";
			// Kilometres are truncated to two decimals: 1234.7 m becomes int 1234, then 123 tens
			// of metres, then 1.23 km.
			if (distance > 1000) {
				int tensOfMetres = ((int) distance) / 10;
				double kilometres = tensOfMetres / 100.0;
				distanceStr = T.getStringById(R.string.distance_you) + kilometres + T.getStringById(R.string.KM);
			} else if(distance != -1.0){
				int metres = (int) (distance / 1.0);
				distanceStr = T.getStringById(R.string.distance_you) + metres + T.getStringById(R.string.m);
			} else{
				distanceStr = T.getStringById(R.string.location_failure);
			}
			viewHolder.distance.setText(distanceStr);
			viewHolder.distance.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the row's layout the same height whether or not
			// distance is shown.
			viewHolder.distance.setVisibility(View.INVISIBLE);
		}
		if (spot.getMediaDuration() != null) {
			// 显示语音的时长
			viewHolder.voiceLength.setText(UtilPublic.dealTime(spot.getMediaDuration()));
		} else {
			// Cleared so that a recycled row does not keep the previous spot's duration.
			viewHolder.voiceLength.setText("");
		}
	    return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView spotName;
		TextView voiceLength;
		TextView distance;
		TextView tvFree;
		ImageView ivLock;
	}

}
