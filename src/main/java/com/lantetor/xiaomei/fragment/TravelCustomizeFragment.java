/*
 * Lets the user pick a destination either among areas (cities) or among scenic spots, with a
 * SortUtil showing the list for the current mode. City data in CommonData.allCities is shown at
 * once and fetched through LantetorDealMuch when missing. Scenic data in CommonData.allScenics is
 * fetched from the server on the first switch to that mode and reused afterwards. Both redraws go
 * through the handler, which calls SortUtil. The search button opens PlanSearchActivity, and its
 * result-code-18 answer becomes a destination result for the host activity, which then closes.
 */
package com.lantetor.xiaomei.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.MainActivity;
import com.lantetor.xiaomei.activities.PlanSearchActivity;
import com.lantetor.xiaomei.activities.RouteCustomizationActivity1;
import com.lantetor.xiaomei.base.BaseFragment;
import com.lantetor.xiaomei.bean.AllCitiesOrScenic;
import com.lantetor.xiaomei.bean.travel.ScenicData;
import com.lantetor.xiaomei.bean.travel.ScenicListBean;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.LantetorDealMuch;
import com.lantetor.xiaomei.tools.address.SortUtil;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目的地选择: the travel customize tab of MainActivity, and the screen of DestinationActivity
 * (started for a result, where a pick is handed back).
 */

public class TravelCustomizeFragment extends BaseFragment{
    private Activity activity;
    /**
     * False means area mode, which the screen starts in; dealTypeChoose is the only place in this
     * class that flips it.
     */
    private boolean isScenic; //是景点还是地区

    private TextView tvArea;
    private TextView tvScenic;
    /**
     * Built once in initView from the inflated view; the handler asks it to redraw from city or
     * scenic data.
     */
    private SortUtil sortUtil;
    private View view;

