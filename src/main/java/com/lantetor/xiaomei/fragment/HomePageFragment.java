/*
 * Shows the scenic-area list, either hot or nearest first. Requests go to SCENIC_BY_AREA ten at a
 * time, with PageDeal tracking the page. Nearest-first lists send explicit ids taken from a
 * DistanceLinkedList, which is built from GpsTool's stored positions and the current latitude. Web
 * callbacks post messages to scenicListHandle, which changes the adapter, the footer and the
 * refresh spinner. Like, want and been taps toggle sets in shared preferences and report to
 * SCENIC_IMPRESSION. When an add succeeds, the server's id is saved so that a later cancel can
 * send it back. The GPS file is also fetched once per fragment instance.
 */
package com.lantetor.xiaomei.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.AreaChooseActivity;
import com.lantetor.xiaomei.activities.HomeActivity;
import com.lantetor.xiaomei.activities.RemarkActivity;
import com.lantetor.xiaomei.activities.ScenicListActivity;
import com.lantetor.xiaomei.activities.ScenicSearchActivity;
import com.lantetor.xiaomei.adapter.FirstScenicListAdapter;
import com.lantetor.xiaomei.base.BaseFragment;
import com.lantetor.xiaomei.bean.PageDeal;
import com.lantetor.xiaomei.bean.ScenicImpressionBean;
import com.lantetor.xiaomei.bean.ScenicList;
import com.lantetor.xiaomei.bean.ScenicListItem;
import com.lantetor.xiaomei.service.UpdateService;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.DistanceLinkedList;
import com.lantetor.xiaomei.tools.FileDownInitialize;
import com.lantetor.xiaomei.tools.GpsTool;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XmFileUtil;
import com.lantetor.xiaomei.tools.web.SimpleCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.view.ImageTextLinerLayout;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.wlf.filedownloader.FileDownloader;

/**
 * The home tab: the scenic-area list, hot or nearest first, of the whole country or of an area.
 * ScenicListActivity shows it on its own for the area in its intent's "area" extra.
 */
public class HomePageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ImageTextLinerLayout.ImageTextOnClick, FirstScenicListAdapter.CallBack, AbsListView.OnScrollListener {
    private SwipeRefreshLayout xRefreshView;

    /**
     * Holds the list kind on screen, HOT or DISTANCE, and is -1 before the first load. REFRESH is
     * never stored here, so loading more keeps the current kind.
     */
    private int type;
    /**
     * The national string means the whole country and is sent as an empty areaName.
     */
    private String area;
    private final int HOT = 1;
    private final int DISTANCE = 2;
    private final int REFRESH = 3;
    /**
     * Set to 5 so it does not clash with the handler codes 0 to 4 declared below.
     */
    private final int STOP_REFRESH = 5;
    /**
     * Replaced with a fresh PageDeal(0, 10, 10) on every hot or distance load; after each full
     * page it is advanced with addOne.
     */
    private PageDeal page;
    /**
     * Set when a request starts and cleared only by STOP_REFRESH. While it is set, pull-to-refresh
     * and scroll loading do nothing.
     */
    private boolean isLoading = false;

    private View footerView;
    private TextView tvDistance;
    private TextView tvHot;
    private TextView tvArea;
    private View vDistanceLine;
    private View vHotLine;
    private ImageView ivLeader;

    public TextView tvComments;
    private FirstScenicListAdapter adapter;

    /**
     * Static and assigned in initData, so every instance writes through the preferences of the
     * most recent view.
     */
    public static SharedPreferences share;
    public static SharedPreferences.Editor editor;

    /**
     * One of BEFORE_LOADING, LOADING, NO_MORE or NO_ONE. Only BEFORE_LOADING lets a scroll to the
     * bottom fetch the next page.
     */
    private byte state;

    /**
     * Stays null until setDistanceScenic finds both stored positions and a latitude.
     */
    private DistanceLinkedList distanceLinkedList;
    // The chosen area's scenic ids from the last reply, kept for a distance list built later.
    private List<Integer> areaScenicIds;

