/*
 * Shows a grid of provinces and reports the one the user picks. getProvinces fetches the area
 * list; the web callback fills provinces, with the national entry first, and posts SUCCESS so the
 * handler binds the grid. Each pick, whether from the grid, the located-province label or the
 * search screen's result, goes through setResult and finish. Those two check whether the host is
 * AreaChooseActivity, so one fragment serves both the tab and that activity.
 */
package com.lantetor.xiaomei.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.AreaChooseActivity;
import com.lantetor.xiaomei.activities.AreaSearchActivity;
import com.lantetor.xiaomei.activities.ScenicListActivity;
import com.lantetor.xiaomei.base.BaseFragment;
import com.lantetor.xiaomei.bean.AreaProvincesBean;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Province picker: the destination tab, and AreaChooseActivity's screen. In the tab a pick opens
 * the area's scenic list (ScenicListActivity with extra "area"). In AreaChooseActivity every exit
 * that picks an area returns it as extra "area" with result code 1, whether it comes from the
 * grid, the located province or the search screen.
 */
public class DestinationFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Used both as the request code when starting the search screen and as the result code
     * onActivityResult waits for; picks leaving this screen carry 1 instead.
     */
    public static final int RESULT_CODE = 2;
    private final byte SUCCESS = 3;
    private GridView gvProvinces;
    private List<String> provinces;
    @SuppressLint("HandlerLeak")
    private Handler areaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    // Grid positions match indexes in provinces one to one, which onItemClick
                    // relies on; position 0 is the national entry.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.activity_area_item, provinces);
                    gvProvinces.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private Activity activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.area_choose_activity, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before initView, which tests the host's type to decide whether the return button
        // shows.
        activity = getActivity();

        initView();

        getProvinces();
    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * A picked area: AreaChooseActivity's result, or in the tab the area's scenic list.
     */
    private void setResult(int resultCode, Intent data) {
        if (activity instanceof AreaChooseActivity) {
            activity.setResult(resultCode, data);
        } else {
            // The same intent is reused, so ScenicListActivity receives the "area" extra set by
            // the caller.
            startActivity(data.setClass(activity, ScenicListActivity.class));
        }
    }

    /**
     * Closes AreaChooseActivity; the tab stays.
     */
    private void finish() {
        if (activity instanceof AreaChooseActivity) {
            activity.finish();
        }
    }

    private void initView() {
        gvProvinces = (GridView) findViewById(R.id.gv_provinces_Cities);

        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        TextView tvLocation = (TextView) findViewById(R.id.tv_location);
        RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
        registerBtn(ivReturn, rlSearch);
        // The return button is AreaChooseActivity's; the tab has none.
        if (!(activity instanceof AreaChooseActivity)) {
            ivReturn.setVisibility(View.GONE);
        }
        gvProvinces.setOnItemClickListener(this);
        // The label gets a click listener only when a province has been located, so an empty label
        // does nothing when tapped.
        if (!TextUtils.isEmpty(CommonData.locationProvince)) {
            if (tvLocation != null) {
                tvLocation.setText(CommonData.locationProvince);
                tvLocation.setOnClickListener(this);
            }
        }
        RelativeLayout rlLocation = (RelativeLayout) findViewById(R.id.rl_location);
        // In English the whole location row is hidden.
        if ("en".equals(CommonData.language)) {
            if (rlLocation != null) {
                rlLocation.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.rl_search:
                Intent intent = new Intent();
                intent.putExtra("mark", "Area");
                intent.setClass(activity, AreaSearchActivity.class);
                startActivityForResult(intent, RESULT_CODE);
                break;
            case R.id.tv_location:
                // The label's text is the located province, so it is returned as the area just
                // like a grid pick.
                String area = ((TextView) v).getText().toString();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("area", area);
                setResult(1, resultIntent);
                finish();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with the server returning two provinces, position 0 is the national string and
        // positions 1 and 2 are bean.data entries 0 and 1.
        String area = provinces.get(position);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("area", area);
        setResult(1, resultIntent);
        finish();
    }


    private void getProvinces() {
        showLoading();
        WebService.doRequest(0, WebInterface.AREA_LIST, null, new CallBack() {
            @Override
            public void success(int errorCode, String message, String responseMessage) {
                // This overload only hides the loading shown by getProvinces; the list is built in
                // the one-argument success below.
                hideLoading();
            }

            @Override
            public void success(String responseMessage) {
                AreaProvincesBean bean = new Gson().fromJson(responseMessage, AreaProvincesBean.class);

                // Any code other than 200 leaves provinces unset and the grid empty.
                if (bean.code == 200) {

                    provinces = new ArrayList<>();
                    // The national entry is added before the server's provinces, so it is always
                    // the first cell.
                    provinces.add(activity.getString(R.string.national));
                    for (int i = 0; i < bean.data.size(); i++) {

                        provinces.add(bean.data.get(i).province);
                    }

                    areaHandler.sendEmptyMessage(SUCCESS);
                }
            }

            @Override
            public void error(String responseMessage) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This tests the result code, not the request code, so the search screen must finish with
        // code 2 and an "area" extra; the area is then passed on with code 1.
        if (resultCode == RESULT_CODE) {
            Bundle bundle = data.getExtras();
            String area = bundle.getString("area");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("area", area);
            setResult(1, resultIntent);
            finish();
        }
    }

}
