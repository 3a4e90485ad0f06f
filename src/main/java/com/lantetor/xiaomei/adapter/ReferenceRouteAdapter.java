/*
 * Lists route names from a list of ScenicRoute and highlights the row whose index equals the
 * shared CommonData.clickPosition. There is no ViewHolder: the text view is looked up on each
 * bind. setReferenceNames replaces the list without notifying, so notifyDataSetChanged must follow
 * it.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.ScenicRoute;
import com.lantetor.xiaomei.tools.CommonData;

import java.util.ArrayList;
import java.util.List;

public class ReferenceRouteAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount is 0 until setReferenceNames is called.
	 */
	private List<ScenicRoute> referenceNames=new ArrayList<>();

	public ReferenceRouteAdapter(Context context) {
		this.context=context;
	}
	public void setReferenceNames(List<ScenicRoute> referenceNames) {
		this.referenceNames = referenceNames;
	}
	@Override
	public int getCount() {
		return referenceNames.size();
	}

	@Override
	public Object getItem(int i) {
		return referenceNames.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row index serves as the id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
	   if(view == null) {
           view = LayoutInflater.from(context).inflate(R.layout.activity_route_choice_item,null);
	   }
		// Looked up on every bind, since no holder is kept in the tag.
		TextView tvRoute = (TextView) view.findViewById(R.id.tv_route);
		tvRoute.setText(referenceNames.get(i).getRouteName());
		// Every row but the chosen one is reset to white, since a recycled row may still show the
		// highlight; the chosen one is highlighted.
		if(CommonData.clickPosition != i){
			tvRoute.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		if(CommonData.clickPosition  == i){
			tvRoute.setBackgroundColor(context.getResources().getColor(R.color.color_ffbe30));
		}
		return  view;
	}
}
