/*
 * Shows two lists for customizing a route, a destination list and a recommendation list, and sets
 * them up in onCreate by building the views first and then loading data. initView must run before
 * initData, because initData writes to the recommendation adapter that initView creates. The add,
 * next and return controls are registered together, and their ids are the ones onClick handles:
 * open the main screen, open the specific-plan screen, or close this one. addDestination lets
 * other code append a city to the destination adapter and redraw it.
 */
package com.lantetor.xiaomei.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.RouteCusDestinationAdapter;
import com.lantetor.xiaomei.adapter.RouteCusRecommendAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.StringNumber;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class RouteCustomizationActivity  extends BaseActivity {

    private RouteCusRecommendAdapter recommendAdapter;

    private RouteCusDestinationAdapter destinationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_customization);

        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fixed list of three name-and-number pairs that initData uses to fill the recommendation
     * list.
     */
    private List<StringNumber> dataForTest() {
        List<StringNumber> values = new ArrayList<>();
        values.add(new StringNumber("都江堰",70));
        values.add(new StringNumber("九寨沟",40));
        values.add(new StringNumber("黄龙",36));
        return values;
    }

    private void initData() {
        // The launching intent must carry extras, because getExtras() is read directly before
        // "cityName" is looked up.
        String cityName = getIntent().getExtras().getString("cityName");

        // Appends the passed city, with number 1, to the list returned by UtilPublic.getValues().
        List<StringNumber> values = UtilPublic.getValues();
        values.add(new StringNumber(cityName,1));

        // The recommendation list is filled from dataForTest and then redrawn.
        recommendAdapter.setValues(dataForTest());
        recommendAdapter.notifyDataSetChanged();
    }

    private void initView() {
        MyListView destinationList = (MyListView) findViewById(R.id
                .lv_route_destination);
        // Each list is wired only when its view exists in the layout, so its adapter stays null if
        // the view is missing.
        if (destinationList != null) {
            destinationAdapter = new RouteCusDestinationAdapter(this,
                    UtilPublic.getValues());
            destinationList.setAdapter(destinationAdapter);
        }

        MyListView recommendList = (MyListView) findViewById(R.id
                .lv_destination_recommend);
        if (recommendList != null) {
            // Starts empty; initData supplies the entries right after initView returns.
            recommendAdapter = new RouteCusRecommendAdapter(this, new
                    ArrayList<StringNumber>());
            recommendList.setAdapter(recommendAdapter);
        }

        ImageView ivAdd = (ImageView) findViewById(R.id.iv_add);
        TextView tvNext = (TextView) findViewById(R.id.tv_next);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);

        registerBtn(ivAdd, tvNext, ivReturn);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.iv_add:
                startActivity(this, this, MainActivity.class);
                break;
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_next:
                startActivity(this, this, SpecificPlanActivity.class);
                break;
        }
    }

    /**
     * Adds the city with number 1 and redraws the list; destinationAdapter exists only if initView
     * found lv_route_destination.
     */
    public void addDestination(String cityName) {
        destinationAdapter.addDestination(cityName,1);
        destinationAdapter.notifyDataSetChanged();
    }

    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };
}
