/*
 * Compares an old and a new travel route side by side and lets the user pick one. Both routes
 * arrive as JSON in the "oldRouteData" and "newRouteData" extras. Gson parses them into RouteGson,
 * and their TravelRouteUtil data fill two day-by-day lists along with drive-time and distance
 * labels. The two select icons set the isNewRoute flag through dealSelect, and save returns that
 * flag to the caller with result code ChangeRouteActivity.CHOOSE_ROUTE before closing.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.travel.RouteGson;
import com.lantetor.xiaomei.bean.travel.TravelRouteUtil;
import com.lantetor.xiaomei.calcute.SceneryNode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RouteOptimizeActivity extends BaseActivity {


    TextView tvNewTime, tvOldTime, tvDistance, tvOldDistance;
    ImageView ivOldSelect, ivNewSelect;
    ListView lvOldRoute, lvNewRoute;
    /**
     * True while the new route is chosen; initData starts it as true.
     */
    boolean isNewRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_optimize);
        initView();
        initData();
    }

    private void initView() {
        tvNewTime = (TextView) findViewById(R.id.tv_drive_new_time);
        tvOldTime = (TextView) findViewById(R.id.tv_drive_old_time);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvOldDistance = (TextView) findViewById(R.id.tv_old_distance);

        TextView tvSave = (TextView) findViewById(R.id.tv_save);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        ivOldSelect = (ImageView) findViewById(R.id.iv_old_selected_route);
        ivNewSelect = (ImageView) findViewById(R.id.iv_new_selected_route);
        lvOldRoute = (ListView) findViewById(R.id.lv_old_route);
        lvNewRoute = (ListView) findViewById(R.id.lv_new_route);

        registerBtn(ivOldSelect, ivNewSelect, ivReturn, tvSave);
    }

    private void initData() {
        // Preselects the new route, which depends on initView having found both select icons
        // already.
        dealSelect(true);
        String oldRouteData = getIntent().getStringExtra("oldRouteData");
        String newRouteData = getIntent().getStringExtra("newRouteData");

        TravelRouteUtil oldRoute = new Gson().fromJson(oldRouteData,
                RouteGson.class).getData();
        TravelRouteUtil newRoute = new Gson().fromJson(newRouteData,
                RouteGson.class).getData();

        initRoute(lvOldRoute, oldRoute);
        initRoute(lvNewRoute, newRoute);

        // "#0.00" keeps at least one integer digit and two decimals, so 3.456 shows "3.46" and 0.5
        // shows "0.50". Distances use one decimal, so 12.34 shows "12.3". The decimal separator
        // follows the default locale.
        String oldTime = new DecimalFormat("#0.00").format(oldRoute
                .getAllDriveTime());
        String newTime = new DecimalFormat("#0.00").format(newRoute
                .getAllDriveTime());
        String oldDis = new DecimalFormat("#0.0").format(oldRoute
                .getAllDistance());
        String newDis = new DecimalFormat("#0.0").format(newRoute
                .getAllDistance());
        tvNewTime.setText(newTime);
        tvOldTime.setText(oldTime);
        tvDistance.setText(newDis);
        tvOldDistance.setText(oldDis);
    }

    /**
     * Builds one line per day, such as the day label followed by " A → B →". Dropping the final
     * character leaves " A → B ". A day with no stops shows its label alone.
     */
    private void initRoute(ListView listView, TravelRouteUtil route) {
        ArrayList<ArrayList<SceneryNode>> dayScenicList = route
                .getDayScenicList();
        final List<String> days = new ArrayList<>();
        for (int i = 0; i < dayScenicList.size(); i++) {
            ArrayList<SceneryNode> scenes = dayScenicList.get(i);
            String line = getString(R.string.the) + (i + 1) + getString(R.string
                    .day);
            for (int j = 0; j < scenes.size(); j++) {
                line += " " + scenes.get(j).getName() + " →";
            }
            days.add(scenes.isEmpty() ? line : line.substring(0, line.length() - 1));

        }
        // Simple adapter over the prepared day strings; getItem returns null, so a row's text is
        // available only through days.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return days.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row is inflated fresh from textview_route_inputs and shows the day line in
                // the grey text color.
                View view = View.inflate(RouteOptimizeActivity.this, R.layout
                        .textview_route_inputs, null);
                TextView tvDay = (TextView) view.findViewById(R.id
                        .tv_item_days);
                tvDay.setTextColor(getResources().getColor(R.color
                        .text989898));
                tvDay.setText(days.get(position));
                return view;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_old_selected_route:
                dealSelect(false);

                break;
            case R.id.iv_new_selected_route:
                dealSelect(true);

                break;
            case R.id.tv_save:
                Intent intent = new Intent();
                intent.setClass(this, ChangeAddScenicActivity.class);
                // Only the isNewRoute extra carries the choice back; the caller reads it along
                // with result code ChangeRouteActivity.CHOOSE_ROUTE.
                intent.putExtra("isNewRoute", isNewRoute);
                setResult(ChangeRouteActivity.CHOOSE_ROUTE, intent);
                finish();
                break;
        }
    }

    /**
     * Keeps exactly one of the two icons selected and keeps isNewRoute in step with them.
     */
    private void dealSelect(boolean isSelectNewRoute) {
        isNewRoute = isSelectNewRoute;
        ivNewSelect.setSelected(isSelectNewRoute);
        ivOldSelect.setSelected(!isSelectNewRoute);
    }
}
