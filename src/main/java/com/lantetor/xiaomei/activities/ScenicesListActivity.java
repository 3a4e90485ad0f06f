/*
 * Shows the home list of scenic spots, sorted by distance or by popularity and filtered by
 * province, and lets the user toggle like, want-to-go and been-there marks on each row. getScenics
 * builds a request from the current sort, area and PageDeal page. Its callback posts messages to
 * scenicListHandle, which appends rows, clears the list or redraws the footer. Scrolling onto the
 * footer while state is BEFORE_LOADING fetches the next page through REFRESH. Distance sorting
 * reads distanceLinkedList, which onCreate builds before the first request. Toggled marks live in
 * shared preferences as string sets keyed by action type, and the server's impression ids are
 * stored under scenicId plus action type.
 */
package com.lantetor.xiaomei.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.FirstScenicListAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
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
import com.lantetor.xiaomei.tools.UpdateVersion;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wlf.filedownloader.FileDownloader;

/**
 * 第一page
 */
public class ScenicesListActivity extends BaseActivity implements AbsListView.OnScrollListener,
        FirstScenicListAdapter.CallBack {

    /**
     * Request code for ScenicSearchActivity; onActivityResult switches on the returned result
     * code, so the search screen has to answer with this same value.
     */
    public static final int RESULT_CODE_SCENIC = 2;
    /**
     * Request code for AreaChooseActivity, likewise matched against the returned result code.
     */
    public static final int RESULT_CODE = 1;
    /**
     * Current sort, HOT or DISTANCE. Because it is static it outlives the activity, so onCreate
     * resets it to -1.
     */
    private static int type ;
    public TextView tvComments;
    private View footerView;
    private String area;
    /**
     * Static preferences and editor, assigned in initData and shared by the handler, dealClick and
     * dealClickEvent.
     */
    public static SharedPreferences share;
    public static SharedPreferences.Editor editor;
    private FirstScenicListAdapter adapter;
    private TextView tvDistance;
    private TextView tvHot;
    private View shadow_view;
    /**
     * Operation codes for getScenics; REFRESH loads the next page of whichever sort is active.
     */
    private final int HOT = 1;
    private final int DISTANCE = 2;
    private final int REFRESH = 3;
    private View vDistanceLine;
    private View vHotLine;
    /**
     * Paging window. A new object is created for every new sort, and the reply callbacks compare
     * against it to drop stale replies.
     */
    private PageDeal page;
    private static ScenicesListActivity scenicesListActivity;
    /**
     * Footer state, one of BEFORE_LOADING, LOADING, NO_MORE or NO_ONE; it drives
     * setFooterViewState and gates scroll loading.
     */
    private byte state;
    /**
     * Message codes for scenicListHandle; they overlap numerically with the footer states but are
     * never compared with them.
     */
    private final byte REFRESH_LIST = 0;
    private final byte SET_FOOTER = 1;
    private final byte EMPTY_LIST = 2;
    private final byte ADD_NUMBER = 3;
    private final byte CANCEL_NUMBER = 4;

    /**
     * 微调
     */
    private DistanceLinkedList distanceLinkedList;
    private TextView area_tv;

    /**
     * Handler on the activity's thread: network callbacks post messages here so adapter and footer
     * changes happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler scenicListHandle = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            List<ScenicListItem> scenics;
            switch (msg.what) {
                // Appends a page of rows after those the adapter already holds.
                case REFRESH_LIST:
                    scenics = (List<ScenicListItem>) msg.obj;
                    adapter.addScenicList(scenics);
                    adapter.notifyDataSetChanged();
                    break;
                case SET_FOOTER:
                    setFooterViewState();
                    break;
                // Sent before the first page of a new sort, so old rows vanish and the loading
                // view shows while the request runs.
                case EMPTY_LIST:
                    showLoading();
                    adapter.setScenics(new ArrayList<ScenicListItem>());
                    adapter.notifyDataSetChanged();
                    break;
                // Keeps the id from an add reply under scenicId + actionType; for scenic "12" and
                // actionType 1 the key is "121", which dealClickEvent reads back to send a cancel.
                case ADD_NUMBER:
                    Bundle data = msg.getData();
                    String returnResult = data.getString("addResult");
                    int actionType = data.getInt("actionType");
                    ScenicImpressionBean scenicImpressionBean = new Gson()
                            .fromJson(returnResult, ScenicImpressionBean.class);
                    String impressionId = null;
                    // Action types 0, 1 and 2 pick supportId, wantId and beenId; any other value
                    // stores null.
                    switch (actionType) {
                        case 0:
                            impressionId = scenicImpressionBean.supportId;
                            break;
                        case 1:
                            impressionId = scenicImpressionBean.wantId;
                            break;
                        case 2:
                            impressionId = scenicImpressionBean.beenId;
                            break;
                    }
                    editor.putString(scenicImpressionBean.scenicId + actionType,
                            impressionId);
                    editor.commit();
                    break;
            }
        }
    };
    /**
     * Request code for the location permission; it shares a value with REFRESH, but the two are
     * never compared.
     */
    private final int PERMISSION_LOCATION = 3;
    /**
     * Footer states, read by setFooterViewState.
     */
    private final byte BEFORE_LOADING = 0;
    private final byte LOADING = 1;
    private final byte NO_MORE = 2;
    private final byte NO_ONE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this reset, the first DISTANCE request for "全国" could match a type left from an
        // earlier instance and be skipped by getScenics.
        type = -1;
        // Must run before initView, whose first DISTANCE request reads distanceLinkedList.
        setDistanceScenic();
        setStatusBarColor(R.color.white);
        // The version update check runs here when the permission is already granted, otherwise
        // after the permission reply.
        permissionCheck();
        // Sets the static preferences before any row toggle can reach dealClick.
        initData();
        setContentView(R.layout.activity_scenic_list);
        initView();
    }

    private void initData() {
        share = SharePreferenceData.getInstance().getSharedPreferences();
        editor = share.edit();
        scenicesListActivity = this;
    }

    /**
     * 定位权限检查
     */
    private void permissionCheck() {

        // Only coarse location is checked and requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                    PERMISSION_LOCATION);

        } else {
            new UpdateVersion(this).update();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_LOCATION:
                // A denial only shows a message; the update check below still runs in every case.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // 定位授权被禁止
                    T.showShort(getString(R.string.root_error));
                }
                // 定位授权允许或者根本就没有授权提醒
                new UpdateVersion(this).update();
                break;

        }
    }

    @SuppressLint("ResourceAsColor")
    public void initView() {

        // The footer is added and the scroll listener set before the adapter, and
        // setFooterViewState later looks up its progress bar and text.
        ListView lv_scenic_list = (ListView) findViewById(R.id.lv_scenic_list);
        if (lv_scenic_list != null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.home_list_more, null);
            lv_scenic_list.addFooterView(footerView);
            lv_scenic_list.setOnScrollListener(this);
            adapter = new FirstScenicListAdapter(this,
                    new ArrayList<ScenicListItem>(), this);
            lv_scenic_list.setAdapter(adapter);
        }

        area_tv = (TextView) findViewById(R.id.tv_area);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_scenic_search);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvHot = (TextView) findViewById(R.id.tv_hot);
        vDistanceLine = findViewById(R.id.distance_line);
        vHotLine = findViewById(R.id.hot_line);
        shadow_view = findViewById(R.id.shadow_line);
        registerBtn(tvDistance, tvHot, layout, area_tv);

        // "全国" stands for the whole country: it is sent as an empty areaName and selects the full
        // distance ordering.
        area = "全国";
        area_tv.setText("省份  ");

        // First load. type is -1 here, so the repeat check in getScenics cannot skip it.
        getScenics(DISTANCE, area);
    }

    @Override
    public void onClick(View v) {
        // Tapping the sort that is already active does nothing, because getScenics returns early
        // on a repeat.
        switch (v.getId()) {
            case R.id.tv_distance:
                getScenics(DISTANCE, area);
                break;
            case R.id.tv_hot:
                getScenics(HOT, area);
                break;

            case R.id.tv_area:

                Intent intent = new Intent(this, AreaChooseActivity.class);
                // The chosen province comes back in onActivityResult under the RESULT_CODE case.
                startActivityForResult(intent, RESULT_CODE);
                break;
            case R.id.rl_scenic_search:

                Intent sceniceSearch = new Intent(this, ScenicSearchActivity.class);
                startActivityForResult(sceniceSearch, RESULT_CODE_SCENIC);

                break;
            default:
                break;
        }
    }

    /**
     * Starts a new sort or fetches the next page. It sends either a list of scenic ids, for
     * distance order, or a from/to range.
     */
    private void getScenics(int operate, String newArea) {
        // Skips a repeat, meaning the same sort and area and not a paging refresh. A REFRESH
        // always goes through.
        if (type == operate && newArea.equals(this.area) && operate != REFRESH) {
            return;
        }
        String scenicIds = null;
        Map<String, Object> map = new HashMap<String, Object>();
        switch (operate) {
            case HOT:

                tvHot.setTextColor(getResources().getColor(R.color.pitch_on_distance));
                tvDistance.setTextColor(getResources().getColor(R.color.no_pitch_distance));
                vHotLine.setBackground(getResources().getDrawable(R.color.pitch_on_distance));
                vDistanceLine.setBackground(null);
                // A fresh page for the new sort; EMPTY_LIST clears the rows the old sort showed.
                page = new PageDeal(0, 10, 10);
                scenicListHandle.sendEmptyMessage(EMPTY_LIST);

                type = operate;
                this.area = newArea;
                break;
            case DISTANCE:
                tvDistance.setTextColor(getResources().getColor(R.color.pitch_on_distance));
                tvHot.setTextColor(getResources().getColor(R.color.no_pitch_distance));
                vDistanceLine.setBackground(getResources().getDrawable(R.color.pitch_on_distance));
                vHotLine.setBackground(null);
                page = new PageDeal(0, 10, 10);
                scenicListHandle.sendEmptyMessage(EMPTY_LIST);

                // Nationwide uses the stored distance order. A province uses the temporary id list
                // saved from the last reply's scenicIds, starting at page.getFrom() and taking 10
                // ids.
                if (this.area.equals("全国")) {
                    scenicIds = distanceLinkedList.getScenicIDsByDistance(page.getFrom(), 10);

                } else {
                    scenicIds = distanceLinkedList.getScenicIDsByTempDistance(page.getFrom(), 10);
                }
                type = operate;
                this.area = newArea;
                break;
            // REFRESH keeps the same page object, so its reply appends rather than clears. Under
            // HOT no ids are built, so the range is sent.
            case REFRESH:
                if (type == DISTANCE) {
                    if (this.area.equals("全国")) {
                        scenicIds = distanceLinkedList.getScenicIDsByDistance(page.getFrom(), 10);

                    } else {
                        scenicIds = distanceLinkedList.getScenicIDsByTempDistance(page.getFrom(), 10);
                    }

                }

                break;
        }
        // The server gets an empty areaName for nationwide and the province name otherwise.
        if (this.area.equals("全国")) {
            map.put("areaName", "");
        } else {
            map.put("areaName", this.area);
        }
        // If no ids came from distanceLinkedList, for example under HOT or with an empty list, the
        // request falls back to paging by range.
        if (!TextUtils.isEmpty(scenicIds)) {
            map.put("scenics", scenicIds);
        } else {
            map.put("from", page.getFrom());
            map.put("to", page.getTo());
        }
        // A newer sort makes a new page; the replies to requests of an older one are dropped, so
        // they neither add their rows after the clear nor advance the new page.
        final PageDeal requestPage = page;
        WebService.doRequest(0, WebInterface.SCENIC_BY_AREA, map, new CallBack() {

            @Override
            public void success(int code, String message, String returnResult) {
                if (requestPage != page) {
                    return;
                }
                hideLoading();
                // 200 carries a page of rows. checkNoMore decides from the row count whether to
                // stop paging or advance the page and allow another load.
                if (code == 200) {
                    ScenicList scenicList = new Gson().fromJson(returnResult, ScenicList.class);
                    List<ScenicListItem> scenicListItems = scenicList.scenics;

                    if (page.checkNoMore(scenicListItems.size())) {
                        state = NO_MORE;
                        scenicListHandle.sendEmptyMessage(SET_FOOTER);

                    } else {
                        page.addOne();
                        state = BEFORE_LOADING;
                        scenicListHandle.sendEmptyMessage(SET_FOOTER);
                    }
                    Message handleMessage = Message.obtain();
                    handleMessage.what = REFRESH_LIST;
                    handleMessage.obj = scenicList.scenics;
                    // A province reply may carry the ordered scenicIds; they become the temporary
                    // list used for later distance pages in that province.
                    if (scenicList.scenicIds != null) {
                        distanceLinkedList.setTempList(scenicList.scenicIds);
                    }
                    scenicListHandle.sendMessage(handleMessage);
                } else if (code == 204) {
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
            public void error(String error) {
                if (requestPage != page) {
                    return;
                }
                hideLoading();
                state = BEFORE_LOADING;
                scenicListHandle.sendEmptyMessage(SET_FOOTER);
            }

            @Override
            public void success(String result) {

            }
        });

    }

    /**
     * Opens HomeActivity for the scenic; while HomeStatus reports playing, the running
     * HomeActivity is finished first.
     */
    private void doItemClick(String scenicId) {
        UtilPublic.resetPlay();
        if (HomeStatus.getInstance().isPlaying()) {
            HomeActivity.getInstance().finish();
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("scenicId", scenicId);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("scenicId", scenicId);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on the result code, not the request code, so the two child screens must
        // return their request codes as results.
        switch (resultCode) {
            case RESULT_CODE:
                // For these two result codes, data and its extras have to be present.
                String area = data.getExtras().getString("area");

                area_tv.setText(area + "  ");
                // An empty area only updates the label; a non-empty one reloads that province,
                // always sorted by HOT.
                if (!TextUtils.isEmpty(area)) {
                    getScenics(HOT, area);
                }
                break;

            case RESULT_CODE_SCENIC:
                String scenicId = data.getExtras().getString("scenicId");
                doItemClick(scenicId);
                break;
            default:
                break;

        }

    }

    // 当不滚动时
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断是否滚到最后一行
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // Loading starts only from BEFORE_LOADING. LOADING blocks a second request until a
            // reply resets state, and NO_MORE and NO_ONE stop paging.
            if (state == BEFORE_LOADING) {
                state = LOADING;
                // Called directly because scroll callbacks already run on the UI thread.
                setFooterViewState();
                getScenics(REFRESH, area);
            }

        }
    }

    // 当滚动时调用

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Shows the shadow only while the first visible row sits exactly at the top; with no child
        // row it leaves the shadow unchanged.
        if (null == view.getChildAt(0)) {
        } else if (view.getChildAt(0).getTop() == 0) {
            shadow_view.setVisibility(View.VISIBLE);
        } else {
            shadow_view.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Redraws the footer for the current state; reply callbacks reach it through SET_FOOTER on the
     * handler.
     */
    private void setFooterViewState() {
        final ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        final TextView noTextView = (TextView) footerView.findViewById(R.id.tv_desc);
        switch (state) {
            case BEFORE_LOADING:
                progressBar.setVisibility(View.GONE);
                noTextView.setText("加载更多");
                break;
            case LOADING:
                progressBar.setVisibility(View.VISIBLE);
                noTextView.setText("正在加载中");
                break;
            case NO_MORE:
                progressBar.setVisibility(View.GONE);
                noTextView.setVisibility(View.VISIBLE);
                noTextView.setText("没有更多了");
                break;
            case NO_ONE:
                progressBar.setVisibility(View.GONE);
                noTextView.setVisibility(View.VISIBLE);
                noTextView.setText("当前地区暂未收集景区，请查看其它地区");
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pauses and releases the file downloader, stops the update service and removes its
        // notification.
        super.onDestroy();
        //释放文件下载器
        FileDownloader.pauseAll();
        FileDownInitialize.releaseFileDownloader();
        stopService(new Intent(this, UpdateService.class));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(ConstantUtil.UPDATE_NOTIFICATION_ID);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the double-press exit only when nothing is playing; otherwise the
        // default handling applies.
        if (KeyEvent.KEYCODE_BACK == keyCode && !HomeStatus.getInstance().isPlaying()) {
            return doExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    private long timeToExit = 0;

    /**
     * A second press within 2000 ms exits. For example, presses at 0 ms and 1500 ms exit, while
     * presses at 0 ms and 2500 ms show the hint again and restart the timer.
     */
    private boolean doExit() {
        if (System.currentTimeMillis() - this.timeToExit < 2000) {
            // Runs the same release steps before System.exit ends the process.
            onDestroy();
            System.exit(0);
            return true;
        } else {
            T.showShort("再按一下返回键退出");
            this.timeToExit = System.currentTimeMillis();
        }
        return false;
    }

    /**
     * Adapter callback. Type 0 toggles the like mark and type 3 opens remarks; the parameter type
     * hides the static field of the same name.
     */
    @Override
    public void buttonClick(final ImageView imageView, TextView textView, String scenicId, int action, int type) {
        switch (type) {
            case 0:
                dealClick(imageView, textView, scenicId, type);
                break;
            case 3:

                // Holds the row's comment-count view in a public field while RemarkActivity is
                // open.
                tvComments = textView;
                Intent intent = new Intent();
                intent.setClass(this, RemarkActivity.class);
                intent.putExtra("isScenic", true);
                intent.putExtra("scenicId", scenicId);
                startActivity(intent);

                break;

        }
    }

    @Override
    public void imageClick(String scenicId) {

        doItemClick(scenicId);
    }

    /**
     * Toggles a mark. The count in textView must parse as an integer, and the marked scenic ids
     * are kept in a string set under the key actionType, for example "0" for likes.
     */
    public void dealClick(ImageView imageView, TextView textView, String scenicId, int actionType) {
        int number = Integer.parseInt(textView.getText().toString());
        // getStringSet的第二个参数为默认值，
        Set<String> strings = share.getStringSet("" + actionType, null);

        // The first mark of this type: a new set is made and the count goes up.
        if (strings == null) {
            Set<String> hashSet = new HashSet<String>();

            hashSet.add(scenicId);
            editor.putStringSet("" + actionType, hashSet);
            UtilPublic.photoChange(imageView, actionType, true);
            textView.setText(number + 1 + "");
            dealClickEvent(scenicId, 0, actionType);
        } else if (strings.contains(scenicId)) {
            // The set returned by getStringSet is edited in place. The key is removed and
            // committed before the edited set is written back.
            strings.remove(scenicId);
            UtilPublic.photoChange(imageView, actionType, false);
            editor.remove("" + actionType);
            editor.commit();
            editor.putStringSet("" + actionType, strings);
            textView.setText(number - 1 + "");
            // acType 1 asks the server to cancel the mark.
            dealClickEvent(scenicId, 1, actionType);
        } else {
            // Not yet marked: the id is added, the icon is switched on and the count goes up.
            strings.add(scenicId);
            editor.remove("" + actionType);
            editor.commit();

            UtilPublic.photoChange(imageView, actionType, true);
            editor.putStringSet("" + actionType, strings);
            textView.setText(number + 1 + "");
            dealClickEvent(scenicId, 0, actionType);
        }
        // Commits the puts from whichever branch ran, including the first-mark branch, which
        // commits nothing itself.
        editor.commit();
    }

    /**
     * Sends an add (acType 0) or cancel (acType 1) request; nothing is sent when scenicId is
     * empty.
     */
    private void dealClickEvent(String scenicId, final int acType, final int actionType) {
        Map<String, Object> map = new HashMap<String, Object>();
        // userId is included only when one is stored.
        String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        if (TextUtils.isEmpty(scenicId)) {
            return;
        }
        map.put("scenicId", scenicId);
        map.put("deviceInfo", CommonData.phoneMac);
        map.put("acType", acType);// / 0为点击 1为取消
        map.put("actionType", actionType); // ///0, 1,2点赞，想去，去过
        // A cancel needs the id that ADD_NUMBER saved; if the add reply never arrived, no cancel
        // request is sent, even though the local mark and count have already changed.
        if (acType == 1) {

            String impressionId = share.getString(scenicId + actionType, null);
            if (TextUtils.isEmpty(impressionId)) {
                return;
            }

            if (TextUtils.isEmpty(impressionId)) {
                return;
            }

            // The stored id goes under a parameter name chosen by action type.
            switch (actionType) {
                case 0:
                    map.put("supportId", impressionId);
                    break;
                case 1:
                    map.put("wantId", impressionId);
                    break;
                case 2:
                    map.put("beenId", impressionId);
                    break;
            }
        }
        // Only replies with code 200 to an add are stored; errors are ignored.
        WebService.doRequest(1, WebInterface.SCENIC_IMPRESSION, map, new CallBack() {

            @Override
            public void success(int code, String message, String returnResult) {
                // Only a successful add response carries an id to keep. It goes to the handler,
                // which stores it under scenicId + actionType.
                if (acType == 0 && code == 200) {
                    Message message2 = new Message();
                    message2.what = ADD_NUMBER;
                    Bundle bundle = new Bundle();
                    bundle.putString("addResult", returnResult);
                    bundle.putInt("actionType", actionType);
                    message2.setData(bundle);
                    scenicListHandle.sendMessage(message2);
                } else if (acType == 1) {
                    scenicListHandle.sendEmptyMessage(CANCEL_NUMBER);
                }
            }

            @Override
            public void error(String error) {

            }

            @Override
            public void success(String result) {

            }
        });

    }

    /**
     * Returns the most recently created instance, or null before any onCreate.
     */
    public static ScenicesListActivity getInstance() {
        return scenicesListActivity;
    }

    /**
     * 微调景区列表排序
     */
    private void setDistanceScenic() {
        // The stored string holds ';'-separated entries "id@a,b". getDistance receives b first,
        // then a, and each id is inserted with that distance; an entry without "@" or a comma
        // throws.
        String position = GpsTool.getInstance().getSpotNameById("scenicPosition");
        distanceLinkedList = new DistanceLinkedList();
        // A missing or empty string leaves distanceLinkedList empty.
        if (!TextUtils.isEmpty(position)) {
            String[] points = position.split(";");
            for (String point : points) {
                String[] pointValue = point.split("@");
                String[] loc = pointValue[1].split(",");
                Double distance = UtilPublic.getDistance(Double.parseDouble(loc[1]), Double.parseDouble(loc[0]));
                distanceLinkedList.insert(Integer.parseInt(pointValue[0]), distance);
            }
        }
    }
}
