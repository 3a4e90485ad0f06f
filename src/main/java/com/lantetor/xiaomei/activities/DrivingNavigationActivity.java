/*
 * Shows a precomputed drive or walk route on an AMap map. The route comes from
 * CommonData.mDriveRouteResult or mWalkRouteResult, chosen by the "isDrive" intent extra. The
 * start is CommonData's stored position and the end comes from intent extras. init places the
 * markers and fills in the destination, distance and estimated time text. The route line is drawn
 * only when the location client started in activate reports its first location, and isDraw stops
 * any redraw after that. Activity lifecycle calls are forwarded to the MapView, and onDestroy also
 * stops the location client.
 */
package com.lantetor.xiaomei.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.MapUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 驾车导航页面
 */
public class DrivingNavigationActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, AMap.OnMapLoadedListener {

    /**
     * Taken from mapView once in init and used for all markers and polylines.
     */
    private AMap aMap;
    private MapView mapView;
    private AMapLocationClient mLocationClient;
    private OnLocationChangedListener mListener;

    /**
     * True selects the drive route and false the walk route. It defaults to false when the extra
     * is absent.
     */
    boolean isDrive;
    /**
     * Set only by a draw method that received a non-null result. It keeps onLocationChanged from
     * drawing the route more than once.
     */
    private boolean isDraw;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drving_navigation);
        mapView = (MapView) findViewById(R.id.route_map);
        if (mapView != null) {
            // The MapView must receive onCreate with the saved state before getMap is used in
            // init.
            mapView.onCreate(savedInstanceState);
        }
        // The loading indicator stays up until a draw method runs with a non-null route result;
        // hideLoading is called nowhere else in this class.
        showLoading();
        init();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_return://返回键事件处理
                finish();
                break;
        }
    }

    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        showLoading();
        MapUtil.setAMapStyle(aMap,this);
        aMap.setOnMapLoadedListener(this);

        //初始化
        isDrive = getIntent().getBooleanExtra("isDrive", false);
        double mLatutide = CommonData.latitude;//用户当前位置的纬度
        double mlongitude = CommonData.longitude;//用户当前位置的经度
        // Missing coordinates fall back to 0.0 through getValue.
        double dLatutide = getValue("endLatitude");
        double dlongitude = getValue("endLongitude");
        LatLng startPoint = new LatLng(mLatutide, mlongitude);
        LatLng endPoint = new LatLng(dLatutide, dlongitude);
        //添加Marker
        MapUtil.addMarker(aMap, startPoint, R.mipmap.ic_start);
        MapUtil.addMarker(aMap, endPoint, R.mipmap.ic_end);
        String desName = getIntent().getStringExtra("destination");
        TextView tvDestination = (TextView) findViewById(R.id.tv_destination);
        TextView tvDistance = (TextView) findViewById(R.id.tv_distance);
        TextView tvNeedTime = (TextView) findViewById(R.id.tv_need_time);
        ImageView ivStyle = (ImageView) findViewById(R.id.iv_style);
        RelativeLayout rlReturn = (RelativeLayout) findViewById(R.id.rl_return);
        TextView tvScenic = (TextView) findViewById(R.id.tv_scenic);
        tvScenic.setText(desName);


        //注册点击事件监听器
        registerBtn(rlReturn);

        String desc = "";
        String distance = "";
        String time = "";
        float mDistance = 0.0f;
        double length = 0.0;
        if (isDrive) {
            // The chosen result in CommonData must already hold at least one path. Only the first
            // path supplies the distance and duration.
            DrivePath drivePath = CommonData.mDriveRouteResult.getPaths().get(0);
            desc = getString(R.string.driving_to) + desName;
            mDistance = drivePath.getDistance();
            // Dividing the duration in seconds by 3600 gives fractional hours, e.g. 5400 s becomes
            // 1.5.
            length = drivePath.getDuration() / 3600f;
            ivStyle.setImageResource(R.mipmap.ic_route_car);
        } else {
            WalkPath walkPath = CommonData.mWalkRouteResult.getPaths().get(0);
            desc = getString(R.string.walk_to) + desName;
            mDistance = walkPath.getDistance();
            length = walkPath.getDuration() / 3600f;
            ivStyle.setImageResource(R.mipmap.ic_route_walk);
        }
        // For length 1.5 the text is "about" + "1" hours + "30" minutes. For exactly 2.0 the
        // fraction is 0, giving "2" hours with no "about" prefix. For 0.25 the else branch gives
        // "about" + "15" minutes.
        if (length >= 1) {
            time = (int) (length / 1) + getString(R.string.hours);
            double minute = length % 1;
            if (minute != 0) {
                System.out.println(minute);
                time += (int) (minute * 60) + getString(R.string.minutes);
                time = getString(R.string.about) + time;
            }

        } else {
            // Here length is below 1, so length % 1 equals length, and the minutes are truncated,
            // not rounded.
            time = (int) ((length % 1) * 60) + getString(R.string.minutes);
            time = getString(R.string.about) + time;
        }

        // "#0.0" keeps one decimal and at least one integer digit, e.g. 12345 m becomes "12.3"
        // before the kilometre unit.
        DecimalFormat df = new DecimalFormat("#0.0");
        distance = df.format(mDistance / 1000f) + getString(R.string.KM);
        tvDestination.setText(desc);
        tvDistance.setText(distance);
        tvNeedTime.setText(time);
    }

    /**
     * Reads a double extra from the starting intent, returning 0.0 when it is absent.
     */
    private double getValue(String key) {
        return getIntent().getDoubleExtra(key, 0.0);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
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
        // Stops and destroys the location client so no location callback reaches this finished
        // activity.
        deactivate();
    }


    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created once. Later activate calls only replace the listener.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationClient.setLocationOption(option);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // With the listener cleared, onLocationChanged ignores any callback that still arrives.
        mListener = null;
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            // Error code 0 is a successful fix, and only then is the blue dot moved. The route is
            // still drawn on a failed fix, because drawing uses CommonData's stored position and
            // not this location.
            if (aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            }
            //首次定位后绘制路线
            if (!isDraw) {
                if (isDrive) {
                    drawDriveLine(CommonData.mDriveRouteResult);
                } else {
                    drawWalkLine(CommonData.mWalkRouteResult);
                }
            }
        }
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * 绘制驾车路线
     */
    private void drawDriveLine(DriveRouteResult result) {
        // A null result leaves isDraw false, so the next location callback tries again and the
        // loading indicator stays up.
        if (result != null) {
            hideLoading();
            isDraw = true;

            final DrivePath drivePath = result.getPaths()
                    .get(0);
            List<DriveStep> driveSteps = drivePath.getSteps();

            int colorV = Color.rgb(32, 188, 53);
            // Line width is one sixtieth of the window width, e.g. 1080 px gives 18.
            float lineWidth = (float) (CommonData.WindowWidth * 1.0 / 60);

            //起点到第一个拐点连接
            LatLonPoint point = driveSteps.get(0).getPolyline().get(0);
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            Polyline polyline1
                    = aMap.addPolyline((new PolylineOptions())
                    .add(new LatLng(CommonData.latitude,
                                    CommonData.longitude),//用户当前位置
                            latLng)//拐点
                    .color(colorV)
                    .setDottedLine(true));//设置虚线
            polyline1.setWidth(lineWidth);//设置线的宽度

            List<LatLng> lineList = new ArrayList<>();
            for (DriveStep driveStep : driveSteps) {
                List<LatLonPoint> points = driveStep.getPolyline();

                // Steps with at least 20 points (size / 10 > 1) are sampled every tenth point from
                // index 0, e.g. 25 points give indices 0, 10 and 20. Shorter steps add only their
                // first and last point.
                if (points.size() / 10 > 1) {
                    for (int i = 0; i < points.size(); i += 10) {
                        LatLonPoint point1 = points.get(i);
                        lineList.add(new LatLng(point1.getLatitude(), point1.getLongitude()));
                    }
                } else {
                    lineList.add(new LatLng(points.get(0).getLatitude(), points.get(0).getLongitude()));
                    lineList.add(new LatLng(points.get(points.size() - 1).getLatitude(), points.get(points.size() - 1).getLongitude()));
                }
            }

            // The zoom fits the sampled points only. The route's final point is appended after
            // this call, so it is not part of the fit.
            MapUtil.setZoom(aMap, lineList);
            // The last point of the last step ends the solid line and starts the dotted segment to
            // the target.
            List<LatLonPoint> latLonPoints = driveSteps.get(driveSteps.size() - 1).getPolyline();
            LatLng latLng1 = new LatLng(latLonPoints.get(latLonPoints.size() - 1).getLatitude(), latLonPoints.get(latLonPoints.size() - 1).getLongitude());
            lineList.add(latLng1);
            Polyline polyline
                    = aMap.addPolyline((new PolylineOptions())
                    .addAll(lineList)
                    .color(colorV));
            polyline.setWidth(lineWidth);

            //最后一个拐点到目的地连接
            LatLng endLatLng = new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude());
            Polyline polyline2
                    = aMap.addPolyline((new PolylineOptions())
                    .add(latLng1, endLatLng)
                    .color(colorV)
                    .setDottedLine(true));//设置虚线
            polyline2.setWidth(lineWidth);

        }
    }

    /**
     * 绘制步行路线
     */
    private void drawWalkLine(WalkRouteResult result) {
        if (result != null) {
            hideLoading();
            isDraw = true;

            final WalkPath walkPath = result.getPaths()
                    .get(0);
            List<WalkStep> walkSteps = walkPath.getSteps();

            // The walk lines get no explicit width, unlike the drive lines, so they keep the
            // library's default width.
            int colorV = Color.rgb(255, 126, 0);

            //起点到第一个拐点连接
            LatLonPoint point = walkSteps.get(0).getPolyline().get(0);
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            Polyline polyline1
                    = aMap.addPolyline((new PolylineOptions())
                    .add(new LatLng(CommonData.latitude,
                                    CommonData.longitude),//用户当前位置
                            latLng)//拐点
                    .color(colorV)
                    .setDottedLine(true));//设置虚线

            List<LatLng> lineList = new ArrayList<>();
            // Unlike driving, every point of every step is added with no sampling.
            for (WalkStep walkStep : walkSteps) {
                List<LatLonPoint> points = walkStep.getPolyline();

                for (LatLonPoint point1 : points) {
                    lineList.add(new LatLng(point1.getLatitude(), point1.getLongitude()));
                }
            }
            aMap.addPolyline((new PolylineOptions())
                    .addAll(lineList)
                    .color(colorV));

            // Here the zoom is fitted after the solid line, over all its points.
            MapUtil.setZoom(aMap, lineList);
            // The last point of the last step joins the dotted segment to the target.
            List<LatLonPoint> latLonPoints = walkSteps.get(walkSteps.size() - 1).getPolyline();
            LatLng latLng1 = new LatLng(latLonPoints.get(latLonPoints.size() - 1).getLatitude(), latLonPoints.get(latLonPoints.size() - 1).getLongitude());

            //最后一个拐点到目的地连接
            LatLng endLatLng = new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude());
            aMap.addPolyline((new PolylineOptions())
                    .add(latLng1, endLatLng)
                    .color(colorV)
                    .setDottedLine(true));//设置虚线


        }
    }


}
