package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.AreaProvincesBean;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Province picker. Every exit that picks an area returns it as extra "area" with result code 1,
 * whether it comes from the grid, the located province or the search screen.
 */
public class AreaChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Also used as the request code for AreaSearchActivity.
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
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AreaChooseActivity.this, R.layout.activity_area_item, provinces);
                    gvProvinces.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        getProvinces();
    }

    private void initView() {
        setContentView(R.layout.area_choose_activity);
        gvProvinces = (GridView) findViewById(R.id.gv_provinces_Cities);

        ImageView return_iv = (ImageView) findViewById(R.id.iv_return);
        TextView tvLocation = (TextView) findViewById(R.id.tv_location);
        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        registerBtn(return_iv, rl_search);
        gvProvinces.setOnItemClickListener(this);
        // The location shortcut is filled and clickable only when a province has been located;
        // otherwise it gets no listener.
        if (!TextUtils.isEmpty(CommonData.locationProvince)) {
            if (tvLocation != null) {
                tvLocation.setText(CommonData.locationProvince);
                tvLocation.setOnClickListener(this);
            }
        }
        RelativeLayout rlLocation = (RelativeLayout) findViewById(R.id.rl_location);
        // With language "en" the whole location row is hidden.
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
                intent.setClass(AreaChooseActivity.this, AreaSearchActivity.class);
                startActivityForResult(intent, RESULT_CODE);
                break;
            case R.id.tv_location:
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
        // Position 0 is the "national" entry added in getProvinces, so grid positions map one to
        // one onto provinces.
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
                // In this overload the request only hides the loading indicator.
                hideLoading();
            }

            @Override
            public void success(String responseMessage) {
                AreaProvincesBean bean = new Gson().fromJson(responseMessage, AreaProvincesBean.class);

                // Any code other than 200 leaves provinces null and the grid empty.
                if (bean.code == 200) {

                    // The list is rebuilt with the localized "national" label always first; for
                    // example, 3 provinces from the server give 4 grid cells.
                    provinces = new ArrayList<>();
                    provinces.add(getString(R.string.national));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode. Code 2 is what AreaSearchActivity returns,
        // and its area is passed on with code 1.
        if (resultCode == 2) {
            Bundle bundle = data.getExtras();
            String area = bundle.getString("area");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("area", area);
            setResult(1, resultIntent);
            finish();
        }
    }

}
