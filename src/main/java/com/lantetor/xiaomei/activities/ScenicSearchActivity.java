/*
 * Lets the user look up scenic spots by keyword, showing saved search history while the field is
 * empty. Each keystroke restarts a 500 ms Timer whose task posts message 1 to myHandle, and the
 * handler then calls getSpots on the thread that owns it. The web callback posts message 3 with
 * the response and the keywords that were sent, and the handler parses that into jsonResult and
 * installs a ScenicSearchAdapter. Message 2 loads history from ScenicRecord into an
 * AreasRecordAdapter. Tapping a row returns its tag info as the "scenicId" result and finishes the
 * screen.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.AreasRecordAdapter;
import com.lantetor.xiaomei.adapter.ScenicSearchAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.SearchScenicsBean;
import com.lantetor.xiaomei.bean.TagForSearch;
import com.lantetor.xiaomei.sqlite.ScenicRecord;
import com.lantetor.xiaomei.sqlite.ScenicRecordBean;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScenicSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private AreasRecordAdapter areaRecordAdp;
    private ImageView return_iv;
    private EditText search_et;
    private ListView search_lv;
    /**
     * Holds the last parsed search reply; onItemClick indexes its scenics list by row position, so
     * it must match the adapter currently on search_lv.
     */
    private SearchScenicsBean jsonResult;
    private ScenicRecord allScenicRecord;
    private ScenicRecordBean scenicRecord;
    private TextView tvHistory;
    private TextView tvCleanHistory;
    /**
     * Delay in milliseconds after the last keystroke before a search starts; typing "a" then "ab"
     * within 500 ms cancels the first timer, so only "ab" is requested.
     */
    private final int TIMER_DELAY = 500;
    private Timer timer;

    @SuppressLint("HandlerLeak")
    Handler myHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                getSpots();
            } else if (msg.what==2){
                getRecord();
            } else if (msg.what==3){
                Bundle data = msg.getData();
                // A reply for text the field no longer holds is dropped.
                if (!search_et.getText().toString().equals(data.getString("keywords"))) {
                    return;
                }
                String scenicData = data.getString("scenicData");

                Gson gson = new Gson();
                jsonResult = gson.fromJson(scenicData, SearchScenicsBean.class);
                ScenicSearchAdapter adpScenic = new ScenicSearchAdapter(ScenicSearchActivity.this, jsonResult);
                search_lv.setAdapter(adpScenic);
                adpScenic.notifyDataSetChanged();
            }
        }
    };
    private TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_search);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressLint("ResourceAsColor")
    public void initView() {
        search_lv = (ListView) findViewById(R.id.lv_search);
        return_iv = (ImageView) findViewById(R.id.iv_return);
        search_et = (EditText) findViewById(R.id.et_search);
        tvHistory= (TextView) findViewById(R.id.tv_history);
        tvCleanHistory= (TextView) findViewById(R.id.tv_clean_history);

        return_iv.setOnClickListener(this);
        search_lv.setOnItemClickListener(this);
        allScenicRecord = new ScenicRecord(this);
        // Queued rather than called directly, so history is loaded on a later pass of the message
        // loop.
        myHandle.sendEmptyMessage(2);

        //文本监听
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // An empty field switches the list back to history instead of searching.
                if (s.toString().length() == 0) {
                    myHandle.sendEmptyMessage(2);
                } else {
                    // Cancelling the previous timer keeps only the newest keystroke's task alive;
                    // purge drops the cancelled tasks from the timer's queue.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Checked again when the task fires, so no search is posted if the
                            // text has become empty in the meantime.
                            if (s.toString().length() != 0) {
                                myHandle.sendEmptyMessage(1);
                            }
                        }
                    }, TIMER_DELAY);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        search_et.addTextChangedListener(textWatcher);
        registerBtn(tvCleanHistory,return_iv);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose view carries no TagForSearch do nothing when tapped.
        TagForSearch tag = (TagForSearch) view.getTag();
       if (tag==null){
           return;
       }
        String info= tag.getInfo();
        if (tag.isInsert()){
            // Name and id come from jsonResult at the tapped position, which assumes the list is
            // showing those search results in the same order.
            insert(jsonResult.scenics.get(position).name,jsonResult.scenics.get(position).id);
        }
        hideSoftInput(view);
        Intent intent = new Intent();
        intent.putExtra("scenicId", info);
        // The caller reads "scenicId" from this intent under ScenicesListActivity's result code.
        setResult(ScenicesListActivity.RESULT_CODE_SCENIC, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                hideSoftInput(v);
                finish();
                break;
            case R.id.tv_clean_history:
                // Deletes every stored record, then hides the history headers.
                flush();
                hideHistory();
                break;
        }
    }


    private void getSpots() {
        Map<String,Object> params = new HashMap<>(5);
        final String keywords = search_et.getText().toString();
        params.put("keywords",keywords);
        WebService.doRequest(0, WebInterface.SCENIC_SEARCH, params, new CallBack() {
            @Override
            public void success(int code, String result, String response) {
                // Only code 200 posts a reply. Other codes and the error callback leave the list
                // unchanged.
                if (code == 200) {
                    Message msg = new Message();
                    msg.what=3;
                    Bundle data = new Bundle();
                    data.putString("scenicData", response);
                    // The keywords captured at request time let the handler drop replies for text
                    // the user has already changed.
                    data.putString("keywords", keywords);
                    msg.setData(data);
                    myHandle.sendMessage(msg);
                }
            }

            @Override
            public void success(String result) {

            }

            @Override
            public void error(String result) {

            }
        });
    }


    private void getRecord() {

        // With no records, the headers are hidden and the current adapter is left in place.
        if (findScenicRecord().size() == 0) {
            hideHistory();
            return;
        }

        areaRecordAdp = new AreasRecordAdapter(this, null, findScenicRecord(), false);
        search_lv.setAdapter(areaRecordAdp);
        search_lv.setDividerHeight(1);
        areaRecordAdp.notifyDataSetChanged();
    }

    public void insert(String name,String id) {
        // Duplicates are detected by name only, so a name already stored with a different id is
        // not added again.
        for (ScenicRecordBean record : this.allScenicRecord.find()) {
            if (name.equals(record.getScenicRecord())){
                return;
            }
        }
        this.scenicRecord = new ScenicRecordBean();
        scenicRecord.setScenicRecord(name);
        scenicRecord.setScenicID(id);
        this.allScenicRecord.insert(this.scenicRecord);
    }

    public List<ScenicRecordBean> findScenicRecord() {
        return allScenicRecord.find();
    }


    public void flush() {
        // Raw SQL that removes all rows of the ScenicRecordBean table. The list is then rebuilt
        // from the now-empty query.
        String sql = "delete from ScenicRecordBean";
        allScenicRecord.execSql(sql, null);
        areaRecordAdp = new AreasRecordAdapter(this, null, findScenicRecord(), false);
        search_lv.setAdapter(areaRecordAdp);
        areaRecordAdp.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static phoneMac shared through CommonData when this screen is destroyed.
        CommonData.phoneMac = null;
    }

    private void hideHistory() {
        tvHistory.setVisibility(View.GONE);
        tvCleanHistory.setVisibility(View.GONE);
    }

    /**
     * Shows both history header views again, reversing hideHistory.
     */
    private void showHistory() {
        tvHistory.setVisibility(View.VISIBLE);
        tvCleanHistory.setVisibility(View.VISIBLE);
    }
}
