/*
 * Shows a list of spot plan details inside a pull-to-refresh container, with a back button that
 * closes the screen. onCreate sets the layout, binds the views in initView, then fills the list
 * and sets up the refresh listener in initData. The list is filled with five default-constructed
 * SpotPlanBean items given to SpotPlanDetailAdapter. A pull-down refresh is stopped at once, and
 * load-more does nothing.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.andview.refreshview.XRefreshView;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.SpotPlanDetailAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.SpotPlanBean;
import com.lantetor.xiaomei.tools.UtilPublic;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点及游览详情
 */
public class SpotsPlanDetail extends BaseActivity {

    private RecyclerView rvSpotPlan;
    private XRefreshView xrSpotPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_plan);
        // Views must be bound before initData runs, because both setup methods use rvSpotPlan and
        // xrSpotPlan.
        initView();
        initData();
    }

    private void initView() {
        rvSpotPlan = findViewById(R.id.rv_scenic_plan);
        xrSpotPlan = findViewById(R.id.xv_spot_plan);
        ImageView ivReturn = findViewById(R.id.iv_return);
        // Registering routes the back button's clicks to onClick, where iv_return finishes the
        // activity.
        registerBtn(ivReturn);
    }

    private void initData() {
        setRecycleData();
        setXRefreshData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
        }
    }

    /**
     * 刷新设置
     */
    private void setXRefreshData() {
        UtilPublic.setXRefresh(xrSpotPlan, this);
        // A pull-down refresh is ended at once, so the spinner does not stay visible; a pull that
        // is not a pull-down is left as is.
        xrSpotPlan.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                if (isPullDown) {
                    xrSpotPlan.stopRefresh();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }
        });
    }

    /**
     * 列表数据处理
     */
    private void setRecycleData() {
        // UtilPublic sets up the RecyclerView first, so the adapter is attached to a view that
        // already has its layout.
        UtilPublic.setRecycleView(rvSpotPlan, this);
        List<SpotPlanBean> mList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            SpotPlanBean mBean = new SpotPlanBean();
            mList.add(mBean);
        }
        SpotPlanDetailAdapter mAdapter = new SpotPlanDetailAdapter(mList);
        rvSpotPlan.setAdapter(mAdapter);
    }
}
