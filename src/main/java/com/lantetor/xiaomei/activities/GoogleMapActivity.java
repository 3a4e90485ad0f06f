/*
 * Shows a scenic area on a Google map and lets the user pick spots, reference routes and facility
 * markers there, with a detail panel that plays each spot's audio. Setup runs in a fixed order.
 * onCreate inflates the views and starts a 500 ms timer that mirrors playback progress, then the
 * MapView calls onMapReady, which stores the map and requests the faint point route. onMapLoaded
 * then fetches the reference routes, starts location updates, and turns the "spotInfo" intent JSON
 * into spot markers. State shared across these callbacks includes pointID (the selected spot),
 * CommonData.clickPosition (selected route index, -1 for none) and referenceLines, whose index i
 * matches routeData index i. Audio goes through the GooglePlay singleton, and other code can reach
 * this screen through the static getInstance until onDestroy clears it.
 */
package com.lantetor.xiaomei.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.SpotRouteAdapter;
import com.lantetor.xiaomei.adapter.SpotsListAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.MapMarkerBean;
import com.lantetor.xiaomei.bean.ScenicRoute;
import com.lantetor.xiaomei.bean.ScenicsRouteBean;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.calcute.AMapUtils;
import com.lantetor.xiaomei.google.BaseLocationListener;
import com.lantetor.xiaomei.google.GeoUtil;
import com.lantetor.xiaomei.google.GoogleTool;
import com.lantetor.xiaomei.google.Point;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.GooglePlay;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.ImageUtil;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UntilPopWindow;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;
import com.lantetor.xiaomei.unit.AMapUtil;
import com.lantetor.xiaomei.view.CircleProgressView;
import com.lantetor.xiaomei.view.CircularImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own map-ready, map-loaded, marker-click and info-window callback, so every
 * map event arrives in the methods below.
 */
public class GoogleMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter {
    private GoogleMap mMap;
    private TextView scenicName;
    private TextView need_time;
    private TextView walk_distance;
    private TextView spotsIntroduce;
    ImageView closeSpotsDetails;
    private TextView haveVisited;
    private CircularImage circularSpot;
    private RelativeLayout rlSpotsDetails;
    private RelativeLayout rlCircle;
    /**
     * Ids of the intent's spots that have a position, in JSON order; playSwitch walks this list
     * while isSpots is true.
     */
    private List<String> playSpotsId;
    /**
     * Ids of the selected route's sights, rebuilt by changeRouteId; playSwitch walks this list
     * while isSpots is false.
     */
    private List<String> playRoutesId;
    /**
     * LocationId to Spot, filled by setZoom only for spots whose position string is non-empty, so
     * a missing key means the spot cannot be placed on the map.
     */
    private Map<String, Spot> spotLat;
    TextView spotsGoThere;
    /**
     * Spot markers keyed by their raw position string, so two spots with the same position keep
     * only the last marker.
     */
    private Map<String, Marker> spotsMarker;
    ImageView mediaController;

    private CircleProgressView mediaProgress;
    private ProgressBar voiceProgress;

    private MapView mapview;
    /**
     * One-shot flag set by the location button; the next setLocation zooms to 16 and clears it,
     * while plain location updates only move the marker.
     */
    private boolean isZoom;
    private String scenicId;
    private final int ROUTE_COLOR = Color.argb(255, 206, 118, 255);
    /**
     * Polyline width scales with the screen, for example a window width of 1080 gives 1080 / 80 =
     * 13.5.
     */
    private float lineWidth = (float) (CommonData.WindowWidth * 1.0 / 80);
    /**
     * One polyline per fetched route, in routeData order, each created hidden; route selection
     * toggles their visibility by index.
     */
    private List<Polyline> referenceLines = new ArrayList<>();
    private Marker locationMarker;
    /**
     * Extra copy of the selected spot's marker, drawn with the highlight background on top of the
     * normal marker; it is removed whenever another spot is clicked.
     */
    private Marker spotChooseMarker;
    private static GoogleMapActivity googleMapActivity;
    /**
     * Set when showRoutePopWindow finds exactly one route; the next route-button click then hides
     * that route instead of opening the popup.
     */
    private boolean cleanFirstRoute;
    private boolean inScenic;
    private PopupWindow windowRoute;
    private PopupWindow windowSpots;
    private ImageView ivClose;
    private ImageView ivSpotList;

    private List<ScenicRoute> routeData;
    private ScenicRoute scenicRoute;

    private String toilet_time;
    private String toilet_distance;
    /**
     * Start, arrow and end marks of the route currently shown, kept so clearArrow can remove them.
     */
    private List<Marker> arrowMarks;
    /**
     * Maps a facility category constant to the icon used for its markers in
     * getExtraMarkersFromServer.
     */
    Map<Integer, Integer> drawableResource;
    private final String TYPE_SPOT = "scenic";
    /**
     * Markers of spots not yet played, keyed by locationId, so setVisitedFlag can redraw a spot
     * with the visited icon once its audio starts.
     */
    private Map<String, Marker> visitedFlag;

    private final int PERMISSION_WRITE = 1;
    private final int POINT_ROUTE_COLOR = Color.argb(30, 86, 86, 86);
    private HomeStatus homeStatus = HomeStatus.getInstance();
    /**
     * Id of the spot in the detail panel; "-1" before the first selection and null after
     * hideSpotView, so clicking any spot then opens it.
     */
    private String pointID = "-1";
    private String playURL;
    private GooglePlay googlePlay = GooglePlay.getInstance();
    /**
     * True when left/right navigation should follow the whole spot list, false when it should
     * follow the selected route's sights.
     */
    private Boolean isSpots = true;
    /**
     * Facility toggle buttons; the drawable level of each encodes whether its markers are shown,
     * an even positive level meaning shown.
     */
    List<ImageView> buttons = new ArrayList<>();

