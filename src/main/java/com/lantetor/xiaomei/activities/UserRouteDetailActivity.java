/*
 * Displays one route handed over as JSON: its name, its date span and a list of its stops, with a
 * fixed header row and footer row around the list. Tapping a stop opens SpotIntroduceActivity for
 * it. initView must run before initData, because initData fills the views that initView looks up.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.UserRouteDetailAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.Route;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserRouteDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView scenicRoute;
    private TextView tvTime;
    private ListView lvSpotRoute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_route_detail);
        this.initView();
        this.initData();
    }

    /**
     * The "route" extra must hold Route JSON as written by UserRouteActivity. Its slots become the
     * rows of the list.
     */
    private void initData() {
        String json = getIntent().getStringExtra("route");
        Route route = new Gson().fromJson(json, Route.class);
        UserRouteDetailAdapter adapter = new UserRouteDetailAdapter(route.getSlots(), this);
        View headerView = View.inflate(this, R.layout.user_route_header, null);
        View footerView = View.inflate(this, R.layout.user_route_footer, null);
        // The header and footer are added before setAdapter, which older platform versions require
        // for addHeaderView.
        lvSpotRoute.addHeaderView(headerView);
        lvSpotRoute.addFooterView(footerView);
        lvSpotRoute.setAdapter(adapter);
        lvSpotRoute.setOnItemClickListener(this);
        tvTime.setText(dealTwoDate(route.getStartTime(), route.getEndTime()));
        scenicRoute.setText(route.getRouteName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                this.finish();
                break;
        }
    }

    private void initView() {
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        scenicRoute = (TextView) findViewById(R.id.tv_scenic_route);
        tvTime = (TextView) findViewById(R.id.tv_time);
        lvSpotRoute = (ListView) findViewById(R.id.lv_spot_route);

        this.registerBtn(ivReturn);
    }

    /*
    * 为两个时间都只有年月日的时间戳增加了个横杠，表明连续性
    * */
    private String dealTwoDate(long startLong, long endLong) {
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        String start = dFormat.format(new Date(startLong));
        // DateFormat.format accepts a Number as milliseconds, so the raw long formats the same way
        // as the Date built for start. The result is two spaces, the start date, " -", then the
        // end date, both in yyyy.MM.dd form.
        String end = dFormat.format(endLong);
        return "  " + start + " -" + end;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, SpotIntroduceActivity.class);
        // The header row shifts every stop's position by one. The id the list reports is passed on
        // as a string under pointId.
        intent.putExtra("pointId", String.valueOf(id));
        startActivity(intent);
    }
}
