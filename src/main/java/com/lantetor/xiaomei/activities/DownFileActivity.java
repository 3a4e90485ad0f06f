/*
 * Fetches the scenic resource list from the server, indexes it by scenic id, and only then builds
 * the download screen. initData shows a loading indicator and starts the request. Its success
 * callback builds the map and posts it through downHandler, which stores it in CommonData and
 * calls initView. initView wires the radio group and back button, adds the download fragment, and
 * starts a download when the intent carries a url. onCheckedChanged switches between that fragment
 * and a lazily created resource list fragment, and onDestroy clears the shared map.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.ResourceItem;
import com.lantetor.xiaomei.bean.ScenicResources;
import com.lantetor.xiaomei.fragment.LoadDownFragment;
import com.lantetor.xiaomei.fragment.ResourceListFragment;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import org.wlf.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:
 * <p>
 * 从后台获取数据
 */
public class DownFileActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Message code the handler checks. The byte widens to int when compared with msg.what.
     */
    private final byte DATA_COMPLETE = 1;
    /**
     * Filled by Gson in the success callback and null until a reply has been parsed.
     */
    public ScenicResources scenicResources;
    RadioGroup rg_down;
    RadioButton rbLoadDown;
    RadioButton rbResourceList;
    ImageView true_return;
    /**
     * Created in initView, so it is null until the resource data has arrived.
     */
    private LoadDownFragment loadDownFragment;
    /**
     * Created on the first radio change and reused afterwards.
     */
    private ResourceListFragment resourceListFragment;
    /**
     * Created on the main thread, so initView always runs on the UI thread, whatever thread the
     * web callback arrives on. The list is published here too, and not once the screen is gone.
     */
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DATA_COMPLETE && !isDestroyed()) {
                CommonData.resourceItemMap = (Map<String, ResourceItem>) msg.obj;
                initView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_file);
        initData();
    }

    private void initData() {
        showLoading();
        // Each callback path hides the loading indicator. On error no message is posted, so
        // initView never runs and the screen gets no fragments or listeners.
        WebService.doRequest(0, WebInterface.SCENIC_RESOURCE, null, new CallBack() {
            @Override
            public void success(int code, String msg, String url) {
                hideLoading();
            }

            @Override
            public void success(String data) {
                scenicResources = new Gson().fromJson(data, ScenicResources.class);
                Map<String, ResourceItem> resourceItemMap = new HashMap<>();
                // A duplicate scenic id keeps only the last item, because put replaces the earlier
                // value.
                for (ResourceItem resourceItem : scenicResources.getData()) {
                    resourceItemMap.put(resourceItem.getScenicId(), resourceItem);
                }
                // Published on the main thread before initView, so fragments created there can
                // already read the map.
                downHandler.obtainMessage(DATA_COMPLETE, resourceItemMap).sendToTarget();
                hideLoading();
            }

            @Override
            public void error(String msg) {
                hideLoading();
            }
        });

    }

    @SuppressLint("ResourceAsColor")
    public void initView() {
        // A new fragment is made each time initView runs, which happens once per DATA_COMPLETE
        // message.
        loadDownFragment =new LoadDownFragment();
        rg_down = (RadioGroup) findViewById(R.id.rg_down);
        rbLoadDown = (RadioButton) findViewById(R.id.rb_load_down);
        rbResourceList = (RadioButton) findViewById(R.id.rb_resource_list);
        true_return = (ImageView) findViewById(R.id.iv_true_return);

        rg_down.setOnCheckedChangeListener(this);
        true_return.setOnClickListener(this);

        // This transaction only adds the download fragment; the resource list fragment is added
        // later, on the first radio change.
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        //默认显示下载页
        mTransaction.add(R.id.ll_area_spot, loadDownFragment).show(loadDownFragment);
        mTransaction.commit();
        // The area page sends the package it offers in the "url" extra.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            FileDownloader.start(url);
        }


    }

    @SuppressLint("NewApi")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A null group is handled by simulating a click on the view whose id is checkedId, and
        // nothing is switched here.
        if (group == null) {
            findViewById(checkedId).performClick();
        } else {
            FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
            // Both fragments share the ll_area_spot container. After the first add, switching only
            // hides and shows, so each fragment keeps its state between tabs.
            if (resourceListFragment == null) {
                resourceListFragment = new ResourceListFragment();
                mTransaction.add(R.id.ll_area_spot, resourceListFragment);
            }
            switch (checkedId) {
                case R.id.rb_load_down:
                    mTransaction.hide(resourceListFragment).show(loadDownFragment);
                    mTransaction.commit();
                    rbResourceList.setTextColor(T.getColorById(R.color.text_color_616270));
                    rbLoadDown.setTextColor(T.getColorById(R.color.white));
                    break;
                case R.id.rb_resource_list:
                    // The adapter can still be null if the list fragment has not built its view
                    // yet; the refresh is skipped then.
                    if ((resourceListFragment.adapter != null)) {
                        resourceListFragment.adapter.notifyDataSetChanged();
                    }
                    mTransaction.hide(loadDownFragment).show(resourceListFragment);
                    mTransaction.commit();
                    rbLoadDown.setTextColor(T.getColorById(R.color.text_color_616270));
                    rbResourceList.setTextColor(T.getColorById(R.color.white));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_true_return://返回键事件处理
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Other readers of CommonData.resourceItemMap see null after this screen closes. The
        // isDestroyed check in the handler keeps a late reply from setting it again.
        CommonData.resourceItemMap = null;
    }

    /**
     * Returns null until the data has arrived and initView has run.
     */
    public LoadDownFragment getLoadDownFragment() {
        return loadDownFragment;
    }
}