    private ScheduledExecutorService timer;
    /**
     * Facility markers currently on the map, from a single category at a time because clearMarkers
     * runs before each fetch.
     */
    private List<Marker> extraMarkers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initData because initData hides spotsGoThere, which initView looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
        initView(savedInstanceState);
        initData();
    }

    private void initView(Bundle savedInstanceState) {
        mapview = (MapView) findViewById(R.id.google_map);
        // The MapView must get onCreate with the saved state before use; getMapAsync later
        // delivers the map to onMapReady.
        mapview.onCreate(savedInstanceState);
        mapview.getMapAsync(this);

        ImageView ivMapLocation = (ImageView) findViewById(R.id.iv_map_location);
        ImageView ivZoomIn = (ImageView) findViewById(R.id.iv_zoom_in);
        ImageView ivZoomOut = (ImageView) findViewById(R.id.iv_zoom_out);
        RelativeLayout rlReturn = (RelativeLayout) findViewById(R.id.rl_return);
        TextView tvMapScenic = (TextView) findViewById(R.id.tv_map_scenic);
        mediaController = (ImageView) findViewById(R.id.iv_play_spot);
        mediaProgress = (CircleProgressView) findViewById(R.id.cpv_media_progress);
        voiceProgress = (ProgressBar) findViewById(R.id.pb_voice_progress);
        spotsIntroduce = (TextView) findViewById(R.id.spots_iv_scenic_introduce);
        closeSpotsDetails = (ImageView) findViewById(R.id.close_spots_details);
        scenicName = (TextView) findViewById(R.id.spots_tv_scenic_name);
        haveVisited = (TextView) findViewById(R.id.tv_visited);
        rlSpotsDetails = (RelativeLayout) findViewById(R.id.spots_details);
        rlCircle = (RelativeLayout) findViewById(R.id.rl_circle);
        circularSpot = (CircularImage) findViewById(R.id.CircularSpots);
        spotsGoThere = (TextView) findViewById(R.id.spots_distance_goThere);
        ImageView ivLeft = (ImageView) findViewById(R.id.iv_play_left);
        ImageView ivRight = (ImageView) findViewById(R.id.iv_play_right);

        tvMapScenic.setText(getIntent().getStringExtra("scenicName"));

        // These views, with those registered in initButton, are the ids handled by the switch in
        // onClick.
        registerBtn(ivMapLocation, ivZoomIn, ivZoomOut, rlReturn, spotsIntroduce, circularSpot, closeSpotsDetails, mediaController, ivLeft, ivRight);
        initButton();
    }

    @SuppressLint("UseSparseArrays")
    private void initButton() {
        // Capacity 4 with three entries; categories without an entry here have no icon in this
        // map.
        drawableResource = new HashMap<>(4);
        drawableResource.put(ConstantUtil.PASSAGEWAY, R.drawable.pg_passageway);
        drawableResource.put(ConstantUtil.TOURIST_CENTER, R.drawable.pg_visitorcentrer);
        drawableResource.put(ConstantUtil.TOILET, R.drawable.pg_toilet_mark);

        ImageView ivMapToilet = (ImageView) findViewById(R.id.iv_map_toilet);
        ImageView ivMapRoute = (ImageView) findViewById(R.id.iv_map_route);
        ImageView ivMapPassageway = (ImageView) findViewById(R.id.iv_map_passageway);
        ImageView ivMapPeopleCenter = (ImageView) findViewById(R.id.iv_map_people_center);
        ivSpotList = (ImageView) findViewById(R.id.iv_spot_list);

        // English UI swaps in English-labelled button images, and the three facility buttons share
        // one level-list drawable whose level picks the image.
        if ("en".equals(CommonData.language)) {
            ivSpotList.setImageResource(R.drawable.button_spot_list1);
            ivMapRoute.setImageResource(R.drawable.ic_map_route);
            ivMapToilet.setImageResource(R.drawable.level_list1);
            ivMapPassageway.setImageResource(R.drawable.level_list1);
            ivMapPeopleCenter.setImageResource(R.drawable.level_list1);
        }
        // Each starting level is odd, which onClick and clearMarkers read as markers hidden; for
        // example the toilet button goes 5 to 6 when its markers are fetched and back to 5 when
        // cleared.
        ivMapToilet.getDrawable().setLevel(5);
        ivMapPassageway.getDrawable().setLevel(7);
        ivMapPeopleCenter.getDrawable().setLevel(9);

        buttons.add(ivMapToilet);
        buttons.add(ivMapPassageway);
        buttons.add(ivMapPeopleCenter);

        registerBtn(ivMapToilet, ivMapRoute, ivMapPassageway, ivMapPeopleCenter, ivSpotList);
    }

    private void initData() {
        // The loading indicator stays up until setSpotView runs for the first spot.
        showLoading();
        initTime();
        visitedFlag = new HashMap<>(100);
        spotsMarker = new HashMap<>(100);
        spotLat = new HashMap<>(100);
        playSpotsId = new ArrayList<>();
        playRoutesId = new ArrayList<>();
        scenicId = getIntent().getStringExtra("scenicId");
        // Read once at start, so a later change in auto-play status does not bring back the
        // go-there view.
        inScenic = homeStatus.isAutoPlay();
        if (!inScenic) {
            spotsGoThere.setVisibility(View.GONE);
        }
        // Published for getInstance; onDestroy sets it back to null.
        googleMapActivity = GoogleMapActivity.this;

    }

    private void setMapUi() {
        UiSettings settings = mMap.getUiSettings();
        // Only rotation gestures are turned off; the other gesture settings keep their defaults.
        settings.setRotateGesturesEnabled(false);
    }

    public static GoogleMapActivity getInstance() {
        return googleMapActivity;
    }

    @Override
    public void onClick(View v) {
        // finish does not return, but rl_return has no case in the switch below, so nothing else
        // runs for it.
        super.onClick(v);
        if (v.getId() == R.id.rl_return) {
            finish();
        }
        // Every other button is ignored until onMapReady has stored the map.
        if (mMap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close:
                if (null != windowRoute) {
                    windowRoute.dismiss();
                }
                if (null != windowSpots) {
                    windowSpots.dismiss();
                }
                break;
            case R.id.iv_map_location:
                // Makes the next setLocation zoom to the last stored location; if none is stored
                // yet, setLocation shows the failure toast instead.
                isZoom = true;
                setLocation(CommonData.googleLatlng);
                break;
            case R.id.close_spots_details:
                hideSpotView();
                break;
            case R.id.iv_zoom_in:
                GoogleTool.changeCamera(CameraUpdateFactory.zoomIn(), mMap);
                break;
            case R.id.iv_zoom_out:
                GoogleTool.changeCamera(CameraUpdateFactory.zoomOut(), mMap);
                break;
            case R.id.iv_play_left:
                playSwitch("left");
                break;
            case R.id.iv_play_right:
                playSwitch("right");
                break;
            // Name, introduction and photo all open the introduction screen for the spot in
            // pointID.
            case R.id.spots_tv_scenic_name:
                UtilPublic.inSpotIntroduceActivity(pointID, true);
                break;
            case R.id.spots_iv_scenic_introduce:
                UtilPublic.inSpotIntroduceActivity(pointID, true);
                break;
            case R.id.CircularSpots:
                UtilPublic.inSpotIntroduceActivity(pointID, true);
                break;
            case R.id.iv_map_toilet:
            case R.id.iv_map_passageway:
            case R.id.iv_map_people_center:
                ImageView button = (ImageView) v;
                // The category index comes from the view's tag and is both the server's type
                // parameter and the drawableResource key.
                int index = Integer.valueOf(v.getTag().toString());
                // The level is read before clearMarkers, because clearMarkers lowers an even level
                // to odd and the check below needs the value from before the click.
                int before = button.getDrawable().getLevel();
                clearMarkers();

                // an even level means the markers were shown, so this click only hides them
                if (before <= 0 || before % 2 != 0) {
                    button.getDrawable().setLevel(before + 1);
                    getExtraMarkersFromServer(index);
                }
                break;
            case R.id.iv_spot_list:
                showSpotPopWindow();
                break;
            case R.id.iv_play_spot:
                // While GooglePlay.noAgreedPlay is set, the button restarts playback of the
                // current spot's URL instead of toggling pause and resume.
                if (GooglePlay.noAgreedPlay) {
                    googlePlay.playMedia(playURL);
                    return;
                }

                // Level 1 resumes and level 2 pauses; triggerPlay sets these levels from outside.
                int level = ((ImageView) v).getDrawable().getLevel();
                if (level == 1) {
                    googlePlay.mediaStart();
                } else if (level == 2) {
                    googlePlay.mediaPause();
                }
                break;
            case R.id.iv_map_route:
                // routeData stays null until getScenicPath receives at least one route.
                if (null == routeData) {
                    T.showShort(getString(R.string.no_route));
                    return;
                }
                // With a single route, the first click opens the popup and shows route 0, the
                // second hides it through this branch, and the third opens the popup again.
                if (!cleanFirstRoute) {
                    showRoutePopWindow();
                } else {
                    CommonData.clickPosition = -1;
                    clearArrow();
                    referenceLines.get(0).setVisible(false);
                    cleanFirstRoute = false;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the activity's lifecycle calls forwarded to it.
        mapview.onResume();
    }

    @Override
    public void onMapLoaded() {
        // The route request is asynchronous, so routes can arrive after the spot markers below.
        getScenicPath();
        initLocation();

        Intent intent = getIntent();
        String spotInfo = intent.getStringExtra("spotInfo");
        Gson gson = new Gson();
        MapMarkerBean mapMarkerBean = gson.fromJson(spotInfo, MapMarkerBean.class);
        // setZoom must run before the loop because it fills spotLat and playSpotsId, which clicks
        // and navigation depend on.
        setZoom(mapMarkerBean);
        List<Spot> data = mapMarkerBean.getData();
        for (Spot s : data) {
            setSpotView(s, false);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Every other method reaches the map through mMap, so nothing touches the map before this
        // assignment.
        mMap = googleMap;
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(this);
        setMapUi();
        // The point route is drawn once the map exists, or later from onRequestPermissionsResult
        // if the storage permission has to be asked for first.
        drawPointRoute();
    }

    private void initLocation() {
        GoogleTool.getCurrentLocation(this, new BaseLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix is converted with GeoUtil.convertEarth2Mars and stored in
                // CommonData.googleLatlng, where the location button later reads it.
                Point point = GeoUtil.convertEarth2Mars(location.getLatitude(), location.getLongitude());
                LatLng ll = CommonData.googleLatlng = new LatLng(point.getLat(), point.getLon());
                setLocation(ll);
            }
        });
    }

    private void setLocation(LatLng ll) {
        if (ll == null || mMap == null) {
            T.showShort(getString(R.string.location_failure));
            return;
        }
        if (isZoom) {
            isZoom = false;
            GoogleTool.setZoom(mMap, ll, 16.0F);
        }
        // A single location marker is created once and then moved on each update.
        if (locationMarker == null) {
            locationMarker = mMap.addMarker(new MarkerOptions().position(ll).title("welcome to chengdu"));
        } else {
            locationMarker.setPosition(ll);
        }
    }

    private View setMarkView() {
        return getLayoutInflater().inflate(R.layout.activity_marker_null, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null from both adapter methods leaves the map's default info window in place.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Centres the clicked marker at the current zoom level.
        GoogleTool.changeCamera(mMap, marker.getPosition(), mMap.getCameraPosition().zoom);
        // Only spot markers carry the title "scenic" and a Spot tag; facility and route marks use
        // other titles and so only move the camera.
        String type = marker.getTitle();
        Spot spot = (Spot) marker.getTag();
        if (TYPE_SPOT.equals(type)) {
            clickSpot(spot);
        }
        // Returning true consumes the click, so the map does not run its own default marker
        // handling.
        return true;
    }

    /**
     * Toggles the detail panel. Clicking spot A with pointID "-1" fetches A's details, adds a
     * highlighted marker and sets pointID to A; clicking A again removes that marker, hides the
     * panel and sets pointID to null; clicking B instead swaps the highlight to B.
     */
    private void clickSpot(Spot spot) {
        String spotId = spot.getLocationId();

        if (spotChooseMarker != null) {
            spotChooseMarker.remove();
        }

        if (spot.getLocationId().equals(pointID)) {
            hideSpotView();
        } else {
            getSpotData(spotId);
            setSpotView(spot, true);
            pointID = spot.getLocationId();
        }
    }

    private void getSpotData(String spotId) {
        // The spot id is passed as the trailing argument of the request.
        WebService.doRequest(0, WebInterface.LOCATION_SPOT_DETAIL, null, new HandlerCallBack() {

            @Override
            public void success(int code, String message, String json) {
                if (code == 200) {
                    Gson gson = new Gson();
                    Spot spotBean = gson.fromJson(json, Spot.class);
                    spotsIntroduce.setText(spotBean.getIntroduction());
                    scenicName.setText(spotBean.getLocationName());
                    playURL = spotBean.getAudioUrls();
                    // Any earlier audio is stopped and the progress ring reset before the new
                    // spot's audio may start.
                    googlePlay.stop();
                    mediaProgress.setProgress(0);
                    // In auto-play mode a spot's audio plays only the first time it is opened;
                    // outside auto-play it plays on every open.
                    if (homeStatus.isAutoPlay()) {
                        if (!homeStatus.isPlayed(spotBean.getLocationId())) {
                            googlePlay.playMedia(playURL);
                            // The spot is marked played before setVisitedFlag, so the redrawn
                            // marker already picks up the visited icon.
                            homeStatus.addPlayedSpot(spotBean.getLocationId());
                            setVisitedFlag(spotBean);
                        }
                    } else {
                        googlePlay.playMedia(playURL);
                    }

                    Glide.with(GoogleMapActivity.this).load(spotBean.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            circularSpot.setImageBitmap(resource);
                        }
                    });

                    // Hidden first, then shown only if the spot is now in the played set, which
                    // includes a spot just marked above.
                    haveVisited.setVisibility(View.INVISIBLE);

                    showSpotView();
                    if (homeStatus.isPlayed(spotBean.getLocationId())) {
                        haveVisited.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, spotId);

    }

    /**
     * Swaps a spot's unvisited marker for one drawn with the visited icon. A spot missing from
     * visitedFlag is skipped, and removing the entry keeps the spot from being redrawn twice.
     */
    private void setVisitedFlag(Spot spot) {
        Marker marker = visitedFlag.get(spot.getLocationId());
        if (marker != null) {
            marker.remove();
            setSpotView(spot, false);
            visitedFlag.remove(spot.getLocationId());
        }
    }

    public void showSpotView() {
        rlSpotsDetails.setVisibility(View.VISIBLE);
        rlCircle.setVisibility(View.VISIBLE);
    }

    public void hideSpotView() {
        // Stopping audio here also stops playback when the panel is closed from the close button
        // or by a second click on the same spot.
        googlePlay.stop();
        rlSpotsDetails.setVisibility(View.INVISIBLE);
        rlCircle.setVisibility(View.INVISIBLE);
        if (spotChooseMarker != null) {
            spotChooseMarker.setVisible(false);
        }
        // Clearing pointID lets the next click on any spot, including the last one, open it again.
        pointID = null;
    }

    /**
     * Fits the camera to every spot with a position and records those spots for lookup and
     * navigation. Positions are "lng,lat" strings, so "104.06,30.67" becomes LatLng(30.67,
     * 104.06).
     */
    public void setZoom(MapMarkerBean mapMarkerBean) {
        List<LatLng> list = new ArrayList<>();
        for (Spot spot : mapMarkerBean.getData()) {
            String locationPosition = spot.getLocationPosition();
            if (!TextUtils.isEmpty(locationPosition)) {
                LatLng latLng = new LatLng(Double.parseDouble(locationPosition.split(",")[1]), Double.parseDouble(locationPosition.split(",")[0]));
                spotLat.put(spot.getLocationId(), spot);
                playSpotsId.add(spot.getLocationId());
                list.add(latLng);
            }
        }
        // Spots with an empty position string are neither added to the bounds nor recorded in
        // spotLat or playSpotsId.
        GoogleTool.setBounds(mMap, list);
    }


    /**
     * Builds a spot's marker icon from a small layout holding the spot photo, a visited sign and a
     * highlight background that is shown only for the clicked spot. The marker is added only after
     * Glide delivers the thumbnail, so spotsMarker, visitedFlag and spotChooseMarker change
     * asynchronously.
     */
    private void setSpotView(Spot spot, final boolean isClick) {
        View view = View.inflate(this, R.layout.activity_spot_photo, null);
        final CircularImage photo = (CircularImage) view.findViewById(R.id.myImage);
        ImageView visitSign = (ImageView) view.findViewById(R.id.visit_mark);
        View backView = view.findViewById(R.id.view_back);
        // Played spots get the visited image before the view is turned into a bitmap.
        if (homeStatus.isPlayed(spot.getLocationId())) {
            visitSign.setImageResource(R.drawable.have_visit);
        }
        if (isClick) {
            backView.setVisibility(View.VISIBLE);
        }

        String picUrl = UtilPublic.getUrlFromLocal(spot.getThumb());
        // Returns before any marker is drawn if the activity is closing, the thumbnail has no
        // local URL or the spot has no position.
        if (isFinishing())
            return;
        if (picUrl == null || TextUtils.isEmpty(spot.getLocationPosition()))
            return;

        // Position strings are "lng,lat", so index 1 is the latitude and index 0 the longitude.
        final LatLng latLng = new LatLng(Double.parseDouble(spot.getLocationPosition().split(",")[1]), Double.parseDouble(spot.getLocationPosition().split(",")[0]));
        Glide.with(this).load(picUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                photo.setImageBitmap(resource);
                // The photo must be set first, because the icon is a snapshot of the whole view at
                // this moment.
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(ImageUtil.getViewBitmap(view));
                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(bitmapDescriptor).title(TYPE_SPOT));
                marker.setTag(spot);
                spotsMarker.put(spot.getLocationPosition(), marker);
                marker.setFlat(false);

                // Only unplayed spots are tracked, so setVisitedFlag can later replace them.
                if (!homeStatus.isPlayed(spot.getLocationId())) {
                    visitedFlag.put(spot.getLocationId(), marker);
                }

                // A z-index of 4 keeps the clicked spot's highlighted marker above the normal spot
                // markers at 1 and the route and facility marks at 2.
                int z = 1;
                if (isClick) {
                    z = 4;
                    spotChooseMarker = marker;
                }
                marker.setZIndex(z);
            }
        });

        // Runs right after the image request is made, before the marker exists.
        hideLoading();
    }

    /**
     * Draws the point route through GoogleTool only when external storage writing is allowed;
     * otherwise it asks for the permission and leaves the drawing to onRequestPermissionsResult.
     */
    public void drawPointRoute() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE);
        } else {
            GoogleTool.getLineData(scenicId, mMap, POINT_ROUTE_COLOR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE:
                // An empty result array means the request was interrupted; that case is handled as
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GoogleTool.getLineData(scenicId, mMap, POINT_ROUTE_COLOR);
                } else {
                    T.showShort(getString(R.string.no_permissions));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the spinner in place of the progress ring and play button while audio loads;
     * hideProgressBar swaps them back.
     */
    public void showProgressBar() {
        voiceProgress.setVisibility(View.VISIBLE);
        mediaProgress.setVisibility(View.INVISIBLE);
        mediaController.setVisibility(View.INVISIBLE);
    }

    public void hideProgressBar() {
        voiceProgress.setVisibility(View.INVISIBLE);
        mediaProgress.setVisibility(View.VISIBLE);
        mediaController.setVisibility(View.VISIBLE);
    }

    public void resetSeekBar() {
        mediaProgress.setProgress(0);
    }

    /**
     * Sets the play button's level, which onClick reads as 1 to resume and 2 to pause.
     */
    public void triggerPlay(int drawable) {
        mediaController.getDrawable().setLevel(drawable);
    }

    /**
     * One single-thread scheduler, started immediately and repeating every 500 ms, copies playback
     * progress to the ring on the UI thread while audio is playing; the null check stops a second
     * timer from being created.
     */
    private void initTime() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (googlePlay.mediaPlaying) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaProgress.setProgress(googlePlay.getProgress());
                            }
                        });
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static instance and stops the timer, audio and auto guide so nothing keeps
        // updating this closed screen.
        super.onDestroy();
        if (mMap != null) {
            mMap.clear();
        }
        googleMapActivity = null;
        timer.shutdown();
        timer = null;
        googlePlay.stop();
        homeStatus.setAutoGuide(false);
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private void showRoutePopWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.activity_map_route_list, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_01);
        final TextView tvSpotNumber = (TextView) view.findViewById(R.id.tv_spot_number);
        final TextView tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        final ListView lvRoutes = (ListView) view.findViewById(R.id.lv_route);
        ivClose.setOnClickListener(this);

        // Route 0's summary is filled in only when no route is selected. Sights are
        // comma-separated, so "A(1),B(2),C(3)" gives a count of 3.
        if (!TextUtils.isEmpty(routeData.get(0).getSights()) && CommonData.clickPosition == -1) {
            tvSpotNumber.setText(getString(R.string.all) + routeData.get(0).getSights().split(",").length + getString(R.string.scenic_spots));

            if (routeData.get(0).getRouteTime() != 0) {
                // scenicRoute, which the list click handler needs, is assigned here only when
                // route 0 has a non-zero time.
                scenicRoute = routeData.get(0);
                String s = AMapUtil.getFriendlyLength((int) routeData.get(0).getRouteDistance());
                tvDistance.setText(getString(R.string.total_distance) + s);
            }

            final SpotRouteAdapter adapter = new SpotRouteAdapter(this, routeData.get(0));
            lvRoutes.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            lvRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (scenicRoute != null) {
                        // From now on left/right navigation follows this route's sights instead of
                        // the whole spot list.
                        isSpots = false;
                        // sights are listed as "name(id)"
                        String spot = Arrays.asList(scenicRoute.getSights().split(",")).get(position);
                        // Takes the text between the last "(" and the last ")", so "Tower(12)"
                        // gives "12".
                        String spotId = spot.substring(spot.lastIndexOf("(") + 1, spot.lastIndexOf(")"));
                        // Sights with no placed spot are ignored, and the popup stays open.
                        if (spotLat.get(spotId) != null) {
                            clickSpot(spotLat.get(spotId));
                            windowRoute.dismiss();
                        }
                    }
                }
            });
        }

        // At most four route buttons exist; buttons beyond the number of drawn routes are hidden.
        int[] id = {R.id.tv_route1, R.id.tv_route2, R.id.tv_route3, R.id.tv_route4};
        final List<TextView> tvList = new ArrayList<>();

        // With one route the button row is hidden, and the route button in onClick then hides the
        // route instead of reopening the popup.
        if (referenceLines.size() == 1) {
            relativeLayout.setVisibility(View.GONE);
            cleanFirstRoute = true;
        } else if (referenceLines.size() > 1) {
            for (int i = 0; i < id.length; i++) {
                final TextView tvRoute = (TextView) view.findViewById(id[i]);
                tvList.add(tvRoute);
                if (i >= referenceLines.size()) {
                    tvRoute.setVisibility(View.GONE);
                } else {
                    tvRoute.setText(routeData.get(i).getRouteName());
                }
                tvRoute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Maps the tapped button to its route index, the same index used in
                        // routeData and referenceLines.
                        int position = 0;
                        switch (view.getId()) {
                            case R.id.tv_route1:
                                position = 0;
                                break;
                            case R.id.tv_route2:
                                position = 1;
                                break;
                            case R.id.tv_route3:
                                position = 2;
                                break;
                            case R.id.tv_route4:
                                position = 3;
                                break;
                        }
                        // Clicks on a route with no sights do nothing at all.
                        if (!TextUtils.isEmpty(routeData.get(position).getSights())) {
                            tvSpotNumber.setText(getString(R.string.all) + routeData.get(position).getSights().split(",").length + getString(R.string.scenic_spots));
                            if (routeData.get(position).getRouteTime() != 0) {
                                String s = AMapUtil.getFriendlyLength((int) routeData.get(position).getRouteDistance());
                                tvDistance.setText(getString(R.string.total_distance) + s);
                            }
                            // Arrows of the route shown before are removed before any new ones are
                            // drawn.
                            clearArrow();
                            // All buttons are reset to the unselected look, and the selected one
                            // is restyled below.
                            for (int i = 0; i < tvList.size(); i++) {
                                tvList.get(i).setBackground(getResources().getDrawable(R.drawable.route_button_no_line));
                                tvList.get(i).setTextColor(getResources().getColor(R.color.color_979696));
                            }

                            // clicking the selected route again hides it
                            if (position == CommonData.clickPosition) {
                                referenceLines.get(position).setVisible(false);
                                CommonData.clickPosition = -1;
                            } else {
                                for (int k = 0; k < referenceLines.size(); k++) {
                                    if (k == position) {
                                        referenceLines.get(k).setVisible(true);
                                        orientationMark(referenceLines.get(k).getPoints());
                                    } else {
                                        referenceLines.get(k).setVisible(false);
                                    }
                                }
                                CommonData.clickPosition = position;
                            }
                            // A route toggled off closes the popup; otherwise its button is
                            // highlighted.
                            if (CommonData.clickPosition == -1) {
                                tvList.get(position).setBackground(getResources().getDrawable(R.drawable.route_button_no_line));
                                windowRoute.dismiss();
                            } else {
                                tvList.get(CommonData.clickPosition).setBackground(getResources().getDrawable(R.drawable.route_button_line));
                                tvList.get(CommonData.clickPosition).setTextColor(getResources().getColor(R.color.white));
                            }
                            // Bounds, marker clearing, the list and the navigation ids are all
                            // updated even when the route was just toggled off.
                            GoogleTool.setBounds(mMap, referenceLines.get(position).getPoints());
                            clearMarkers();
                            scenicRoute = routeData.get(position);
                            SpotRouteAdapter spotRouteAdapter = new SpotRouteAdapter(GoogleMapActivity.this, scenicRoute);
                            lvRoutes.setAdapter(spotRouteAdapter);
                            spotRouteAdapter.notifyDataSetChanged();
                            changeRouteId();
                        }
                    }
                });
            }
        }

        // The popup window is created once, from the first view built, and reused afterwards.
        if (windowRoute == null) {
            windowRoute = UntilPopWindow.getPopWindow(view);
        }

        // With no route selected, route 0 becomes the selection, and its line, arrows and button
        // highlight are shown.
        if (CommonData.clickPosition == -1) {
            CommonData.clickPosition = 0;
            referenceLines.get(0).setVisible(true);
            orientationMark(referenceLines.get(0).getPoints());
            GoogleTool.setBounds(mMap, referenceLines.get(0).getPoints());
            if (tvList.size() >= 1) {
                tvList.get(0).setBackground(getResources().getDrawable(R.drawable.route_button_line));
                tvList.get(0).setTextColor(getResources().getColor(R.color.white));
            }
            // The freshly built view becomes the popup content only in this branch; with a route
            // already selected the popup keeps its earlier content.
            windowRoute.setContentView(view);
        }
        changeRouteId();
        // The popup opens at the top with a vertical offset of half the window height.
        windowRoute.showAtLocation(ivSpotList, Gravity.TOP, 0, CommonData.WindowHeight / 2);
    }

    /**
     * Puts start and end marks on the route plus direction arrows at least 100 m apart,
     * thinned out to about 30 marks.
     */
    private void orientationMark(List<LatLng> points) {
        // With no points nothing is drawn and arrowMarks keeps its previous list.
        if (points.isEmpty()) return;
        List<Marker> markers = new ArrayList<>();
        BitmapDescriptor arrowDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow);
        Marker startMark = mMap.addMarker(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_mark)));
        Marker endMark = mMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_mark)));

        startMark.setFlat(false);
        endMark.setFlat(false);
        startMark.setZIndex(2.f);
        endMark.setZIndex(2.f);

        markers.add(startMark);
        LatLng last = startMark.getPosition();
        int maxSize = 8;
        // Every eighth point is tested, stopping before the last point so i + 1 is valid; with 20
        // points only indices 8 and 16 are tested.
        for (int i = maxSize; i < points.size() - 1; i += maxSize) {
            LatLng location = points.get(i);
            double distance = AMapUtils.calculateLineDistance(last.longitude, last.latitude, location.longitude, location.latitude);
            // The distance is measured from the last mark placed, not from the previous sample, so
            // samples closer than that to it are skipped.
            if (distance >= 100) {
                LatLng next = points.get(i + 1);
                // The arrow points from the sampled point towards the point right after it.
                float angle = (float) getAngleFromLngLat(location, next);
                Marker marker = mMap.addMarker(new MarkerOptions().position(location).icon(arrowDescriptor));
                // Google's marker rotation turns clockwise, as the bearing does, so a bearing of 90
                // gives a rotation of 90.
                marker.setRotation(angle);
                markers.add(marker);
                last = location;
            }
        }
        markers.add(endMark);

        // The previous list is replaced, so any marks still in it must already have been removed
        // by clearArrow.
        arrowMarks = new ArrayList<>();
        if (markers.size() > 30) {
            // Keeps every result-th mark plus the end mark. With 75 marks, result is 75 / 30 + 1 =
            // 3, keeping indices 0, 3, ..., 72 and 74, which is 26 marks.
            int result = markers.size() / 30 + 1;

            for (int index = 0; index < markers.size(); index++) {
                if (index % result == 0) {
                    arrowMarks.add(markers.get(index));
                } else if (index == markers.size() - 1) {
                    arrowMarks.add(markers.get(index));
                } else {
                    Marker marker = markers.get(index);
                    marker.remove();
                }
            }
        } else arrowMarks = markers;
    }

    /**
     * Removes only the marks held in arrowMarks and empties the list, leaving route lines
     * untouched.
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
     * Bearing in degrees from start to end, clockwise from north.
     */
    public double getAngleFromLngLat(LatLng start, LatLng end) {
        // The atan term gives the angle between 0 and 90 degrees from north, and the branches
        // below move it into the right quadrant. Due east (dLo > 0, dLa = 0) gives atan(infinity)
        // = 90, then 180 - 90 = 90; due south gives 0 + 180 = 180; north-west gives 360 minus the
        // angle.
        double ec = getEc(start);
        // The east-west radius shrinks with the cosine of the start latitude, so longitude
        // differences count for less nearer the poles.
        double ed = ec * Math.cos(getRadLa(start));
        double angle = Math.atan(Math.abs((ed * (getRadLo(end) - getRadLo(start))) / (ec * (getRadLa(end) - getRadLa(start))))) * 180 / Math.PI;
        double dLo = end.longitude - start.longitude;
        double dLa = end.latitude - start.latitude;
        if (dLo > 0 && dLa <= 0) {
            angle = 180 - angle;
        } else if (dLo <= 0 && dLa < 0) {
            angle = angle + 180;
        } else if (dLo < 0 && dLa >= 0) {
            angle = 360 - angle;
        }
        return angle;
    }

    /**
     * Earth radius in metres, interpolated by latitude.
     */
    public double getEc(LatLng start) {
        // At latitude 90 the result is 6356725, and at latitude 0 it is 6356725 + 21414 = 6378139.
        double eq = 6356725.0;
        double ePole = 21414.0;
        return eq + ePole * (90 - start.latitude) / 90;
    }

    /**
     * Degrees to radians, as with getRadLo: 180 gives pi.
     */
    public double getRadLa(LatLng location) {
        return location.latitude * Math.PI / 180;
    }

    public double getRadLo(LatLng location) {
        return location.longitude * Math.PI / 180;
    }

    /**
     * Removes every facility marker and turns each button showing markers back to hidden by
     * lowering its even level by one, for example 6 to 5; level 0 and odd levels are left alone.
     */
    private void clearMarkers() {
        try {
            for (Marker marker : extraMarkers) {
                marker.remove();
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        extraMarkers.clear();

        for (ImageView view : buttons) {
            int level = view.getDrawable().getLevel();
            if (level > 0 && level % 2 == 0) {
                view.getDrawable().setLevel(level - 1);
            }
        }
    }

    /**
     * Rebuilds playRoutesId from the selected route's "name(id)" sights; with no route selected,
     * or with an empty sights string, the old list is kept.
     */
    private void changeRouteId() {
        if (CommonData.clickPosition != -1) {
            if (!TextUtils.isEmpty(routeData.get(CommonData.clickPosition).getSights())) {
                playRoutesId.clear();
                for (String sight : routeData.get(CommonData.clickPosition).getSights().split(",")) {
                    String spotId = sight.substring(sight.lastIndexOf("(") + 1, sight.lastIndexOf(")"));
                    playRoutesId.add(spotId);
                }
            }
        }
    }

    private void getScenicPath() {
        // Requests the scenic area's reference routes by scenicId.
        WebService.doRequest(0, WebInterface.SCENIC_REFERENCE_ROUTE, null, new HandlerCallBack() {
            @Override
            public void success(int code, String message, String json) {
                if (code == 200) {
                    Gson gson = new Gson();
                    ScenicsRouteBean scenicsRouteBean = gson.fromJson(json, ScenicsRouteBean.class);
                    if (null != scenicsRouteBean.routes) {
                        if (scenicsRouteBean.routes.size() > 0) {
                            // The lines are drawn before routeData is assigned and in the same
                            // order, so referenceLines index i belongs to routeData index i.
                            getScenicPathLatitudesAndLongitudes(scenicsRouteBean.routes);
                            routeData = scenicsRouteBean.routes;
                            // A fresh route list starts with no route selected.
                            CommonData.clickPosition = -1;
                        }
                    }
                }
            }
        }, scenicId);
    }

    private void getScenicPathLatitudesAndLongitudes(List<ScenicRoute> routes) {
        if (routes != null) {
            if (routes.size() > 0) {
                for (int i = 0; i < routes.size(); i++) {
                    drawLinePath(routes.get(i).getRouteGps().split(";"));
                }
            }
        }
    }

    /**
     * Turns a list of "lng,lat" entries into one hidden polyline appended to referenceLines.
     * Entries without a comma are skipped, so "104.1,30.6" is kept and "" is dropped.
     */
    private void drawLinePath(String[] locations) {
        List<LatLng> list = new ArrayList<>();
        for (String location : locations) {
            String[] lngLat = location.split(",");
            if (lngLat.length > 1) {
                double lat = Double.parseDouble(lngLat[1]);
                double lng = Double.parseDouble(lngLat[0]);
                list.add(new LatLng(lat, lng));
            }
        }
        Polyline referenceLine = mMap.addPolyline(new PolylineOptions().addAll(list).color(ROUTE_COLOR).width(lineWidth));
        referenceLine.setVisible(false);
        referenceLines.add(referenceLine);
    }

    /**
     * Fetches all places of one facility category for this scenic area and adds a marker for each,
     * then fits the camera to them. Markers are recorded in extraMarkers so clearMarkers can
     * remove them.
     */
    private void getExtraMarkersFromServer(final int type) {
        WebService.doRequest(0, WebInterface.LOCATION_LIST, null, new HandlerCallBack() {
            @Override
            public void success(String json) {
                Gson gson = new Gson();
                MapMarkerBean bean = gson.fromJson(json, MapMarkerBean.class);
                // The result code is read from the parsed body because this single-argument
                // callback receives only the JSON.
                if (200 == bean.getCode().intValue()) {
                    for (Spot spot : bean.getData()) {
                        LatLng latLng = new LatLng(Double.parseDouble(spot.getLocationPosition().split(",")[1]), Double.parseDouble(spot.getLocationPosition().split(",")[0]));
                        Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(drawableResource.get(type))));
                        marker.setFlat(false);
                        marker.setZIndex(2.f);
                        // Sight markers get "name,id" as their title and other categories the type
                        // number; neither equals "scenic", so onMarkerClick only moves the camera
                        // for them.
                        if (type == ConstantUtil.SIGHT) {
                            marker.setTitle(spot.getLocationName() + "," + spot.getLocationId());
                        } else {
                            marker.setTitle("" + type);
                        }
                        extraMarkers.add(marker);
                    }
                    List<LatLng> list = GoogleTool.markerToList(extraMarkers, spotLat);
                    GoogleTool.setBounds(mMap, list);
                } else {
                    T.showShort(bean.getMessage());
                }
            }

            @Override
            public void success(int code, String message, String json) {

            }
        }, scenicId, String.valueOf(type));
    }

    /**
     * Moves the panel to the previous or next spot in whichever list isSpots selects. With [a, b,
     * c] and pointID b, left opens a and right opens c. With pointID null, indexOf gives -1, so
     * left shows the first-item toast and right opens the first entry.
     */
    private void playSwitch(String direction) {
        int indexNumber;
        if (isSpots) {
            indexNumber = playSpotsId.indexOf(pointID);
            if (direction.equals("left")) {
                if (indexNumber <= 0) {
                    T.showShort(getString(R.string.is_first));
                    return;
                }
                // Entries in playSpotsId always have a spotLat entry, since setZoom adds both
                // together.
                clickSpot(spotLat.get(playSpotsId.get(indexNumber - 1)));
            } else if (direction.equals("right")) {
                if (indexNumber == playSpotsId.size() - 1) {
                    T.showShort(getString(R.string.no_next));
                    return;
                }
                clickSpot(spotLat.get(playSpotsId.get(indexNumber + 1)));
            }
        } else {
            // Route sights may have no placed spot, so these lookups are null-checked and such
            // sights are skipped silently.
            indexNumber = playRoutesId.indexOf(pointID);
            if (direction.equals("left")) {
                if (indexNumber <= 0) {
                    T.showShort(getString(R.string.is_first));
                    return;
                }
                Spot previous = spotLat.get(playRoutesId.get(indexNumber - 1));
                if (previous != null) {
                    clickSpot(previous);
                }
            }
            if (direction.equals("right")) {
                // An empty route list makes size() - 1 equal -1, which matches indexOf's -1, so
                // right shows the no-next toast.
                if (indexNumber == playRoutesId.size() - 1) {
                    T.showShort(getString(R.string.no_next));
                    return;
                }
                Spot next = spotLat.get(playRoutesId.get(indexNumber + 1));
                if (next != null) {
                    clickSpot(next);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showSpotPopWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.activity_map_spot_list, null);
        TextView tvSpotNumber = (TextView) view.findViewById(R.id.spot_number);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        final ListView lvSpots = (ListView) view.findViewById(R.id.lv_spot_list);
        Intent intent = getIntent();
        String spotInfo = intent.getStringExtra("spotInfo");
        final Gson gson = new Gson();
        final MapMarkerBean mapMarkerBean = gson.fromJson(spotInfo, MapMarkerBean.class);
        // The count includes spots without a position, so it can be larger than the number of
        // markers on the map.
        tvSpotNumber.setText(getString(R.string.all) + mapMarkerBean.getData().size() + getString(R.string.scenic_spots));
        final SpotsListAdapter spotsListAdapter = new SpotsListAdapter(this, mapMarkerBean);
        lvSpots.setAdapter(spotsListAdapter);
        spotsListAdapter.notifyDataSetChanged();
        // The popup window is created only once, from the first view inflated here.
        if (windowSpots == null) {
            windowSpots = UntilPopWindow.getPopWindow(view);
        }
        windowSpots.showAtLocation(ivSpotList, Gravity.TOP, 0, CommonData.WindowHeight / 2);
        lvSpots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick from this list switches left/right navigation back to the whole spot
                // list.
                isSpots = true;
                String locationId = mapMarkerBean.getData().get(position).getLocationId();
                // Spots without a position are not in spotLat, and the tap only closes the list.
                if (spotLat.get(locationId) != null) {
                    clickSpot(spotLat.get(locationId));
                }
                windowSpots.dismiss();
            }
        });
    }
}
