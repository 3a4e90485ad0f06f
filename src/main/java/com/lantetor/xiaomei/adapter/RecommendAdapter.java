/*
 * Inflates item_recommend rows and keeps their name, distance and add views in a ViewHolder.
 * getView sets no text, image or listener on them. getItem reads routeData by position, while
 * getCount is fixed at 2.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.RouteDataBean;

import java.util.List;

public class RecommendAdapter extends BaseAdapter  {
	private Context context;
	private List<RouteDataBean> routeData;

	public RecommendAdapter(Context context,List<RouteDataBean> routeData) {
		this.routeData=routeData;
		this.context=context;
	}

	@Override
	public Object getItem(int position) {
		return routeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.item_recommend,null);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDistance=(TextView) convertView.findViewById(R.id.tv_distance);
			holder.ivAdd=(ImageView) convertView.findViewById(R.id.iv_add);
           	convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The count does not depend on routeData, so getItem only succeeds when routeData has at
		// least two entries.
		return 2;
	}

	class ViewHolder{
		TextView tvName,tvDistance;
		ImageView ivAdd;
	}
}
