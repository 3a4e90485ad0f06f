/*
 * Gives a ListView three rows, each a fresh item_show_spot view with no data bound, while getItem
 * and getItemId both return the position; ScenicPlanAdapter sizes its expanded list from these
 * rows.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.calcute.SceneryNode;

import java.util.List;

public class SpotPlanAdapter extends BaseAdapter{

    private List<SceneryNode> scenicData;
    private Context context;

    public SpotPlanAdapter(Context context, List<SceneryNode> scenicData){
        this.scenicData=scenicData;
        this.context=context;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view=View.inflate(context,R.layout.item_show_spot,null);
        return view;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
