/*
 * Static helpers for a Google Maps screen: instant and animated camera moves, requesting location
 * fixes from the system LocationManager, parsing "longitude,latitude" strings into LatLng, drawing
 * closed route polylines from data held by GpsTool, and gathering marker and spot positions. The
 * helpers keep no state of their own. A list built by markerToList can be passed to setBounds so
 * the camera fits every point.
 */
package com.lantetor.xiaomei.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.tools.GpsTool;
import com.lantetor.xiaomei.tools.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GoogleTool {
    /**
     * 设置中心点和大小
     */
    public static void setZoom(GoogleMap mMap, LatLng latLng, float zoom) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }
    /**
     * 定位过渡移动
     */
    public static void changeCamera(CameraUpdate update, GoogleMap mMap) {
        if (mMap == null || update == null) return;
        // Animates over 700 ms with no completion callback. A null map or update is silently
        // ignored.
        mMap.animateCamera(update, 700, null);
    }
    /**
     * 根据系统获取当前定位
     */
    @SuppressLint("MissingPermission")
    public static void getCurrentLocation(Context context, LocationListener listen) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The network provider wins when both are enabled, and GPS is used only when the network
        // provider is off. Updates come every 1000 ms with a 0 m minimum distance, so the listener
        // gets every fix until it is unregistered elsewhere.
        if (isGpsEnable || isNetWorkEnable) {
            if (isNetWorkEnable) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listen);
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else if (isGpsEnable) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listen);
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } else {
            // With no provider enabled, only a localized message is logged and the listener never
            // receives a location.
            T.log(T.getStringById(R.string.location_failure));
            return;
        }
    }
    /**
     * 画线 根据点集合绘制（"lon,lat;lon,lat;..."，首尾闭合）
     */
    public static void drawRoute(GoogleMap map, String spots, int color) {
        List<LatLng> points = new ArrayList<>();
        // Each ";" token is "lon,lat", so index 1 is the latitude. For example,
        // "120.1,30.2;120.3,30.4" yields (30.2,120.1) and (30.4,120.3). A token without a comma or
        // with a non-numeric part throws.
        String[] position = spots.split(";");
        for (String pos : position) {
            double lat = Double.parseDouble(pos.split(",")[1]);
            double lon = Double.parseDouble(pos.split(",")[0]);
            points.add(new LatLng(lat, lon));
        }
        // Re-adding the first point closes the ring, so the example above ends with (30.2,120.1)
        // again.
        points.add(new LatLng(Double.parseDouble(position[0].split(",")[1]),
                Double.parseDouble(position[0].split(",")[0])));
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(points)
                .color(color)
                .width(2));
    }

    /**
     * 根据指定id的线取点数据 然后画线
     */
    public static void getLineData(String lineId, GoogleMap mMap, int color) {
        GpsTool gpsTool = GpsTool.getInstance();
        if (gpsTool == null || gpsTool.getSpots() == null) return;
        List<String> lines = gpsTool.getSpots().get(lineId);
        // Entries in lines look like "key@spots". Only entries whose key appears in the
        // comma-separated value GpsTool returns for "sight" are drawn.
        List<String> routerRules = Arrays.asList(gpsTool.getSpotNameById("sight").split(","));
        // A missing or empty line list draws nothing.
        if (lines == null || lines.size() <= 0) return;
        for (int i = 0; i < lines.size(); i++) {
            if (routerRules.contains(lines.get(i).split("@")[0])) {
                drawRoute(mMap, lines.get(i).split("@")[1], color);
            }
        }
    }

    /**
     * 根据一组点数据设置一个最近的zoom值
     */
    public static void setBounds(GoogleMap map, List<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : points) {
            builder.include(latLng);
        }
        // Uses 50 px of padding around the bounds. LatLngBounds.Builder.build throws if points is
        // empty, so callers need at least one point.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }
    /**
     * startPos 转为 LatLng
     */
    public static LatLng strToLat(String startPos) {
        LatLng latLngCenter = null;
        if (null != startPos) {
            String[] centers = startPos.split(",");
            // Input that is null or does not split into exactly two parts gives null. For example,
            // "120.1,30.2" becomes LatLng(30.2,120.1), because the first value is the longitude.
            if (centers.length == 2) {
                double x = Double.valueOf(centers[0]);
                double y = Double.valueOf(centers[1]);
                latLngCenter = new LatLng(y, x);
            }
        }
        return latLngCenter;
    }
    /**
     * 地图缩放过渡动画
     */
    public static void changeCamera(GoogleMap map, LatLng pos, float zoom) {
        // A zoom of 0 is treated as "no zoom" and skips the move. Otherwise the camera animates
        // over 800 ms.
        if (pos == null || map == null || zoom == 0) return;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom), 800, null);
    }

    /**
     * 将String 转为 LatLng
     * 输入 "x,y"（经度,纬度）
     */
    public static LatLng String2lat(String str) {
        // There is no length check here, so a string without a comma throws, where strToLat would
        // return null.
        String[] pointsStr = str.split(",");
        double lat = Double.parseDouble(pointsStr[1]);
        double lon = Double.parseDouble(pointsStr[0]);
        return new LatLng(lat, lon);
    }

    /**
     * Collects marker positions first, then one point per spot that has a location. For a spot,
     * only the first ";" segment of its position string is used and parsed as "lon,lat". Spots are
     * added in the map's key iteration order.
     */
    public static List<LatLng> markerToList(List<Marker> markers, Map<String, Spot> spotsMap) {
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : markers) {
            points.add(marker.getPosition());
        }
        if (spotsMap != null && spotsMap.size() > 0) {
            Iterator iter = spotsMap.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                Spot spot = spotsMap.get(key);
                if (spot != null && spot.getLocationPosition() != null) {
                    points.add(String2lat(spotsMap.get(key).getLocationPosition().split(";")[0]));
                }
            }
        }
        return points;
    }

}
