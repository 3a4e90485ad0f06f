/*
 * Shows the current user's comments as a list loaded in pages. getRemarks asks for the from/to
 * range held by page; its callback sets the footer state and posts the parsed list to
 * userRemarkHandler, which appends it to the adapter. The state field links the request callback
 * with the scroll listener: another page is requested only when the list comes to rest with the
 * footer visible and the state is BEFORE_LOADING. Tapping an item opens RemarkDetailActivity with
 * that remark as JSON.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.UserRemarkAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.PageDeal;
import com.lantetor.xiaomei.bean.SpotRemark;
import com.lantetor.xiaomei.bean.UserComments;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户评价列表界面
 * 
 * 
 */
public class UserRemarkListActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private View footerView;
    /**
     * Gives the from/to range for each request; checkNoMore and addOne on it decide whether
     * another page follows and move the range on.
     */
    private PageDeal page = new PageDeal(0, 10);
    /**
     * One of the four footer constants; it starts at 0, which is BEFORE_LOADING.
     */
    private byte state;

    private UserRemarkAdapter adapter;
    /**
     * Read once when the activity is built and sent as the last doRequest argument.
     */
    private String userId = SharePreferenceData.getInstance().getShareMessage("userId");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list);

        initView();
        initData();
    }

    private void initView() {
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        if (ivReturn != null) {
            ivReturn.setOnClickListener(this);
        }
        ListView lv = (ListView) findViewById(R.id.lv_normal);
        if (lv != null) {
            adapter = new UserRemarkAdapter(new ArrayList<SpotRemark>(), this);
            lv.setAdapter(adapter);
            footerView = LayoutInflater.from(UserRemarkListActivity.this).inflate(R.layout.home_list_more, null);
            // The footer takes the last list position, which onScrollStateChanged uses to detect
            // that the end was reached.
            lv.addFooterView(footerView);
            lv.setOnScrollListener(this);
            lv.setOnItemClickListener(this);
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(R.string.my_comments);
        }
    }

    private void initData() {
        getRemarks();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;

            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler userRemarkHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    // The list comes from the request callback; addRemarks adds it to what is
                    // shown rather than replacing it.
                    List<SpotRemark> list = (List<SpotRemark>) msg.obj;
                    adapter.addRemarks(list);
                    adapter.notifyDataSetChanged();
                    break;
                case SET_FOOTER:
                    setFooterViewState();
                    break;

                default:
                    break;
            }
        }
    };
    /** json结果转换后回调刷新listAdapter */
    private final byte REFRESH_LIST = 0;
    /** 回调刷新footerView */
    private final byte SET_FOOTER = 1;

    private void getRemarks() {
        Map<String, Object> params = new HashMap<String, Object>(5);
        // Comments are asked for ordered by "time" within the page's range.
        params.put("by", "time");
        params.put("from", page.getFrom());
        params.put("to", page.getTo());

        WebService.doRequest(0, WebInterface.USER_REMARKS, params, new CallBack() {
            @Override
            public void success(int resultCode, String message, String data) {
                hideLoading();
                if (resultCode == 200) {
                    // The comment list is parsed from the data JSON, not from message.
                    List<SpotRemark> list = new Gson().fromJson(data, UserComments.class).getComments();// json信息转换为数据集合
                    // 判断是否有下一页
                    if (page.checkNoMore(list.size())) {
                        // Too few results for another page: the footer shows no_more and scrolling
                        // no longer loads.
                        state = NO_MORE;
                        userRemarkHandler.sendEmptyMessage(SET_FOOTER);
                    } else {
                        // The range moves on before the list is posted, so the next scroll asks
                        // for the following page.
                        page.addOne();
                        state = BEFORE_LOADING;
                        userRemarkHandler.sendEmptyMessage(SET_FOOTER);
                    }
                    // 回调给刷新列表
                    Message msg1 = Message.obtain();
                    msg1.what = REFRESH_LIST;
                    msg1.obj = list;
                    userRemarkHandler.sendMessage(msg1);
                } else if (resultCode == 204) {
                    if (page.getFrom() == 0) {
                        state = NO_ONE;
                        userRemarkHandler.sendEmptyMessage(SET_FOOTER);
                    } else {
                        state = NO_MORE;
                        userRemarkHandler.sendEmptyMessage(SET_FOOTER);
                    }
                }

            }

            @Override
            public void error(String msg) {
                hideLoading();
                // The same range may be asked for again by scrolling to the footer.
                state = BEFORE_LOADING;
                userRemarkHandler.sendEmptyMessage(SET_FOOTER);
            }

            @Override
            public void success(String json) {
            }
        }, userId);
    }

    private void setFooterViewState() {
        // Views are looked up on each call; NO_MORE and NO_ONE also make the text visible.
        ProgressBar pb = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        TextView tv = (TextView) footerView.findViewById(R.id.tv_desc);
        switch (state) {
            case BEFORE_LOADING:
                pb.setVisibility(View.GONE);
                tv.setText(getString(R.string.load_more));
                break;

            case LOADING:
                pb.setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.loading));
                break;
            case NO_MORE:
                pb.setVisibility(View.GONE);
                tv.setText(getString(R.string.no_more));
                tv.setVisibility(View.VISIBLE);
                break;
            case NO_ONE:
                pb.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.no_comments);
                break;

            default:
                break;
        }
    }

    private final byte BEFORE_LOADING = 0;
    private final byte LOADING = 1;
    private final byte NO_MORE = 2;
    private final byte NO_ONE = 3;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // getCount includes the footer, so with 10 comments the count is 11 and the check
            // passes when position 10, the footer, is visible.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && state == BEFORE_LOADING) {
                // Switching to LOADING first keeps later idle events from sending the same request
                // again before the callback sets a new state.
                state = LOADING;
                setFooterViewState();
                getRemarks();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // The tapped remark is serialized with Gson under "spotRemark" for the detail screen.
        i.putExtra("spotRemark", new Gson().toJson(adapter.getItem(position)));
        i.setClass(this, RemarkDetailActivity.class);
        startActivity(i);
    }

    /**
     * Loading is decided in onScrollStateChanged, so nothing is needed on each scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
