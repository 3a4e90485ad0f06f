/*
 * Lets the user build a trip as a list of UserDemand entries, edit one entry at a time, and submit
 * the whole list for a route plan. The first entry comes from the launching intent, and later
 * entries come back from DestinationActivity through onActivityResult; each new entry becomes the
 * one being edited. editPosition links the demand list, the day counter and the theme grid: the
 * plus, minus, delete and theme actions all change the demand at that index. Submitting posts the
 * demands to the web service, passes the reply through routeHandler to NewRoutePlan, and that
 * result opens SpecificPlanActivity1.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.RecommendAdapter;
import com.lantetor.xiaomei.adapter.ThemeAdapter;
import com.lantetor.xiaomei.adapter.UserDemandAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.travel.UserDemand;
import com.lantetor.xiaomei.bean.travel.UserDemands;
import com.lantetor.xiaomei.calcute.NewRoutePlan;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.XMDialog;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.view.MyListView;

import java.util.Map;

public class RouteCustomizationActivity1 extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Request code used to start DestinationActivity; onActivityResult compares the returned
     * result code with this same value.
     */
    public static final int ADD_DESTINATION = 0x12;
    /**
     * Message code that routeHandler uses to recognise a successful route reply.
     */
    private final static int FINISH_PLAN = 0x13;
    private UserDemandAdapter demandAdapter;
    private RecommendAdapter recommendAdapter;
    private ThemeAdapter themeAdapter;
    private LinearLayout llMove;
    // 编辑过的某一个旅游行程
    private int editPosition = -1;
    private TextView tvDestination;
    private TextView tvDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_customization1);

        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // The "type" extra must be present, because it is compared by equals; only the "景区" type
        // also reads a "theme" extra.
        String destination = getIntent().getStringExtra("destination");
        String type = getIntent().getStringExtra("type");
        String theme = null;
        if (type.equals("景区")) {
            theme = getIntent().getStringExtra("theme");
        }
        addDestination(destination, type, theme);
    }

    /**
     * A new demand defaults to one day with unit "天". A non-empty theme marks it scenic, and
     * onItemClick later refuses theme changes for scenic entries.
     */
    private void addDestination(String destination, String type,
                                String theme) {
        UserDemand demand = new UserDemand();
        demand.setUserDestination(destination);
        demand.setDayOrHour("天");
        demand.setDuration(1);
        if (!TextUtils.isEmpty(theme)) {
            demand.setTheme(theme);
            demand.setScenic(true);
        } else {
            demand.setScenic(false);
        }
        demand.setTypeOfDestination(type);
        demandAdapter.addDestination(demand);
        demandAdapter.notifyDataSetChanged();
        // The new demand is appended last, so count - 1 selects it for editing; for example, a
        // third entry is edited at index 2.
        editDestination(demandAdapter.getCount() - 1);
    }

    /**
     * Makes the entry at position the edited one and shows its destination and duration. Its
     * stored theme is a space-separated list of 1-based grid numbers, so "2 5" reapplies grid
     * positions 1 and 4.
     */
    private void editDestination(int position) {
        editPosition = position;
        // The grid is reset before the entry's themes are reapplied, because each setThemes call
        // writes the grid's combined state back onto this demand.
        themeAdapter.setAllThemesEmpty();
        UserDemand demand = demandAdapter.getItem(position);
        tvDestination.setText(demand.getUserDestination());
        tvDays.setText(demand.getDuration() + "");
        if (!TextUtils.isEmpty(demand.getTheme())) {
            String[] split = demand.getTheme().split(" ");
            for (String s : split) {
                setThemes(Integer.parseInt(s) - 1);
            }
        }
    }

    private void initView() {
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);

        MyListView demandList = (MyListView) findViewById(R.id
                .lv_route_data);
        // Created even if the list view is missing, because every editing action reads and writes
        // entries through this adapter.
        demandAdapter = new UserDemandAdapter(this, null);
        if (demandList != null) {
            demandList.setAdapter(demandAdapter);
            // The activity listens to all three lists; onItemClick tells them apart by adapter
            // type.
            demandList.setOnItemClickListener(this);
        }

        MyListView recommendList = (MyListView) findViewById(R.id
                .lv_recommend);
        recommendAdapter = new RecommendAdapter(this, null);
        if (recommendList != null) {
            recommendList.setAdapter(recommendAdapter);
            recommendList.setOnItemClickListener(this);
        }

        llMove = (LinearLayout) findViewById(R.id.ll_move);

        GridView gridView = (GridView) findViewById(R.id.themes);
        themeAdapter = new ThemeAdapter(this);
        if (gridView != null) {
            gridView.setAdapter(themeAdapter);
            gridView.setOnItemClickListener(this);
        }

        tvDestination = (TextView) findViewById(R.id.tv_destination);
        tvDays = (TextView) findViewById(R.id.tv_days);
        TextView tvAddDestination = (TextView) findViewById(R.id
                .tv_add_destination);
        TextView tvCreateRoute = (TextView) findViewById(R.id.tv_create_route);
        ImageView addDays = (ImageView) findViewById(R.id.iv_adds);
        ImageView reduceDays = (ImageView) findViewById(R.id.iv_reduce);
        ImageView ivDelete = (ImageView) findViewById(R.id.iv_delete);

        registerBtn(ivReturn, tvAddDestination, addDays, reduceDays,
                tvCreateRoute, ivDelete);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.iv_return:
                isReturn();
                break;
            case R.id.tv_add_destination:
                Intent intent = new Intent();
                intent.setClass(this, DestinationActivity.class);
                startActivityForResult(intent, ADD_DESTINATION);
                break;
            case R.id.iv_adds:
                String ss = tvDays.getText().toString();
                // The day count is read from tvDays, which editDestination keeps matched to the
                // edited demand; empty text counts as 0. At 7 the step stops with a toast, so
                // durations stay at or below 7. For example, 3 becomes 4 on both the demand and
                // the label.
                int days = TextUtils.isEmpty(ss) ? 0 : Integer.valueOf(ss);
                if (days == 7) {
                    T.showShort(getString(R.string.max_day));
                    return;
                }
                UserDemand demand1 = demandAdapter.getItem(editPosition);
                demand1.setDuration(++days);
                tvDays.setText("" + days);
                demandAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_reduce:
                String s = tvDays.getText().toString();
                // Mirror of the plus button with a lower bound of 1: at 1 only the toast is shown,
                // and otherwise, for example, 2 becomes 1.
                int daytime = TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);
                if (daytime == 1) {
                    T.showShort(getString(R.string.min_day));
                    return;
                }
                UserDemand demand2 = demandAdapter.getItem(editPosition);
                demand2.setDuration(--daytime);
                tvDays.setText("" + daytime);
                demandAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_create_route:
                // Every entry in the list is packed into one UserDemands and submitted.
                UserDemands demands = new UserDemands();
                demands.setUserDemands(demandAdapter.getUserDemands());
                finishEdit(demands);
                break;
            case R.id.iv_delete:
                // Deleting the only entry closes the screen instead of leaving an empty list.
                if (demandAdapter.getUserDemands().size() == 1) {
                    finish();
                    return;
                }
                // Removes the edited entry and then edits whichever entry is now last; with three
                // entries, deleting index 0 leaves two, and index 1 becomes edited.
                demandAdapter.getUserDemands().remove(editPosition);
                demandAdapter.notifyDataSetChanged();
                editDestination(demandAdapter.getCount() - 1);
                break;
        }
    }

    /**
     * Shows loading before the request and keeps the demands in CommonData.demands, which
     * routeHandler later passes to NewRoutePlan. Code 200 continues through routeHandler. Code 204
     * or an empty reply hides loading and reports that no spot was found. A request error hides
     * loading after a failure toast.
     */
    private void finishEdit(UserDemands demands) {
        showLoading(getString(R.string.loading));
        Map<String, Object> map = demands.toUploadMap();
        CommonData.demands = demands.getSuUserDemands();
        WebService.doRequest(1, WebInterface.GET_TRIP, map, new
                CallBack() {
                    @Override
                    public void success(int code, String desc, String response) {
                        T.log(response);
                        // routeHandler was created on the activity's thread, so posting the reply
                        // to it moves route planning and dialogs onto that thread, whichever
                        // thread runs this callback.
                        if (code == 200) {
                            Message message = Message.obtain();
                            message.obj = response;
                            message.what = FINISH_PLAN;
                            routeHandler.sendMessage(message);
                        } else if (code == 204 || TextUtils.isEmpty(response)) {
                            hideLoading();
                            toast(getString(R.string.no_find_spot));
                        }
                    }

                    @Override
                    public void success(String message) {
                        T.log(message);
                    }

                    @Override
                    public void error(String response) {
                        toast(getString(R.string.custom_failure));
                        hideLoading();
                    }
                });
    }

    private Handler routeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FINISH_PLAN:
                    // NewRoutePlan receives the raw reply together with the demands saved in
                    // finishEdit, and reports back through getRouteData.
                    final String result = msg.obj.toString();
                    final Intent intent = new Intent();
                    new NewRoutePlan(RouteCustomizationActivity1.this, result,
                            CommonData.demands, new NewRoutePlan
                            .RouteCalculateResult() {
                        @Override
                        public void getRouteData(final String route, int
                                time, final int
                                                         surplus, boolean
                                                         isNevigation) {
                            hideLoading();
                            // When time is greater than surplus, for example 5 against 3, a dialog
                            // shows the surplus figure and opens the plan only if index 1 is
                            // chosen. Otherwise the plan opens directly, with the route in the
                            // "result" extra.
                            if (time > surplus) {
                                XMDialog.showDialog(getString(R.string
                                                .prompt),
                                        getString(R.string
                                                .find_day) + surplus
                                                + getString(R.string
                                                .day_trip), 4,
                                        new XMDialog.DialogResult() {
                                            @Override
                                            public void clickResult(int index) {
                                                if (index == 1) {
                                                    intent.putExtra("result",
                                                            route);
                                                    intent.setClass(RouteCustomizationActivity1.this,
                                                            SpecificPlanActivity1.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                            } else {
                                intent.putExtra("result", route);
                                intent.setClass(
                                        RouteCustomizationActivity1.this,
                                        SpecificPlanActivity1.class);
                                startActivity(intent);
                            }
                        }
                    });
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Theme taps do nothing until an entry is being edited, and scenic entries keep the theme
        // they came with.
        if (parent.getAdapter() instanceof ThemeAdapter) {
            if (editPosition != -1) {
                if (demandAdapter.getItem(editPosition).isScenic()) {
                    T.showShort(getString(R.string.scenic_theme_sure));
                    return;
                } else {
                    setThemes(position);
                }
            }
        } else if (parent.getAdapter() instanceof UserDemandAdapter) {
            // Tapping a demand slides the editor panel in and makes that demand the edited one;
            // taps on the recommendation list match neither branch.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim
                    .push_left_in);
            llMove.setAnimation(animation);
            llMove.startAnimation(animation);
            editDestination(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a pick from DestinationActivity the same way as the launching intent:
        // destination and type, plus a theme only for "景区".
        if (resultCode == ADD_DESTINATION) {
            String destination = data.getStringExtra("destination");
            String type = data.getStringExtra("type");
            String theme = null;
            if (type.equals("景区")) {
                theme = data.getStringExtra("theme");
            }
            addDestination(destination, type, theme);
        }
    }

    /**
     * Changes the tapped cell's state, then stores the grid's combined theme string on the edited
     * demand, so the demand always matches the grid.
     */
    private void setThemes(int position) {
        themeAdapter.changeState(position);
        themeAdapter.notifyDataSetChanged();
        String theme = themeAdapter.getThemes();
        UserDemand demand = demandAdapter.getItem(editPosition);
        demand.setTheme(theme);
        demandAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the same exit confirmation as the return button; the dialog alone closes the
        // screen, so the event is not passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isReturn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before leaving; only dialog index 1 finishes the activity, and any other choice stays
     * on the editor.
     */
    private void isReturn() {
        XMDialog.showDialog(getString(R.string.is_editor), getString(R.string
                        .is_exit_edit),
                4, new XMDialog.DialogResult() {
                    @Override
                    public void clickResult(int index) {
                        if (index == 1)
                            finish();
                    }
                });
    }
}
