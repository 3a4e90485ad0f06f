/*
 * Shows a trip plan on a map: the plan arrives as JSON in the "result" intent extra, and each
 * day's stops become numbered markers joined by a gray line. A horizontal tab row holds an
 * overview tab at index 0 and one tab per day; allScenic and listLatLong use the same indexing, so
 * a tab click redraws the map from the same position in both lists. Selecting a stop, by marker or
 * in the stop list, puts a blue marker on it. A marker's info window measures the distance from
 * the device and starts a driving or walking route lookup. The first location fix fits the camera
 * to the route.
 */
package com.lantetor.xiaomei.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.base.BaseRecyclerAdapter;
import com.lantetor.xiaomei.base.BaseRecyclerHolder;
import com.lantetor.xiaomei.bean.travel.TravelData;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.MapUtil;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.unit.DriveRouteTool;
import com.lantetor.xiaomei.unit.WalkRouteTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TravelMapActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter {

    /**
     * Opaque gray used for the stop-to-stop polylines.
     */
    private final int POINT_ROUTE_COLOR = Color.argb(255, 144, 144, 144);
    private RecyclerView rvTitle;
    private RecyclerView rvScenicDetail;
    private MapView mapView;
    private AMap aMap;
    /**
     * At most one highlight marker exists; it is removed before a new one is added and when the
     * map is redrawn.
     */
    private Marker blueMarker;
    /**
     * Set in activate and cleared in deactivate; location fixes reach the map's blue dot only
     * while it is non-null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private List<Marker> markers;
    private List<Polyline> polyLines;
    private List<LatLng> routePoints;
    /**
     * Stays false until the first location fix fits the camera; after that, each redraw fits the
     * camera at once.
     */
    private boolean isZoom;

    /**
     * Index 0 holds all stop names for the overview; index i holds the names for day i.
     */
    private List<List<String>> allScenic = new ArrayList<>();
    private List<String> listLatLong = new ArrayList<>();
    private List<String> listName = new ArrayList<>();
    private RvScenicAdapter scenicAdapter;
    /**
     * Zero-based index of the highlighted stop in the current list, or -1 for none.
     */
    private int selectedStop = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because init reads mapView and initData fills the adapters on
        // views bound there.
        initView(savedInstanceState);
        init();
        initData();
    }

    /**
     * Replaces the map contents with one day's or the overview's stops: the old markers and lines
     * are removed, a numbered marker is added per stop, and the route line is drawn. listName here
     * is the parameter (one name per stop), not the field.
     */
    @SuppressLint("SetTextI18n")
    private void addMapData(String positionStr, List<String> listName) {
        // positionStr is "lng,lat;lng,lat;…", longitude first. For example, "106.7,26.6" becomes
        // LatLng(26.6, 106.7). A day without stops gives "" and no markers.
        String[] positions = positionStr.isEmpty() ? new String[0] : positionStr.split(";");
        if (blueMarker != null) {
            blueMarker.remove();
        }
        // markers and polyLines are created together, so a null markers list means this is the
        // first draw.
        if (markers == null) {
            polyLines = new ArrayList<>();
            markers = new ArrayList<>();
        } else {
            for (Marker marker : markers) {
                marker.remove();
            }
            for (Polyline polyline : polyLines) {
                polyline.remove();
            }
            markers.clear();
            polyLines.clear();
        }
        for (int j = 0; j < positions.length; j++) {
            View marker = LayoutInflater.from(this).inflate(R.layout.activity_scenic_marker, null);
            TextView tvName = (TextView) marker.findViewById(R.id.tv_scenic_marker);
            tvName.setText((j + 1) + "");
            // The names list must have at least as many entries as positions, since each marker
            // reads listName.get(j).
            LatLng stopPosition = new LatLng(Double.parseDouble(positions[j].split(",")[1]), Double.parseDouble(positions[j].split(",")[0]));
            Marker stopMarker = aMap.addMarker(new MarkerOptions().position(stopPosition).icon(BitmapDescriptorFactory.fromView(marker)));
            // The title "n,name" (for example "2,Lake") is parsed later: part 0 gives the stop
            // number, part 1 the name.
            stopMarker.setTitle((j + 1) + "," + listName.get(j));
            markers.add(stopMarker);
        }
        drawPointRoute(positionStr);
        // Before the first location fix, the camera fit is left to onLocationChanged.
        if (isZoom) {
            setZoom(routePoints);
        }
    }

    public void drawPointRoute(String positionStr) {
        // routePoints is replaced, not appended to, so later fits use only the latest route.
        routePoints = new ArrayList<>();
        String[] positions = positionStr.isEmpty() ? new String[0] : positionStr.split(";");
        for (int l = 0; l < positions.length; l++) {
            double latitude = Double.parseDouble(positions[l].split(",")[1]);
            double longitude = Double.parseDouble(positions[l].split(",")[0]);
            routePoints.add(new LatLng(latitude, longitude));
        }
        // One geodesic line joins the stops in their listed order; with no stops it gets no
        // points.
        Polyline polyline = aMap.addPolyline(new PolylineOptions().
                geodesic(true).
                addAll(routePoints).
                color(POINT_ROUTE_COLOR).
                width(6));
        polyLines.add(polyline);
    }

    private void setZoom(List<LatLng> latLngs) {
        // Setting the flag here lets addMapData refit the camera on later redraws without waiting
        // for a location fix.
        isZoom = true;
        MapUtil.setZoom(aMap, latLngs);
    }

    /**
     * Parses the plan and builds the tab, name and position lists; markers are drawn later in
     * onMapLoaded.
     */
    private void initData() {
        showLoading();
        String result = getIntent().getStringExtra("result");
        List<ArrayList<SceneryNode>> data;
        data = new Gson().fromJson(result, TravelData.class).getData();
        // A plan without days has no tabs and nothing to draw.
        if (data.isEmpty()) {
            hideLoading();
            return;
        }

        List<String> dayList = new ArrayList<>();
        // With two days this gives [overview, "1"+in_day, "2"+in_day].
        for (int i = 0; i < data.size() + 1; i++) {
            if (i == 0) {
                dayList.add(getString(R.string.overview));
            } else {
                dayList.add(i + getString(R.string.in_day));
            }
        }
        List<String> allNames = new ArrayList<>();
        String allLatLong = "";
        for (List<SceneryNode> list : data) {
            List<String> dayNames = new ArrayList<>();
            String dataLatLong = "";
            String dataNames = "";
            for (SceneryNode node : list) {
                dayNames.add(node.getName());//每天景点
                allNames.add(node.getName());//总的
                // For stops at "106.7,26.6" and "106.8,26.5" this gives "106.7,26.6;106.8,26.5;"
                // before the last ";" is cut.
                dataLatLong += node.getPosition() + ";";//每天位置
                dataNames += node.getName() + ";";
                allLatLong += node.getPosition() + ";";
            }
            // The last ";" goes; a day without stops stays "".
            dataLatLong = dataLatLong.substring(0, Math.max(0, dataLatLong.length() - 1));
            dataNames = dataNames.substring(0, Math.max(0, dataNames.length() - 1));
            allScenic.add(dayNames);
            listLatLong.add(dataLatLong);
            listName.add(dataNames);
        }
        allLatLong = allLatLong.substring(0, Math.max(0, allLatLong.length() - 1));
        // Inserting the overview at index 0 shifts the days to indices 1..n, which matches dayList
        // and the tab positions.
        allScenic.add(0, allNames);
        listLatLong.add(0, allLatLong);
        setRecycleViewTitle(dayList);
        setRecycleViewScenic();
    }


    private void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_travel_map);
        mapView = (MapView) findViewById(R.id.travel_map);
        rvTitle = (RecyclerView) findViewById(R.id.rv_title);
        rvScenicDetail = (RecyclerView) findViewById(R.id.rv_scenic_detail);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        if (mapView != null) {
            // MapView needs the saved state passed on so the map can be created and restored.
            mapView.onCreate(savedInstanceState);
        }
        registerBtn(ivReturn);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_return://点击返回
                finish();
                break;
        }
    }

    //初始化AMap对象
    private void init() {
        // getMap is called once; the listeners below are set on each call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    private void setUpMap() {
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.pg_positioning_balls));
        myLocationStyle.strokeColor(Color.WHITE);
        myLocationStyle.radiusFillColor(Color.argb(50, 190, 226, 238));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        // This activity is the location source, so the map calls activate and deactivate on it.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView must receive each lifecycle call of the activity; onResume, onPause,
        // onSaveInstanceState and onDestroy are forwarded here.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        cleanListCache(allScenic, listLatLong, markers, polyLines);
        // Route results are stored in static CommonData by the info window callbacks and are
        // cleared so they do not outlive this screen.
        CommonData.mDriveRouteResult = null;
        CommonData.mWalkRouteResult = null;
        // Stops and destroys the location client and drops the listener.
        deactivate();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are passed to the map.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            }
        }
        // The first fix after the route exists fits the camera to it and hides the loading
        // indicator; setZoom sets isZoom, so this runs once.
        if (!isZoom && routePoints != null) {
            setZoom(routePoints);
            hideLoading();
        }
    }

    /**
     * 定位显示
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created and started only once; later calls only replace the listener.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    private void setRecycleViewTitle(List<String> days) {//标题部分
        UtilPublic.setRecycleView(rvTitle, this, LinearLayoutManager.HORIZONTAL);
        RvTitleAdapter mAdapter = new RvTitleAdapter(days);
        rvTitle.setAdapter(mAdapter);
    }

    private void setRecycleViewScenic() {
        UtilPublic.setRecycleView(rvScenicDetail, this, LinearLayoutManager.HORIZONTAL);
        // The stop list starts on the overview, matching the underlined tab 0.
        scenicAdapter = new RvScenicAdapter(allScenic.get(0));
        rvScenicDetail.setAdapter(scenicAdapter);
    }

    @Override
    public void onMapLoaded() {
        // An empty plan leaves listLatLong empty, so there is nothing to draw.
        if (listLatLong.isEmpty()) return;
        addMapData(listLatLong.get(0), allScenic.get(0));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        setBlueMaker(marker.getPosition(), marker.getTitle());
        // A title "3,Lake" gives selectedStop 2, so the third row is highlighted and scrolled into
        // view.
        selectedStop = Integer.parseInt(marker.getTitle().split(",")[0]) - 1;
        scenicAdapter.notifyDataSetChanged();
        rvScenicDetail.scrollToPosition(selectedStop);
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, filled by getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        View infoContent = getLayoutInflater().inflate(R.layout.info_window_scenic_navigation, null);
        TextView tvScenicName = (TextView) infoContent.findViewById(R.id.tv_scenic_name);
        final TextView tvDistance = (TextView) infoContent.findViewById(R.id.tv_distance);
        final ImageView ivGoThere = (ImageView) infoContent.findViewById(R.id.iv_go_there);
        String title = marker.getTitle().split(",")[1];
        final LatLng endPoint = marker.getPosition();//终点位置

        // Names longer than 7 characters are cut to 6 plus "..": a 9-character name shows its
        // first 6; a 7-character name stays whole.
        String simpleTitle = title.length() > 7 ? title.substring(0, 6) + ".." : title;
        tvScenicName.setText(simpleTitle);

        // Straight-line distance in meters from the device position in CommonData; over 1000
        // chooses a driving route, otherwise walking.
        double distance = AMapUtils.calculateLineDistance(marker.getPosition(), new LatLng(CommonData.latitude, CommonData.longitude));
        if (distance > 1000) {
            // The window is returned before the route arrives; the callback fills in the distance
            // and the go-there click later.
            new DriveRouteTool(this, CommonData.longitude + "," + CommonData.latitude, endPoint.longitude + "," + endPoint.latitude,
                    "noMarker", new DriveRouteTool.GetRouteData() {
                @Override
                public void routeResult(float distance, float cost, String pathData, DriveRouteResult mDriveRouteResult) {
                    setGoThereClick(true, ivGoThere, distance, tvDistance, marker);
                    CommonData.mDriveRouteResult = mDriveRouteResult;
                }
            });
        } else {
            new WalkRouteTool(this, CommonData.longitude + "," + CommonData.latitude, endPoint.longitude + "," + endPoint.latitude,
                    "noMarker", new WalkRouteTool.GetRouteData() {
                @Override
                public void routeResult(float distance, float cost, String pathData, WalkRouteResult mWalkRouteResult) {
                    setGoThereClick(false, ivGoThere, distance, tvDistance, marker);
                    CommonData.mWalkRouteResult = mWalkRouteResult;
                }
            });
        }

        return infoContent;
    }

    private void setGoThereClick(final boolean isDrive, ImageView ivGoThere, float distance, TextView tvDistance, final Marker marker) {
        // The distance is shown with one decimal, for example 12.34 becomes "12.3".
        tvDistance.setText(getString(R.string.distance) + new DecimalFormat("#0.0").format(distance) + getString(R.string.KM));
        ivGoThere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // isDrive tells the navigation screen which route type was looked up; the end
                // point comes from the marker.
                intent.putExtra("isDrive", isDrive);
                intent.putExtra("destination", marker.getTitle().split(",")[1]);
                intent.putExtra("endLongitude", marker.getPosition().longitude);
                intent.putExtra("endLatitude", marker.getPosition().latitude);
                intent.setClass(TravelMapActivity.this, DrivingNavigationActivity.class);
                startActivity(intent);
            }
        });
    }

    //蓝色标记
    private void setBlueMaker(LatLng position, String title) {
        // Only one blue marker is kept, so the old one is removed first.
        if (blueMarker != null) {
            blueMarker.remove();
        }
        View marker = LayoutInflater.from(this).inflate(R.layout.activity_scenic_marker1, null);
        TextView tvName = (TextView) marker.findViewById(R.id.tv_scenic_marker);
        // The blue marker shows the same stop number as the numbered marker it covers.
        tvName.setText(title.split(",")[0]);
        blueMarker = aMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromView(marker)));
        blueMarker.setTitle(title);
    }

    private class RvTitleAdapter extends BaseRecyclerAdapter<String> {

        /**
         * Defaults to 0, so the overview tab is underlined first.
         */
        private int mPosition;

        private RvTitleAdapter(List<String> mList) {
            super(mList);
        }

        @Override
        protected void bindData(BaseRecyclerHolder holder, String data, final int position) {
            setItemText(holder.getView(R.id.tv_title), data);
            holder.getView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = position;
                    // Switching tabs clears the highlight, because the stop indices refer to the
                    // old list.
                    selectedStop = -1;
                    scenicAdapter.refresh(allScenic.get(position));
                    addMapData(listLatLong.get(position), allScenic.get(position));
                    // Rebinding moves the underline to the tapped tab.
                    notifyDataSetChanged();
                }
            });
            if (position == mPosition) {
                holder.getView(R.id.iv_line).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_line).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_travel_title;
        }
    }

    private class RvScenicAdapter extends BaseRecyclerAdapter<String> {

        private RvScenicAdapter(List<String> mList) {
            super(mList);
        }

        @Override
        protected void bindData(BaseRecyclerHolder holder, String data, final int position) {
            final TextView textView = (TextView) holder.getView(R.id.tv_scenic);
            // Rows are numbered from 1, matching the marker numbers.
            setItemText(textView, (position + 1) + " " + data);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedStop = position;
                    // Rebinding runs the highlight branch below for the tapped row.
                    notifyDataSetChanged();
                }
            });

            if (selectedStop == position) {
                textView.setBackgroundColor(getResources().getColor(R.color.blue_one));
                textView.setTextColor(getResources().getColor(R.color.white));
                // markers.get(position) relies on the row order matching the marker order, since
                // both come from the same index in allScenic and listLatLong.
                if (markers != null && markers.size() > 0) {
                    Marker marker = markers.get(position);
                    LatLng latLng = marker.getPosition();
                    setBlueMaker(latLng, marker.getTitle());
                    // The camera moves to the stop and keeps the current zoom.
                    UtilPublic.changeCamera(latLng, aMap, aMap.getCameraPosition().zoom);//定位
                }
            } else {
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setTextColor(getResources().getColor(R.color.text_color_333333));
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_travel_scenic_detail;
        }
    }
}
