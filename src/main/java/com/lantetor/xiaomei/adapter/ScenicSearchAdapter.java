/*
 * Fills a ListView with the scenics of a SearchScenicsBean, building a new row on every getView
 * call. Each row shows name, province, description, city and thumbnail when present, plus the
 * straight-line distance from the location held in CommonData. The row's view carries a
 * TagForSearch with the scenic id, which is how an item is identified since getItem returns null.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.SearchScenicsBean;
import com.lantetor.xiaomei.bean.TagForSearch;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ImageUtil;

public class ScenicSearchAdapter extends BaseAdapter {

    private SearchScenicsBean data;
    private Context context;

    public ScenicSearchAdapter(Context context, SearchScenicsBean data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.scenics.size();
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
        // convertView is ignored, so rows are never reused and each call inflates a new one.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_scenic_serch_item, null);
        ImageView iv_scenic_photo = (ImageView) view.findViewById(R.id.iv_scenic_photo);
        TextView tv_search_data = (TextView) view.findViewById(R.id.tv_search_data);
        TextView tv_scenic_province = (TextView) view.findViewById(R.id.tv_scenic_province);
        TextView tv_scenic_detail = (TextView) view.findViewById(R.id.tv_scenic_detail);
        TextView tv_scenic_city = (TextView) view.findViewById(R.id.tv_scenic_city);
        TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        SearchScenicsBean.ScenicItem scenicItem = data.scenics.get(position);
        // Null fields are skipped and keep the layout's default text, since the view is always
        // freshly inflated.
        if (scenicItem.name != null) {
            tv_search_data.setText(scenicItem.name);
        }
        if (scenicItem.province != null) {
            tv_scenic_province.setText(scenicItem.province);
        }
        if (scenicItem.desc != null) {
            tv_scenic_detail.setText(scenicItem.desc);
        }

        /*
        设置景点城市和距离
         */

        if (scenicItem.city != null) {
            tv_scenic_city.setText(scenicItem.city);
        }

        // The position string is longitude first: "116.4,39.9" gives longitude 116.4 and latitude
        // 39.9.
        if (!TextUtils.isEmpty(scenicItem.position)) {
            double lat = Double.parseDouble(scenicItem.position.split(",")[1]);
            double lon = Double.parseDouble(scenicItem.position.split(",")[0]);
            LatLng latLng = new LatLng(lat, lon);
            // Only latitude is checked; longitude is read whenever latitude is set, and an unknown
            // user location leaves the distance blank.
            if (CommonData.latitude == null) {
                tv_distance.setText("");
            } else {
                LatLng user=new LatLng(CommonData.latitude.doubleValue(),CommonData.longitude.doubleValue());
                // AMap returns meters; dividing by 1000 and truncating turns 2500 m into 2.5 and
                // then "2km".
                float distance = AMapUtils.calculateLineDistance(latLng, user) / 1000;
                tv_distance.setText((int) distance + "km");
            }
        } else {
            // Without a position the distance view is removed from the row.
            tv_distance.setVisibility(View.GONE);
        }


        if (scenicItem.thumb != null) {
            ImageUtil.loadImage(context, scenicItem.thumb, iv_scenic_photo);
        }

        // Row type flags and the scenic id travel with the view for whoever handles the click.
        view.setTag(new TagForSearch(true, false, scenicItem.id));
        return view;
    }


}
