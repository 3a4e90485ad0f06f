/*
 * Shows a scenic plan for one chosen day in a RecyclerView wrapped in an XRefreshView, with a
 * spinner to pick the day. initView must run before initData, because initData sets the spinner's
 * adapter and listener and then builds the plan adapter from the first day's nodes. Choosing a day
 * passes nodeList at that position to the adapter. Pull-to-refresh and load-more stop at once.
 * deleteScenic removes a node from one day's list in nodeList.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.andview.refreshview.XRefreshView;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.ScenicPlanAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.calcute.SceneryNode;

import java.util.ArrayList;
import java.util.List;

public class SpecificPlanActivity extends BaseActivity{

    private XRefreshView xvScenicPlan;
    private RecyclerView rvScenicPlan;
    private ScenicPlanAdapter scenicPlanAdapter;
    /**
     * One node list per day, indexed by spinner position and by deleteScenic's index.
     */
    private List<ArrayList<SceneryNode>> nodeList;
    private Spinner daySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before initData uses them.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_specific_plan);
        xvScenicPlan = (XRefreshView) findViewById(R.id.xv_scenic_plan);
        rvScenicPlan = (RecyclerView) findViewById(R.id.rv_scenic_plan);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        ImageView ivTravelRecommend = (ImageView) findViewById(R.id.iv_travel_map);
        daySpinner = (Spinner) findViewById(R.id.sp_day);
        daySpinner.setVisibility(View.VISIBLE);

        registerBtn(ivReturn, ivTravelRecommend);
    }

    /**
     * The spinner listener reads scenicPlanAdapter only when a selection is delivered, so
     * setScenicPlan at the end of this method has to have assigned it by then.
     */
    private void initData() {
        // Only one day is offered. The spinner position is used as an index into nodeList, so
        // nodeList needs an entry per day; nothing hands this screen a plan, so that day is empty.
        nodeList = new ArrayList<>();
        nodeList.add(new ArrayList<SceneryNode>());
        String[] days = new String[1];
        days[0] = "第1天";
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, days);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(adapter);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hands the adapter the chosen day's nodes together with the day index.
                scenicPlanAdapter.refreshData(nodeList.get(position), position);
                scenicPlanAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first day is shown until another day is picked.
        List<SceneryNode> nodes = nodeList.get(0);
        setScenicPlan(nodes);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_travel_map:
                startActivity(this, this, TravelMapActivity.class);
                break;
            default:
                break;
        }
    }

    private void setScenicPlan(List<SceneryNode> nodes) {
        // Pull-to-refresh and load-more are configured, and the listener below stops both
        // immediately since there is nothing to fetch.
        xvScenicPlan.setPullLoadEnable(true);
        xvScenicPlan.setSilenceLoadMore();
        xvScenicPlan.setMoveForHorizontal(true);
        xvScenicPlan.setPinnedTime(1000);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvScenicPlan.setLayoutManager(linearLayoutManager);

        rvScenicPlan.setHasFixedSize(true);

        // 设置适配器
        scenicPlanAdapter = new ScenicPlanAdapter(this, nodes, 0);
        // The adapter starts on day 0 with the nodes passed in.
        rvScenicPlan.setAdapter(scenicPlanAdapter);
        xvScenicPlan.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                xvScenicPlan.stopRefresh();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                xvScenicPlan.stopLoadMore();
            }
        });
    }

    /**
     * Returns true when a node was removed. index must be a valid day and position must be
     * non-negative; for a day with 3 nodes, position 2 removes the last one and position 3 returns
     * false.
     */
    public boolean deleteScenic(int index, int position) {
        if (!(nodeList.get(index)).isEmpty() && position < (nodeList.get(index)).size()) {
            (nodeList.get(index)).remove(position);
            return true;
        } else {
            return false;
        }
    }
}
