/*
 * Runs the scenic-area map screen: spot markers, facility markers, reference routes with direction
 * arrows, walking routes, a footprint trail and a spot detail panel with audio playback. onCreate
 * builds the views, asks the server for reference routes, prepares collections, loads footprints
 * on a worker thread and draws point routes. When the map finishes loading, dealFirstClick parses
 * the spot JSON passed in the intent, fills spotLat and playSpotsId, and posts one SPOT_VIEW
 * message per spot so that mapHandler builds the markers. A spot tap goes through clickSpot and
 * getSpotData to a SPOT_DETAIL message, which fills the panel and may start playback. Walking
 * searches are asynchronous, and the walkFrom field decides whether onWalkRouteSearched draws the
 * result or only shows its distance.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.SpotRouteAdapter;
import com.lantetor.xiaomei.adapter.SpotsListAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.MapMarkerBean;
import com.lantetor.xiaomei.bean.ScenicRoute;
import com.lantetor.xiaomei.bean.ScenicsRouteBean;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.bean.XmCoordinate;
import com.lantetor.xiaomei.sqlite.Footprint;
import com.lantetor.xiaomei.sqlite.FootprintBean;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.FloatWindow;
import com.lantetor.xiaomei.tools.GpsTool;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.MapUtil;
import com.lantetor.xiaomei.tools.Media.PlayUtil;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UntilPopWindow;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XmLocation;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.unit.AMapUtil;
import com.lantetor.xiaomei.unit.DensityUtil;
import com.lantetor.xiaomei.view.CircleAnimation;
import com.lantetor.xiaomei.view.CircleProgressView;
import com.lantetor.xiaomei.view.CircularImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 地图页面
 */
