/*
 * Lets the user choose scenic spots to add to a route and hands the choice back to the activity
 * that started this one. The "cities" extra triggers a load of hot spots that can be ticked.
 * Typing in the search box swaps in a second list that is filled by a search on the spot name.
 * Successful network replies are not parsed in their callbacks. sendMessage posts the raw JSON to
 * handler under a paired "what" code and bundle key, and handleMessage parses it and updates the
 * views. Save and a tap on a search row both query spots and return the reply with setResult. A
 * tap on a hot-spot row instead opens that spot's detail page.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.TravelScenicDetail;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.PlanHotScenicBean;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeAddScenicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lvRecommendScenic, lvSearchResult;
    /**
     * hotAdapter shows scenicBean in lvRecommendScenic. adapter shows the latest search reply in
     * lvSearchResult and is rebuilt for each reply.
     */
    private BaseAdapter hotAdapter, adapter;
    /**
     * Hot spots together with their ticked flags. It is null until the first hot-spot reply, and
     * getSelectedId allows for that.
     */
    private List<PlanHotScenicBean.HotScenicData> scenicBean;
    private EditText etSearch ;
    /**
     * "what" codes for handler. Each one is sent together with the bundle key of the same name
     * that handleMessage reads back.
     */
    private static final int hotScenicMaker = 1;
    private static final int searchScenic = 2;
    private static final int queryScenic = 3;
    private static final int startScenicDetail = 4;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the activity, so
     * handleMessage runs there and may change views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String source;
            switch (msg.what){
                case hotScenicMaker:
                    // Hides the spinner shown by getHotScenicData. The new list replaces
                    // scenicBean, so ticks made on an earlier list are lost.
                    hideLoading();
                    source = msg.getData().getString("hotScenicData");
                    Gson gson = new Gson();
                    PlanHotScenicBean base = gson.fromJson(source, PlanHotScenicBean.class);
                    scenicBean = base.getScenicList();
                    loadHotScenicAdapter();
                    break;
                case searchScenic:
                    source = msg.getData().getString("searchScenic");
                    Gson gsona = new Gson();
                    PlanHotScenicBean base2 = gsona.fromJson(source, PlanHotScenicBean.class);
                    // A new adapter replaces the results of the previous search.
                    loadAdapter(base2.getScenicList());
                    break;
                case queryScenic:
                    source = msg.getData().getString("queryScenic");
                    // The reply to a save or a search-row tap goes back to the caller as raw JSON,
                    // without parsing.
                    startIntent(source);
                    break;
                case startScenicDetail:
                    source = msg.getData().getString("startScenicDetail");
                    if(source != null){
                        Gson gsond = new Gson();
                        TravelScenicDetail detailBean ;
                        detailBean=gsond.fromJson(source, TravelScenicDetail.class);
                        // Only the first spot in the reply is used. It is serialized back to JSON
                        // and passed to the detail page as "scenicData".
                        SceneryNode pointBean = detailBean.getScenic().get(0);
                        Intent intent = new Intent();
                        String json = new Gson().toJson(pointBean);
                        intent.putExtra("scenicData",json);
                        intent.setClass(ChangeAddScenicActivity.this, PlanSpotsDetailActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scenic);
        initView();
        initData();
    }

    private void initView() {
        TextView tvSave = findViewById(R.id.tv_save);
        ImageView ivReturn = findViewById(R.id.iv_return);
        lvRecommendScenic = findViewById(R.id.lv_recommend_scenic);
        lvSearchResult = findViewById(R.id.lv_search_result);
        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(textWatch);
        lvSearchResult.setOnItemClickListener(this);
        lvRecommendScenic.setOnItemClickListener(this);

        registerBtn(ivReturn, tvSave);
    }

    /**
     * 获得热门景点列表
     */
    private void getHotScenicData(String citiesId) {
        showLoading();
        Map<String,Object> params = new HashMap<>();
        params.put("city",citiesId);
        params.put("level",1);
        WebService.doRequest(0,WebInterface.TRAVEL_SCENIC_FOR_ADD, params, new CallBack() {
            @Override
            public void success(int code,String msg, String data) {
                // The reply is forwarded whatever the code, and handleMessage parses it.
                sendMessage("hotScenicData",data,hotScenicMaker);
            }

            @Override
            public void success(String data) {
            }

            @Override
            public void error(String msg) {
                // On failure the handler never runs, so the spinner has to be hidden here.
                hideLoading();
                toast(getString(R.string.net_error));
            }
        });
    }


    private void initData() {
        String cities = getIntent().getStringExtra("cities");
        // Without a "cities" extra the hot list is never requested, so scenicBean stays null and
        // Save sends an empty id string.
        if (!TextUtils.isEmpty(cities))
            getHotScenicData(cities);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return: //返回
                finish();
                break;
            case R.id.tv_save: //保存
                // false means the query reply is returned to the caller instead of opening a
                // detail page.
                queryScenic(getSelectedId(),false);
                break;
        }
    }

    /**
     * 按名称搜索景点
     */
    private void getSearchScenic(String scenicName) {
        Map<String,Object> params = new HashMap<>();
        params.put("scenicName",scenicName);
        WebService.doRequest(0,WebInterface.SEARCH_SCENIC, params, new CallBack() {
            @Override
            public void success(int code,String msg, String data) {
                sendMessage("searchScenic",data,searchScenic);
            }

            @Override
            public void success(String data) {
            }

            // A failed search is ignored, and the list keeps showing the previous results.
            @Override
            public void error(String msg) {

            }
        });
    }

    /**
     * The given list is captured, so onItemClick reads items back from this adapter by position.
     */
    private void loadAdapter(final List<PlanHotScenicBean.HotScenicData> bean) {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return bean.size();
            }

            @Override
            public PlanHotScenicBean.HotScenicData getItem(int position) {
                return bean.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                PlanHotScenicBean.HotScenicData item = getItem(position);
                ViewHolder holder;
                if (view == null) {
                    holder = new ViewHolder();
                    // Reuses the activity_history_record row layout and fills only its tv_history
                    // text.
                    view = View.inflate(ChangeAddScenicActivity.this, R.layout.activity_history_record, null);
                    holder.tv = view.findViewById(R.id.tv_history);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                holder.tv.setText(item.getScenicName());
                return view;
            }

            class ViewHolder {
                TextView tv;
            }
        };
        lvSearchResult.setAdapter(adapter);
    }


    /**
     * 加载热门景点列表
     */
    private void loadHotScenicAdapter() {
        hotAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return scenicBean.size();
            }

            @Override
            public PlanHotScenicBean.HotScenicData getItem(int position) {
                return scenicBean.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                PlanHotScenicBean.HotScenicData item = getItem(position);
                ViewHolder holder;
                if (view == null) {
                    holder = new ViewHolder();
                    view = View.inflate(ChangeAddScenicActivity.this, R.layout.item_plan_add_scenic, null);
                    holder.ivScenic = view.findViewById(R.id.iv_scenic);
                    holder.tvScenicName = view.findViewById(R.id.tv_scenic_name);
                    holder.tvIntroduction = view.findViewById(R.id.tv_introduction);
                    holder.ivSelectedScenic = view.findViewById(R.id.iv_selected_scenic);
                    holder.tvPlayTime = view.findViewById(R.id.tv_play_time);
                    holder.tvAddress = view.findViewById(R.id.tv_address);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                ImageUtil.loadImageWithAllSize(ChangeAddScenicActivity.this, item.getImgUrl(), holder.ivScenic);
                // The introduction text and the number 16 are passed to UtilPublic.dealLongStr
                // before being shown.
                holder.tvIntroduction.setText(UtilPublic.dealLongStr(item.getIntroduction(), 16));
                holder.tvScenicName.setText(item.getScenicName());
                holder.ivSelectedScenic.setSelected(item.isSelected());
                holder.tvPlayTime.setText(item.getVisitTime() + "小时");
                String address = item.getAddress();
                // Addresses longer than 32 characters are cut to their first 32 characters plus
                // "...", so a 40-character address is shown as 35 characters.
                if (address.length() > 32) {
                    address = address.substring(0, 32) + "...";
                }
                holder.tvAddress.setText(address);

                // Tapping the image toggles the tick, while tapping elsewhere on the row goes to
                // onItemClick, which opens the detail page. notifyDataSetChanged redraws
                // ivSelectedScenic from the stored flag.
                holder.ivScenic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlanHotScenicBean.HotScenicData item = (PlanHotScenicBean.HotScenicData) hotAdapter.getItem(position);
                        item.setSelected(!item.isSelected());
                        hotAdapter.notifyDataSetChanged();
                    }
                });
                return view;
            }

            class ViewHolder {
                ImageView ivScenic;
                TextView tvScenicName, tvIntroduction, tvPlayTime, tvAddress;
                ImageView ivSelectedScenic;
            }
        };
        lvRecommendScenic.setAdapter(hotAdapter);
    }

    /**
     * 单景点查询，获取完整的景点信息
     */
    private void queryScenic(String scenicId, final boolean isStartScenicDetail) {
        Map<String,Object> params = new HashMap<>();
        params.put("scenicId",scenicId);
        WebService.doRequest(0,WebInterface.QUERY_SCENIC, params, new CallBack() {
            @Override
            public void success(int code,String msg, String data) {
                // The flag chooses the "what" code, and so what happens to the reply: true opens
                // the detail page, false returns the reply to the caller.
                if(isStartScenicDetail){
                    sendMessage("startScenicDetail",data,startScenicDetail);
                }else{
                    sendMessage("queryScenic",data,queryScenic);
                }
            }

            @Override
            public void success(String result) {
                T.log("result"+result);
            }

            @Override
            public void error(String msg) {
                T.log("error"+msg);
            }
        });
    }

    /**
     * The data is stored under placeKey, and handleMessage reads it back with that same key for
     * the same "what" code.
     */
    private void sendMessage(String placeKey, String data, int placeWhat){
        Message message = new Message();
        message.what = placeWhat;
        Bundle bundle = new Bundle();
        bundle.putString(placeKey, data);
        message.setData(bundle);
        handler.sendMessage(message);
    }


    //输入框监听事件
    TextWatcher textWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // All spaces are removed first. Input made only of spaces shows the hot list again
            // without a request, and "a b" searches for "ab".
            String scenicName = s.toString().replace(" ", "");
            if (TextUtils.isEmpty(scenicName)) {
                lvSearchResult.setVisibility(View.INVISIBLE);
                lvRecommendScenic.setVisibility(View.VISIBLE );
            } else {
                lvSearchResult.setVisibility(View.VISIBLE);
                lvRecommendScenic.setVisibility(View.INVISIBLE);
                // A request is sent on every text change.
                getSearchScenic(scenicName);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Both lists share this listener, so the list's view id decides which adapter the clicked
        // item comes from.
        if(adapterView.getId() == R.id.lv_recommend_scenic ){
            PlanHotScenicBean.HotScenicData adapterItem = (PlanHotScenicBean.HotScenicData) hotAdapter.getItem(position);
            queryScenic(adapterItem.getScenicId(),true);

        }else if(adapterView.getId()==R.id.lv_search_result){
            PlanHotScenicBean.HotScenicData adapterItem = (PlanHotScenicBean.HotScenicData) adapter.getItem(position);
            queryScenic(adapterItem.getScenicId(),false);
        }
    }

    /**
     * 获取选中的景点，拼接成ID
     */
    public String getSelectedId() {
        // Joins the IDs of selected hot spots with commas and drops the trailing comma. Selected
        // IDs "12" and "34" give "12,34", and no selection (or no hot list yet) gives "".
        String selectedIds = "";
        // The null check is part of the loop condition, so a missing hot list yields "".
        for (int i=0;scenicBean != null && i<scenicBean.size();i++){
            if(scenicBean.get(i).isSelected()){
                selectedIds += scenicBean.get(i).getScenicId()+",";
            }
        }
        if (selectedIds.length()>0){
            // Drops the trailing comma. Selected ids "12" and "34" build "12,34," and return
            // "12,34".
            return selectedIds.substring(0,selectedIds.length()-1);
        }
        return selectedIds;
    }

    private void startIntent( String scenicDetail) {
        Intent intent = new Intent();
        // An empty reply still returns a result, just without the "scenicDetail" extra.
        if(!TextUtils.isEmpty(scenicDetail))
            intent.putExtra("scenicDetail", scenicDetail);
        intent.setClass(this, ChangeRouteActivity.class);
        // The result code is always ChangeRouteActivity.ROUTE_ADD_SCENIC, and finishing hands the
        // intent back to the caller.
        setResult(ChangeRouteActivity.ROUTE_ADD_SCENIC, intent);
        finish();
    }
}
