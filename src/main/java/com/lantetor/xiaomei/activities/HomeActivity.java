/*
 * Shows the home screen for one scenic area, picked by the "scenicId" extra. The list header holds
 * the area's name, its one-line description and its photo, and it has buttons for the narration
 * map, the detail screen, download, sharing and VR. Below the header is a paged list of spots.
 * Request callbacks never touch views directly: they post codes to homeHandler, which updates the
 * header, appends spots, redraws the list footer or opens the map. The footer follows a
 * three-value state that gates paging, and picking another area comes back through
 * onActivityResult, which reloads everything with refreshHome.
 */
package com.lantetor.xiaomei.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.HomeSpotListAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.PageDeal;
import com.lantetor.xiaomei.bean.ScenicDetail;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.bean.SpotList;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.HomeDataTool;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.NxDialog;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.ShareToQQ;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XmFileUtil;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大首页 Home。
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Result code a screen started from here returns when another area was picked;
     * onActivityResult then reads its "scenicId" extra and passes it to refreshHome.
     */
    public static final int HOME_RESULT_CODE = 6; // 切换景区返回的结果码

    private TextView tvScenicName; // 景区名
    private TextView tvOneIntroduce; // 一句话介绍
    private ImageView scenicImageView; // 景区图|景区照

    private ListView spotListView; // 分类列表View
    private String scenicId; // 景区Id
    private String resourceUrl; // 服务器下载资源地址
    private String audioUrls; // 景区路线音频列表

    private String description; // 一句话介绍
    private String scenicImageUrl; // 景区照
    private String scenicName; // 景区名称
    private String scenicLevel; // 景区等级
    private String openTime; // 景区开放时间
    private String scenicPrice; // 景区门票价格
    private String scenicAddress; // 景区地址
    private String scenicIntroduce; // 景区介绍

    /**
     * Holds the instance that last ran initView; getInstance returns it, and the handler uses it
     * to check finishing and to start the map screen.
     */
    @SuppressLint("StaticFieldLeak")
    private static HomeActivity homeActivity;
    private TextView tvVr; // vr
    private ScenicDetail listItem;
    public HomeSpotListAdapter adapter; // 分类列表Adapter
    private View footerView; // 加载更多View
    private Activity activity = this;
    /**
     * The narration tap sets this to 0 before asking for the map data, so that path opens
     * MapActivity; any other value would open GoogleMapActivity.
     */
    private int marker = 0;// 0表示MapActivity，其他表示GoogleMapActivity

    /**
     * Paging cursor: getSpotListData sends its from and to, a full page moves it on with addOne,
     * and refreshHome replaces it so a new area starts from the first page.
     */
    private PageDeal page = new PageDeal(0, 10, 10); // 页面请求数据辅助类
    /**
     * Countdown shared by the counted callbacks of the detail and spot-list requests: the first
     * one to run takes it from 1 to 0, and the next one hides the loading animation.
     */
    private int serverExtra = 1; // 请求服务数量

    /**
     * Message codes for homeHandler; as bytes they still compare with msg.what, which is an int.
     */
    private final byte LOAD_SCENIC_IMAGE = 0; // 加载景区大图
    private final byte LIST_ADAPTER = 1; // 列表添加Adapter
    private final byte SET_FOOTER_STATE = 2; // 设置footerView显示状态
    private final byte MAP_INTENT = 3; // 跳到地图

    /**
     * Built while the activity is constructed on the UI thread, so messages posted from request
     * callbacks are handled on that thread, where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler homeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_SCENIC_IMAGE:
                    // These fields feed sharing, the detail screen and the download, and they stay
                    // null until this message arrives.
                    ScenicDetail scenicDetail = (ScenicDetail) msg.obj;
                    scenicImageUrl = UtilPublic.getUrl(scenicDetail.getPictureUrls());
                    scenicName = scenicDetail.getScenicName(); // 景区名称
                    description = scenicDetail.getDescription(); // 一句话介绍
                    scenicIntroduce = scenicDetail.getIntroduction(); // 景区介绍
                    scenicLevel = scenicDetail.getScenicLevel(); // 景区等级
                    scenicAddress = scenicDetail.getAddress(); // 景区详细地址
                    openTime = scenicDetail.getOpeningTime(); // 景区开放时间
                    scenicPrice = scenicDetail.getTicketPrice(); // 景区门票价格
                    resourceUrl = scenicDetail.getResourceUrl();
                    tvScenicName.setText(scenicName);
                    tvOneIntroduce.setText(description);
                    // The photo is only loaded while the screen is not finishing, so a reply that
                    // lands after the user left starts no load.
                    if (!homeActivity.isFinishing()) {
                        ImageUtil.loadImageWithAllSize(activity, scenicImageUrl, scenicImageView);
                    }
                    break;
                case LIST_ADAPTER:
                    // Appends to what the adapter already holds, so each page goes below the
                    // previous one; refreshHome empties the adapter first.
                    List<Spot> spots = (List<Spot>) msg.obj;
                    adapter.addNewSpots(spots);
                    adapter.notifyDataSetChanged();
                    break;
                case SET_FOOTER_STATE:
                    setFooterViewState();
                    break;
                case MAP_INTENT:
                    Intent intent = new Intent();
                    // The map screen gets the location-list reply as the raw string, unparsed.
                    intent.putExtra("spotInfo", msg.obj.toString());
                    intent.putExtra("scenicId", scenicId);
                    // If the player holds a spot, its location id goes along so the map can show
                    // the point being played.
                    Spot spot = XmPlayer.getInstance().getSpot();
                    if (spot != null) {
                        intent.putExtra("pointId", spot.getLocationId()); // 播放时带地图
                    }
                    if (marker == 0) {
                        intent.setClass(homeActivity, MapActivity.class);
                    } else {
                        intent.setClass(homeActivity, GoogleMapActivity.class);
                    }
                    // getSpotsFromServer hides loading here after a reply, or in error() if none.
                    hideLoading(); // 停止加载动画
                    homeActivity.startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView must create tvVr, the list and its footer before initData builds
        // the adapter and may show tvVr.
        initView();
        initData();
    }

    // 上拉更多状态
    private final byte BEFORE_LOADING = 0;
    /**
     * Footer states; the byte field state starts at 0, which is BEFORE_LOADING.
     */
    private final byte LOADING = 1;
    private final byte NO_MORE = 2;

    private byte state;  // 默认为刚开始准备加载

    /**
     * 权限码
     */
    private final int PERMISSION_WRITE = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the area-switch code reloads; any other result, a cancelled one included, leaves
        // the screen as it is.
        if (resultCode == HOME_RESULT_CODE) {
            refreshHome(data.getExtras().getString("scenicId"));
        }
    }

    /**
     * 加载Home View
     */
    private void initView() {
        // The inflated header scrolls with the list because it is added as the list's header, and
        // the footer is added after it as an unselectable item.
        setStatusBarNull();
        setContentView(R.layout.activity_main_home);
        // 设置列表view的头部内容
        @SuppressLint("InflateParams")
        View headersView = LayoutInflater.from(this).inflate(R.layout.activity_home_headers, null);
        // 加载headView--UI
        tvScenicName = (TextView) headersView.findViewById(R.id.tv_scenic_name); // 景区名
        tvOneIntroduce = (TextView) headersView.findViewById(R.id.tv_one_introduce); // 景区简介
        scenicImageView = (ImageView) headersView.findViewById(R.id.scenic_photo); // 景区大图

        // Set before any request starts, so the handler's uses of homeActivity find a value.
        homeActivity = this;

        LinearLayout llActionOne = (LinearLayout) headersView.findViewById(R.id.ll_action_one); // 语言讲解
        LinearLayout llActionTwo = (LinearLayout) headersView.findViewById(R.id.ll_action_two); // 景区详情
        LinearLayout llActionThree = (LinearLayout) headersView.findViewById(R.id.ll_action_three); // 景区下载

        ImageView ivScenicShare = (ImageView) headersView.findViewById(R.id.iv_scenic_share); // 分享
        ImageView ivReturn = (ImageView) headersView.findViewById(R.id.iv_return); // 返回
        tvVr = (TextView) headersView.findViewById(R.id.tv_vr); // VR

        spotListView = (ListView) findViewById(R.id.lv_spot_list);

        registerBtn(ivScenicShare, ivReturn, llActionOne, llActionTwo, llActionThree, scenicImageView, tvVr);
        // 加载list--adapter
        if (null != spotListView) {
            spotListView.addHeaderView(headersView); // 添加列表头部内容
            footerView = LayoutInflater.from(this).inflate(R.layout.home_list_more, null);
            // Passing false keeps the footer from being selected; onScrollStateChanged treats the
            // footer becoming visible while idle as the cue for the next page.
            spotListView.addFooterView(footerView, null, false);
            spotListView.setOnScrollListener(this);
        }
    }

    /**
     * 初始化listView控件和adapter
     *
     * @param listView 列表分类列表View
     */
    private void initAdapter(ListView listView) {
        // Starts empty; spot pages arrive later through LIST_ADAPTER messages.
        adapter = new HomeSpotListAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
    }

    /**
     * 加载Home数据
     */
    private void initData() {
        Intent intent = getIntent();
        // The starting intent must carry a "scenicId" extra.
        scenicId = intent.getExtras().getString("scenicId");
        HomeStatus.getInstance().setPlaySid(scenicId); // 环境变量，存当前正在播放的Sid

        Coupon coupon = Coupon.getInstance();
        // The first spot page is only requested once the coupon check reports it has finished,
        // while the detail request below starts at once.
        coupon.checkCoupon(new Coupon.CheckListener() {
            @Override
            public void checkFinish() {
                getSpotListData(); // 获取列表数据
            }
        });

        getScenicDetail(); // 获取景区信息
        showLoading(); // 显示加载动画
        initAdapter(spotListView); // 初始化列表Adapter

        initListItem(scenicId);
    }

    /**
     * Looks for the area among the hot areas. Only on a match is listItem set and the VR button
     * shown, so the VR tap can only happen with listItem set; for example id "12" matches the item
     * whose scenicId is "12".
     */
    private void initListItem(String id) {
        List<ScenicDetail> items = HomeDataTool.getHotScenic();
        for (ScenicDetail item : items) {
            if (item.getScenicId().equals(id)) {
                listItem = item;
                tvVr.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * 景区列表数据
     */
    private void getSpotListData() {
        // Asks for the spot page between the cursor's from and to for the current area; the reply
        // sets the footer state and, for a non-empty page, appends the spots.
        Map<String, Object> params = new HashMap<>(5);
        params.put("from", page.getFrom());
        params.put("to", page.getTo());
        WebService.doRequest(0, WebInterface.LOCATION_LIST_DETAIL, params, new CallBack() {
            @Override
            public void success(String reString) {
                Gson gson = new Gson();
                SpotList spotList = gson.fromJson(reString, SpotList.class);
                // A 200 with items appends them; a 200 with no items or a 204 marks the end; any
                // other code re-arms the footer.
                if (spotList.getCode() == 200) {
                    List<Spot> listItems = spotList.getData();
                    if (listItems.isEmpty()) {
                        state = NO_MORE;
                        homeHandler.sendEmptyMessage(SET_FOOTER_STATE); // 底部提示"无新内容"
                        return;
                    }
                    // checkNoMore decides from the returned count whether this was the last page;
                    // only when it was not does addOne move the cursor, so the next scroll asks
                    // for the following page.
                    if (page.checkNoMore(listItems.size())) {
                        state = NO_MORE;
                        homeHandler.sendEmptyMessage(SET_FOOTER_STATE); // 底部提示"无新内容"
                    } else {
                        page.addOne();
                        state = BEFORE_LOADING;
                        homeHandler.sendEmptyMessage(SET_FOOTER_STATE); // 底部提示"更多加载"
                    }
                    // Reached in both branches, so a short last page is still shown before the
                    // footer says there is no more.
                    Message msg = Message.obtain();
                    msg.what = LIST_ADAPTER;
                    msg.obj = listItems;
                    homeHandler.sendMessage(msg);
                } else if (spotList.getCode() == 204) {
                    state = NO_MORE;
                    homeHandler.sendEmptyMessage(SET_FOOTER_STATE); // 底部提示"无新内容"
                } else {
                    // Any other reply leaves the page to be asked for again.
                    state = BEFORE_LOADING;
                    homeHandler.sendEmptyMessage(SET_FOOTER_STATE); // 底部提示"更多加载"
                }
            }

            @Override
            public void success(int flag, String message, String reString) {
                // Only counts toward hiding the loading animation; the spots themselves are
                // handled by the single-string callback.
                if (serverExtra == 0) {
                    hideLoading();
                } else {
                    serverExtra--;
                }
            }

            @Override
            public void error(String reString) {
                // The page that got no reply may be asked for again.
                state = BEFORE_LOADING;
                homeHandler.sendEmptyMessage(SET_FOOTER_STATE); // 底部提示"更多加载"
                if (serverExtra == 0) {
                    hideLoading();
                } else {
                    serverExtra--;
                }
            }
        }, scenicId);
    }

    /**
     * 获取景区信息
     */
    public void getScenicDetail() { // 获取景区信息(名称、简介、地址、开放时间、门票价格)
        // Asks for the current area's detail. A 200 reply stores the audio list and the area's
        // coordinates, then hands the parsed object to the handler for the header.
        WebService.doRequest(0, WebInterface.SCENIC_DETAIL, null, new CallBack() {
            @Override
            public void success(int flag, String message, String reString) {
                if (flag == 200) {
                    Gson gson = new Gson();
                    ScenicDetail scenicDetail = gson.fromJson(reString, ScenicDetail.class);
                    String scenicPosition = scenicDetail.getScenicPosition();
                    audioUrls = scenicDetail.getAudioUrls(); // 景区路线音频列表
                    // scenicPosition holds longitude then latitude, split on the comma:
                    // "120.15,30.28" gives longitude 120.15 and latitude 30.28.
                    CommonData.playScenicLongitude = Double.valueOf(scenicPosition.split(",")[0]); // 景区经度
                    CommonData.playScenicLatitude = Double.valueOf(scenicPosition.split(",")[1]); // 景区纬度
                    Message msg = Message.obtain();
                    msg.what = LOAD_SCENIC_IMAGE;
                    msg.obj = scenicDetail;
                    homeHandler.sendMessage(msg);
                }
            }

            @Override
            public void success(String reString) {
                // Only counts toward hiding the loading animation; the detail itself is handled by
                // the flagged callback.
                if (serverExtra == 0) {
                    hideLoading();
                } else {
                    serverExtra--;
                }
            }

            @Override
            public void error(String reString) {
                if (serverExtra == 0) {
                    hideLoading();
                } else {
                    serverExtra--;
                }
            }
        }, scenicId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping all pending messages keeps queued replies from updating views or opening the
        // map after this screen is gone.
        homeHandler.removeCallbacksAndMessages(null);
        // Clears the playing-area id that initData and refreshHome set.
        HomeStatus.getInstance().setPlaySid(null);
    }

    /**
     * 设置底部View状态
     */
    private void setFooterViewState() {
        // Shows the current state in the footer's progress bar and text; scrolling calls it
        // directly on the UI thread, and callbacks reach it through SET_FOOTER_STATE.
        ProgressBar progress = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        TextView desc = (TextView) footerView.findViewById(R.id.tv_desc);
        switch (state) {
            case BEFORE_LOADING:
                progress.setVisibility(View.GONE);
                desc.setText(getString(R.string.load_more));
                break;
            case LOADING:
                progress.setVisibility(View.VISIBLE);
                desc.setText(getString(R.string.loading));
                break;
            case NO_MORE:
                progress.setVisibility(View.GONE);
                desc.setText(getString(R.string.no_more)); // 没有更多
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer: with a
        // header, ten spots and the footer the count is 12 and position 11 must be visible.
        // Requiring BEFORE_LOADING keeps a second request from starting while one is out or after
        // the end.
        if (scrollState == SCROLL_STATE_IDLE &&
                view.getLastVisiblePosition() == (view.getCount() - 1) &&
                state == BEFORE_LOADING) {
            // Set before the request goes out, so later idle events at the bottom don't send it
            // again.
            state = LOADING;
            setFooterViewState();
            getSpotListData(); // 获取景区列表数据
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_return: // 返回
                finish();
                break;
            case R.id.iv_scenic_share: // 分享
                // Shares the area's photo, the cached name and one-line description joined by a
                // hyphen, and the photo url.
                String title = scenicName + "-" + description;
                new ShareToQQ(activity, scenicId, scenicImageView, title,
                        "\u542c\u4e13\u4e1a\u7684\u666f\u533a\u8bb2\u89e3\uff0c\u4eab\u53d7\u667a\u80fd\u5bfc\u6e38",
                        scenicImageUrl);
                break;
            case R.id.ll_action_one: // 语音讲解
                marker = 0;
                getSpotsFromServer();
                // Copies the auto-play setting into auto-guide for the map that is about to open.
                HomeStatus.getInstance().setAutoGuide(HomeStatus.getInstance().isAutoPlay());
                break;
            case R.id.ll_action_two: // 景区详情
                startActivity(ScenicDetailActivity.class,
                        "scenicName", scenicName,
                        "scenicLevel", scenicLevel,
                        "openTime", openTime,
                        "scenicPrice", scenicPrice,
                        "scenicAddress", scenicAddress,
                        "scenicIntroduce", scenicIntroduce,
                        "audioUrls", audioUrls,
                        "scenicImageUrl", scenicImageUrl);
                break;
            case R.id.ll_action_three: // 下载
                // Without write permission the system is asked for it and the download goes on in
                // onRequestPermissionsResult; with it, an area already among the local resources
                // is not downloaded again.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_WRITE);
                } else {
                    List<String> locals = XmFileUtil.getLocalResourcesList();
                    if (locals.size() > 0 && locals.contains(scenicId)) {
                        T.showShort(getString(R.string.already_downloaded));
                    } else {
                        NxDialog.showDialog(this, getString(R.string.down_resources),
                                new NxDialog.DialogResult() {
                            @Override
                            public void clickResult(int flag) {
                                // Only flag 1 from the dialog opens DownFileActivity, with the
                                // area's package url taken from the detail reply.
                                if (flag == 1) {
                                    Intent intent = new Intent();
                                    intent.putExtra("url", resourceUrl);
                                    intent.setClass(HomeActivity.this, DownFileActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }, getString(R.string.no), getString(R.string.yes));
                    }
                }
                break;
            case R.id.tv_vr:
                // The stored "userId" is appended as a query parameter: VR url ".../vr?id=3" and
                // stored "77" give ".../vr?id=3&userId=77"; with nothing stored the url is
                // unchanged.
                String token = SharePreferenceData.getInstance().getShareData("userId");
                String userId = "";
                if (!TextUtils.isEmpty(token)) {
                    userId = "&userId=" + token;
                }
                startActivity(WebActivity.class, "url", listItem.getVrUrl() + userId,
                        "scenicId", listItem.getScenicId(),
                        "payUrl", listItem.getPayUrl());
                break;
        }
    }

    /**
     * 获取地图数据
     */
    private void getSpotsFromServer() {
        // Shows loading now. On a reply the MAP_INTENT case hides it and opens the map; on an
        // error it is hidden here and a network toast is shown.
        showLoading();
        WebService.doRequest(0, WebInterface.LOCATION_LIST, null, new CallBack() {
            @Override
            public void success(int flag, String message, String reString) {
            }

            @Override
            public void success(String reString) {
                Message msg = Message.obtain();
                msg.obj = reString;
                msg.what = MAP_INTENT;
                homeHandler.sendMessage(msg);
            }

            @Override
            public void error(String reString) {
                hideLoading();
                toast(getString(R.string.net_error));
            }
        }, scenicId, "1");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the request made with PERMISSION_WRITE from the download tap is handled; a denial
        // or an empty result shows an error toast instead.
        if (requestCode == PERMISSION_WRITE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toDownload();
            } else {
                T.showShort(getString(R.string.root_error));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 下载
     */
    private void toDownload() {
        // Granted now, the tap on the header's download goes on as it does with the permission:
        // the downloaded check, the question and the area's package url.
        onClick(findViewById(R.id.ll_action_three));
    }

    /**
     * 刷新首页
     *
     * @param id 景区id
     */
    public void refreshHome(String id) {
        // Switches area in place: a new playing id, a fresh cursor and detail, and an emptied list
        // before the new area's first page is requested.
        scenicId = id;
        HomeStatus.getInstance().setPlaySid(id);
        // Without a fresh cursor, the new area's list would start from the old area's page
        // position.
        page = new PageDeal(0, 10, 10);
        getScenicDetail(); // 获取景区信息
        adapter.setListItems(new ArrayList<Spot>()); // 清空列表数据
        adapter.notifyDataSetChanged(); // 刷新列表
        getSpotListData(); // 获取景区列表数据
    }

    /**
     * Returns the instance stored by initView, or null before one has been created.
     */
    public static HomeActivity getInstance() {
        return homeActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the list rebuild its rows from the adapter's current data each time the screen
        // returns to the front.
        adapter.notifyDataSetChanged();
    }
}