@SuppressLint("UseSparseArrays")
public class MapActivity extends BaseActivity implements
    View.OnClickListener,
    AMap.OnCameraChangeListener,
    AMap.InfoWindowAdapter,
    AMap.OnMarkerClickListener,
    LocationSource,
    AMap.OnMapTouchListener,
    RouteSearch.OnRouteSearchListener,
    AMap.OnMapClickListener,
    AMap.OnMapLoadedListener {
    /**
     * One of three walkFrom values, together with LOCATION_DISTANCE and SEARCH_ROUTE, that decide
     * how a walking result is used. It shares the number 1 with the message code DISTANCE_DISPLAY,
     * but walkFrom is only compared inside that case and in the walk-route callback, so the two
     * sets are never mixed.
     */
    private static final byte SPOT_DISTANCE = 0x01;
    /**
     * 路线
     */
    private static int ROUTE_COLOR;
    /**
     * Unlike SPOT_DISTANCE, this and SEARCH_ROUTE are instance constants, but all three are only
     * ever stored in and compared with walkFrom.
     */
    private final byte LOCATION_DISTANCE = 0x02;
    private final byte SEARCH_ROUTE = 0x03;
    /**
     * Message.what codes handled by mapHandler.handleMessage; each case below reads msg.obj or
     * msg.arg1 as that code defines.
     */
    private final byte MEDIA_PROGRESS = 0x00;
    private final byte DISTANCE_DISPLAY = 0x01;
    private final byte SPOT_DETAIL = 0x02;
    private final byte FOOTPRINT_DRAW = 0x03;
    private final byte REFERENCE_ROUTE = 0x05;
    private final byte SPOT_VIEW = 0x06;
    private final byte TOAST_MAP_MESSAGE = 0x07;
    private final byte PLAY_INTENT_SPOT = 0x08;
    /**
     * Request code passed to requestPermissions in drawPointRouteData and matched in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_WRITE = 1;   //写外存权限
    /**
     * 中心景点自动导航
     */
    public String pointID;
    /**
     * 地图对象
     */
    public AMap aMap;
    /**
     * 当前实例
     */
    public static MapActivity mapActivity;
    /**
     * 导航景点顺序列表
     */
    private List<String> playRoutesId;
    /**
     * 播放景点
     */
    private Spot playSpot;
    /**
     * 线段宽度
     */
    private float lineWidth = DensityUtil.dip2px(6);
    /**
     * 景区名称的集合
     */
    private List<Text> textMarkers = null;
    /**
     * 显示景点的Popupwindow字样
     */
    private Boolean isSpots = true;
    /**
     * 额外的标记
     * 公厕，人员中心，无障碍通道等
     */
    private List<Marker> extraMarkers = new ArrayList<>();
    /**
     * 额外的标记点的对应的图片
     */
    Map<Integer, Integer> drawableResource = new HashMap<>();
    /**
     * 下面的几个按钮
     */
    List<ImageView> buttons = new ArrayList<>();
    /**
     * 景区路径
     */
    private final int POINT_ROUTE_COLOR = Color.argb(120, 0x56, 0x56, 0x56);
    /**
     * Created in initData with this activity as listener, so each calculateWalkRouteAsyn result
     * arrives in onWalkRouteSearched.
     */
    private RouteSearch mRouteSearch;
    /**
     * Set to true when a route is started from the facility info window, and to false on every
     * marker tap.
     */
    boolean isClickGoThere = false;
    /**
     * 线段
     */
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * 景区参考路线
     */
    private List<Polyline> referenceLines = new ArrayList<>();
    /**
     * Reference routes from the server, set by the REFERENCE_ROUTE message and null until then.
     * Index i here matches referenceLines index i, because getScenicPath draws one polyline per
     * route, in list order, before posting the list.
     */
    private List<ScenicRoute> routeData;
    /**
     * 播放id列表
     */
    private List<String> playSpotsId;

    /**
     * 获取景区的地点数据
     */
    private Map<String, String> spotLat;
    /**
     * 景点脚印标志
     */
    private Map<String, Marker> visitedFlag;
    /**
     * 自动导游景点标记
     */
    private boolean inScenic;
    /**
     * True when a coupon value is stored; isFree then reports every spot as free. Only set in
     * setFreeSpot.
     */
    private boolean canPlay;
    /**
     * Set in showRoutePopWindow when exactly one reference route exists. The next tap on the route
     * button then hides that route instead of opening the popup again.
     */
    private boolean cleanFirstRoute;
    private MapView mapview = null;
    /**
     * Shared state for played spots and the auto-play flag, read when spots are shown and written
     * when one is played.
     */
    private HomeStatus homeStatus = HomeStatus.getInstance();
    /**
     * Spot markers keyed by the raw position string (for example "104.06,30.66"), not by spot id.
     * The highlight marker's title holds the same string, so clickSpot can find the previously
     * raised marker.
     */
    private Map<String, Marker> spotsMarker;
    /**
     * Marker last tapped; hideWindowInfo closes its info window and forgets it.
     */
    private Marker currentMarker;
    /**
     * Start, arrow and end markers of the reference route on display, filled by orientationMark
     * and removed by clearArrow.
     */
    private List<Marker> arrowMarks;
    /**
     * Spot list JSON from the intent. It is emptied at the end of dealFirstClick, so the markers
     * are built only once even if onMapLoaded runs again.
     */
    private String dataFromHome;
    private Timer timer;
    /**
     * Both popups are built once from the first content view and reused on later calls.
     */
    private PopupWindow windowRoute;
    private PopupWindow windowSpots;
    /**
     * Single highlight marker with z-index 5 above all others. SPOT_DETAIL moves it onto the
     * selected spot and stores that spot's position string as its title.
     */
    private Marker spotBackgroundMarker;
    /**
     * Pulsing circles over the two free spots, created on the first camera stop and moved on later
     * ones.
     */
    private CircleAnimation circle1, circle2;
    /**
     * Created by the activity's constructor, so it runs on the thread that built the activity.
     * Network callbacks post messages here to change views and map objects.
     */
    @SuppressLint("HandlerLeak")
    Handler mapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 0 to 3 and 5 to 8 are handled; anything else is ignored.
            switch (msg.what) {
                case MEDIA_PROGRESS:    //每次播放景点的时候都会检查，播放的进度
                    PlayUtil.freshPlay(XmPlayer.getInstance().getSpot(), ivPlaySpot, mediaProgress,
                        voiceProgress, R.drawable.play_start, R.drawable.play_pause);
                    break;
                case DISTANCE_DISPLAY:  //距离展示
                    // toiletDistance and toiletTime were formatted in onWalkRouteSearched just
                    // before this message was sent; walkFrom picks which views show them.
                    switch (walkFrom) {
                        case SPOT_DISTANCE:          //景点标记的迷你view
                            spotsDistanceGoThere.setText(" " + getString(R.string.distance) + toiletDistance + " ");
                            break;
                        case LOCATION_DISTANCE:           //类似洗手间全局的View，需要显示出走路所需的时间等内容
                            walkDistance.setText(toiletDistance);
                            needTime.setText(getString(R.string.walk_need) + toiletTime);
                            break;
                        default:
                            break;
                    }
                    break;
                case PLAY_INTENT_SPOT:
                    // The spot id is read from the intent again. Passing an argument to clickSpot
                    // makes the detail panel open without starting playback (see getSpotData).
                    String pointId = getIntent().getStringExtra("pointId");
                    clickSpot(pointId, true);
                    break;
                case SPOT_DETAIL:
                    //根据地点的id播放出相对应的简介和语音资料，然后将需要播放的数据回调，循环往复这个
                    Spot spot = (Spot) msg.obj;
                    // The free flag is computed here because the spot comes fresh from the server,
                    // and isFree depends on coupon state and the two free ids.
                    spot.setFree(isFree(spot.getLocationId()));

                    tvSpotsIntroduce.setText(spot.getIntroduction());
                    tvScenicName.setText(spot.getLocationName());
                    // The play button replays this spot, so it must be updated before playback
                    // starts.
                    playSpot = spot;
                    mediaProgress.setProgress(0);
                    xmPlayer.setAutoPlay();
                    // arg1 tells where the request came from. 1 comes from autoPlaySpot when the
                    // visitor arrives. 2 comes from a manual clickSpot, which always plays. 0
                    // comes from the intent spot, which only shows the panel, since Message.obtain
                    // resets arg1.
                    if (msg.arg1 == 1) {
                        // On arrival at a spot already played, the short arrival phrase is spoken,
                        // but only when the voice is not busy. Otherwise the full media plays, the
                        // spot is recorded as played and its marker is rebuilt with the visited
                        // mark.
                        if (homeStatus.isPlayed(spot.getLocationId()) && !xmPlayer.isVoiceUsing()) {
                            xmPlayer.playTTs(getString(R.string.have_come));
                        } else {
                            xmPlayer.playMedia(spot);
                            homeStatus.addPlayedSpot(spot.getLocationId());

                            // Only spots added to visitedFlag while unplayed in auto-play mode get
                            // their marker swapped here.
                            setVisitedFlag(spot);
                        }
                    } else if (msg.arg1 == 2) {
                        xmPlayer.playMedia(spot);
                    }
                    // The thumbnail loads asynchronously; the panel text above is set first and
                    // the image follows when the bitmap arrives.
                    Glide.with(MapActivity.this).load(spot.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            circularSpot.setImageBitmap(bitmap);
                        }
                    });

                    //打开景点详情的界面，现在需要下面的这段代码将导航定位到景点的位置的(在景点页面时内部，对景点地图)
                    if (!TextUtils.isEmpty(spot.getLocationPosition()) && spotBackgroundMarker != null) {
                        //标记显现在对应的背景Marker位置上
                        String spotLatLng = spot.getLocationPosition();

                        // Only the position string is converted here. The raw string stays the key
                        // into spotsMarker and the highlight marker's title.
                        LatLng currentLatLng = new XmCoordinate(spotLatLng).toLatlng();
                        spotBackgroundMarker.setPosition(currentLatLng);
                        // Stored so the next clickSpot can look up this spot's marker and drop its
                        // z-index back to 1.
                        spotBackgroundMarker.setTitle(spotLatLng);
                        if (null != spotsMarker.get(spotLatLng)) {
                            // z-index 4 lifts the selected spot above other spots (1) and facility
                            // markers (2), while the highlight marker (5) stays on top.
                            spotsMarker.get(spotLatLng).setZIndex(4.0f);
                        }
                        spotBackgroundMarker.setVisible(true);

                        // With auto guide on, a distance-only search starts, and the distance
                        // bar's tag gets the target, so tapping the bar requests the full walking
                        // route to the same point.
                        if (inScenic) {
                            walkFrom = SPOT_DISTANCE;
                            spotsDistanceGoThere.setTag(spotBackgroundMarker.getPosition());
                            startSearch(new XmCoordinate(spot.getLocationPosition()).toLatlng());
                        }
                    }

                    // The visited label is hidden first and shown again only if the spot is
                    // played. In the arg1 == 1 branch above the spot was just recorded, so the
                    // label appears at once.
                    haveVisited.setVisibility(View.INVISIBLE);
                    showSpotView();
                    if (homeStatus.isPlayed(spot.getLocationId())) {
                        haveVisited.setVisibility(View.VISIBLE);
                    }
                    break;
                case FOOTPRINT_DRAW:
                    // footsLatLng was filled on the worker thread before this message was sent;
                    // any drawing exception is swallowed.
                    try {
                        UtilPublic.addPolylinesWithTexture(footsLatLng);
                    } catch (Exception ignored) {
                    }
                    break;
                case REFERENCE_ROUTE:
                    // This is an unchecked cast of the list posted by getScenicPath.
                    routeData = (List<ScenicRoute>) msg.obj;
                    // clickPosition -1 means no reference route is selected yet.
                    CommonData.clickPosition = -1;
                    break;
                case SPOT_VIEW:
                    // One message arrives per spot from dealFirstClick; setSpotView skips spots
                    // without a position.
                    setSpotView((Spot) msg.obj);
                    break;
                case TOAST_MAP_MESSAGE:
                    T.showShort(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Its selected state mirrors whether auto guide is on; changeState flips it.
     */
    private ImageButton ibAuto;
    /**
     * 景点详情页
     */
    private RelativeLayout spotsDetails;
    private CircularImage circularSpot;
    private TextView tvScenicName, tvUseIntro, haveVisited;
    private TextView tvSpotsIntroduce;
    private ProgressBar voiceProgress;
    private ImageView ivSpotList, ivClose, ivPlaySpot, ivMapLocation;
    private RelativeLayout rlCircle;
    private CircleProgressView mediaProgress;
    /**
     * 浮动导航的时间和距离
     */
    private TextView spotsDistanceGoThere;
    /**
     * Bound only when setMarkView first inflates the info window, and filled by the
     * LOCATION_DISTANCE branch of DISTANCE_DISPLAY.
     */
    private TextView walkDistance, needTime;
    /**
     * Formatted results of the latest distance search, for any facility or spot target and not
     * only toilets.
     */
    private String toiletDistance, toiletTime;
    /**
     * 区分是从景点出发还是没有景点出发，以定义两种操作形式
     */
    private byte walkFrom = 0;
    /**
     * Set by activate when the map enables its location layer, and cleared by deactivate.
     * setLocation checks it for null; the locate button does not.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Ids of the first two spots in the intent data, filled only when no coupon is stored.
     */
    private String freeOne, freeTwo;                                                    //记录免费的景点
    private XmPlayer xmPlayer;
    /**
     * Scenic area id from the intent, sent with the route and facility-marker requests and used to
     * look up point routes.
     */
    private String scenicId;
    /**
     * Route whose spot list the popup shows; list item taps read its sights string.
     */
    private ScenicRoute scenicRoute;
    /**
     * Inflated once and reused as the info window content for every facility marker.
     */
    private View infoWindowView;

    /**
     * Returns the most recently created instance, which is stored in a static field by onCreate.
     */
    public static MapActivity getInstance() {
        return mapActivity;
    }

    /**
     * Order matters here. initView obtains aMap before getScenicPath, whose callback draws
     * polylines, and before drawPointRouteData. initData creates the collections that
     * dealFirstClick fills later from onMapLoaded.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // The loading indicator stays up until dealFirstClick finishes building the spot data.
        showLoading();
        mapActivity = this;
        // Read before any reference route is drawn, because drawLinePath runs only after the
        // server replies.
        ROUTE_COLOR = getResources().getColor(R.color.color_deaf77);
        scenicId = getIntent().getStringExtra("scenicId");
        dataFromHome = getIntent().getStringExtra("spotInfo");
        // Auto-play mode from shared state decides whether footprints load, whether the distance
        // bar is shown and whether spot taps measure walking distance.
        inScenic = homeStatus.isAutoPlay();
        xmPlayer = XmPlayer.getInstance();
        initView(savedInstanceState);
        getScenicPath();
        initData();
        // The footprint database is read off the main thread; drawing happens later via
        // FOOTPRINT_DRAW.
        if (inScenic) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    allFootPrint();
                }
            }.start();
        }
        drawPointRouteData();
        // When a coupon is stored, this flips the auto-guide button's selected state without
        // asking; with no coupon it does nothing.
        changeState(false);
    }

    /**
     * 初始化数据，景点数量和对应的图标等等
     */
    private void initData() {
        //设置地图按钮里面的按钮和按钮上对应的图标
        drawableResource.put(ConstantUtil.PASSAGEWAY, R.drawable.pg_passageway);
        // Keys are the category numbers that buttons carry in their tags and that
        // getExtraMarkersFromServer stores in chooseType. Each value is that category's marker
        // icon.
        drawableResource.put(ConstantUtil.TOURIST_CENTER, R.drawable.pg_visitorcentrer);
        drawableResource.put(ConstantUtil.TOILET, R.drawable.pg_toilet_mark);
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        // These collections must exist before onMapLoaded runs dealFirstClick and before any
        // SPOT_VIEW message adds markers.
        visitedFlag = new HashMap<>();
        spotsMarker = new HashMap<>();
        playSpotsId = new ArrayList<>();
        playRoutesId = new ArrayList<>();
    }

    /**
     * 初始化地图中所有已走过的脚印
     */
    private void allFootPrint() {
        // Stored positions are latitude then longitude strings, parsed as doubles. Spot position
        // strings elsewhere are longitude first.
        Footprint footprint = new Footprint(this);
        if (footprint.find() != null && !footprint.find().isEmpty()) {
            // A new list is assigned on the worker thread and complete before FOOTPRINT_DRAW is
            // posted; with no stored footprints nothing is drawn.
            footsLatLng = new ArrayList<>();
            List<FootprintBean> footprints = footprint.find();
            if (footprints != null && footprints.size() > 0) {
                for (int i = 0; i < footprints.size(); i++) {
                    footsLatLng.add(new LatLng(Double.parseDouble(footprints.get(i).getPositionLatitude()),
                        Double.parseDouble(footprints.get(i).getPositionLongitude())));
                }
                mapHandler.sendEmptyMessage(FOOTPRINT_DRAW);
            }
        }
    }

    /**
     * 地图视图初始化
     *
     * @param savedInstanceState
     */
    private void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.action_one));
        mapview = (MapView) findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before getMap is used below.
        mapview.onCreate(savedInstanceState);

        ivSpotList = (ImageView) findViewById(R.id.iv_spot_list);
        ibAuto = (ImageButton) findViewById(R.id.rb_auto);
        tvUseIntro = (TextView) findViewById(R.id.tv_use_intro);
        ImageView ivMapToilet = (ImageView) findViewById(R.id.iv_map_toilet);
        ImageView ivMapRoute = (ImageView) findViewById(R.id.iv_map_route);
        ImageView ivMapPassageway = (ImageView) findViewById(R.id.iv_map_passageway);
        ImageView ivMapPeopleCenter = (ImageView) findViewById(R.id.iv_map_people_center);
        ivMapLocation = (ImageView) findViewById(R.id.iv_map_location);

        // For English, different images are used for the list and route buttons and a single
        // level-list image for the three category buttons.
        if ("en".equals(CommonData.language)) {
            ivSpotList.setImageResource(R.drawable.button_spot_list1);
            ivMapRoute.setImageResource(R.drawable.ic_map_route);
            ivMapToilet.setImageResource(R.drawable.level_list1);
            ivMapPassageway.setImageResource(R.drawable.level_list1);
            ivMapPeopleCenter.setImageResource(R.drawable.level_list1);
        }
        // Each category starts at an odd level, meaning off; onClick raises it by one to switch it
        // on, and clearMarkers lowers it back.
        ivMapToilet.getDrawable().setLevel(5);
        ivMapPassageway.getDrawable().setLevel(7);
        ivMapPeopleCenter.getDrawable().setLevel(9);

        buttons.add(ivMapToilet);  //地图界面附属按钮的设置
        buttons.add(ivMapPassageway);
        buttons.add(ivMapPeopleCenter);
        registerBtn(ivSpotList, ivMapRoute, ivMapToilet, ivMapPassageway, ivMapLocation, ivMapPeopleCenter, ibAuto);

        spotsDistanceGoThere = (TextView) findViewById(R.id.spots_distance_goThere);            //没有自动导游时的导航栏，中间部分距离显示
        //******************* 地点详情设置 START *****************//
        circularSpot = (CircularImage) findViewById(R.id.CircularSpots);
        rlCircle = (RelativeLayout) findViewById(R.id.rl_circle);
        spotsDetails = (RelativeLayout) findViewById(R.id.spots_details);
        tvSpotsIntroduce = (TextView) findViewById(R.id.spots_iv_scenic_introduce);
        voiceProgress = (ProgressBar) findViewById(R.id.pb_voice_progress);
        ivPlaySpot = (ImageView) findViewById(R.id.iv_play_spot);
        mediaProgress = (CircleProgressView) findViewById(R.id.cpv_media_progress);
        tvScenicName = (TextView) findViewById(R.id.spots_tv_scenic_name);
        ImageView ivClose = (ImageView) findViewById(R.id.close_spots_details);             //关闭按钮
        ImageView ivPlayLeft = (ImageView) findViewById(R.id.iv_play_left);
        ImageView ivPlayRight = (ImageView) findViewById(R.id.iv_play_right);
        ImageView ivZoomIn = (ImageView) findViewById(R.id.iv_zoom_in);
        ImageView ivZoomOut = (ImageView) findViewById(R.id.iv_zoom_out);
        haveVisited = (TextView) findViewById(R.id.tv_visited);
        registerBtn(ivPlayLeft, ivPlayRight, circularSpot, tvScenicName, ivClose,
            ivPlaySpot, spotsDistanceGoThere, tvSpotsIntroduce, ivZoomIn, ivZoomOut);
        // ******************* 地点详情设置 END ***************** //

        aMap = mapview.getMap();
        // onMapLoaded pushes the cached location and runs dealFirstClick once the map has loaded.
        aMap.setOnMapLoadedListener(this);
        // The highlight marker must exist before any SPOT_DETAIL message moves it.
        initSpotsBackgroundMarker();
        //设置地图的一些默认设置
        setUpMap();

        // The distance bar under the detail panel is only shown in auto-play mode, where spot taps
        // measure walking distance.
        if (inScenic) {
            spotsDistanceGoThere.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cached fix reaches the location layer only if activate has already supplied a listener.
     * Without intent spot data, no spot markers are built.
     */
    @Override
    public void onMapLoaded() {
        setLocation(CommonData.currentAMapLocation);
        if (TextUtils.isEmpty(dataFromHome)) return;
        dealFirstClick();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_spot_list:     //显示普通景区列表
                showSpotPopWindow();
                break;
            case R.id.rb_auto:          //导航打开的状态
                // With no coupon stored, the coupon dialog is shown; otherwise auto guide is
                // toggled.
                changeState(true);
                break;
            case R.id.iv_map_toilet:
            case R.id.iv_map_passageway:
            case R.id.iv_map_people_center:
                ImageView button = (ImageView) v;
                // The tag holds the category number as text. It is the key into drawableResource
                // and the value sent to the server.
                int flag = Integer.valueOf(v.getTag().toString());
                int level = button.getDrawable().getLevel();
                clearMarkers();
                // Button drawable levels hold the state: odd means off and even means on, starting
                // at 5, 7 and 9. level is read before clearMarkers turns every even level back to
                // odd. So tapping an on button only switches it off, and tapping an off one
                // switches it on and fetches its markers. Example: 5 becomes 6 and loads; the next
                // tap sets 5 again. At most one category is on at a time.
                if (!(level > 0 && (level % 2 == 0))) {
                    button.getDrawable().setLevel(level + 1);
                    getExtraMarkersFromServer(flag);
                }
                break;
            case R.id.iv_map_route:     //显示参考路线
                // routeData stays null until the reference route request succeeds with at least
                // one route.
                if (routeData == null) {
                    T.showShort(getString(R.string.no_route));
                    return;
                }
                // With a single route, the button alternates: the first tap opens the popup and
                // shows route 0, and the next tap hides it and resets the selection.
                if (!cleanFirstRoute) {
                    showRoutePopWindow();
                } else {
                    CommonData.clickPosition = -1;
                    clearArrow();
                    referenceLines.get(0).setVisible(false);
                    cleanFirstRoute = false;
                }
                break;
            case R.id.iv_play_left:     //播放上一个景点的提示语
                playSwitch("left");
                break;
            case R.id.iv_play_right:    //播放下一个景点的提示语
                playSwitch("right");
                break;
            case R.id.iv_play_spot:     //播放这个景点
                // playSpot is null until the first SPOT_DETAIL message.
                XmPlayer.getInstance().playMedia(playSpot);
                break;
            case R.id.CircularSpots:    //查看对应的景区对象
            case R.id.spots_tv_scenic_name:
            case R.id.spots_iv_scenic_introduce:
                // The detail page opens for pointID, which hideSpotView sets to null.
                intentDetail();
                break;
            case R.id.close_spots_details:      //关闭显示的景区的详情
                hideSpotView();
                break;
            case R.id.iv_zoom_in:
                UtilPublic.changeCamera(CameraUpdateFactory.zoomIn(), aMap);
                break;
            case R.id.iv_zoom_out:
                UtilPublic.changeCamera(CameraUpdateFactory.zoomOut(), aMap);
                break;
            // Both popups use the same close button id, so whichever windows exist are dismissed.
            case R.id.iv_close:
                if (windowRoute != null) windowRoute.dismiss();
                if (windowSpots != null) windowSpots.dismiss();
                break;
            case R.id.tv_need_time:     //显示路线，导航
                // The info window is closed, reference routes are hidden and the previous walking
                // lines removed before a drawn route is requested. The target is the marker
                // position that getInfoContents put in the tag.
                hideWindowInfo();
                clearAllRoute();
                removeLine();
                isClickGoThere = true;
                showLoading();
                walkFrom = SEARCH_ROUTE;
                startSearch((LatLng) v.getTag());
                break;
            case R.id.iv_map_location:  //重新定位按钮的设置
                // A null latitude means no location fix yet. Otherwise the cached fix is pushed to
                // the location layer and the camera recentred at the current zoom.
                if (CommonData.latitude == null) T.showShort(getString(R.string.location_false));
                else {
                    mListener.onLocationChanged(CommonData.currentAMapLocation);
                    UtilPublic.changeCamera(CommonData.latitude, CommonData.longitude, aMap, aMap.getCameraPosition().zoom);
                }
                // Any facility markers are removed, and every category button is reset to off.
                clearMarkers();
                break;
            case R.id.spots_distance_goThere:   //显示到该景点的步行路线
                hideWindowInfo();
                clearAllRoute();
                removeLine();
                showLoading();
                walkFrom = SEARCH_ROUTE;
                // The tag was set in SPOT_DETAIL to the selected spot's position; SEARCH_ROUTE
                // makes the result get drawn.
                startSearch((LatLng) v.getTag());
                break;
        }
    }

    /**
     * 更改是否启动自动导游的状态，
     *
     * @param show false：不用像用户确定，普通的切换
     *             true：询问用户是否要打开自动导游
     */
    private void changeState(boolean show) {
        // With no stored coupon, auto guide cannot be switched on; a tap only opens the coupon
        // dialog, and the onCreate call does nothing.
        if (TextUtils.isEmpty(SharePreferenceData.getInstance().getShareData("haveCoupon"))) {
            if (show) Coupon.getInstance().showCoupons();
        } else {
            boolean flag = !ibAuto.isSelected();
            ibAuto.setSelected(flag);
            CommonData.openPos = flag;
            if (flag) {
                ivMapLocation.setVisibility(View.VISIBLE);
                // Location updates start only when switching on; switching off changes the button,
                // visibility and text but does not call a stop here.
                XmLocation.startXmLocation();   //开启定位
                tvUseIntro.setText("已开启自动导游,保持亮屏以自动触发讲解");
            } else {
                ivMapLocation.setVisibility(View.GONE);
                tvUseIntro.setText("该景区内打开自动导游，走到哪儿讲到哪儿");
            }
        }
    }

    /**
     * Handles every marker tap. The previous walking route is removed and the tapped marker is
     * remembered, so a map touch can close its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;
        removeLine();
        isClickGoThere = false;
        // Spot markers are titled "name,id", while extra markers only carry their type number and
        // a route's flags and arrows no title. A title with exactly two comma parts is therefore
        // treated as a spot. Returning true suppresses the info window; returning false lets
        // getInfoContents show the walking-distance view.
        if (marker.getTitle() != null && marker.getTitle().split(",").length == 2) {     //点击的是景点
            String locationId = marker.getTitle().split(",")[1];
            if (!TextUtils.isEmpty(locationId)) {
                clickSpot(locationId);
            }
            return true;
        }

        // Facility markers only measure a walking distance in auto-play mode. Returning false
        // shows the info window, whose text fills in when the search result arrives.
        if (inScenic) {
            walkFrom = LOCATION_DISTANCE;
            startSearch(marker.getPosition());
            return false;
        }
        return true;
    }

    /**
     * 初次进入，显现出地图上的所有的景点的标记，并且外加移动的范围
     *      我的位置和景点一览
     *
     */
    private boolean dealFirstClick() {
        // Runs once per screen, from onMapLoaded, and returns false only when there is no spot
        // data.
        if (TextUtils.isEmpty(dataFromHome)) return false;
        MapMarkerBean mapMarkerBean = JSONObject.parseObject(dataFromHome, MapMarkerBean.class);

        spotLat = new HashMap<>();
        List<LatLng> latLngs = new ArrayList<>();
        for (Spot data : mapMarkerBean.getData()) {
            String location = data.getLocationPosition();
            // A spot without a position is left out of spotLat and playSpotsId, so the lists and
            // the left/right buttons pass it by.
            if (TextUtils.isEmpty(location)) continue;
            // Positions are "longitude,latitude". For example, "104.06,30.66" becomes
            // LatLng(30.66, 104.06).
            latLngs.add(new LatLng(Double.valueOf(location.split(",")[1]), Double.valueOf(location.split(",")[0])));
            playSpotsId.add(data.getLocationId());
            // The value is "position;name", for example "104.06,30.66;Gate". getLatlng, clickSpot
            // and the zoom labels split it on ';'.
            spotLat.put(data.getLocationId(), data.getLocationPosition() + ";" + data.getLocationName());
        }
        // The camera is fitted to all positioned spots, or centred on the only one.
        setZoom(latLngs);

        // Every spot is posted, including those without a position, which setSpotView then skips.
        // Each marker is built through the handler as its thumbnail arrives.
        for (Spot data : mapMarkerBean.getData()) {
            Message message = Message.obtain();
            message.what = SPOT_VIEW;
            message.obj = data;
            mapHandler.sendMessage(message);
        }

        // Free spots are the first two in intent order, whether or not they have positions.
        setFreeSpot(mapMarkerBean.getData());
        String pointValue = getIntent().getStringExtra("pointId");
        // A spot named in the intent opens only if it is a known positioned spot, after an 800 ms
        // delay, with the floating window closed first.
        if (!TextUtils.isEmpty(pointValue) && playSpotsId.contains(pointValue)) {
            FloatWindow.getInstance().closeFloat();
            mapHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapHandler.sendEmptyMessage(PLAY_INTENT_SPOT);
                }
            }, 800);
        }

        // Clearing the data here keeps a later onMapLoaded from adding the markers a second time.
        dataFromHome = "";
        hideLoading();
        return true;
    }

    /**
     * 显示外部的标记的提示框
     *
     * @param marker
     * @return
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Only facility markers, whose title is their category number, get a view; other markers
        // return null. The button's tag gets the marker position for a later route request.
        View rootView = null;
        if (marker.getTitle().equals(ConstantUtil.TOILET.toString())
            || marker.getTitle().equals(ConstantUtil.PASSAGEWAY.toString())
            || marker.getTitle().equals(ConstantUtil.TOURIST_CENTER.toString())) {

            rootView = setMarkView();  //显示改地方的路径
            needTime.setTag(marker.getPosition());
        }
        return rootView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * 初始化额外地点的弹出框
     *
     * @return
     */
    @SuppressLint("InflateParams")
    private View setMarkView() {
        // Inflated on first use only. walkDistance, needTime and the click listener are bound once
        // and shared by every facility marker.
        if (infoWindowView == null) {
            infoWindowView = getLayoutInflater().inflate(R.layout.activity_marker_info, null);
            walkDistance = (TextView) infoWindowView.findViewById(R.id.tv_walk_distance);
            needTime = (TextView) infoWindowView.findViewById(R.id.tv_need_time);
            needTime.setOnClickListener(this);
        }
        return infoWindowView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    /**
     * The location listener is dropped first, then every overlay is removed, the location flag and
     * auto guide are reset, and finally the stored lists and maps are handed to the cache helpers.
     */
    @Override
    public void onDestroy() {
        deactivate();
        aMap.clear();
        CommonData.openPos = false;
        mapview.onDestroy();
        homeStatus.setAutoGuide(false);
        cleanListCache(polylines, referenceLines, routeData, arrowMarks, footsLatLng, extraMarkers, buttons, textMarkers);
        cleanMapCache(new Map[]{spotLat, spotsMarker, visitedFlag, drawableResource});
        super.onDestroy();
    }

    /**
     * 启动搜索
     */
    private void startSearch(LatLng to) {
        // Before the first fix there is no start: the user is told, and a "go there" loading ends.
        if (CommonData.latitude == null) {
            T.showShort(getString(R.string.location_false));
            hideLoading();
            return;
        }
        //起点为当前定位的位置
        LatLonPoint fromPoint = new LatLonPoint(CommonData.latitude, CommonData.longitude);
        // CommonData.latitude and longitude are unboxed here. The result arrives in
        // onWalkRouteSearched and is routed by walkFrom, which must be set before this call.
        LatLonPoint endPoint = new LatLonPoint(to.latitude, to.longitude);

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint, endPoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
        mRouteSearch.calculateWalkRouteAsyn(query);
    }

    /**
     * 设置地图的默认参数
     */
    private void setUpMap() {
        // setLocationSource(this) makes the map call activate with its listener.
        // setInfoWindowAdapter(this) routes info windows to getInfoContents and getInfoWindow.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.pg_positioning_balls));
        myLocationStyle.strokeColor(Color.WHITE);
        myLocationStyle.radiusFillColor(Color.argb(50, 190, 226, 238));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setMyLocationStyle(myLocationStyle);      //设置地图的定位蓝点样式
        aMap.setLocationSource(this);                  //设置定位监听
        aMap.setInfoWindowAdapter(this);               //设置地图的信息Adapter
        aMap.getUiSettings().setMyLocationButtonEnabled(false);  //设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);              //设置为true表示显示定位层定位一次，false表示隐藏定位
        aMap.getUiSettings().setRotateGesturesEnabled(false); //旋转手势是否可用
        aMap.getUiSettings().setZoomControlsEnabled(false);     //控制地图默认缩略控件是否显示
        aMap.setOnMapTouchListener(this);
    }

    /**
     * The listener is kept so setLocation and the locate button can push fixes to the location
     * layer.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Draws a driving result in green as three lines kept in polylines, so removeLine clears them:
     * dotted from the current fix to the first path point, solid through sampled points, and
     * dotted from the last point to the target.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (rCode == 1000 && result != null) {
            List<DriveStep> steps = result.getPaths().get(0).getSteps();
            int color = Color.rgb(32, 188, 53);
            //添加自身位置和景点标记的连线
            Polyline polyline = aMap.addPolyline(new PolylineOptions()
                .add(new LatLng(CommonData.latitude, CommonData.longitude),
                    new LatLng(steps.get(0).getPolyline().get(0).getLatitude(), steps.get(0).getPolyline().get(0).getLongitude()))
                .color(color).setDottedLine(true));
            // Line width is one sixtieth of the window width; for example, 1080 gives 18.
            float widths = (float) (CommonData.WindowWidth * 1.0 / 60);
            polyline.setWidth(widths);
            polylines.add(polyline);

            //起点和终点
            List<LatLng> polyLines = new ArrayList<>();
            for (DriveStep step : steps) {
                List<LatLonPoint> points = step.getPolyline();
                // Steps with 20 or more points are sampled every tenth point, and shorter steps
                // keep only their first and last point. For example, 25 points give indices 0, 10
                // and 20, and 15 points give 0 and 14.
                if (points.size() / 10 > 1) {
                    for (int i = 0; i < points.size(); i += 10) {
                        LatLonPoint p = points.get(i);
                        polyLines.add(new LatLng(p.getLatitude(), p.getLongitude()));
                    }
                } else {
                    polyLines.add(new LatLng(points.get(0).getLatitude(), points.get(0).getLongitude()));
                    polyLines.add(new LatLng(
                        points.get(points.size() - 1).getLatitude(),
                        points.get(points.size() - 1).getLongitude()
                    ));
                }
            }
            // The final point of the last step is appended, since sampling may skip it, and the
            // end connector starts from it.
            List<LatLonPoint> lastPoints = steps.get(steps.size() - 1).getPolyline();
            LatLng lastPoint = new LatLng(
                lastPoints.get(lastPoints.size() - 1).getLatitude(),
                lastPoints.get(lastPoints.size() - 1).getLongitude()
            );
            polyLines.add(lastPoint);
            //绘制到景点的路径
            polyline = aMap.addPolyline(new PolylineOptions().addAll(polyLines).color(color));
            polyline.setWidth(widths);
            polylines.add(polyline);

            LatLng target = new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude());
            //终点和最后一个点的连线
            polyline = aMap.addPolyline(new PolylineOptions().add(lastPoint, target).color(color).setDottedLine(true));
            polyline.setWidth(widths);
            polylines.add(polyline);
            hideLoading();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        // Only result code 1000 draws or measures anything.
        if (rCode == 1000) {
            // SEARCH_ROUTE draws the route in orange: a dotted line from the fix to the first
            // point, a solid line through every point of every step without sampling, and a dotted
            // line from the last point to the target. Every line goes into polylines so removeLine
            // can clear it.
            if (walkFrom == SEARCH_ROUTE) {
                List<WalkStep> steps = result.getPaths().get(0).getSteps();
                int color = Color.rgb(255, 126, 0);

                LatLonPoint firstPoint = steps.get(0).getPolyline().get(0);
                Polyline polyline = aMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(CommonData.latitude, CommonData.longitude),
                        new LatLng(firstPoint.getLatitude(), firstPoint.getLongitude()))
                    .color(color).setDottedLine(true));
                polylines.add(polyline);

                List<LatLng> polyLines = new ArrayList<>();
                for (WalkStep step : steps) {
                    List<LatLonPoint> points = step.getPolyline();
                    for (LatLonPoint p : points) {
                        polyLines.add(new LatLng(p.getLatitude(), p.getLongitude()));
                    }
                }

                polyline = aMap.addPolyline(new PolylineOptions().addAll(polyLines).color(color));
                polylines.add(polyline);

                List<LatLonPoint> lastPoints = steps.get(steps.size() - 1).getPolyline();
                LatLng lastPoint = new LatLng(lastPoints.get(lastPoints.size() - 1).getLatitude(),
                    lastPoints.get(lastPoints.size() - 1).getLongitude());
                LatLng target = new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude());
                polyline = aMap.addPolyline(new PolylineOptions().add(lastPoint, target).color(color).setDottedLine(true));
                polylines.add(polyline);
                hideLoading();
            } else {
                // For SPOT_DISTANCE and LOCATION_DISTANCE, only the first path's duration and
                // distance are used. Both are truncated to int, formatted, and shown through
                // DISTANCE_DISPLAY.
                WalkPath walkPath = result.getPaths().get(0);
                int time = (int) walkPath.getDuration();
                int disPath = (int) walkPath.getDistance();

                toiletTime = AMapUtil.getFriendlyTime(time);
                toiletDistance = AMapUtil.getFriendlyLength(disPath);
                mapHandler.sendEmptyMessage(DISTANCE_DISPLAY);
            }
        } else {
            // A failed search draws nothing; a "go there" loading ends.
            hideLoading();
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int i) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    /**
     * 移除已绘制的导航线段
     */
    private void removeLine() {
        // Clears only lines from walking or driving results; reference routes, point routes and
        // footprints are not in this list.
        if (polylines != null) {
            for (Polyline p : polylines) {
                if (p != null) {
                    p.remove();
                }
            }
            polylines.clear();
        }
    }

    /**
     * 从服务器端获取景区参考路线
     */
    private void getScenicPath() {
        // The reply is handled only when its code is 200 and it holds at least one route.
        // Otherwise routeData stays null and the route button shows the no-route message.
        WebService.doRequest(0, WebInterface.SCENIC_REFERENCE_ROUTE, null, new CallBack() {
            @Override
            public void success(int code, String status, String body) {
                if (code == 200) {
                    ScenicsRouteBean routeBean = JSONObject.parseObject(body,ScenicsRouteBean.class);
                    if(routeBean.routes!=null&&routeBean.routes.size()>0) {
                        // Polylines are drawn before routeData is posted, so by the time routeData
                        // is set, referenceLines holds one hidden line per route.
                        getScenicPathLatitudesAndLongitudes(routeBean.routes);
                        Message message = Message.obtain();
                        message.what = REFERENCE_ROUTE;
                        message.obj = routeBean.routes;
                        mapHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void success(String body) {

            }

            @Override
            public void error(String error) {
            }
        }, scenicId);
    }

    private void getScenicPathLatitudesAndLongitudes(List<ScenicRoute> routes) {
        if (routes != null && routes.size() > 0) {
            for (int i = 0; i < routes.size(); i++) {
                // A route's points are separated by ';', and each point is "longitude,latitude".
                String[] positions = routes.get(i).getRouteGps().split(";");
                drawLinePath(positions);
            }
        }
    }

    private void drawLinePath(String[] positions) {
        List<LatLng> polyLines = new ArrayList<>();
        for (String line : positions) {
            String[] location = line.split(",");
            // Entries without a comma are skipped, for example an empty piece between two ';'.
            if (location.length > 1) {
                double latitude = Double.parseDouble(location[1]);
                double longitude = Double.parseDouble(location[0]);
                polyLines.add(new LatLng(latitude, longitude));
            }
        }
        Polyline p = aMap.addPolyline(new PolylineOptions()
            .addAll(polyLines)
            .color(ROUTE_COLOR)
            .width(lineWidth));
        // Reference routes start hidden; the route popup shows the selected one.
        p.setVisible(false);
        referenceLines.add(p);
    }

    //截图的资源
    private Bitmap loadBitmapFromView(View v) {
        // Renders the view at its current laid-out size on a white background; a view with zero
        // width or height makes createBitmap throw.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /**
     * 设置地点的view，
     */
    private void setSpotView(final Spot spot) {
        // A fresh layout is inflated per spot, because its drawn state becomes this spot's marker
        // icon.
        final View view = LayoutInflater.from(this).inflate(R.layout.activity_spot_photo, null);
        final CircularImage image = (CircularImage) view.findViewById(R.id.myImage);
        ImageView visitMark = (ImageView) view.findViewById(R.id.visit_mark);
        if (homeStatus.isPlayed(spot.getLocationId()))
            visitMark.setImageResource(R.drawable.have_visit);

        // The thumbnail is loaded from its local URL; the visited mark set above is part of the
        // icon.
        String url = UtilPublic.getUrlFromLocal(spot.getThumb());
        // No marker is added when the activity is finishing, the thumbnail has no local URL or
        // the spot has no position. Otherwise the marker is added only once the bitmap is ready,
        // because its icon is a snapshot of this view.
        if (isFinishing() || url == null || TextUtils.isEmpty(spot.getLocationPosition())) return;
        // The marker is added only after the bitmap arrives, so spots appear one by one and a
        // failed load adds no marker.
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                image.setImageBitmap(bitmap);
                LatLng latLng = new LatLng(Double.parseDouble(spot.getLocationPosition().split(",")[1]),
                    Double.parseDouble(spot.getLocationPosition().split(",")[0]));
                Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)               //地图上的标记
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .title(spot.getLocationName() + "," + spot.getLocationId()));
                // Keyed by the raw position string, so a rebuilt marker replaces the old entry.
                spotsMarker.put(spot.getLocationPosition(), marker);
                marker.setFlat(false);
                // z-index 1 is the resting level; SPOT_DETAIL raises a selected spot to 4 and
                // clickSpot lowers it again.
                marker.setZIndex(1.0f);

                // Only unplayed spots in auto-play mode are tracked, so setVisitedFlag can swap
                // each one once after its first play.
                if (homeStatus.isAutoPlay() && !homeStatus.isPlayed(spot.getLocationId())) {
                    visitedFlag.put(spot.getLocationId(), marker);
                }
            }
        });
    }

    /**
     * Removes the old marker and builds a new one through setSpotView. The spot is already
     * recorded as played, so the new icon shows the visited mark and the spot is not tracked
     * again.
     */
    private void setVisitedFlag(Spot spot) {
        Marker marker = visitedFlag.get(spot.getLocationId());
        if (marker != null) {
            marker.remove();
            setSpotView(spot);
            visitedFlag.remove(spot.getLocationId());
        }
    }

    //请求额外景点标记
    private void getExtraMarkersFromServer(final int chooseType) {
        // The type is kept in a field, and the response callback reads that field for icons and
        // titles.
        this.chooseType = chooseType;
        WebService.doRequest(0, WebInterface.LOCATION_LIST, null, new CallBack() {
            @Override
            public void success(int code, String status, String body) {

            }

            @Override
            public void success(String body) {
                // The response is handled only when the parsed code is 200; otherwise its message
                // is shown as a toast through mapHandler.
                MapMarkerBean mapMarkerBean = JSONObject.parseObject(body, MapMarkerBean.class);
                if (200 == mapMarkerBean.getCode()) {
                    for (Spot spot : mapMarkerBean.getData()) {
                        //获取显示的位置，X,Y
                        LatLng latLng = new LatLng(Double.parseDouble(spot.getLocationPosition().split(",")[1]),
                            Double.parseDouble(spot.getLocationPosition().split(",")[0]));
                        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(drawableResource.get(MapActivity.this.chooseType))));
                        marker.setFlat(false);
                        marker.setZIndex(2.0f);

                        MapUtil.startGrowAnimation(marker);
                        // Sight-type markers get a "name,id" title, so onMarkerClick treats them
                        // as spots. Other types get their number, which getInfoContents matches.
                        if (MapActivity.this.chooseType == ConstantUtil.SIGHT) {
                            marker.setTitle(spot.getLocationName() + "," + spot.getLocationId());
                        } else {
                            marker.setTitle(MapActivity.this.chooseType + "");
                        }

                        extraMarkers.add(marker);
                    }
                    // After the markers are added, the camera is fitted to the points that
                    // MapUtil.markerToList returns for the new markers and spotLat.
                    List<LatLng> listMarkers = MapUtil.markerToList(extraMarkers, spotLat);
                    setZoom(listMarkers);
                } else {
                    Message message = Message.obtain();
                    message.what = TOAST_MAP_MESSAGE;
                    message.obj = mapMarkerBean.getMessage();
                    mapHandler.sendMessage(message);
                }
            }

            @Override
            public void error(String error) {

            }
        }, scenicId, String.valueOf(chooseType));
    }

    /**
     * Category of the latest facility request, read by its response callback.
     */
    private int chooseType;

    /**
     * A ConcurrentModificationException during removal is only logged, and the list is cleared
     * either way. Every even (on) button level is then lowered by one, leaving all categories off.
     */
    private void clearMarkers() {
        try {
            for (Marker m : extraMarkers) {
                m.remove();
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        extraMarkers.clear();
        for (ImageView iv : buttons) {
            int level = iv.getDrawable().getLevel();
            if (level > 0 && level % 2 == 0) {
                iv.getDrawable().setLevel(level - 1);
            }
        }
    }

    /**
     * 根据List<LatLng>,设置马克前景的画面
     */
    private void setZoom(List<LatLng> latLngs) {
        // An empty or null list does nothing. A single point centres the camera at zoom 17.5. Two
        // or more points fit a bounding box with 50 pixels of padding and also remove walking
        // lines, which the single-point case leaves in place.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (latLngs == null || latLngs.size() == 0) return;
        if (latLngs.size() == 1) {
            UtilPublic.changeCamera(latLngs.get(0), aMap, 17.5f);
            return;
        }
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        removeLine();
    }

    /**
     * Any touch on the map closes the open info window.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        hideWindowInfo();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Runs after each camera move. It repositions the free-spot circles, then adds or removes name
     * labels depending on zoom.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        if (!TextUtils.isEmpty(freeOne) && !TextUtils.isEmpty(freeTwo)) {        //免费景点动画
            // getLatlng returns null for an unknown id or empty position; then no circles are
            // drawn.
            LatLng latLngFirst = getLatlng(freeOne);
            LatLng latLngSecond = getLatlng(freeTwo);
            double lambda = aMap.getScalePerPixel();
            if (!(latLngFirst == null || latLngSecond == null)) {
                latLngFirst = MapUtil.moveLatlng(aMap, latLngFirst, -20);
                // Both centres are shifted with MapUtil.moveLatlng by -20, and the current
                // metres-per-pixel scale is passed so the circles match the zoom.
                latLngSecond = MapUtil.moveLatlng(aMap, latLngSecond, -20);

                if (null == circle1) {
                    circle1 = new CircleAnimation().show(aMap, latLngFirst, lambda);
                } else {
                    circle1.setLatLng(latLngFirst, lambda);
                }
                if (null == circle2) {
                    circle2 = new CircleAnimation().show(aMap, latLngSecond, lambda);
                } else {
                    circle2.setLatLng(latLngSecond, lambda);
                }
            }
        }

        // spotLat is null until dealFirstClick runs, so before that no labels are drawn.
        if (spotLat == null || spotLat.size() <= 0)
            return;
        double zoom = cameraPosition.zoom;
        // Above zoom 16.5, labels are created once for every spot and kept while the zoom stays
        // above. At or below 16.5 they are removed and the list is nulled. For example, zooming to
        // 17 adds them and zooming back to 16.5 removes them.
        if (zoom > 16.5 && textMarkers == null) {
            textMarkers = new ArrayList<>();
            for (String key : spotLat.keySet()) {
                String locationName = spotLat.get(key);
                // The value "position;name" splits into the position and the label text.
                String[] name = locationName.split(";");
                //获取显示的位置，X,Y
                LatLng latLng = MapUtil.String2lat(name[0]);
                // Labels are shifted with MapUtil.moveLatlng by 6 from the spot position.
                LatLng latLng2 = MapUtil.moveLatlng(aMap, latLng, 6);
                TextOptions textOptions = new TextOptions().position(latLng2)
                    .text(name[1]).fontColor(Color.BLACK).backgroundColor(Color.WHITE)
                    .fontSize(DensityUtil.dip2px(10));
                Text t = aMap.addText(textOptions);
                textMarkers.add(t);
            }
        } else if (zoom <= 16.5 && textMarkers != null && textMarkers.size() > 0) {
            for (Text t : textMarkers) {
                t.remove();
            }
            textMarkers.clear();
            textMarkers = null;
        }
    }

    /**
     * Runs its logic once: after freeOne is set, later calls return at once. canPlay comes from
     * the stored coupon.
     */
    private void setFreeSpot(List<Spot> spotData) {
        if (!TextUtils.isEmpty(freeOne)) return;

        if (spotData == null) return;

        String couponNum = SharePreferenceData.getInstance().getShareData("haveCoupon");
        canPlay = !TextUtils.isEmpty(couponNum);
        // Free spots are chosen only with no coupon and at least two spots. With one spot and no
        // coupon, none is free.
        if (!canPlay && spotData.size() >= 2) {
            freeOne = spotData.get(0).getLocationId();
            freeTwo = spotData.get(1).getLocationId();
        }
    }

    /**
     * Returns null for an id missing from spotLat or with an empty position part.
     */
    private LatLng getLatlng(String spotId) {
        String name = spotLat.get(spotId);

        if (!TextUtils.isEmpty(name)) {
            String[] nameLatLng = name.split(";");
            if (TextUtils.isEmpty(nameLatLng[0])) return null;
            return MapUtil.String2lat(nameLatLng[0]);
        }
        return null;
    }

    /**
     * 通过得到spotId从服务器里获取数据
     *
     * @param spotId
     */
    private void getSpotData(final String spotId, final boolean isAutoPlay) {
        // Only code 200 replies post SPOT_DETAIL. isAutoPlay true sets arg1 to 2, so the handler
        // plays the media; false leaves arg1 at 0, so only the panel opens.
        WebService.doRequest(0, WebInterface.LOCATION_SPOT_DETAIL, null, new CallBack() {
            @Override
            public void success(int code, String status, String body) {
                if (code == 200) {
                    Spot spot = JSONObject.parseObject(body, Spot.class);
                    Message message = Message.obtain();
                    message.what = SPOT_DETAIL;
                    if (isAutoPlay) {
                        message.arg1 = 2;
                    }
                    message.obj = spot;
                    mapHandler.sendMessage(message);
                }
            }

            @Override
            public void success(String body) {
            }

            @Override
            public void error(String error) {
            }
        }, spotId);
    }

    /**
     * Opens the detail page for the selected spot with its free flag.
     */
    private void intentDetail() {
        UtilPublic.inSpotIntroduceActivity(pointID, isFree(pointID));
    }

    /**
     * A null or unknown id is free only when a coupon is stored.
     */
    public boolean isFree(String spotId) {
        if (canPlay || (freeOne != null && freeOne.equals(spotId)) || (freeTwo != null && freeTwo.equals(spotId))) {
            return true;
        }
        return false;
    }

    /**
     * 自动播放到达地点的讲解
     *
     * @param preSpotId 上一个地点的编号
     * @param spotId    当前地点的编号
     */
    public void autoPlaySpot(final String preSpotId, final String spotId) {
        // The userId is sent only when one is stored. The reply's location type picks what
        // happens; types other than 1, 4, 5, 6 and 9 are ignored.
        Map<String, Object> param = new HashMap<>();
        String id = SharePreferenceData.getInstance().getShareMessage("userId");
        if (!TextUtils.isEmpty(id))
            param.put("userId", id);
        WebService.doRequest(0, WebInterface.SPOT_DETAIL_BY_USER_ID, param, new CallBack() {
            @Override
            public void success(int code, String status, String body) {
                if (code == 200) {
                    Spot spot = JSONObject.parseObject(body, Spot.class);
                    byte type = spot.getLocationTypeId();
                    switch (type) {
                        case 1:
                            // Arriving again at the spot already shown does nothing. Otherwise
                            // pointID changes before the message is posted, so a repeat reply for
                            // the same spot is dropped.
                            if (spot.getLocationId().equals(pointID))
                                return;
                            pointID = spot.getLocationId();

                            Message message = Message.obtain();
                            message.what = SPOT_DETAIL;
                            message.obj = spot;
                            message.arg1 = 1;
                            mapHandler.sendMessage(message);
                            break;
                        case 4:          //按上一个地点播放对应的导语
                        case 5:
                        case 6:
                        case 9:
                            String introduction = spot.getIntroduction();
                            String relationships = spot.getRelationships();
                            if (TextUtils.isEmpty(introduction) || TextUtils.isEmpty(relationships))
                                return;
                            // Full-width separators are normalised first. The lines in
                            // introduction pair with ids in relationships by index, and the line
                            // for the spot just left is spoken. For example, "12,15" with "Go
                            // left;Go right" and preSpotId "15" speaks "Go right".
                            introduction = introduction.replaceAll("；", ";");
                            relationships = relationships.replaceAll("，", ",");
                            String[] introductions = introduction.split(";");
                            String[] needPlay = relationships.split(",");
                            List<String> list = Arrays.asList(needPlay);
                            // Nothing is spoken when the counts differ, there is no previous spot
                            // or the previous spot is not listed.
                            if (introductions.length != needPlay.length || preSpotId == null) return;
                            int index = list.indexOf(preSpotId);
                            if (index == -1) return;
                            String needDeal = introductions[index];
                            xmPlayer.playTTs(needDeal);
                            break;
                    }
                }
            }

            @Override
            public void success(String body) {
            }

            @Override
            public void error(String error) {
            }
        }, spotId);
    }

    /**
     * 初始化景点Marker
     */
    private void initSpotsBackgroundMarker() {
        // The marker is created hidden and cannot be clicked. Its first position is overwritten in
        // SPOT_DETAIL before it is ever made visible.
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_spots_background, null);

        //设置其中的Marker
        spotBackgroundMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(30.662415, 104.069855))
            .icon(BitmapDescriptorFactory.fromView(layout)));
        spotBackgroundMarker.setClickable(false);
        spotBackgroundMarker.setFlat(false);
        spotBackgroundMarker.setZIndex(5.0f);
        spotBackgroundMarker.setVisible(false);
    }

    /**
     * Footprint points built on the worker thread in allFootPrint and drawn through
     * FOOTPRINT_DRAW.
     */
    private List<LatLng> footsLatLng;

    /**
     * 管理箭头标记,清理不必要的标记点
     */
    private void orientationMark(List<LatLng> latLngs) {
        // Puts start and end markers on the route. An arrow goes on every eighth point that is at
        // least 100 m from the last kept one, rotated by the bearing to the next point. Earlier
        // arrows are not removed here; clearArrow does that.
        if (latLngs.isEmpty()) return;

        //描述图片的位置，显示一个箭头的位置
        List<Marker> markers = new ArrayList<>();
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow);
        Marker startMarker = aMap.addMarker(new MarkerOptions().position(latLngs.get(0))
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_mark)));
        Marker endMarker = aMap.addMarker(new MarkerOptions().position(latLngs.get(latLngs.size() - 1))
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_mark)));
        startMarker.setFlat(false);
        endMarker.setFlat(false);
        startMarker.setZIndex(2);
        endMarker.setZIndex(2);
        markers.add(startMarker);

        int step = 8, near = 100;
        LatLng pre = startMarker.getPosition();
        // The loop stops before the last point, so i + 1 is always a valid index for the bearing.
        for (int i = step; i < latLngs.size() - 1; i += step) {
            LatLng current = latLngs.get(i);
            if (AMapUtils.calculateLineDistance(pre, current) < near) continue;
            pre = current;
            float degree = (float) this.getAngleFromLngLat(current, latLngs.get(i + 1));
            Marker marker = aMap.addMarker(new MarkerOptions()
                .position(current)
                .icon(descriptor));
            marker.setRotateAngle(360 - degree);
            markers.add(marker);
        }
        markers.add(endMarker);

        arrowMarks = new ArrayList<>();
        // More than 30 markers are thinned: those at multiples of del = 1 + size / 30 are kept,
        // along with the end marker. For example, 65 markers give del 3, keeping 0, 3 … 63 and 64,
        // which is 23 markers.
        if (markers.size() > 30) {
            int del = 1 + markers.size() / 30;
            for (int i = 0; i < markers.size(); i++) {
                if (i % del == 0) {
                    arrowMarks.add(markers.get(i));
                } else if (i == markers.size() - 1) {
                    arrowMarks.add(markers.get(i));
                } else {
                    markers.get(i).remove();
                }
            }
        } else {
            arrowMarks = markers;
        }

    }

    /**
     * 清楚所有的箭头标记
     */
    private void clearArrow() {
        if (arrowMarks != null) {
            for (Marker marker : arrowMarks) {
                marker.remove();
            }
            arrowMarks.clear();
        }
    }

    /**
     * Returns a bearing in degrees, clockwise from north. The distances are scaled by latitude,
     * the atan of their ratio gives 0 to 90, and the quadrant is then fixed. For example, a point
     * due east gives 180 - 90 = 90, due south gives 180 and due west gives 270. Identical points
     * give NaN.
     */
    public double getAngleFromLngLat(LatLng start, LatLng end) {

        double ec = this.getEc(start);
        double ed = ec * Math.cos(this.getRadLa(start));
        double xDistance = ed * Math.abs(this.getRadLo(end) - this.getRadLo(start));
        double yDistance = ec * Math.abs(this.getRadLa(end) - this.getRadLa(start));
        double angle = Math.atan(xDistance / yDistance) * 180 / Math.PI;

        //计算Lo to Lat 所得的角度
        double xPolar = end.longitude - start.longitude;
        double yPolar = end.latitude - start.latitude;
        double endDegree;

        if (xPolar > 0 && yPolar <= 0) {
            endDegree = 180 - angle;
        } else if (xPolar <= 0 && yPolar < 0) {
            endDegree = 180 + angle;
        } else if (xPolar < 0 && yPolar >= 0) {
            endDegree = 360 - angle;
        } else {
            endDegree = angle;
        }
        return endDegree;
    }

    /**
     * Interpolates linearly from 6378139 at latitude 0 to 6356725 at 90. For example, latitude 30
     * gives 6356725 + 21414 × 60 / 90 = 6371001.
     */
    public double getEc(LatLng point) {
        return 6356725 + 21414 * (90 - point.latitude) / 90;
    }

    /**
     * Degrees to radians; getRadLo does the same for longitude.
     */
    public double getRadLa(LatLng point) {
        return point.latitude * Math.PI / 180.0;
    }

    public double getRadLo(LatLng point) {
        return point.longitude * Math.PI / 180.0;
    }

    /**
     * 展示路线的popupwindow
     */
    @SuppressLint("InflateParams")
    private void showRoutePopWindow() {
        // A new content view is inflated on every call, and the close button is rebound to it.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.activity_map_route_list, null);

        RelativeLayout rl01 = (RelativeLayout) contentView.findViewById(R.id.rl_01);
        final TextView spotCount = (TextView) contentView.findViewById(R.id.tv_spot_number);
        final TextView distance = (TextView) contentView.findViewById(R.id.tv_distance);

        ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
        final ListView listView = (ListView) contentView.findViewById(R.id.lv_route);
        ivClose.setOnClickListener(this);
        //ListView 展示数据
        if (!TextUtils.isEmpty(routeData.get(0).getSights()) && CommonData.clickPosition == -1) {
            spotCount.setText(getString(R.string.all) + routeData.get(0).getSights().split(",").length + getString(R.string.scenic_spots));
            // The distance is shown only when the route time is nonzero.
            if (routeData.get(0).getRouteTime() != 0.0) {
                scenicRoute = routeData.get(0);
                String formatterDistance = AMapUtil.getFriendlyLength((int) routeData.get(0).getRouteDistance());
                distance.setText(getString(R.string.total_distance) + formatterDistance);
            }
            SpotRouteAdapter spotRouteAdapter = new SpotRouteAdapter(MapActivity.this, routeData.get(0));
            listView.setAdapter(spotRouteAdapter);
            spotRouteAdapter.notifyDataSetChanged();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (scenicRoute != null) {
                        // From now on the left and right buttons step through playRoutesId instead
                        // of playSpotsId.
                        isSpots = false;
                        String sights = scenicRoute.getSights();
                        List<String> spotNames = Arrays.asList(sights.split(","));
                        String sight = spotNames.get(position);
                        // The id is the text between the last '(' and the last ')'; for example,
                        // "Gate(12)" gives "12". Only spots with a known position open.
                        String spotId = sight.substring(sight.lastIndexOf("(") + 1, sight.lastIndexOf(")"));
                        if (spotLat.get(spotId) != null && !TextUtils.isEmpty(spotLat.get(spotId).split(";")[0])) {
                            clickSpot(spotId);
                            //关闭popupwindow
                            windowRoute.dismiss();
                        }
                    }
                }
            });
        }

        //线路的几个分布
        int[] textIds = new int[]{R.id.tv_route1, R.id.tv_route2, R.id.tv_route3, R.id.tv_route4};
        final List<TextView> textViews = new ArrayList<>();

        // With one route, the tab row is hidden and the route button acts as a hide toggle. With
        // more, up to four tabs are labelled and the rest hidden; routes beyond four get no tab.
        if (referenceLines.size() == 1) {
            cleanFirstRoute = true;
            rl01.setVisibility(View.GONE);
        } else if (referenceLines.size() > 1) {
            for (int i = 0; i < 4; i++) {
                TextView tv = (TextView) contentView.findViewById(textIds[i]);
                textViews.add(tv);
                if (i >= referenceLines.size()) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setText(routeData.get(i).getRouteName());
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tab maps to its index by view id; the first tab falls to the
                        // default 0.
                        int routeIndex = 0;
                        switch (v.getId()) {
                            case R.id.tv_route2:
                                routeIndex = 1;
                                break;
                            case R.id.tv_route3:
                                routeIndex = 2;
                                break;
                            case R.id.tv_route4:
                                routeIndex = 3;
                                break;
                        }
                        if (!TextUtils.isEmpty(routeData.get(routeIndex).getSights())) {
                            spotCount.setText(getString(R.string.all) + routeData.get(routeIndex).getSights().split(",").length + getString(R.string.scenic_spots));
                            if (routeData.get(routeIndex).getRouteTime() != 0.0) {
                                String formatterDistance = AMapUtil.getFriendlyLength((int) routeData.get(routeIndex).getRouteDistance());
                                distance.setText(getString(R.string.total_distance) + formatterDistance);
                            }
                            clearArrow();
                            for (int i = 0; i < textViews.size(); i++) {
                                textViews.get(i).setBackground(getResources().getDrawable(R.drawable.route_button_no_line));
                                textViews.get(i).setTextColor(getResources().getColor(R.color.color_979696));
                            }

                            // Tapping the selected tab hides its line and resets the selection,
                            // which closes the popup below. Any other tab shows only its line with
                            // fresh arrows and becomes the selection.
                            if (routeIndex == CommonData.clickPosition) {
                                referenceLines.get(routeIndex).setVisible(false);
                                CommonData.clickPosition = -1;
                            } else {
                                for (int i = 0; i < referenceLines.size(); i++) {
                                    if (i == routeIndex) {
                                        referenceLines.get(i).setVisible(true);
                                        orientationMark(referenceLines.get(i).getPoints());
                                    } else {
                                        referenceLines.get(i).setVisible(false);
                                    }
                                }
                                CommonData.clickPosition = routeIndex;
                            }
                            if (CommonData.clickPosition == -1) {
                                textViews.get(routeIndex).setBackground(getResources().getDrawable(R.drawable.route_button_no_line));
                                windowRoute.dismiss();
                            } else {
                                textViews.get(CommonData.clickPosition).setBackground(getResources().getDrawable(R.drawable.route_button_line));
                                textViews.get(CommonData.clickPosition).setTextColor(getResources().getColor(R.color.white));
                            }
                            // The camera is fitted to the tapped route even when it was just
                            // hidden, and facility markers are cleared.
                            setZoom(referenceLines.get(routeIndex).getPoints());
                            clearMarkers();
                            //插入数据到popupwindow
                            scenicRoute = routeData.get(routeIndex);
                            SpotRouteAdapter spotRouteAdapter = new SpotRouteAdapter(MapActivity.this, scenicRoute);
                            listView.setAdapter(spotRouteAdapter);
                            spotRouteAdapter.notifyDataSetChanged();
                            // Rebuilds the route play order for the new selection; after a
                            // deselect, clickPosition is -1 and the old order stays.
                            changeRouteId();
                        }
                    }
                });
            }
        }

        if (windowRoute == null)
            windowRoute = UntilPopWindow.getPopWindow(contentView);

        // With no route selected, route 0 is shown with arrows, the camera fitted, the first tab
        // highlighted and this call's content view installed.
        if (CommonData.clickPosition == -1) {
            CommonData.clickPosition = 0;
            referenceLines.get(0).setVisible(true);
            orientationMark(referenceLines.get(0).getPoints());
            setZoom(referenceLines.get(0).getPoints());
            if (textViews.size() >= 1) {
                textViews.get(0).setBackground(getResources().getDrawable(R.drawable.route_button_line));
                textViews.get(0).setTextColor(getResources().getColor(R.color.white));
            }
            windowRoute.setContentView(contentView);
        }
        changeRouteId();
        windowRoute.showAtLocation(ivSpotList, Gravity.TOP, 0, CommonData.WindowHeight / 2);
    }

    /**
     * 播放的景点切换为自动导游
     */
    private void changeRouteId() {
        // Fills playRoutesId from the selected route's sights; for example, "Gate(12),Tower(15)"
        // gives ["12", "15"]. With no selection, or empty sights, the list is left unchanged.
        if (CommonData.clickPosition != -1) {
            if (!TextUtils.isEmpty(routeData.get(CommonData.clickPosition).getSights())) {
                playRoutesId.clear();
                String[] sights = routeData.get(CommonData.clickPosition).getSights().split(",");
                for (String sight : sights) {
                    String spotId = sight.substring(sight.lastIndexOf("(") + 1, sight.lastIndexOf(")"));
                    playRoutesId.add(spotId);
                }
            }
        }
    }

    /**
     * 展示poplist
     */
    private void showSpotPopWindow() {
        // The spot list is parsed again from the intent extra, because dataFromHome is emptied
        // after the first use.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.activity_map_spot_list, null);

        TextView tv = (TextView) contentView.findViewById(R.id.spot_number);
        ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        final ListView listView = (ListView) contentView.findViewById(R.id.lv_spot_list);
        final MapMarkerBean mapMarkerBean = JSONObject.parseObject(getIntent().getStringExtra("spotInfo"), MapMarkerBean.class);
        //景点数量
        tv.setText(getString(R.string.all) + mapMarkerBean.getData().size() + getString(R.string.scenic_spots));
        SpotsListAdapter spotsListAdapter = new SpotsListAdapter(MapActivity.this, mapMarkerBean);
        listView.setAdapter(spotsListAdapter);
        spotsListAdapter.notifyDataSetChanged();
        if (windowSpots == null) {
            windowSpots = UntilPopWindow.getPopWindow(contentView);
        }
        windowSpots.showAtLocation(ivSpotList, Gravity.TOP, 0, CommonData.WindowHeight / 2);
        //详情页跳转
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing from the spot list makes left and right follow playSpotsId again. Spots
                // without a position do nothing, since clickSpot ignores ids missing from spotLat.
                isSpots = true;
                String spotId = mapMarkerBean.getData().get(position).getLocationId();
                clickSpot(spotId);
                windowSpots.dismiss();
            }
        });
    }

    /**
     * 点击每一个景点的标记点
     *
     * @param spotId 景点的编号
     */
    private void clickSpot(String spotId, boolean... isAutoPlay) {
        // Only the number of extra arguments matters. The camera moves to the spot at the current
        // zoom, and the previously highlighted marker drops back to z-index 1. Tapping the spot
        // already open closes the panel instead.
        if (spotLat.get(spotId) == null) return;
        LatLng latLng = MapUtil.String2lat(spotLat.get(spotId).split(";")[0]);
        UtilPublic.changeCamera(latLng, aMap, aMap.getCameraPosition().zoom);
        if (spotsMarker.get(spotBackgroundMarker.getTitle()) != null) {
            if (!TextUtils.isEmpty(spotBackgroundMarker.getTitle())) {
                spotsMarker.get(spotBackgroundMarker.getTitle()).setZIndex(1.0f);
            }
        }
        if (spotId.equals(pointID)) {
            hideSpotView();
        } else {
            xmPlayer.setAutoPlay();
            pointID = spotId;
            // No extra argument gives true, so the media plays. Any extra argument gives false, so
            // only the panel opens; PLAY_INTENT_SPOT uses this.
            getSpotData(spotId, isAutoPlay.length != 1);
            // Starts a polling loop that keeps the play button and progress views in step with the
            // player.
            setTime();
        }
    }

    /**
     * 关闭景区详情 *
     */
    public void hideSpotView() {
        // Clearing pointID lets the next tap on the same spot open it again.
        xmPlayer.mediaStop();
        spotsDetails.setVisibility(View.INVISIBLE);
        rlCircle.setVisibility(View.INVISIBLE);
        if (spotBackgroundMarker != null) {
            spotBackgroundMarker.setVisible(false);
        }
        pointID = null;
    }

    /**
     * 显示景区详情 *
     */
    public void showSpotView() {
        spotsDetails.setVisibility(View.VISIBLE);
        rlCircle.setVisibility(View.VISIBLE);
    }


    /**
     * 设置地理位置的定位
     *
     * @param location
     */
    public void setLocation(AMapLocation location) {
        // Does nothing until the map has called activate.
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    /**
     * The first refresh runs after 50 ms. The loop repeats every 800 ms while the player state is
     * 0, 1 or 2 and ends at any other state.
     */
    public void setTime() {
        mapHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayUtil.freshPlay(XmPlayer.getInstance().getSpot(), ivPlaySpot,
                    mediaProgress, voiceProgress, R.drawable.play_start, R.drawable.play_pause);
                int state = XmPlayer.getInstance().getState();
                if (state == 1 || state == 2 || state == 0)
                    mapHandler.postDelayed(this, 800);
            }
        }, 50);
    }

    /**
     * If pointID is not in the list, for example after the panel was closed, "left" shows the
     * first-spot message and "right" opens the first spot. With an empty list, "right" shows the
     * no-next message.
     */
    private void playSwitch(String eventSign) {
        if (isSpots) {
            int currentSpotIndex = playSpotsId.indexOf(pointID);
            if (eventSign.equals("left")) {
                if (currentSpotIndex <= 0) {
                    T.showShort(getString(R.string.is_first));
                    return;
                }
                clickSpot(playSpotsId.get(currentSpotIndex - 1));
            }
            if (eventSign.equals("right")) {
                if (currentSpotIndex == playSpotsId.size() - 1) {
                    T.showShort(getString(R.string.no_next));
                    return;
                }
                clickSpot(playSpotsId.get(currentSpotIndex + 1));

            }
        } else {
            int currentSpotIndex = playRoutesId.indexOf(pointID);
            if (eventSign.equals("left")) {
                if (currentSpotIndex <= 0) {
                    T.showShort(getString(R.string.is_first));
                    return;
                }
                clickSpot(playRoutesId.get(currentSpotIndex - 1));
            }

            if (eventSign.equals("right")) {
                if (currentSpotIndex == playRoutesId.size() - 1) {
                    T.showShort(getString(R.string.no_next));
                    return;
                }
                clickSpot(playRoutesId.get(currentSpotIndex + 1));
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * 隐藏信息框
     */
    public void hideWindowInfo() {
        // Closes the info window of the last tapped marker, if any.
        if (currentMarker != null) {
            currentMarker.hideInfoWindow();
            currentMarker = null;
        }
    }

    /**
     * 隐藏所有的参考路线
     */
    private void clearAllRoute() {
        // Reference lines are hidden without changing CommonData.clickPosition or removing arrows.
        for (Polyline polyline : referenceLines) {
            polyline.setVisible(false);
        }
    }

    /**
     * With write permission already granted, point routes draw at once. Otherwise permission is
     * requested and onRequestPermissionsResult draws them once it is granted.
     */
    public void drawPointRouteData() {
        //判断是否有权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //权限还没有授予，需要在这里写申请权限的代码
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE);
        } else {
            //权限已经被授予，在这里直接写要执行的相应方法即可
            drawSpot();
        }
    }

    private void drawSpot() {
        GpsTool instance = GpsTool.getInstance();
        if (instance == null || instance.getSpots() == null) return;

        //获取景点的路线
        List<String> spots = instance.getSpots().get(scenicId);
        List<String> sight = Arrays.asList(instance.getSpotNameById("sight").split(","));

        if (spots != null && spots.size() > 0) {
            for (int i = 0; i < spots.size(); i++) {
                if (sight.contains(spots.get(i).split("@")[0])) {
                    drawPointRoute(spots.get(i).split("@")[1]);
                }
            }
        }
    }

    /**
     * 申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the write request code is handled. On grant, GpsTool is refreshed before drawing;
        // on denial, a message is shown.
        switch (requestCode) {
            case PERMISSION_WRITE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请权限成功，在这里需要执行那个有关权限的方法
                    GpsTool.refreshInstance();
                    drawSpot();
                } else {
                    //申请权限失败，在这里写一个提示语即可
                    T.showShort(getString(R.string.no_permissions));
                }
                break;
        }
    }

    /**
     * Points are "longitude,latitude" separated by ';', and the first point is appended again to
     * close the loop. These grey dotted lines are kept in no list, so only aMap.clear in onDestroy
     * removes them.
     */
    public void drawPointRoute(String routeMessage) {
        List<LatLng> polyLines = new ArrayList<>();
        String[] points = routeMessage.split(";");
        for (String point : points) {
            double latitude = Double.parseDouble(point.split(",")[1]);
            double longitude = Double.parseDouble(point.split(",")[0]);
            polyLines.add(new LatLng(latitude, longitude));
        }
        //起点终点位置相同
        double latitudeStart = Double.parseDouble(points[0].split(",")[1]);
        double longitudeStart = Double.parseDouble(points[0].split(",")[0]);
        polyLines.add(new LatLng(latitudeStart, longitudeStart));

        Polyline polyline = aMap.addPolyline(
            new PolylineOptions().geodesic(true)
                .addAll(polyLines)
                .color(POINT_ROUTE_COLOR)
                .width(2f)
        );
        polyline.setDottedLine(true);
    }
}
