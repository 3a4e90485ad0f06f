/*
 * Turns a ScenicRoute's comma-separated sights string into a numbered ListView route. The first
 * row uses a head layout, the last a foot layout and all others a middle layout, each freshly
 * inflated. Display names drop everything from the last '(' on, and the text for the next sight
 * comes from the comma-separated period distance string by position. Each row shows a free label
 * or a lock from UtilTool.isFree on the number UtilTool.numForStr takes from the sight, and a
 * non-empty "haveCoupon" preference, read once in the constructor, hides both.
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
import com.lantetor.xiaomei.bean.ScenicRoute;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilTool;

import java.util.Arrays;
import java.util.List;

public class SpotRouteAdapter extends BaseAdapter{

    private ScenicRoute scenicRoute;
    private Context context;
    private List<String> locationName;
    private boolean canPlay;
    public SpotRouteAdapter(Context context, ScenicRoute scenicRoute) {
        this.context = context;
        this.scenicRoute = scenicRoute;
        // Split once here, while getCount and getView split the sights string again, so both agree
        // only while the route's sights stay the same.
        locationName = Arrays.asList(scenicRoute.getSights().split(","));
        // Read only at construction; a later change to the stored preference does not reach an
        // existing adapter.
        canPlay = !TextUtils.isEmpty(SharePreferenceData.getInstance().getShareData("haveCoupon"));
    }

    @Override
    public int getCount() {
        return scenicRoute.getSights().split(",").length;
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


        View view;
        TextView tvSpot;
        TextView tvDistance;
        TextView tvNumber;
        // Position 0 is checked first, so a one-sight route shows only the head layout.
        if (position == 0) {
            view = View.inflate(context,R.layout.activity_spot_route_head,null);
            tvSpot = (TextView) view.findViewById(R.id.tv_start_spot);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            String sight = locationName.get(position);
            // Each sight needs a '(' here: lastIndexOf returns -1 without one and substring(0, -1)
            // throws; "Lake(12)" shows as "Lake".
            int index = sight.lastIndexOf("(");
            tvSpot.setText(sight.substring(0,index));
            if (!TextUtils.isEmpty(scenicRoute.getPeriodDistance())) {
                // The head row uses the first period distance with a meter suffix.
                tvDistance.setText(T.getStringById(R.string.next_scenic) + scenicRoute.getPeriodDistance().split(",")[0] + "m");
            }

        } else if (position == scenicRoute.getSights().split(",").length - 1) {
            // The foot row shows its number and name but no distance to a next sight.
            view = View.inflate(context,R.layout.activity_spot_route_foot,null);
            tvSpot = (TextView) view.findViewById(R.id.tv_spot);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            // Numbers count from 1, so position 1 shows "2".
            tvNumber.setText((position + 1) + "");
            String sight = locationName.get(position);
            int index = sight.lastIndexOf("(");
            tvSpot.setText(sight.substring(0,index));
        }else {
            view = View.inflate(context,R.layout.activity_spot_route_item,null);
            tvSpot = (TextView) view.findViewById(R.id.tv_spot);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            tvNumber.setText((position + 1) + "");
            String sight = locationName.get(position);
            int index = sight.lastIndexOf("(");
            tvSpot.setText(sight.substring(0,index));
            if (!TextUtils.isEmpty(scenicRoute.getPeriodDistance())) {
                // Middle rows read the distance at their own index; with 4 sights and distances
                // "120,300", position 2 fails the bound check and keeps the layout text.
                if (position < scenicRoute.getPeriodDistance().split(",").length) {
                    tvDistance.setText(T.getStringById(R.string.next_scenic) + scenicRoute.getPeriodDistance().split(",")[position] + "m");
                }
            }
        }
        TextView tvFree = (TextView) view.findViewById(R.id.tv_free);
        ImageView ivLock = (ImageView) view.findViewById(R.id.iv_lock);
        // The number is taken from the full sight text, including its parenthesized part.
        String numId = locationName.get(position);
        numId = UtilTool.numForStr(numId);
        // An empty number leaves both the free label and the lock at their layout defaults.
        if (!TextUtils.isEmpty(numId)) {
            if (UtilTool.isFree(numId)) {
                tvFree.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);
            } else {
                tvFree.setVisibility(View.GONE);
                ivLock.setVisibility(View.VISIBLE);
            }
        }
        // A coupon overrides the free or locked state and hides both markers.
        if (canPlay) {
            tvFree.setVisibility(View.GONE);
            ivLock.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        View dottedLine;
        View viewLine;
        TextView tvSpot;
        TextView tvDistance;
        TextView tvNumber;
    }
}