    /**
     * Message codes for the handler: CITIES_DATA redraws the area list and SCENIC_DATA redraws the
     * scenic list.
     */
    private final int CITIES_DATA = 1;
    private final int SCENIC_DATA = 2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept while the tab is away, so its mode and list stay as they were.
        if (view == null) {
            activity = getActivity();
            view = View.inflate(activity, R.layout.frag_travel_customize, null);
            // initView must run before initData, because it creates sortUtil, which the
            // CITIES_DATA message sent by initData uses.
            initView();
            initData();
        }
        return view;
    }

    private void initData() {
        // Shows whatever city data is cached right away. When none is cached, getCityList is
        // handed a CITIES_DATA message of this same handler.
        handler.sendEmptyMessage(CITIES_DATA);
        if (CommonData.allCities == null) {
            LantetorDealMuch.getCityList(handler.obtainMessage(CITIES_DATA));
        }
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CITIES_DATA:
                    sortUtil.freshCitiesData();
                    break;
                case SCENIC_DATA:
                    sortUtil.freshScenicData();
                    break;
            }
        }
    };

    private void initView() {
        tvArea = (TextView) view.findViewById(R.id.tv_area);
        tvScenic = (TextView) view.findViewById(R.id.tv_scenic);
        ImageView ivSearch = (ImageView) view.findViewById(R.id.iv_search);
        ImageView ivReturn = (ImageView) view.findViewById(R.id.iv_return);
        // Inside MainActivity this screen is a tab, so the return button is hidden; in other hosts
        // it closes the host.
        if (activity instanceof MainActivity) {
            ivReturn.setVisibility(View.GONE);
        }
        TextView tvNowLocation = (TextView) view.findViewById(R.id.tv_now_location);
        // Area mode is the start state, matching isScenic being false.
        tvArea.setSelected(true);

        registerBtn(tvArea, tvScenic,ivReturn, ivSearch);

        // isScenic is always false at this point and is passed by value. In this class, later mode
        // switches reach SortUtil only through the handler's fresh calls.
        sortUtil = new SortUtil(activity, CommonData.allCities, isScenic, view);
        if (!TextUtils.isEmpty(CommonData.location)) {
            tvNowLocation.setText(CommonData.location);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                activity.finish();
                break;
            case R.id.tv_area:
                // Acts only when leaving scenic mode, so a tap on the tab that is already selected
                // does nothing.
                if (isScenic) {
                    dealTypeChoose();
                    handler.sendEmptyMessage(CITIES_DATA);
                }
                break;
            case R.id.tv_scenic:
                if (!isScenic) {
                    dealTypeChoose();
                    // The scenic list is fetched only while CommonData holds none, so later
                    // switches redraw from the cached copy.
                    if (CommonData.allScenics == null) {
                        showLoading();
                        getScenicList();
                    } else {
                        handler.sendEmptyMessage(SCENIC_DATA);
                    }
                }
                break;
            case R.id.iv_search:
                Intent intent = new Intent();
                intent.putExtra("isScenic", isScenic);
                // Only a caller waiting for a result gets the pick back; the tab goes on to the trip.
                if (activity.getCallingActivity() != null) {
                    // PlanSearchActivity is started for a result either way; onActivityResult acts
                    // only on result code 18.
                    intent.putExtra("fromActivity", "fromActivity");
                }
                intent.setClass(activity, PlanSearchActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void dealTypeChoose() {
        // Reads isScenic before flipping it. From area mode (false), tvArea is deselected and
        // tvScenic selected and turned white, tvArea takes the accent colour, and then isScenic
        // becomes true.
        tvArea.setSelected(isScenic);
        tvScenic.setSelected(!isScenic);
        if (isScenic) {
            tvArea.setTextColor(Color.WHITE);
            tvScenic.setTextColor(Color.parseColor("#37A6ff"));
        } else {
            tvScenic.setTextColor(Color.WHITE);
            tvArea.setTextColor(Color.parseColor("#37A6ff"));
        }
        isScenic = !isScenic;
    }

    public void getScenicList() {
        Map<String, Object> params = new HashMap<>(3);
        // A limit of 10000 asks for the whole scenic list in one request.
        params.put("limit", 10000);
        WebService.doRequest(0, WebInterface.TRAVEL_SCENIC, params, new CallBack() {
            @Override
            public void success(int tag, String url, String result) {
                // Only a tag of 200 is handled. The loading indicator is hidden before parsing, so
                // it also goes away when the body has no list.
                if (tag == 200) {
                    hideLoading();
                    ScenicListBean scenicListBean = new Gson().fromJson(result, ScenicListBean.class);
                    if (scenicListBean == null || scenicListBean.getScenicList() == null) {
                        return;
                    }
                    List<ScenicData> scenicList = scenicListBean.getScenicList();
                    // Three parallel arrays indexed like the server list, so index i names, themes
                    // and identifies the same spot.
                    String[] scenicNames = new String[scenicList.size()];
                    String[] scenicThemes = new String[scenicList.size()];
                    int[] scenicIds = new int[scenicList.size()];

                    for (int i = 0; i < scenicNames.length; i++) {
                        scenicNames[i] = scenicList.get(i).getScenicName();
                        if (!TextUtils.isEmpty(scenicList.get(i).getTheme())) {
                            // Commas become spaces, so a theme of "a,b" is stored as "a b". An
                            // empty or null theme leaves null in that slot.
                            scenicThemes[i] = scenicList.get(i).getTheme().replace(",", " ");
                        }
                        scenicIds[i] = scenicList.get(i).getScenicId();
                    }
                    // An existing AllCitiesOrScenic object is reused, and its three arrays are
                    // replaced.
                    if (CommonData.allScenics == null) {
                        CommonData.allScenics = new AllCitiesOrScenic();
                    }
                    CommonData.allScenics.setScenicName(scenicNames);
                    CommonData.allScenics.setTheme(scenicThemes);
                    CommonData.allScenics.setScenicsId(scenicIds);
                    handler.sendEmptyMessage(SCENIC_DATA);
                }
            }

            @Override
            public void error(String msg) {

            }

            @Override
            public void success(String result) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 is the result code this screen expects from PlanSearchActivity. Any other code, or no
        // data, leaves the host open.
        if (resultCode == 18 && data!=null) {
            Intent intent = new Intent();
            intent.putExtra("destination", data.getStringExtra("destination"));
            // A scenic pick also carries its theme; every other type is passed on as an area.
            if (data.getStringExtra("type").equals("景区")) {
                intent.putExtra("theme", data.getStringExtra("theme"));
                intent.putExtra("type", "景区");
            } else {
                intent.putExtra("type", "区域");
            }
            intent.setClass(activity, RouteCustomizationActivity1.class);
            // The host returns the same code 18 to whatever started it and then closes, so the
            // pick reaches that caller.
            activity.setResult(18, intent);
            activity.finish();
        }
    }
}
