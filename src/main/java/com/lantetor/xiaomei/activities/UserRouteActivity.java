/*
 * Shows the signed-in user's saved routes as a paged list that loads more when the user scrolls to
 * its end. getRoutes asks USER_ROUTES for one page for the stored userId, and its web callback
 * posts messages to userRouteHandler. The handler appends the routes to the adapter and redraws
 * the footer on the main thread. The byte field state is shared by the callback, the scroll
 * listener and setFooterViewState: it decides whether a new request may start and which text the
 * footer shows. Tapping a route turns it into JSON and opens UserRouteDetailActivity.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.UserRouteAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.PageDeal;
import com.lantetor.xiaomei.bean.Route;
import com.lantetor.xiaomei.bean.RouteContainer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRouteActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private UserRouteAdapter adapter;
    /**
     * Paging window sent as from/to with each request; it is advanced only after a page that
     * checkNoMore does not judge to be the last.
     */
    private PageDeal page = new PageDeal(0, 10);
    /**
     * Read once when the activity is built, and sent with every route request.
     */
    private String userId = SharePreferenceData.getInstance().getShareMessage("userId");
    private View footerView;
    private final byte REFRESH_LIST = 0;
    private final byte SET_FOOTER = 1;
    /**
     * Starts at 0, which equals BEFORE_LOADING, so the first scroll to the end is allowed to load
     * the next page.
     */
    private byte state;
    /**
     * Built with no Looper argument on the thread that creates the activity, so it binds to the
     * main looper. The web callback sends its messages here, so adapter and footer changes run on
     * that thread. Messages are handled in the order sent, so the footer update comes before the
     * list refresh.
     */
    private Handler userRouteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    List list = (List) msg.obj;
                    adapter.addRoutes(list);
                    adapter.notifyDataSetChanged();
                    break;
                case SET_FOOTER:
                    setFooterViewState();
                    break;
            }

        }
    };
    private final byte BEFORE_LOADING = 0;
    private final byte LOADING = 1;
    private final byte NO_MORE = 2;
    private final byte NO_ONE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_normal_list);
        this.initView();
        this.initData();
    }

    private void initView() {
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        if (ivReturn != null) {
            ivReturn.setOnClickListener(this);
        }

        ListView lvNormal = (ListView) findViewById(R.id.lv_normal);
        if (lvNormal != null) {
            adapter = new UserRouteAdapter(new ArrayList<Route>(), this);
            lvNormal.setAdapter(adapter);
            footerView = LayoutInflater.from(this).inflate(R.layout.home_list_more, null);
            lvNormal.addFooterView(footerView);
            lvNormal.setOnScrollListener(this);
            lvNormal.setOnItemClickListener(this);
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.my_route));
        }
    }

    private void initData() {
        this.getRoutes();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                this.finish();
                break;
        }
    }

    private void getRoutes() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("by", "time");
        parameters.put("from", page.getFrom());
        parameters.put("to", page.getTo());
        showLoading();
        WebService.doRequest(0, WebInterface.USER_ROUTES, parameters, new CallBack() {
            @Override
            public void success(String resultInfo) {
            }

            @Override
            public void success(int result, String msg, String data) {
                hideLoading();
                if (result == 200) {
                    RouteContainer container = new Gson().fromJson(data, RouteContainer.class);
                    List<Route> routes = container.getRoutes();
                    // When checkNoMore judges this page the last from its size, the footer shows
                    // no_more and scrolling stops fetching. Otherwise addOne advances the window
                    // before the footer returns to load_more, so the next scroll asks for the
                    // following page.
                    if (page.checkNoMore(routes.size())) {
                        state = NO_MORE;
                        userRouteHandler.sendEmptyMessage(SET_FOOTER);
                    } else {
                        page.addOne();
                        state = BEFORE_LOADING;
                        userRouteHandler.sendEmptyMessage(SET_FOOTER);
                    }
                    // The routes are appended, not swapped in, so each page adds to the rows
                    // already shown.
                    Message msg1 = Message.obtain();
                    msg1.what = REFRESH_LIST;
                    msg1.obj = routes;
                    userRouteHandler.sendMessage(msg1);
                } else if (result == 204) {//无内容
                    // A from of 0 means the window was never advanced, so an empty reply here
                    // means the user has no routes at all.
                    if (page.getFrom() == 0) {//初次请求就无内容
                        state = NO_ONE;
                        userRouteHandler.sendEmptyMessage(SET_FOOTER);
                    } else {
                        state = NO_MORE;
                        userRouteHandler.sendEmptyMessage(SET_FOOTER);
                    }
                }
            }

            @Override
            public void error(String error) {
                // Resetting to BEFORE_LOADING lets the next scroll to the end retry the same page,
                // since the window was not advanced.
                hideLoading();
                state = BEFORE_LOADING;
                userRouteHandler.sendEmptyMessage(SET_FOOTER);
            }
        }, userId);
    }

    /*
    * 本方法负责根据不同状态改变footer视图
    * */
    private void setFooterViewState() {
        ProgressBar pb = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        TextView tvDesc = (TextView) footerView.findViewById(R.id.tv_desc);
        switch (state) {
            case BEFORE_LOADING:
                pb.setVisibility(View.GONE);
                tvDesc.setText(getString(R.string.load_more));
                break;
            case LOADING:
                pb.setVisibility(View.VISIBLE);
                tvDesc.setText(getString(R.string.loading));
                break;
            case NO_MORE:
                pb.setVisibility(View.GONE);
                tvDesc.setText(getString(R.string.no_more));
                tvDesc.setVisibility(View.VISIBLE);
                break;
            case NO_ONE:
                pb.setVisibility(View.GONE);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(getString(R.string.no_route));
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer. With 10 routes the count is 11, so the check passes once
        // position 10, the footer, is visible. The request starts only from BEFORE_LOADING and
        // switches state to LOADING first, so repeated idle events do not send duplicate requests
        // while one is running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)
                && state == BEFORE_LOADING) {
            state = LOADING;
            setFooterViewState();
            getRoutes();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits after the adapter's rows. With 10 routes it is at position 10 and fails
        // this test, so only real routes open the detail screen.
        if (position < adapter.getCount()) {
            Route route = adapter.getItem(position);
            Intent intent = new Intent();
            // The route travels as JSON under "route", which UserRouteDetailActivity parses back
            // into a Route.
            intent.putExtra("route", new Gson().toJson(route));
            intent.setClass(this, UserRouteDetailActivity.class);
            this.startActivity(intent);
        }
    }
}