    @SuppressLint("StaticFieldLeak")
    public static HomePageFragment instance;
    /**
     * Compared against the result code in onActivityResult; DestinationFragment returns a picked
     * area with 1.
     */
    public static final int RESULT_CODE = 1;

    /**
     * A result code of 2 is read as a picked scenic id in the "scenicId" extra.
     */
    public static final int RESULT_CODE_SCENIC = 2;

    private final byte REFRESH_LIST = 0;
    private final byte SET_FOOTER = 1;
    private final byte EMPTY_LIST = 2;
    private final byte ADD_NUMBER = 3;
    private final byte CANCEL_NUMBER = 4;

    @SuppressLint("HandlerLeak")
    private Handler scenicListHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    // Pages are appended to the adapter; the EMPTY_LIST message sent when a new
                    // list starts clears the old items first.
                    List<ScenicListItem> tempList = (List<ScenicListItem>) msg.obj;
                    adapter.addScenicList(tempList);
                    adapter.notifyDataSetChanged();
                    break;
                case SET_FOOTER:
                    setFooterViewState();
                    break;
                case EMPTY_LIST:
                    adapter.setScenics(new ArrayList<ScenicListItem>());
                    adapter.notifyDataSetChanged();
                    break;
                case ADD_NUMBER:
                    // The add reply carries the new record's id in the field that matches the
                    // action: 0 support, 1 want, 2 been.
                    String addResult = msg.getData().getString("addResult");
                    int actionType = msg.getData().getInt("actionType");
                    String addId = null;
                    ScenicImpressionBean scenicImpressionBean = new Gson().fromJson(addResult, ScenicImpressionBean.class);
                    switch (actionType) {
                        case 0:
                            addId = scenicImpressionBean.supportId;
                            break;
                        case 1:
                            addId = scenicImpressionBean.wantId;
                            break;
                        case 2:
                            addId = scenicImpressionBean.beenId;
                            break;
                    }

