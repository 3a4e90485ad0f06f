/*
 * Lists the content packages found on local storage. The id strings come from
 * XmFileUtil.getLocalResourcesList, read once in the constructor and again in resetList, and each
 * row looks up its details by id in the shared CommonData.resourceItemMap. getView reuses rows
 * through a ViewHolder kept in the view's tag and shows a 140x140 thumbnail, the name, the size
 * and the distance. resetList only replaces the id list, so notifyDataSetChanged must follow it
 * before the list view redraws.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.ResourceItem;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XmFileUtil;

import java.util.List;

public class DownloadedResourceAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private UtilPublic utilPublic = UtilPublic.getInstance();

    private List<String> scenicIds;

    public DownloadedResourceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        scenicIds = XmFileUtil.getLocalResourcesList();
    }

    @Override
    public int getCount() {
        return scenicIds.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are identified only through getItemId; no item object is handed out here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id string is parsed as a number, so an id that is not numeric throws
        // NumberFormatException.
        return Long.valueOf(scenicIds.get(i));
    }
    private class ViewHolder {
        ImageView ivScenicImage;
        TextView tvScenicName, tvFileSize, tvDistance;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DownloadedResourceAdapter.ViewHolder holder;
        if (view != null) {
            holder = (DownloadedResourceAdapter.ViewHolder) view.getTag();
        } else {
            holder = new DownloadedResourceAdapter.ViewHolder();
            view = inflater.inflate(R.layout.activity_already_down_item, null);
            holder.ivScenicImage = (ImageView) view.findViewById(R.id.already_scenic_image);
            holder.tvScenicName = (TextView) view.findViewById(R.id.already_scenic_name);
            holder.tvFileSize = (TextView) view.findViewById(R.id.down_file_size);
            holder.tvDistance = (TextView) view.findViewById(R.id.already_scenic_distance);
            view.setTag(holder);
        }
        ResourceItem resourceItem = CommonData.resourceItemMap.get(scenicIds.get(i));
        // A row is only bound when its id is in the map and has a thumbnail. Otherwise its
        // picture and texts are cleared, since a recycled row still shows another package's.
        if(resourceItem != null && resourceItem.getThumb() != null){
            utilPublic.loadImagetest(inflater.getContext(),resourceItem.getThumb(), holder.ivScenicImage, 140, 140);
            holder.tvScenicName.setText(resourceItem.getResourceName());
            holder.tvFileSize.setText(resourceItem.getSize());
            // The position string holds longitude first and latitude second, e.g. "120.1,30.2"
            // gives lon 120.1 and lat 30.2. A string without a comma throws here.
            String lat = resourceItem.getScenicPosition().split(",")[1];
            String lon = resourceItem.getScenicPosition().split(",")[0];
            double distance = UtilPublic.getDistance(Double.valueOf(lat), Double.valueOf(lon));
            // A result of -1 means no distance, and the label is cleared. Otherwise metres are
            // cut down to whole kilometres, e.g. 2750 shows "2" plus the KM string.
            if(distance != -1){
                holder.tvDistance.setText((int)(distance/1000) + T.getStringById(R.string.KM));
            } else {
                holder.tvDistance.setText("");
            }
        } else {
            // Cancels any image load still pending on this recycled view, so a late result from
            // the row it showed before cannot land here.
            Glide.clear(holder.ivScenicImage);
            holder.tvScenicName.setText("");
            holder.tvFileSize.setText("");
            holder.tvDistance.setText("");
        }
        return view;
    }

	public void resetList(){
		// Re-reads the ids from storage; the view is not refreshed until notifyDataSetChanged is
		// called.
		scenicIds = XmFileUtil.getLocalResourcesList();
	}
}
