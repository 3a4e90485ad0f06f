/*
 * Binds a list of SceneryNode items to RecyclerView rows showing a day label, name, introduction,
 * a placeholder photo and the play time. At most one row is expanded at a time, tracked by the
 * adapter-wide `opened` index that every holder reads and writes. Clicking a row's more-spot area
 * changes `opened` and notifies the affected rows, so onBindViewHolder runs again and `bind` shows
 * or hides the nested ListView. An expanded row gets a fresh SpotPlanAdapter, and its ListView
 * height is fixed by measuring every child.
 */
package com.lantetor.xiaomei.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.SpecificPlanActivity;
import com.lantetor.xiaomei.calcute.SceneryNode;

import java.util.List;

public class ScenicPlanAdapter extends BaseRecyclerAdapter<ScenicPlanAdapter.ScenicPlanViewHolder> {
    private List<SceneryNode> scenicData;
    private SpecificPlanActivity context;
    /**
     * Day index supplied by the caller; every row shows listPosition + 1, so all rows of one
     * adapter carry the same day label.
     */
    private int listPosition;
    /**
     * Adapter position of the single expanded row, or -1 when none is open; shared by all holders
     * through the outer instance.
     */
    private int opened = -1;

    public ScenicPlanAdapter(SpecificPlanActivity context, List<SceneryNode> scenicData, int position) {
        this.scenicData = scenicData;
        this.context = context;
        this.listPosition = position;
    }


    @Override
    public ScenicPlanViewHolder getViewHolder(View view) {
        // Ignores the passed view and inflates a new row with no parent.
        View scenicPlanView = View.inflate(context, R.layout.item_scenic_recycle_view_open, null);
        return new ScenicPlanViewHolder(scenicPlanView);
    }

    @Override
    public ScenicPlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i, boolean b) {
        View scenicPlanView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scenic_recycle_view_open, null);
        return new ScenicPlanViewHolder(scenicPlanView);
    }

    @Override
    public void onBindViewHolder(ScenicPlanViewHolder scenicPlanViewHolder, int position, boolean b) {
        SceneryNode scenicPlan = scenicData.get(position);
        // Evaluated left to right, so the integer sum comes before the string: listPosition 0
        // gives 0 + 1 = 1, then "1".
        scenicPlanViewHolder.tvDay.setText(listPosition + 1 + "");
        scenicPlanViewHolder.tvScenicName.setText(scenicPlan.getName());
        scenicPlanViewHolder.tvScenicIntroduce.setText(scenicPlan.getIntroduction());
        scenicPlanViewHolder.ivScenicPhoto.setBackgroundResource(R.mipmap.test_scenic_photo);
        // Resource prefix, then the node's visit time, then the literal hour suffix.
        scenicPlanViewHolder.tvPlayTime.setText(context.getString(R.string.play_time) + scenicPlan.getVisittime() + "小时");
        // Runs after the text fields so the expand state is applied to this position each time it
        // is bound.
        scenicPlanViewHolder.bind(position, scenicData);
    }

    @Override
    public int getAdapterItemCount() {
        return scenicData.size();
    }

    /**
     * Sums the natural heights of all adapter children plus the dividers between them, writes the
     * total into the ListView's layout params and returns it; with no adapter it changes nothing
     * and returns 0.
     */
    public int setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的适配器
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter build a new child; measure(0, 0) passes
            // UNSPECIFIED specs, so each child reports its unconstrained height.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers only sit between items: 3 children of 100px with a 2px divider give 300 + 2 * 2
        // = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        return params.height;
    }

    /**
     * insert, remove and clear hand the current scenicData to the base adapter's list helpers of
     * the same name.
     */
    public void insert(SceneryNode scenery, int position) {
        insert(scenicData, scenery, position);
    }

    /**
     * Swaps the list and day index without notifying the adapter.
     */
    public void refreshData(List<SceneryNode> scenicData, int listPosition) {
        this.scenicData = scenicData;
        this.listPosition = listPosition;
    }

    public void remove(int position) {
        remove(scenicData, position);
    }

    public void clear() {
        clear(scenicData);
    }

    /**
     * Positions past the end return null; a negative position still reaches List.get and throws.
     */
    public SceneryNode getItem(int position) {
        if (position < scenicData.size()) return scenicData.get(position);
        return null;
    }

    class ScenicPlanViewHolder extends RecyclerView.ViewHolder {
        TextView tvPlayTime;
        TextView tvDay;
        TextView tvScenicName;
        TextView tvScenicIntroduce;
        ImageView ivScenicPhoto;
        RelativeLayout rlMoreSpot;
        ListView rvSpotDetail;

        ScenicPlanViewHolder(View scenicPlanView) {
            super(scenicPlanView);
            tvPlayTime = (TextView) scenicPlanView.findViewById(R.id.tv_play_time);
            tvDay = (TextView) scenicPlanView.findViewById(R.id.tv_day);
            tvScenicName = (TextView) scenicPlanView.findViewById(R.id.tv_scenic_name);
            tvScenicIntroduce = (TextView) scenicPlanView.findViewById(R.id.tv_scenic_introduce);
            ivScenicPhoto = (ImageView) scenicPlanView.findViewById(R.id.iv_scenic_photo);
            rlMoreSpot = (RelativeLayout) scenicPlanView.findViewById(R.id.rl_show_spot);
            rvSpotDetail = (ListView) scenicPlanView.findViewById(R.id.rv_spot_detail);
            rlMoreSpot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is read at click time, so the check uses the holder's current
                    // position; clicking the open row collapses it.
                    if (opened == getPosition()) {
                        opened = -1;
                        notifyItemChanged(getPosition());
                    } else {
                        // Both the old and new rows are rebound so the old one hides its list:
                        // with row 2 open, clicking row 5 sets opened to 5 and refreshes rows 2
                        // and 5.
                        int lastOpened = opened;
                        opened = getPosition();
                        notifyItemChanged(lastOpened);
                        notifyItemChanged(opened);
                    }
                }

            });
        }

        /**
         * When this position is the open one, builds a new SpotPlanAdapter, measures the nested
         * list and sets that exact height so the list shows all its rows at once.
         */
        public void bind(int position, List<SceneryNode> data) {
            if (position == opened) {
                SpotPlanAdapter spotPlanAdapter = new SpotPlanAdapter(context, data);
                View spotBottomView = View.inflate(context, R.layout.item_show_spot, null);
                rvSpotDetail.setAdapter(spotPlanAdapter);
                int listViewHeight = setListViewHeightBasedOnChildren(rvSpotDetail);
                // The measured height is applied again as LinearLayout params at full width,
                // replacing the params set during measuring.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listViewHeight);
                rvSpotDetail.setLayoutParams(linearParams);
                rvSpotDetail.setVisibility(View.VISIBLE);
            } else {
                // Collapsed rows hide the list, which also resets a recycled holder that was open
                // before.
                rvSpotDetail.setVisibility(View.GONE);
            }
        }

    }

}