                    // Stored under the scenic id joined with the action type, the same key
                    // dealClickEvent reads when the user cancels.
                    editor.putString(scenicImpressionBean.scenicId + actionType, addId);
                    editor.commit();
                    break;
                case STOP_REFRESH:
                    isLoading = false;
                    if (xRefreshView.isShown()) {
                        xRefreshView.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    private final byte BEFORE_LOADING = 0;
    private final byte LOADING = 1;
    private final byte NO_MORE = 2;
    /**
     * Means the very first page came back empty; the footer shows the same text as NO_MORE.
     */
    private final byte NO_ONE = 3;


    private Activity activity;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate rather than onActivityCreated, so recreating the view does not download
        // the file again.
        getGpsFile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_all_scenic, container, false);
        return view;
    }

    /**
     * Each new view of the tab loads its list again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initView();
        initData();
        // The refresh view is found after the first request. STOP_REFRESH is handled only after
        // onActivityCreated returns, because it runs on the same main thread.
        setRefreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list on screen is the one a remark added from it updates.
        instance = this;
    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        ListView lvScenic = (ListView) findViewById(R.id.lv_scenic_list);
        lvScenic.setOnScrollListener(this);
        // The footer is added before setAdapter, which older Android versions require for a
        // ListView footer.
        footerView = LayoutInflater.from(activity).inflate(R.layout.home_list_more, null);
        lvScenic.addFooterView(footerView);
        adapter = new FirstScenicListAdapter(activity, new ArrayList<ScenicListItem>(), this);
        lvScenic.setAdapter(adapter);

        tvArea = (TextView) findViewById(R.id.tv_area);
        RelativeLayout rlScenicSearch = (RelativeLayout) findViewById(R.id.rl_scenic_search);

        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvHot = (TextView) findViewById(R.id.tv_hot);
        vDistanceLine = findViewById(R.id.distance_line);
        vHotLine = findViewById(R.id.hot_line);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        ivLeader = (ImageView) findViewById(R.id.iv_home_leader);
        // The guide image shows until tapping it stores "isFirst".
        if (TextUtils.isEmpty(SharePreferenceData.getInstance().getShareMessage("isFirst"))) {
            ivLeader.setVisibility(View.VISIBLE);
        }

        registerBtn(rlScenicSearch, tvDistance, tvHot, tvArea, ivReturn, ivLeader);
        // The return button is the area list screen's; the home tab has none.
        if (!(activity instanceof ScenicListActivity)) {
            ivReturn.setVisibility(View.GONE);
        }

        // The list defaults to the whole country. setArea with isFirst true then adopts the
        // launching intent's "area" extra, as ScenicListActivity provides.
        area = getString(R.string.national);
        setArea(activity.getIntent(), true);
    }

    private void initData() {
        // Resetting type here keeps a new view from skipping its first load.
        type = -1;
        instance = this;
        // The editor is shared by the ADD_NUMBER handler and dealClick; the apply call here writes
        // nothing new.
        share = SharePreferenceData.getInstance().getSharedPreferences();
        editor = share.edit();
        editor.apply();

        // Built before the first load, when no area ids are kept yet, so its temp list starts from
        // areaScenicIds as it stands.
        setDistanceScenic();

        // Because type is -1, getScenicsLoading cannot treat this as a repeat and always requests.
        getScenicsLoading(HOT, area);
    }

    private void setRefreshData() {
        xRefreshView = (SwipeRefreshLayout) findViewById(R.id.fresh);
        xRefreshView.setColorSchemeResources(
                R.color.text3399ff,
                R.color.color4EAFFC,
                R.color.searchBackColor);
        xRefreshView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_scenic_search://搜索
                startActivityForResult(new Intent(activity, ScenicSearchActivity.class), RESULT_CODE_SCENIC);
                break;
            case R.id.tv_distance:
                // distanceFilter shows a toast and blocks the switch when spot data or the
                // location is missing. The distance list is built here if it was not ready at
                // start.
                if (distanceFilter()) {
                    if (distanceLinkedList == null) {
                        setDistanceScenic();
                    }
                    getScenicsLoading(DISTANCE, area);
                }
                break;
            case R.id.tv_hot:
                getScenicsLoading(HOT, area);
                break;
            case R.id.tv_area:
                Intent intent = new Intent(activity, AreaChooseActivity.class);
                startActivityForResult(intent, RESULT_CODE);
                break;
            case R.id.iv_home_leader:
                SharePreferenceData.getInstance().addShareData("isFirst", "isFirst");
                ivLeader.setVisibility(View.GONE);
                break;
            case R.id.iv_return:
                activity.finish();
                break;
        }
    }

    /**
     * 获取判断类型
     *
     * @param actionType 新的加载类型
     * @param area       新的区域
     */
    private void getScenicsLoading(int actionType, String area) {
        // Example: with the hot list of the whole country on screen, tapping hot again is skipped.
        // REFRESH always goes through, so paging is never blocked here.
        boolean nullRequest = type == actionType && area.equals(this.area) && actionType != REFRESH;
        if (!nullRequest) {
            getScenics(actionType, area);
        }
    }


    /**
     * 获取新数据
     *
     * @param type 1:热门  2:距离  3:加载更多
     */
    private void getScenics(int type, String area) {
        // Set before the switch. It stays true until a reply of any kind posts STOP_REFRESH.
        isLoading = true;
        Map<String, Object> params = new HashMap<>(6);
        String scenicIds = null;
        switch (type) {
            case HOT:
                tvHot.setTextColor(T.getColorById(R.color.pitch_on_distance));
                tvDistance.setTextColor(T.getColorById(R.color.no_pitch_distance));
                vHotLine.setBackgroundResource(R.color.pitch_on_distance);
                vDistanceLine.setBackground(null);
                // A new hot list starts at page zero and clears the adapter; the footer hides
                // until the reply sets it.
                page = new PageDeal(0, 10, 10);
                scenicListHandle.sendEmptyMessage(EMPTY_LIST);
                this.type = type;
                this.area = area;
                footerView.setVisibility(View.GONE);
                break;
            case DISTANCE:
                if (distanceFilter()) {
                    tvDistance.setTextColor(T.getColorById(R.color.pitch_on_distance));
                    tvHot.setTextColor(T.getColorById(R.color.no_pitch_distance));
                    vDistanceLine.setBackgroundResource(R.color.pitch_on_distance);
                    vHotLine.setBackground(null);
                    page = new PageDeal(0, 10, 10);
                    scenicListHandle.sendEmptyMessage(EMPTY_LIST);
                    // The national list orders all stored scenics by distance; an area's list uses
                    // the temp list of ids from that area's last reply. Either way the first ten
                    // ids are taken.
                    if (this.area.equals(getString(R.string.national))) {
                        scenicIds = distanceLinkedList.getScenicIDsByDistance(0, 10);
                    } else {
                        scenicIds = distanceLinkedList.getScenicIDsByTempDistance(0, 10);
                    }
                    this.type = type;
                    this.area = area;
                    footerView.setVisibility(View.GONE);
                } else {
                    // Without spot data or location, the parameter itself becomes HOT. The request
                    // below then asks for the plain hot list, and type records HOT.
                    type = HOT;
                    tvHot.setTextColor(T.getColorById(R.color.pitch_on_distance));
                    tvDistance.setTextColor(T.getColorById(R.color.no_pitch_distance));
                    vHotLine.setBackgroundResource(R.color.pitch_on_distance);
                    vDistanceLine.setBackground(null);
                    page = new PageDeal(0, 10, 10);
                    scenicListHandle.sendEmptyMessage(EMPTY_LIST);
                    this.type = type;
                    this.area = area;
                    footerView.setVisibility(View.GONE);
                }
                break;
            // Loading more keeps the current type, area and page. For a distance list the next ten
            // ids start at page.getFrom().
            case REFRESH://加载
                if (this.type == DISTANCE) {
                    if (this.area.equals(getString(R.string.national))) {
                        scenicIds = distanceLinkedList.getScenicIDsByDistance(page.getFrom(), 10);
                    } else {
                        scenicIds = distanceLinkedList.getScenicIDsByTempDistance(page.getFrom(), 10);
                    }
                }
                break;
        }
        if (this.area.equals(getString(R.string.national))) {
            params.put("areaName", "");
        } else {
            params.put("areaName", this.area);
        }

        // When ids are present they replace the from/to range, so a distance page is fetched by id
        // rather than by position.
        if (!TextUtils.isEmpty(scenicIds)) {
            params.put("scenics", scenicIds);
        } else {
            params.put("from", page.getFrom());
            params.put("to", page.getTo());
        }

        WebService.doRequest(0, WebInterface.SCENIC_BY_AREA, params, new SimpleCallBack() {
            @Override
            public void success(int status, String code, String message) {
                // Posted first on every 200 or other status, so the spinner stops and isLoading
                // clears whatever the reply holds.
                scenicListHandle.sendEmptyMessage(STOP_REFRESH);
                if (status == 200) {
                    ScenicList scenicList = new Gson().fromJson(message, ScenicList.class);
                    List<ScenicListItem> listScenic = scenicList.scenics;
                    Message msg = Message.obtain();
                    msg.what = REFRESH_LIST;
                    msg.obj = scenicList.scenics;
                    // The server's scenicIds replace the temp list used for distance ordering
                    // inside a chosen area, and are kept for a distance list not built yet.
                    if (scenicList.scenicIds != null) {
                        // Kept even when the distance list does not exist yet, so
                        // setDistanceScenic can use these ids as its temp list later.
                        areaScenicIds = scenicList.scenicIds;
                    }
                    if (scenicList.scenicIds != null && distanceLinkedList != null) {
                        distanceLinkedList.setTempList(scenicList.scenicIds);
                    }
                    scenicListHandle.sendMessage(msg);
                    // A page judged final by checkNoMore ends paging with NO_MORE. Otherwise the
                    // page advances and the footer offers to load more.
                    if (page.checkNoMore(listScenic.size())) {
                        state = NO_MORE;
                        scenicListHandle.sendEmptyMessage(SET_FOOTER);
                    } else {
                        page.addOne();
                        state = BEFORE_LOADING;
                        scenicListHandle.sendEmptyMessage(SET_FOOTER);
                    }
                } else if (status == 204) {
                    if (page.getFrom() == 0) {
                        state = NO_ONE;
                        scenicListHandle.sendEmptyMessage(SET_FOOTER);
                    } else {
                        state = NO_MORE;
                        scenicListHandle.sendEmptyMessage(SET_FOOTER);
                    }
                }
            }

            @Override
            public void success(String s) {
                // This overload and error only end the refresh; the list and footer stay as they
                // were.
                scenicListHandle.sendEmptyMessage(STOP_REFRESH);
            }

            @Override
            public void error(String errorDescription) {
                scenicListHandle.sendEmptyMessage(STOP_REFRESH);
            }
        });
    }

    /**
     * 点击景点事件
     */
    private void doItemClick(String scenicId) {
        UtilPublic.resetPlay();
        // While audio is playing, the running HomeActivity is finished first, so the new one
        // starts for the chosen scenic.
        if (HomeStatus.getInstance().isPlaying()) {
            HomeActivity.getInstance().finish();
            Intent intent = new Intent();
            intent.setClass(activity, HomeActivity.class);
            intent.putExtra("scenicId", scenicId);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, HomeActivity.class);
            intent.putExtra("scenicId", scenicId);
            startActivity(intent);
        }
    }

    /**
     * 返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        // A cancelled child screen may return no intent or no extras, and then nothing happens.
        if (data != null) {
            extras = data.getExtras();
        }
        if (extras != null) {
            switch (resultCode) {
                case RESULT_CODE:
                    // With isFirst false, setArea only changes the label and leaves this.area
                    // alone. getScenicsLoading therefore sees a new area and loads it, and
                    // getScenics stores it.
                    String areaName = setArea(data, false);
                    if (!TextUtils.isEmpty(areaName)) {
                        getScenicsLoading(HOT, areaName);
                    }
                    break;
                case RESULT_CODE_SCENIC:
                    doItemClick(extras.getString("scenicId"));
                    break;
            }
        }
    }

    /**
     * 选择的新区域
     */
    private String setArea(Intent data, boolean isFirst) {
        // Returns null and shows the current area when there is no "area" extra. Otherwise the
        // label gets the area plus two spaces, for example "Yunnan" becomes "Yunnan  ".
        String area = null;
        if (data == null || TextUtils.isEmpty(data.getStringExtra("area"))) {
            tvArea.setText(this.area);
        } else {
            area = data.getStringExtra("area");
            String changeArea = area + "  ";
            if (isFirst) {
                this.area = area;
            }
            tvArea.setText(changeArea);
        }
        return area;
    }

    /**
     * 设置尾部状态
     */
    private void setFooterViewState() {
        // The footer is hidden while a new list starts and shown again once a reply sets state.
        footerView.setVisibility(View.VISIBLE);
        ProgressBar pb_progress = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        TextView tv_desc = (TextView) footerView.findViewById(R.id.tv_desc);
        switch (state) {
            case BEFORE_LOADING:
                pb_progress.setVisibility(View.GONE);
                tv_desc.setText(R.string.load_more);
                break;
            case LOADING:
                pb_progress.setVisibility(View.VISIBLE);
                tv_desc.setText(getString(R.string.loading));
                break;
            case NO_MORE:
                pb_progress.setVisibility(View.GONE);
                tv_desc.setText(R.string.no_more);
                break;
            case NO_ONE:
                pb_progress.setVisibility(View.GONE);
                tv_desc.setText(R.string.no_more);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the home tab ends with the app; an area's list screen leaves downloads running.
        if (activity instanceof ScenicListActivity) {
            return;
        }
        //note 退出时下载暂停
        FileDownloader.pauseAll();
        FileDownInitialize.releaseFileDownloader();
        //note 关闭更新服务
        activity.stopService(new Intent(activity, UpdateService.class));
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ConstantUtil.UPDATE_NOTIFICATION_ID);
    }

    @Override
    public void buttonClick(ImageView iv, TextView tv, String token, int position, int type) {
        // The click type itself is passed on as actionType, so the adapter's CLICK_LIKE value
        // becomes both the preference key and the server's actionType.
        switch (type) {
            case FirstScenicListAdapter.CLICK_LIKE:
                dealClick(iv, tv, token, type);
                break;
            case FirstScenicListAdapter.CLICK_COMMENTS:
                // The tapped item's comment counter is kept in this public field while
                // RemarkActivity is open.
                tvComments = tv;
                Intent intent = new Intent();
                intent.setClass(activity, RemarkActivity.class);
                intent.putExtra("isScenic", true);
                intent.putExtra("scenicId", token);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void imageClick(String scenicId) {
        doItemClick(scenicId);
    }

    public void dealClick(ImageView iv, TextView tv, String id, int actionType) {
        // The counter text must be a plain integer, or parseInt throws before anything changes.
        int count = Integer.parseInt(tv.getText().toString());
        // Tapped ids are kept as a string set under the action type's text, for example key "0"
        // for action 0. A missing set means nothing has been tapped yet.
        Set<String> clickList = share.getStringSet(actionType + "", null);
        if (clickList == null) {
            Set<String> clickHis = new HashSet<>();
            clickHis.add(id);
            editor.putStringSet(actionType + "", clickHis);
            UtilPublic.photoChange(iv, actionType, true);
            tv.setText(((count + 1) + ""));
            dealClickEvent(id, 0, actionType);
        } else {
            // An id already in the set is a cancel: the count drops by one and acType 1 is sent.
            // Otherwise the count rises by one and acType 0 is sent.
            if (clickList.contains(id)) {
                clickList.remove(id);
                UtilPublic.photoChange(iv, actionType, false);
                // The set came from getStringSet. Removing the key and committing before putting
                // it back makes the following put store the changed set.
                editor.remove(actionType + "");
                editor.commit();
                editor.putStringSet(actionType + "", clickList);
                tv.setText(((count - 1) + ""));
                dealClickEvent(id, 1, actionType);
            } else {
                clickList.add(id);
                editor.remove(actionType + "");
                editor.commit();
                UtilPublic.photoChange(iv, actionType, true);
                editor.putStringSet(actionType + "", clickList);
                tv.setText(((count + 1) + ""));
                dealClickEvent(id, 0, actionType);
            }
        }
        editor.commit();
    }

    /**
     * @param acType 0:添加  1:取消
     */
    private void dealClickEvent(final String token, final int acType, final int actionType) {
        Map<String, Object> map = new HashMap<>(30);
        String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        // Without a scenic id no request is sent, though dealClick has already changed the icon
        // and count.
        if (TextUtils.isEmpty(token)) {
            return;
        } else {
            map.put("scenicId", token);
        }
        if (!TextUtils.isEmpty(CommonData.phoneMac)) {
            map.put("deviceInfo", CommonData.phoneMac);
        }

        map.put("acType", acType);
        map.put("actionType", actionType);

        if (acType == 1) {
            // For example, scenic "12" with action 1 reads key "121", which was saved by
            // ADD_NUMBER after the add. Without that id, no cancel request goes out.
            String cancelId = share.getString(token + actionType, null);
            if (TextUtils.isEmpty(cancelId)) {
                return;
            }
            if (TextUtils.isEmpty(cancelId)) {
                return;
            }
            switch (actionType) {
                case 0:
                    map.put("supportId", cancelId);
                    break;
                case 1:
                    map.put("wantId", cancelId);
                    break;
                case 2:
                    map.put("beenId", cancelId);
                    break;
            }
        }

        WebService.doRequest(1, WebInterface.SCENIC_IMPRESSION, map, new SimpleCallBack() {
            @Override
            public void success(int status, String code, String message) {
                // Only an add posts the reply for its new id to be saved; a cancel posts
                // CANCEL_NUMBER.
                if (acType == 0) {
                    Message msg = new Message();
                    msg.what = ADD_NUMBER;
                    Bundle data = new Bundle();
                    data.putString("addResult", message);
                    data.putInt("actionType", actionType);
                    msg.setData(data);
                    scenicListHandle.sendMessage(msg);
                } else {
                    scenicListHandle.sendEmptyMessage(CANCEL_NUMBER);
                }
            }
        });
    }

    public static HomePageFragment getInstance() {
        return instance;
    }

    /**
     * 设置距离景点列表
     */
    private void setDistanceScenic() {
        String scenicPosition = GpsTool.getInstance().getSpotNameById("scenicPosition");
        // The list is built only when positions are stored and a latitude is known. Otherwise it
        // stays null until the distance tab builds it; the chosen area's kept ids fill its temp list.
        if (!TextUtils.isEmpty(scenicPosition) && CommonData.latitude != null) {
            distanceLinkedList = new DistanceLinkedList();
            String[] scenicInfoString = scenicPosition.split(";");
            for (String scenicInfo : scenicInfoString) {
                String[] infoSplit = scenicInfo.split("@");
                String[] position = infoSplit[1].split(",");
                Double distance = UtilPublic.getDistance(Double.parseDouble(position[1]), Double.parseDouble(position[0]));
                distanceLinkedList.insert(Integer.parseInt(infoSplit[0]), distance);
            }
            // areaScenicIds may still be null here if no area reply has carried ids yet.
            distanceLinkedList.setTempList(areaScenicIds);
        }
    }

    /**
     * Fetches the GPS file (the scenic areas' positions and outlines, their spots' outlines) into
     * the gps folder under the name GpsTool reads from "fileName", and reloads GpsTool.
     */
    private void getGpsFile() {
        WebService.doRequest(0, WebInterface.GPS_RESOURCE, null, new SimpleCallBack() {
            @Override
            public void success(int status, String code, String message) {
                if (status != 200) {
                    return;
                }
                try {
                    JSONObject gpsFile = new JSONObject(message);
                    String fileName = gpsFile.getString("fileName");
                    // The folder is checked before the file is opened for writing. Any failure,
                    // such as a bad reply or a stream error, is only logged.
                    XmFileUtil.checkFolder(ConstantUtil.getGpsPath());
                    InputStream in = new URL(gpsFile.getString("filePath")).openStream();
                    OutputStream out = new FileOutputStream(ConstantUtil.getGpsPath() + "/" + fileName);
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    SharePreferenceData.getInstance().addShareData("fileName", fileName);
                    // The file name is stored before the reload, so GpsTool reads the file just
                    // written.
                    GpsTool.refreshInstance();
                } catch (Exception e) {
                    T.log(e.toString());
                }
            }
        });
    }

    /**
     * 距离检测
     */
    private boolean distanceFilter() {
        if (GpsTool.getInstance().getSpotName() == null) {
            T.showLong(getString(R.string.txt_failure));
            return false;
        }
        if (CommonData.latitude == null) {
            T.showLong(getString(R.string.location_false));
            return false;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // This calls getScenics directly and skips the repeat check, so pulling restarts the
            // current kind of list at page zero.
            getScenics(type, area);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !isLoading) {
            // getCount includes the footer, so this fires once the footer row is visible and the
            // list has stopped scrolling.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (state == BEFORE_LOADING) {
                    state = LOADING;
                    setFooterViewState();
                    // The footer shows LOADING before the request, and state blocks a second load
                    // until the reply sets it again.
                    getScenicsLoading(REFRESH, area);
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void clickPosition(int position) {
    }
}
