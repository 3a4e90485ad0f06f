/*
 * Lets the user edit a multi-day trip plan received as TravelData JSON in the "result" extra. One
 * list shows a row per day with that day's cities. A slide-and-drag list shows the selected day's
 * scenic spots, which can be deleted, reordered or added to. Each edit asks DriveRouteTool for the
 * driving distance and duration between consecutive spots and stores them on the earlier node.
 * Saving fills the legs between days, totals the plan, then either compares old and new plans in
 * RouteOptimizeActivity or offers to return the unchanged data to SpecificPlanActivity1 with
 * CHANGE_ROUTE.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.DriveRouteResult;
import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.TravelScenicDetail;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.travel.TravelData;
import com.lantetor.xiaomei.bean.travel.TravelRouteUtil;
import com.lantetor.xiaomei.calcute.NewRoutePlan;
import com.lantetor.xiaomei.calcute.RouteUtil;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XMDialog;
import com.lantetor.xiaomei.unit.DriveRouteTool;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeRouteActivity extends BaseActivity implements AdapterView.OnItemClickListener, ListView.OnScrollListener,
        SlideAndDragListView.OnDragListener {
    private ListView lvTitle;

    /**
     * Number of items whose adjacent pairs are being routed (spots of one day, or days).
     * dealRouteData treats the batch as done after positionLength - 1 callbacks, one per pair: 4
     * spots give 3 legs.
     */
    private int positionLength;

    private BaseAdapter titleAdapter;

    /**
     * The selected day's list, taken from nodeList itself, so removing from it or handing it to
     * the drag list changes nodeList too.
     */
    private List<SceneryNode> dayDetailData;
    /**
     * Outer index is the day row shown in lvTitle; inner list holds that day's spots in visit
     * order.
     */
    private ArrayList<ArrayList<SceneryNode>> nodeList;

    private SlideAndDragListView mListView;

    private BaseAdapter detailAdapter;
    /**
     * Totals and day lists of the plan being saved; setPlanData fills it before intentData
     * serializes it as "oldRouteData".
     */
    private TravelRouteUtil oldRoutePlan;

    private ImageView ivMoveScenic;
    private String showMoveScenic;
    /**
     * Set by delete, drop and add. If still false at save, no cross-day legs are requested and the
     * no-change dialog is shown.
     */
    private boolean isChange;
    /**
     * Index of the selected day; starts at 0, matching dayDetailData = nodeList.get(0) in
     * initTitleAdapter.
     */
    private int mPosition;
    /**
     * JSON of nodeList taken at save time; returned when the user keeps the old plan.
     */
    private String oldResult;
    /**
     * Raw NewRoutePlan response; returned when the user picks the new plan.
     */
    private String newResult;

    /**
     * Route callbacks received since calculateRoute or calculateDayRoute last reset it.
     */
    private int routeDoneCount = 0;
    /**
     * Compared with resultCode, not requestCode, in onActivityResult, because both launches use
     * request code 0.
     */
    public static final int ROUTE_ADD_SCENIC = 1;
    public static final int CHOOSE_ROUTE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_route);
        // initView must run first because initData changes ivMoveScenic. initTitleAdapter sets
        // nodeList and dayDetailData, which the detail adapter and list setup read.
        initView();
        initData();
        initTitleAdapter();
        initDetailAdapter();
        initUiAndListener();
    }

    private void initData() {
        oldRoutePlan = new TravelRouteUtil();
        showMoveScenic = SharePreferenceData.getInstance().getShareData("showMoveScenic");
        // The hint image shows only while the preference is empty. Storing any non-empty value on
        // first display hides it on later launches.
        if (TextUtils.isEmpty(showMoveScenic)) {
            SharePreferenceData.getInstance().addShareData("showMoveScenic", "showMoveScenic");
            ivMoveScenic.setVisibility(View.VISIBLE);
        } else {
            ivMoveScenic.setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        lvTitle = (ListView) findViewById(R.id.lv_title);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        TextView tvSave = (TextView) findViewById(R.id.tv_save);
        TextView tvAddScenic = (TextView) findViewById(R.id.tv_add_scenic);
        ivMoveScenic = (ImageView) findViewById(R.id.iv_move_scenic);
        lvTitle.setOnItemClickListener(this);
        registerBtn(ivReturn, tvSave, tvAddScenic, ivMoveScenic);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_save:
                calculateDayRoute();
                break;
            case R.id.tv_add_scenic:
                // Collects the selected day's distinct cities in first-seen order, e.g. spots in
                // A, B, A give [A, B]. They are joined with "," for the add screen, whose pick
                // returns with ROUTE_ADD_SCENIC.
                ArrayList<SceneryNode> sceneryNodeArrayList = nodeList.get(mPosition);
                List<String> cities = new ArrayList<>();
                for (SceneryNode sceneryNode : sceneryNodeArrayList) {
                    String city = sceneryNode.getCity();
                    if (!cities.contains(city)) {
                        cities.add(city);
                    }
                }
                String citiesStr = UtilPublic.listToString(cities, ",");
                Intent intent = new Intent();
                intent.setClass(ChangeRouteActivity.this, ChangeAddScenicActivity.class);
                intent.putExtra("cities", citiesStr);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_move_scenic:
                // Hides the hint for this screen only; the preference was already stored in
                // initData.
                ivMoveScenic.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void intentData() {
        // Snapshot taken before either branch, so both the dialog and the CHOOSE_ROUTE answer can
        // return it.
        oldResult = intentObjectToStr(nodeList);
        if (isChange) {
            ArrayList<ArrayList<SceneryNode>> sendNodeList = new ArrayList<>();//这个用来临时转换传输数据。
            // Regroups day rows into one list per duration entry by joining consecutive rows.
            // Example: duration {2,1} with rows [a,b],[c],[d] gives [[a,b,c],[d]]. The durations
            // must add up to nodeList.size(), or nodeList.get goes past the end.
            int[] duration = CommonData.demands.getDuration();
            int day = 0;
            for (int i = 0; i < duration.length; i++) {
                ArrayList<SceneryNode> oneDay = new ArrayList<>();
                for (int j = 0; j < duration[i]; j++) {
                    ArrayList<SceneryNode> list = nodeList.get(day++);
                    for (int k = 0; k < list.size(); k++) {
                        oneDay.add(list.get(k));
                    }
                }
                sendNodeList.add(oneDay);
            }

            String send = intentObjectToStr(sendNodeList);

            new NewRoutePlan(this, send, CommonData.demands, new NewRoutePlan.RouteCalculateResult() {
                @Override
                public void getRouteData(String response, int days, int totalDays, boolean success) {
                    // Parses the optimized plan, totals it, and wraps each plan as {"data": plan}
                    // JSON for RouteOptimizeActivity; its choice comes back with CHOOSE_ROUTE.
                    hideLoading();
                    TravelData travelData = new Gson().fromJson(response, TravelData.class);
                    ArrayList<ArrayList<SceneryNode>> data = travelData.getData();
                    TravelRouteUtil newRoutePlan = new TravelRouteUtil();
                    setPlanData(newRoutePlan, data);
                    newResult = response;//所有优化数据

                    Map<String, Object> oldRoutePlanMap = new HashMap<>();
                    Map<String, Object> newRoutePlanMap = new HashMap<>();
                    Intent intent = new Intent();
                    oldRoutePlanMap.put("data", oldRoutePlan);
                    String oldRouteDataStr = new Gson().toJson(oldRoutePlanMap);
                    newRoutePlanMap.put("data", newRoutePlan);
                    String newRouteDataStr = new Gson().toJson(newRoutePlanMap);
                    intent.putExtra("oldRouteData", oldRouteDataStr);
                    intent.putExtra("newRouteData", newRouteDataStr);
                    intent.setClass(ChangeRouteActivity.this, RouteOptimizeActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

        } else {
            // Only type 1 returns the unchanged snapshot; any other type keeps the user on this
            // screen.
            XMDialog.showDialog("no", getString(R.string.no_change), 4, new XMDialog.DialogResult() {
                @Override
                public void clickResult(int type) {
                    if (type == 1) {
                        startIntent(oldResult);
                    }
                }
            });
        }

    }

    /**
     * Wraps the days in TravelData so the JSON has the same shape that initTitleAdapter reads from
     * "result".
     */
    private String intentObjectToStr(ArrayList<ArrayList<SceneryNode>> arrayLists) {
        TravelData travelData = new TravelData();
        travelData.setData(arrayLists);
        return new Gson().toJson(travelData);
    }

    /**
     * Hands the chosen plan JSON back to the caller under "changeData" and closes this screen.
     */
    private void startIntent(String result) {
        Intent intent = new Intent();
        intent.putExtra("changeData", result);
        intent.setClass(this, SpecificPlanActivity1.class);
        setResult(SpecificPlanActivity1.CHANGE_ROUTE, intent);
        finish();
    }

    private void initTitleAdapter() {
        Intent intent = getIntent();
        // The caller must supply TravelData JSON here; the parsed day lists become nodeList.
        String result = intent.getStringExtra("result");
        TravelData travelData = new Gson().fromJson(result, TravelData.class);
        nodeList = travelData.getData();
        // With no days, titleAdapter and dayDetailData stay null, and initUiAndListener then
        // returns early.
        if (nodeList.isEmpty()) {
            return;
        }
        dayDetailData = nodeList.get(0);
        titleAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return nodeList.size();
            }

            @Override
            public ArrayList<SceneryNode> getItem(int position) {
                return nodeList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                ArrayList<SceneryNode> sceneryNodes = getItem(position);
                if (convertView == null) {
                    convertView = View.inflate(ChangeRouteActivity.this, R.layout.item_route_change_title, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
                    viewHolder.ll_scenics = (LinearLayout) convertView.findViewById(R.id.ll_scenics);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Day label is the 1-based row number between two string resources.
                viewHolder.tvDay.setText(getString(R.string.the) + (position + 1) + getString(R.string.in_day));
                // The selected day is drawn in blue; onItemClick notifies this adapter so the
                // highlight moves.
                if (mPosition == position) {
                    viewHolder.tvDay.setTextColor(T.getColorById(R.color.blue_one));
                } else {
                    viewHolder.tvDay.setTextColor(T.getColorById(R.color.text_color_616270));
                }
                if (viewHolder.ll_scenics != null) {
                    // A recycled row still holds the previous day's city views, so they are
                    // cleared before new ones are added.
                    viewHolder.ll_scenics.removeAllViews();
                }
                List<String> cities = new ArrayList<>();
                for (SceneryNode sceneryNode : sceneryNodes) {
                    String city = sceneryNode.getCity();
                    // City names over 3 characters become the first 3 plus "..", e.g. five letters
                    // ABCDE show as "ABC..". Duplicates are removed after cutting, so cities
                    // sharing the first three characters show once.
                    if (city.length() > 3) {
                        city = city.substring(0, 3) + "..";
                    }
                    if (!cities.contains(city)) {
                        cities.add(city);
                        TextView textView = new TextView(ChangeRouteActivity.this);
                        textView.setText(city);
                        if (mPosition == position) {
                            textView.setTextColor(T.getColorById(R.color.blue_one));
                        } else {
                            textView.setTextColor(Color.parseColor("#989898"));
                        }
                        viewHolder.ll_scenics.addView(textView);
                    }
                }
                return convertView;
            }

            class ViewHolder {
                TextView tvDay;
                LinearLayout ll_scenics;
            }
        };
        lvTitle.setAdapter(titleAdapter);
    }

    public void initUiAndListener() {
        // Skipped when the plan was empty, since there is no day list to show or drag.
        if (dayDetailData == null) {
            return;
        }
        mListView = (SlideAndDragListView) findViewById(R.id.dl_route_detail);
        Menu menu = new Menu(true);
        mListView.setMenu(menu); // 设置侧滑菜单
        mListView.setAdapter(detailAdapter); // listview 设置 adapter
        mListView.setCacheColorHint(T.getColorById(R.color.white));
        mListView.setOnScrollListener(this);
        // Hands the drag list the same day object the adapter reads, so both see the same order.
        mListView.setOnDragListener(this, dayDetailData);
    }

    private void initDetailAdapter() {
        detailAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return dayDetailData.size();
            }

            @Override
            public SceneryNode getItem(int position) {
                return dayDetailData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                CustomViewHolder viewHolder;
                SceneryNode sceneryNode = getItem(position);
                if (convertView == null) {
                    viewHolder = new CustomViewHolder();
                    convertView = LayoutInflater.from(ChangeRouteActivity.this).inflate(R.layout.item_route_change, null);
                    viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
                    viewHolder.tvScenic = (TextView) convertView.findViewById(R.id.tv_scenic);
                    viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (CustomViewHolder) convertView.getTag();
                }

                // Reset on each bind so a recycled row removes the spot at its current position,
                // not a stale one.
                viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A day must keep at least one spot.
                        if (dayDetailData.size() <= 1) {
                            T.showShort(getString(R.string.more_one));
                        } else {
                            XMDialog.showDialog(getString(R.string.delete_scenic), getString(R.string.is_delete_scenic), 4, new XMDialog.DialogResult() {
                                @Override
                                public void clickResult(int type) {
                                    if (type == 1) {//确定 删除
                                        isChange = true;
                                        dayDetailData.remove(position);
                                        notifyDataSetChanged();
                                        // The spot before the removed one now leads to another.
                                        calculateRoute();
                                    }
                                }
                            });
                        }
                    }
                });
                // 1-based visit order within the day.
                viewHolder.tvDay.setText((position + 1) + "");
                String scenicName = sceneryNode.getName();
                // Spot names over 7 characters show the first 7 plus "..".
                if (scenicName.length() > 7) {
                    scenicName = scenicName.substring(0, 7) + "..";
                }
                viewHolder.tvScenic.setText(scenicName);
                return convertView;
            }

            class CustomViewHolder {
                public TextView tvDay;
                public TextView tvScenic;
                public ImageView ivDelete;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches the detail list to another day's object and rebinds dragging to it, so later
        // drags and deletes act on the selected day. The title adapter is notified to move the
        // highlight.
        this.mPosition = position;
        dayDetailData = nodeList.get(position);
        detailAdapter.notifyDataSetChanged();
        titleAdapter.notifyDataSetChanged();
        mListView.setOnDragListener(this, dayDetailData);
    }

    /**
     * Only the drop triggers recalculation; drag start and moving need no action.
     */
    @Override
    public void onDragViewStart(int beginPosition) {

    }

    @Override
    public void onDragViewMoving(int position) {

    }

    @Override
    public void onDragViewDown(int position) {
        // The day's order may have changed on drop, so every leg of the selected day is
        // re-requested.
        calculateRoute();
    }

    private void calculateRoute() {
        isChange = true;
        // A day with 0 or 1 spot has no leg to route, so no loading indicator is shown.
        ArrayList<SceneryNode> sceneryNodes = nodeList.get(mPosition);
        if (sceneryNodes.size() <= 1) {
            return;
        }
        showLoading();
        positionLength = sceneryNodes.size();
        routeDoneCount = 0;
        // One request per adjacent pair, tagged "day,index" so dealRouteData can find the leg's
        // start node. Example: day 2 with 3 spots gives tags "1,0" and "1,1" and finishes after 2
        // callbacks. isJump is false, so finishing only hides loading.
        for (int i = 0; i < sceneryNodes.size() - 1; i++) {
            int j = i + 1;
            SceneryNode sceneryNode1 = sceneryNodes.get(i);
            SceneryNode sceneryNode2 = sceneryNodes.get(j);
            final String position = mPosition + "," + i;
            new DriveRouteTool(this, sceneryNode1.getPosition(), sceneryNode2.getPosition(), position, new DriveRouteTool.GetRouteData() {
                @Override
                public void routeResult(float distance, float duration, String positionT, DriveRouteResult driveRouteResult) {
                    dealRouteData(distance, duration, positionT, false);
                }
            });
        }
    }

    private void calculateDayRoute() {
        // An unchanged plan or a single day needs no cross-day legs, so totals are built and the
        // save continues at once.
        if (!isChange || nodeList.size() <= 1) {
            RouteUtil.setEndNull(nodeList);
            setPlanData(oldRoutePlan, nodeList);
            intentData();
            return;
        }
        showLoading();
        positionLength = nodeList.size();
        routeDoneCount = 0;
        // One leg per pair of consecutive days, from the last spot of day i to the first of day
        // i+1, stored on day i's last node. Three days give two requests; when the second callback
        // arrives, isJump true runs setPlanData and intentData.
        for (int i = 0; i < positionLength - 1; i++) {
            ArrayList<SceneryNode> sceneryNodes1 = nodeList.get(i);
            int j = i + 1;
            ArrayList<SceneryNode> sceneryNodes2 = nodeList.get(j);
            SceneryNode sceneryNode1 = sceneryNodes1.get(sceneryNodes1.size() - 1);
            SceneryNode sceneryNode2 = sceneryNodes2.get(0);
            final int finalI = i;
            String positionT = finalI + "," + (sceneryNodes1.size() - 1);
            new DriveRouteTool(this, sceneryNode1.getPosition(), sceneryNode2.getPosition(), positionT, new DriveRouteTool.GetRouteData() {
                @Override
                public void routeResult(float distance, float duration, String position, DriveRouteResult driveRouteResult) {
                    dealRouteData(distance, duration, position, true);
                }
            });
        }
        RouteUtil.setEndNull(nodeList);
    }

    /**
     * Shared callback for both batches. Each call stores one leg on the node named by the
     * "day,index" tag.
     */
    private void dealRouteData(float distance, float duration, String position, boolean isJump) {
        routeDoneCount += 1;
        String[] split = position.split(",");
        int dayPosition = Integer.parseInt(split[0]);//第几天
        int clickPosition = Integer.parseInt(split[1]);//当前景点数
        SceneryNode sceneryNode = nodeList.get(dayPosition).get(clickPosition);
        sceneryNode.setDistancetonextnode(distance);
        sceneryNode.setDurationtonextnode(duration);
        // The batch is done when positionLength - 1 callbacks have arrived, one per requested leg.
        if (positionLength - 1 == routeDoneCount) {
            hideLoading();
            if (isJump) {
                setPlanData(oldRoutePlan, nodeList);
                intentData();
            }
        }
    }

    /**
     * Sets the plan's days from CommonData.demands and sums each node's distance and duration to
     * the next node over all days. Legs of 10, 20 and 5 give a total distance of 35.
     */
    private void setPlanData(TravelRouteUtil routeUtil, ArrayList<ArrayList<SceneryNode>> travelDaysList) {
        routeUtil.setPlanDays(CommonData.demands.getDuration());
        float allDistance = 0;
        double allTime = 0;
        for (int i = 0; i < travelDaysList.size(); i++) {
            ArrayList<SceneryNode> travelDayList = travelDaysList.get(i);
            for (int kk = 0; kk < travelDayList.size(); kk++) {
                SceneryNode sceneryNode = travelDayList.get(kk);
                allDistance += sceneryNode.getDistancetonextnode();
                allTime += sceneryNode.getDurationtonextnode();
            }
        }
        routeUtil.setAllDistance(allDistance);
        routeUtil.setAllDriveTime(allTime);
        routeUtil.setDayScenicList(travelDaysList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Add-scenic results carry TravelScenicDetail JSON under "scenicDetail"; a null value
        // means nothing was picked.
        if (resultCode == ROUTE_ADD_SCENIC) {
            String scenicDetail = intent.getStringExtra("scenicDetail");
            if (scenicDetail == null) {
                return;
            } else {
                TravelScenicDetail travelScenicDetail = new Gson().fromJson(scenicDetail, TravelScenicDetail.class);
                List<SceneryNode> scenic = travelScenicDetail.getScenic();
                isChange = true;
                // Each added spot is appended to the selected day, and calculateRoute runs again,
                // resetting the counters and re-requesting every leg of that day.
                for (SceneryNode sceneryNode : scenic) {
                    nodeList.get(mPosition).add(sceneryNode);
                    detailAdapter.notifyDataSetChanged();
                    calculateRoute();
                }
            }
        } else if (resultCode == CHOOSE_ROUTE) {
            // Chooses the NewRoutePlan response or the pre-save snapshot; without the extra, the
            // old plan is used.
            boolean isNewRoute = intent.getBooleanExtra("isNewRoute", false);
            String result;
            if (isNewRoute) {
                result = newResult;
            } else {
                result = oldResult;
            }
            startIntent(result);
            finish();
        }
    }

    /**
     * Scroll callbacks are required by OnScrollListener; no scroll state is used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
