/*
 * Shows SpotPlanBean items through the app's own base recycler adapter, which supplies the holder,
 * takes the row layout from getLayoutId and calls bindData for each item. Each row gets the spot
 * name and detail through setItemText, and the separator line is shown on every row but the first.
 */
package com.lantetor.xiaomei.adapter;

import android.view.View;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseRecyclerAdapter;
import com.lantetor.xiaomei.base.BaseRecyclerHolder;
import com.lantetor.xiaomei.bean.SpotPlanBean;
import com.lantetor.xiaomei.tools.T;

import java.util.List;

public class SpotPlanDetailAdapter extends BaseRecyclerAdapter<SpotPlanBean> {

    public SpotPlanDetailAdapter(List<SpotPlanBean> list) {
        super(list);
    }

    @Override
    protected void bindData(BaseRecyclerHolder holder, SpotPlanBean bean, int position) {

        setItemText(holder.getView(R.id.tv_spot_name), bean.getSpotName());
        setItemText(holder.getView(R.id.spot_details),bean.getSpotDetail());
        // The first row has no line above it, so view_line is hidden only at position 0 and shown
        // again on a recycled holder.
        if(position == 0){
            holder.getView(R.id.view_line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.view_line).setVisibility(View.VISIBLE);
        }
        // String.valueOf writes "null" for a missing detail instead of throwing.
        T.log(String.valueOf(bean.getSpotDetail()));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_spots_plan_detail;

    }
}
