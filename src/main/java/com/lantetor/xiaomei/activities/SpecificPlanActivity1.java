/*
 * Shows a trip plan passed as JSON in the "result" extra. The JSON is parsed into days of scenery
 * nodes and flattened into one RecyclerView list, and the user can jump to a day from a popup
 * list. initData builds two arrays in step with the list: days holds one label per day, and
 * dayChoose holds the list index where each day starts. The scroll listener uses dayChoose to keep
 * the day label current, and the popup uses it to jump to a day. Save posts the raw JSON with the
 * stored user id. Change route opens another screen for a result and feeds the returned JSON back
 * through initData.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.ScenicPlanAdapter1;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.travel.TravelData;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecificPlanActivity1 extends BaseActivity {

    private PopupWindow popWindow;
    private XRefreshView xvScenicPlan;
    private RecyclerView rvScenicPlan;
    private ScenicPlanAdapter1 scenicPlanAdapter;
    /**
     * List index of each day's first node. For days of 3, 2 and 4 spots it holds [0, 3, 5].
     */
    private List<Integer> dayChoose;
    /**
     * One popup label per day, in the same order as dayChoose.
     */
    private String[] days;

    /**
     * Set when a jump targets an item below the visible area, so the scroll listener can finish
     * the jump once the first scroll has moved.
     */
    private boolean mShouldScroll;
    private int mToPosition;
    public static final int CHANGE_ROUTE = 1;

    /**
     * JSON of the plan now shown. It is forwarded to the map and change-route screens and posted
     * on save.
     */
    private String result;
    private TextView tvDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData ends in setScenicPlan, which uses the views
        // found there.
        initView();
        initData(getIntent().getStringExtra("result"));
    }

    private void initView() {
        setContentView(R.layout.activity_specific_plan);
        xvScenicPlan = (XRefreshView) findViewById(R.id.xv_scenic_plan);
        rvScenicPlan = (RecyclerView) findViewById(R.id.rv_scenic_plan);

        TextView title = (TextView) findViewById(R.id.tv_title);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        TextView save = (TextView) findViewById(R.id.tv_save);
        TextView changeRoute = (TextView) findViewById(R.id.tv_change_route);
        tvDay = (TextView) findViewById(R.id.tv_day);
        ImageView travelMap = (ImageView) findViewById(R.id.iv_travel_map);
        RelativeLayout rlChange = (RelativeLayout) findViewById(R.id.rl_change_route);
        registerBtn(ivReturn, travelMap, tvDay, changeRoute, save);

        // A non-empty "marker" extra turns the screen read-only: saving and route changes are
        // hidden and the title changes.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("marker"))) {
            save.setVisibility(View.INVISIBLE);
            rlChange.setVisibility(View.GONE);
            title.setText(R.string.specific_itinerary);
        }
    }

    private void initData(String result) {
        this.result = result;
        dayChoose = new ArrayList<>();
        TravelData travelData = new Gson().fromJson(result, TravelData.class);
        ArrayList<ArrayList<SceneryNode>> travels = travelData.getData();
        // With no days, this returns before days, the adapter and the list are set. dayChoose
        // stays empty, so tapping the day label does nothing.
        if (travels.isEmpty()) {
            return;
        }
        days = new String[travels.size()];
        for (int i = 0; i < travels.size(); i++) {
            // Label is R.string.the, the day number, R.string.day, then the day's spot names. The
            // first name follows a three-space gap and the rest are joined by ", ".
            String dayText = getString(R.string.the) + (i + 1) + getString(R.string.day) + "  ";
            ArrayList<SceneryNode> sceneryList = travels.get(i);
            if (sceneryList != null && sceneryList.size() > 0) {
                for (int j = 0; j < sceneryList.size(); j++) {
                    dayText += ((j == 0) ? "   " : ", ") + travelData.getData().get(i).get(j).getName();
                }
            }
            days[i] = dayText;
        }
        List<SceneryNode> scenicData = new ArrayList<>();
        int pos = 0;
        int topPos = 0;
        // pos counts nodes added so far, so each day's start is recorded before its nodes are
        // added. Days of 3 and 2 spots record 0, then 3.
        for (int i = 0; i < travels.size(); i++) { // 显示景区
            ArrayList<SceneryNode> travel = travels.get(i);
            StringBuilder routeScenic = new StringBuilder();
            dayChoose.add(pos);
            for (int j = 0; j < travel.size(); j++) {
                SceneryNode sceneryNode = travel.get(j);
                // The day's first node carries the day number and, later, the route text. The
                // route text joins the first and last names with a comma and leaves middle names
                // out, so spots A, B, C give "A,C" and a single spot A gives "A".
                if (j == 0) {
                    topPos = scenicData.size();
                    routeScenic.append(sceneryNode.getName());
                    sceneryNode.setTopDay(i + 1);
                    scenicData.add(sceneryNode);
                } else if (j == travel.size() - 1) {
                    routeScenic.append(",");
                    routeScenic.append(sceneryNode.getName());
                    scenicData.add(sceneryNode);
                } else {
                    scenicData.add(sceneryNode);
                }
                pos++;
            }
            // An empty day adds no node, so topPos still points at the previous day's first node.
            // Skipping here keeps that node's route text from being replaced with an empty string.
            if (!travel.isEmpty()) {
                scenicData.get(topPos).setRouteScenic(routeScenic.toString());
            }
        }
        scenicPlanAdapter = new ScenicPlanAdapter1(this, scenicData);
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, days);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setScenicPlan();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save: // 保存
                postRouteData(result);
                break;
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_change_route: // 切换路线
                dataIntent(ChangeRouteActivity.class);
                break;
            case R.id.tv_day: // 日期
                // The day popup opens only when there are at least two days. A second tap closes
                // it.
                if (dayChoose.size() > 1) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    } else {
                        showPopWindow();
                    }
                }
                break;
            // The popup's full-screen background image uses this listener, so tapping it closes
            // the popup.
            case R.id.iv_background:
                popWindow.dismiss();
                break;
            case R.id.iv_travel_map:
                dataIntent(TravelMapActivity.class);
                break;
            default:
                break;
        }
    }

    private void dataIntent(Class className) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.setClass(this, className);
        // The map screen is started plainly. Every other target is started for a result with
        // CHANGE_ROUTE, so a new route can be returned.
        if (className.getName().equals("com.lantetor.xiaomei.activities.TravelMapActivity")) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, CHANGE_ROUTE);
        }
    }

    private void setScenicPlan() {
        // Pull and load gestures are enabled, but both listeners below stop at once, so the list
        // only bounces.
        xvScenicPlan.setPullLoadEnable(true);
        xvScenicPlan.setSilenceLoadMore();
        xvScenicPlan.setMoveForHorizontal(true);
        xvScenicPlan.setPinnedTime(1000);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvScenicPlan.setLayoutManager(layoutManager);
        rvScenicPlan.setHasFixedSize(true);
        rvScenicPlan.setAdapter(scenicPlanAdapter);
        rvScenicPlan.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This is the second step of a jump past the last visible item. By now the target
                // is on screen, so smoothMoveToPosition aligns it to the top.
                if (mShouldScroll) {
                    mShouldScroll = false;
                    smoothMoveToPosition(rvScenicPlan, mToPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The label is not recomputed while a jump is pending, so it keeps the day chosen
                // in the popup.
                if (!mShouldScroll) {
                    View firstVisibleChildView = rvScenicPlan.getChildAt(0);
                    int itemPosition = rvScenicPlan.getChildLayoutPosition(firstVisibleChildView);

                    // This finds the day holding the first visible item. With dayChoose [0, 3, 5],
                    // item 4 falls between 3 and 5 and gives day 2, while item 6 is at or past 5
                    // and gives day 3. With a single day the loop runs zero times and the label is
                    // not changed.
                    for (int i = 0; i < dayChoose.size() - 1; i++) {
                        if (itemPosition >= dayChoose.get(dayChoose.size() - 1)) {
                            tvDay.setText(getString(R.string.the) + dayChoose.size() + getString(R.string.in_day));
                            break;
                        }
                        if (dayChoose.get(i) <= itemPosition && itemPosition < dayChoose.get(i + 1)) {
                            tvDay.setText(getString(R.string.the) + (i + 1) + getString(R.string.in_day));
                            break;
                        }
                    }
                }
            }
        });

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

    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // A target above the first visible item can be scrolled to directly, because the list
        // stops with it at the top.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // A visible target is the child at position - firstItem. Scrolling by that child's top
            // brings it to the top. If the first visible item is 10 and the target is 12, child
            // 2's top is used.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
            // smoothScrollToPosition only brings a lower item to the bottom edge. Once the scroll
            // state changes, the listener calls this method again, which then takes the visible
            // branch and aligns the item to the top.
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /**
     * Builds a new full-screen, focusable popup on each call and stores it in popWindow, so the
     * tap handlers can close it.
     */
    public PopupWindow showPopWindow() {
        final View popView = View.inflate(this, R.layout.pop_day_choose, null);
        ListView lvDay = (ListView) popView.findViewById(R.id.lv_day);
        final ImageView ivBackground = (ImageView) popView.findViewById(R.id.iv_background);
        ivBackground.setOnClickListener(this);
        ivBackground.setVisibility(View.VISIBLE);

        lvDay.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return days.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view is inflated for each position, and convertView is not reused.
                convertView = View.inflate(SpecificPlanActivity1.this, R.layout.textview_route_inputs, null);
                ((TextView) convertView.findViewById(R.id.tv_item_days)).setText(days[position]);
                return convertView;
            }
        });

        popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        lvDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Jumps to the chosen day's first node and sets the label directly, since the
                // scroll listener skips updates while a jump is pending.
                smoothMoveToPosition(rvScenicPlan, dayChoose.get(position));
                popWindow.dismiss();
                ivBackground.setVisibility(View.INVISIBLE);
                tvDay.setText(getString(R.string.the) + (position + 1) + getString(R.string.in_day));
            }
        });
        popWindow.showAtLocation(tvDay, Gravity.TOP, 0, 0);
        return popWindow;
    }

    // 保存此模板
    private void postRouteData(String data) {
        Map<String, Object> params = new HashMap<>();
        String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        // Without a stored user id, no request is sent and the login screen opens instead.
        if (TextUtils.isEmpty(userId)) {
            T.showShort(getString(R.string.please_login));
            startActivity(this, UserLoginActivity.class);
            return;
        }
        params.put("userId", userId);
        params.put("tripJson", data);
        WebService.doRequest(1, WebInterface.SAVE_TRIP, params, new CallBack() {
            @Override
            public void success(String result) {
                T.log("result" + result);
            }

            @Override
            public void success(int responseCode, String responseMessage, String body) {
                // Success is shown from the three-argument callback. The one-argument callback and
                // error only log.
                toast(getString(R.string.save_success));
            }

            @Override
            public void error(String error) {
                T.log("responseMessage" + error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branches on the result code. The "changeData" JSON replaces the plan, and initData
        // rebuilds the days, the list and the adapter.
        switch (resultCode) {
            case CHANGE_ROUTE:
                String result = data.getStringExtra("changeData");
                initData(result);
                break;
        }
    }
}
