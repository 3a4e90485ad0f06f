/*
 * Binds a plan's SceneryNode list to RecyclerView cards showing address, visit time, name and
 * photo. Nodes with a positive top day also show a day header with the first two route names and
 * the city. Every card except the last shows the distance to the next node and a walking or
 * driving time built from it. The adapter is itself the click listener for each card's more area:
 * bind stores the node as that view's tag, and onClick reads it back to open HomeActivity with an
 * outside scenic id or PlanSpotsDetailActivity with the node as JSON.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.HomeActivity;
import com.lantetor.xiaomei.activities.PlanSpotsDetailActivity;
import com.lantetor.xiaomei.activities.SpecificPlanActivity1;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.view.RoundCornerImage;

import java.text.DecimalFormat;
import java.util.List;

public class ScenicPlanAdapter1 extends BaseRecyclerAdapter<ScenicPlanAdapter1.ScenicPlanViewHolder> implements View.OnClickListener {
    private SpecificPlanActivity1 activity;
    private List<SceneryNode> list;

    public ScenicPlanAdapter1(SpecificPlanActivity1 activity, List<SceneryNode> list) {
        this.activity = activity;
        this.list = list;
    }


    @Override
    public ScenicPlanViewHolder getViewHolder(View view) {
        View scenicPlanView = View.inflate(activity, R.layout.item_scenic_recycle_view_open, null);
        return new ScenicPlanViewHolder(scenicPlanView);
    }

    @Override
    public ScenicPlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i, boolean b) {
        View scenicPlanView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scenic_recycle_view_open, null);
        return new ScenicPlanViewHolder(scenicPlanView);
    }

    @Override
    public void onBindViewHolder(ScenicPlanViewHolder scenicPlanViewHolder, int position, boolean b) {
        SceneryNode node = list.get(position);
        // One shared listener serves every card; the tag is reset on each bind so a recycled
        // holder always points at the node it now shows.
        scenicPlanViewHolder.rlMoreSpot.setOnClickListener(this);
        scenicPlanViewHolder.rlMoreSpot.setTag(node);
        // Only nodes with a positive getTopDay show the day header, area name and its line; all
        // other nodes hide them.
        if (node.getTopDay() > 0) {
            scenicPlanViewHolder.llTitle.setVisibility(View.VISIBLE);
            scenicPlanViewHolder.tvDay.setText(String.valueOf(node.getTopDay()));
            String routeScenic = node.getRouteScenic();
            // Only the first two comma-separated route names are used; any later ones are ignored.
            String[] split = routeScenic.split(",");
            String first = split[0];
            scenicPlanViewHolder.tvFirstScenic.setText(first);
            // With one name the arrow is made INVISIBLE, keeping its space, while both second-name
            // views are GONE.
            if (split.length == 1) {
                scenicPlanViewHolder.ivArrow.setVisibility(View.INVISIBLE);
                scenicPlanViewHolder.tvEndScenic.setVisibility(View.GONE);
                scenicPlanViewHolder.tvRightScenic.setVisibility(View.GONE);
            } else {
                String last = split[1];
                scenicPlanViewHolder.ivArrow.setVisibility(View.VISIBLE);
                // The combined length picks the view for the second name: 6 + 5 = 11 characters
                // goes to tvEndScenic, 4 + 4 = 8 goes to tvRightScenic.
                if ((first.length() + last.length()) > 10) {
                    scenicPlanViewHolder.tvEndScenic.setText(last);
                    scenicPlanViewHolder.tvEndScenic.setVisibility(View.VISIBLE);
                    scenicPlanViewHolder.tvRightScenic.setVisibility(View.GONE);
                } else {
                    scenicPlanViewHolder.tvRightScenic.setText(last);
                    scenicPlanViewHolder.tvEndScenic.setVisibility(View.GONE);
                    scenicPlanViewHolder.tvRightScenic.setVisibility(View.VISIBLE);
                }
            }

            scenicPlanViewHolder.tvAreaName.setText(node.getCity());
            scenicPlanViewHolder.tvAreaName.setVisibility(View.VISIBLE);
            scenicPlanViewHolder.tvAreaNameLine.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled holder may still show a header from an earlier
            // node.
            scenicPlanViewHolder.llTitle.setVisibility(View.GONE);
            scenicPlanViewHolder.tvAreaName.setVisibility(View.GONE);
            scenicPlanViewHolder.tvAreaNameLine.setVisibility(View.GONE);
        }
        // Removes every occurrence of the fixed address-label prefix before display.
        scenicPlanViewHolder.tvAddress.setText(node.getAddress().replace("地址：", ""));
        scenicPlanViewHolder.tvPlayTime.setText(String.valueOf(node.getVisittime()));
        scenicPlanViewHolder.tvScenicName.setText(node.getName());
        // A null or empty image URL falls back to the bundled background image.
        if (!TextUtils.isEmpty(node.getImgUrl())) {
            ImageUtil.loadImageWithAllSize(activity, node.getImgUrl(), scenicPlanViewHolder.ivScenicPhoto);
        } else {
            ImageUtil.loadImageWithAllSize(activity, R.mipmap.ic_scenic_background, scenicPlanViewHolder.ivScenicPhoto);
        }
        // The last position has no next node, so its distance block is hidden.
        if (position == getItemCount() - 1) {
            scenicPlanViewHolder.llDistance.setVisibility(View.GONE);
        } else {


            double distancetonextnode = node.getDistancetonextnode();
            // The "#0.0" pattern always keeps one decimal: 3 becomes "3.0", 0.4 stays "0.4".
            String distanceText = activity.getString(R.string.next_scenic) + new DecimalFormat("#0.0").format(distancetonextnode) + T.getStringById(R.string.KM);
            String needTimeText;
            // Up to 1.5 km the time is a walking estimate at 0.08 km per minute, truncated: 1.0 /
            // 0.08 = 12.5 gives 12 minutes.
            if (distancetonextnode <= 1.5) {
                double minutes = distancetonextnode / 0.08D;
                int stepForM = (int) minutes;
                String timeText = stepForM + T.getStringById(R.string.minutes);
                needTimeText = T.getStringById(R.string.walk_need) + timeText;
            } else {
                // Beyond 1.5 km the node's own duration to the next node is used instead of the
                // distance.
                double durationtonextnode = node.getDurationtonextnode();
                // Duration is in hours. From 1 on it splits into whole hours plus minutes from the
                // fraction: 2.5 gives 2 hours 30 minutes. A whole number of hours keeps only the
                // hour text.
                if (durationtonextnode >= 1) {
                    double hours = durationtonextnode / 1D;
                    int stepForH = (int) hours;
                    needTimeText = stepForH + T.getStringById(R.string.hours);
                    double fraction = durationtonextnode % 1;
                    if (fraction != 0) {
                        double minutes = (fraction) * 60;
                        int stepForM = (int) minutes;
                        System.out.println(fraction);
                        // Minutes follow the hour text, then the driving prefix is put in front of
                        // the whole string.
                        String timeText = needTimeText + stepForM + T.getStringById(R.string.minutes);
                        needTimeText = T.getStringById(R.string.driving_need) + timeText;
                    }
                } else {
                    // Under 1 hour only minutes are shown: 0.75 gives 45 minutes.
                    double minutes = (durationtonextnode % 1) * 60D;
                    int stepForM = (int) minutes;
                    String timeText = stepForM + T.getStringById(R.string.minutes);
                    needTimeText = T.getStringById(R.string.driving_need) + timeText;
                }
            }
            // Made visible again because the last-row branch may have hidden it on this recycled
            // holder.
            scenicPlanViewHolder.tvDistance.setText(distanceText);
            scenicPlanViewHolder.tvNeedTime.setText(needTimeText);
            scenicPlanViewHolder.llDistance.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    class ScenicPlanViewHolder extends RecyclerView.ViewHolder {
        TextView tvPlayTime;
        TextView tvDay;
        TextView tvScenicName;
        RoundCornerImage ivScenicPhoto;
        RelativeLayout rlMoreSpot;
        TextView tvAreaName;
        View tvAreaNameLine;
        TextView tvAddress;
        RelativeLayout llDistance;
        TextView tvDistance;
        TextView tvNeedTime;
        RelativeLayout llTitle;
        TextView tvFirstScenic;
        TextView tvRightScenic;
        TextView tvEndScenic;
        ImageView ivArrow;

        ScenicPlanViewHolder(View scenicPlanView) {
            super(scenicPlanView);
            llTitle = (RelativeLayout) scenicPlanView.findViewById(R.id.ll_title);
            tvFirstScenic = (TextView) scenicPlanView.findViewById(R.id.tv_first_scenic);
            tvRightScenic = (TextView) scenicPlanView.findViewById(R.id.tv_right_scenic);
            tvEndScenic = (TextView) scenicPlanView.findViewById(R.id.tv_end_scenic);
            tvAreaName = (TextView) scenicPlanView.findViewById(R.id.tv_area_name);
            tvPlayTime = (TextView) scenicPlanView.findViewById(R.id.tv_play_time);
            tvDay = (TextView) scenicPlanView.findViewById(R.id.tv_day);
            tvScenicName = (TextView) scenicPlanView.findViewById(R.id.tv_scenic_name);
            ivScenicPhoto = (RoundCornerImage) scenicPlanView.findViewById(R.id.iv_scenic_photo);
            rlMoreSpot = (RelativeLayout) scenicPlanView.findViewById(R.id.rl_show_spot);
            ivScenicPhoto.setRectF(8, 8, 0, 0);
            tvAreaNameLine = scenicPlanView.findViewById(R.id.tv_area_name_line);
            tvAddress = (TextView) scenicPlanView.findViewById(R.id.tv_address);
            tvDistance = (TextView) scenicPlanView.findViewById(R.id.tv_distance);
            tvNeedTime = (TextView) scenicPlanView.findViewById(R.id.tv_need_time);
            llDistance = (RelativeLayout) scenicPlanView.findViewById(R.id.ll_distance);
            ivArrow = (ImageView) scenicPlanView.findViewById(R.id.iv_arrow);
        }

    }

    @Override
    public void onClick(View v) {
        // Only clicks on the more-spot area are handled; the node comes from the tag set in
        // onBindViewHolder.
        if (v.getId() == R.id.rl_show_spot) {
            SceneryNode node = (SceneryNode) v.getTag();
            // A non-zero outside id opens HomeActivity with that id as a string extra; otherwise
            // the whole node is serialized with Gson and sent to the detail screen.
            if (node.getOutScenicId() != 0) {
                Intent intent = new Intent();
                intent.putExtra("scenicId", node.getOutScenicId() + "");
                intent.setClass(activity, HomeActivity.class);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("scenicData", new Gson().toJson(node));
                intent.setClass(activity, PlanSpotsDetailActivity.class);
                activity.startActivity(intent);
            }
        }
    }
}
