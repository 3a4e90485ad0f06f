/*
 * Lets the user search areas by name and pick one. While the box is empty, the list shows past
 * picks read from the local AreaRecord store. Typing schedules a server search 500 ms after the
 * last change, and the JSON reply is parsed into SearchAreaBean for the list. The timer and the
 * network callback only post messages to myHandle, which does every list update. Tapping a row
 * returns its area as extra "area" with result code 2, adding it to history first when its tag
 * asks for that.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.AreaSearchAdapter;
import com.lantetor.xiaomei.adapter.AreasRecordAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.SearchAreaBean;
import com.lantetor.xiaomei.bean.TagForSearch;
import com.lantetor.xiaomei.sqlite.AreaRecord;
import com.lantetor.xiaomei.sqlite.AreaRecordBean;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ImageView return_iv;
    ListView search_lv;
    EditText search_et;
    /**
     * Pending debounce timer; each text change cancels it and starts a new one, so only the last
     * change within 500 ms triggers a search.
     */
    Timer timer;
    AreasRecordAdapter areaRecordAdp;
    AreaRecord allAreaRecord;
    AreaRecordBean areaRecord;
    /**
     * Message codes: 1 clears the list and searches for the current text, 2 reloads history, and 3
     * shows search results passed as JSON under "areaData". List updates are made here because the
     * search trigger is sent from the Timer's thread.
     */
    Handler myHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing the adapter first removes the history rows while the request is in
                    // flight.
                    search_lv.setAdapter(null);
                    getAreas();
                    break;
                case 2:
                    getRecord();
                    search_lv.setDividerHeight(1);
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    String areaData = bundle.getString("areaData");
                    if (!TextUtils.isEmpty(areaData)) {
                        // The whole response, already checked for code 200 in getAreas, is parsed
                        // here, and its data list feeds the adapter.
                        SearchAreaBean searchAreaBean = new Gson().fromJson(areaData, SearchAreaBean.class);
                        AreaSearchAdapter areaSearchAdapter = new AreaSearchAdapter(AreaSearchActivity.this, searchAreaBean.data);
                        search_lv.setAdapter(areaSearchAdapter);
                        areaSearchAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    };
    private RelativeLayout rlHistory;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty box shows history at once and schedules nothing; a task still pending from
            // earlier checks s's length before sending message 1.
            if (s.toString().length() == 0) {
                myHandle.sendEmptyMessage(2);
                return;
            }
            // For example, typing "a" and then "ab" 200 ms apart cancels the first timer, and one
            // search runs 500 ms after "ab".
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (s.toString().length() != 0) {
                        myHandle.sendEmptyMessage(1);
                    }
                }
            }, 500);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private TextView tvCleanHistory;
    private TextView tvHistory;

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
        tvHistory = (TextView) findViewById(R.id.tv_history);
        tvCleanHistory = (TextView) findViewById(R.id.tv_clean_history);
        rlHistory = (RelativeLayout) findViewById(R.id.rl_history);
        return_iv.setOnClickListener(this);
        search_lv.setOnItemClickListener(this);

        // The store must exist before message 2 is handled, since getRecord queries it.
        allAreaRecord = new AreaRecord(this);
        myHandle.sendEmptyMessage(2);
        search_et.addTextChangedListener(textWatcher);
        registerBtn(tvCleanHistory, return_iv);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose view carries a TagForSearch act on a tap; other rows are ignored.
        TagForSearch tag = (TagForSearch) view.getTag();
        if (tag == null) {
            return;
        }

        String area = tag.getInfo();
        // When tag.isInsert() is true, the pick is stored in history before the result is set and
        // the screen finishes.
        if (tag.isInsert()) {
            insert(tag.getInfo());
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("area", area);
        setResult(2, resultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                hideSoftInput(v);
                AreaSearchActivity.this.finish();
                break;
            case R.id.tv_clean_history:
                flush();
                hideHistory();
                break;
        }
    }

    private void getAreas() {
        // The text is read when the search runs, not when the timer was set, so it matches what
        // has been typed by then.
        String areaName = search_et.getText().toString();
        Map<String, Object> bizContent = new HashMap<>();
        bizContent.put("keywords", areaName);

        // Only the one-argument success acts. A reply with a code other than 200, malformed JSON,
        // or an error leaves the list empty, as cleared by message 1.
        WebService.doRequest(0, WebInterface.AREA_SEARCH, bizContent, new CallBack() {
            @Override
            public void success(int errorCode, String message, String responseMessage) {
            }

            @Override
            public void success(String responseMessage) {
                try {
                    JSONObject jsonObject = new JSONObject(responseMessage);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putString("areaData", responseMessage);
                        msg.setData(bundle);
                        myHandle.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String responseMessage) {

            }
        });
    }

    private void getRecord() {

        // With no stored records the method returns without touching the list or the history
        // header, so the list keeps whatever it last showed.
        if (findAreaRecord() == null || findAreaRecord().size() <= 0) {
            return;
        }
        areaRecordAdp = new AreasRecordAdapter(AreaSearchActivity.this, findAreaRecord(),
                null, true);
        search_lv.setAdapter(areaRecordAdp);
        areaRecordAdp.notifyDataSetChanged();
        rlHistory.setVisibility(View.VISIBLE);
    }

    //插入数据
    public void insert(String name) {

        // Duplicates are skipped by comparing name exactly against every stored record, so name
        // must not be null; picking "Beijing" twice stores one row.
        List<AreaRecordBean> records = allAreaRecord.find();
        for (AreaRecordBean record : records) {
            if (name.equals(record.getAreaRecord())) {
                return;
            }
        }
        areaRecord = new AreaRecordBean();
        areaRecord.setAreaRecord(name);
        allAreaRecord.insert(areaRecord);
    }

    //查询全部地区记录
    public List<AreaRecordBean> findAreaRecord() {
        return allAreaRecord.find();
    }

    public void flush() {
        // Deletes every history row. The adapter is then rebuilt from the now-empty query so the
        // list shows nothing, and onClick hides the header afterwards.
        String sql = "delete from AreaRecordBean";
        allAreaRecord.execSql(sql, null);
        areaRecordAdp = new AreasRecordAdapter(this, findAreaRecord(), null, true);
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
    }

    private void hideHistory() {
        rlHistory.setVisibility(View.GONE);
    }

    private void showHistory() {
        tvHistory.setVisibility(View.VISIBLE);
        tvCleanHistory.setVisibility(View.VISIBLE);
    }
}
