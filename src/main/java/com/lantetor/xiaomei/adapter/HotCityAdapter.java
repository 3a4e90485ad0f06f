/*
 * Shows an array of city names, one per row, reusing row views through a ViewHolder kept in the
 * tag. updateHotCity swaps in a new array and redraws at once.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetor.xiaomei.R;

public class HotCityAdapter extends BaseAdapter {
	private String[] cities;
	private Context context;
	
	private class ViewHolder{
		private TextView tvCityName;
	}
	public HotCityAdapter(Context context, String[] city) {
		this.context=context;
		// A null array becomes an empty one, so getCount returns 0. updateHotCity stores its
		// argument as given.
		if(city==null) city = new String[0];
		cities=city;
	}
	
	public void updateHotCity(String[] cities){
		this.cities = cities;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return cities.length;
	}

	@Override
	public String getItem(int position) {
		return cities[position];
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids follow the array order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String cityName = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {//view相当于每条item的布局（相当于Java部分getview方法中 的view），
			holder = new ViewHolder();//当Getview中相应元素(id) 为null时，通过xml动态生成View对象（LayoutInflater中inflate方法），进而获得组件
			convertView = View.inflate(context, R.layout.item_city_hot, null);
			holder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);//此处holder为ViewHolder类型,当getview中组件(id) 不为null,直接替换
		} else {//此处为复用
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCityName.setText(cityName);
		return convertView;		
		
	}

}
