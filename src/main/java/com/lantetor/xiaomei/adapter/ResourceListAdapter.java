/*
 * Lists downloadable scenic resources with name, size, thumbnail, distance in whole kilometres and
 * a download state. The state is checked against XmFileUtil's downloading list first, then its
 * local list. Anything in neither list gets a download button. That button starts FileDownloader
 * on the item's data URL and switches DownFileActivity to its downloading tab, so the activity
 * passed in must be a DownFileActivity.
 */
package com.lantetor.xiaomei.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.DownFileActivity;
import com.lantetor.xiaomei.bean.ResourceItem;
import com.lantetor.xiaomei.bean.ScenicResources;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XmFileUtil;

import org.wlf.filedownloader.FileDownloader;

public class ResourceListAdapter extends BaseAdapter {

	private Activity mActivity;

	public ResourceListAdapter(Activity mActivity, ScenicResources scenicResources) {
		this.mActivity = mActivity;
		this.scenicResources = scenicResources;
	 }
	
	/**
	 * getData() supplies both the row count and each row's item.
	 */
	private ScenicResources scenicResources;
	
	@Override
	public int getCount() {
		return scenicResources.getData().size();
	}
	
	@Override
	public Object getItem(int position) {
		// Rows read their item straight from scenicResources, so getItem is not used for binding.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view;
		if (null == convertView) {
			holder = new ViewHolder();
			
			view = LayoutInflater.from(mActivity).inflate(R.layout.activity_resource_list_item, null);
			
			holder.ivScenicImage = (ImageView) view.findViewById(R.id.scenic_image);
			holder.tvScenicName = (TextView) view.findViewById(R.id.scenic_name);
			holder.tvScenicDistance = (TextView) view.findViewById(R.id.scenic_distance);
			holder.ivStartDown = (ImageView) view.findViewById(R.id.start_down);
			holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			holder.scenicSize = (TextView) view.findViewById(R.id.tv_scenic_size);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		final ResourceItem resourceItem = scenicResources.getData().get(position);
		holder.tvScenicName.setText(resourceItem.getResourceName());
		holder.scenicSize.setText(resourceItem.getSize());

		//计算距离
		String scenicLatitude = ((resourceItem.getScenicPosition()).split(","))[1];
		// The position string is "longitude,latitude": index 0 is longitude, index 1 latitude. A
		// value without a comma throws ArrayIndexOutOfBoundsException.
		String scenicLongitude = ((resourceItem.getScenicPosition()).split(","))[0];
		// Latitude is passed first, then longitude.
		double distance =UtilPublic.getDistance(Double.valueOf(Double.parseDouble(scenicLatitude)), Double.valueOf(Double.parseDouble(scenicLongitude)));
		// -1 is the no-distance result; the distance text is then cleared.
		if (distance!=-1) {
			// The distance is divided by 1000 and truncated, e.g. 2999 shows as 2 followed by the
			// KM string.
			holder.tvScenicDistance.setText((int)(distance/1000)+mActivity.getString(R.string.KM));
		} else {
			holder.tvScenicDistance.setText("");
		}
		String imageUrl = resourceItem.getThumb();
		// The thumbnail is requested at 110 by 110.
		UtilPublic.getInstance().loadImagetest(mActivity, imageUrl, holder.ivScenicImage,110,110);
		
		// A resource that is both downloading and local shows as downloading, since this check
		// comes first.
		if(XmFileUtil.getDownLoadList().contains(resourceItem.getScenicId())){
			//下载中
			holder.ivStartDown.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setText(T.getStringById(R.string.loading));
		}else if(XmFileUtil.getLocalResourcesList().contains(resourceItem.getScenicId())){
			//已下载
			holder.ivStartDown.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setText(R.string.have_down);
		}else {
			//未下载
			holder.tvStatus.setVisibility(View.GONE);
			holder.ivStartDown.setVisibility(View.VISIBLE);
			
			// A new listener is set on each bind and captures this row's item, so a recycled
			// button starts the download for the row it now shows.
			holder.ivStartDown.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// After the download starts, the activity is switched to its downloading tab
					// by calling its radio-group handler with that button's id.
					FileDownloader.start(resourceItem.getDataUrl());
					((DownFileActivity)mActivity).onCheckedChanged(null, R.id.rb_load_down);
				}
			});
		}
		
		return view;
	}

	private class ViewHolder {
		public ImageView ivScenicImage;
		public TextView tvScenicName;
		public TextView tvScenicDistance;
		public ImageView ivStartDown;
		public TextView tvStatus;
		public TextView scenicSize;
	}
}
