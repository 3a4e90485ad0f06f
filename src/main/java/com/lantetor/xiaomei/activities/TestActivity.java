/*
 * Builds a vertical RecyclerView screen and an adapter over three SceneryNode items that share the
 * same name and introduction. onCreate applies the layout and a LinearLayoutManager when the view
 * exists, then builds SpotPlanAdapter from T.context and the list from init.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.SpotPlanAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.T;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        RecyclerView rv = findViewById(R.id.rv_spot_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // findViewById can return null if the layout has no rv_spot_detail, so both setup steps
        // are guarded.
        if(rv!=null){
            rv.setLayoutManager(layoutManager);
        }
        if (rv != null) {
            rv.setHasFixedSize(true);
        }
        SpotPlanAdapter mAdapter = new SpotPlanAdapter(T.context, init());
    }

    /**
     * Returns three identical SceneryNode items, each with a fixed introduction text and the name
     * 九寨沟.
     */
    private List<SceneryNode> init() {
        List<SceneryNode> mList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SceneryNode mBean = new SceneryNode();
            mBean.setIntroduction("国土厅要求相关部门采取措施，积极配合中科院南京地质古生物所等科研机构专家，" +
                    "在2017年4月底之前圈定瓮安生物群核心化石产地范围，完成地质概况、灾害风险和磷矿采矿权等详细调查报告");
            mBean.setName("九寨沟");
            mList.add(mBean);
        }
        return mList;
    }
}
