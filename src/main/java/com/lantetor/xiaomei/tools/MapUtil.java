package com.lantetor.xiaomei.tools;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.lantetor.xiaomei.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AMap helpers (GoogleTool is the Google-map counterpart).
 */
public class MapUtil {

    /**
     * Metres per degree of latitude.
     */
    private static final double METRES_PER_DEGREE = 111319.49;

    /**
     * The location dot and the map controls as on the guide maps. A context that is a
     * LocationSource becomes the map's location source.
     */
    public static void setAMapStyle(AMap aMap, Context context) {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.pg_positioning_balls));
        myLocationStyle.strokeColor(Color.WHITE);
        myLocationStyle.radiusFillColor(Color.argb(50, 190, 226, 238));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        if (context instanceof LocationSource) {
            aMap.setLocationSource((LocationSource) context);
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
    }

    public static void addMarker(AMap aMap, LatLng latLng, int iconResource) {
        aMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(iconResource)));
    }

    /**
     * Moves the camera to show every point: one point is centred at zoom 17.5, several are fitted
     * with 50 px padding. An empty list does nothing.
     */
    public static void setZoom(AMap aMap, List<LatLng> latLngs) {
        if (latLngs == null || latLngs.size() == 0) return;
        if (latLngs.size() == 1) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 17.5f));
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    /**
     * Lets a new marker grow from nothing to its full size.
     */
    public static void startGrowAnimation(Marker marker) {
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1);
        animation.setDuration(500);
        marker.setAnimation(animation);
        marker.startAnimation();
    }

    /**
     * The positions of the markers followed by those of the spots, whose values are
     * "lon,lat;name".
     */
    public static List<LatLng> markerToList(List<Marker> markers, Map<String, String> spotLat) {
        List<LatLng> latLngs = new ArrayList<>();
        for (Marker marker : markers) {
            latLngs.add(marker.getPosition());
        }
        if (spotLat != null) {
            for (String value : spotLat.values()) {
                latLngs.add(String2lat(value.split(";")[0]));
            }
        }
        return latLngs;
    }

    /**
     * The point shifted on screen by pixels downwards (negative: upwards) at the current zoom.
     */
    public static LatLng moveLatlng(AMap aMap, LatLng latLng, int pixels) {
        double metres = pixels * aMap.getScalePerPixel();
        return new LatLng(latLng.latitude - metres / METRES_PER_DEGREE, latLng.longitude);
    }

    /**
     * High accuracy fixes every interval ms, handed to the listener.
     */
    public static void setMapClient(AMapLocationClient client, AMapLocationListener listener, int interval) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(interval);
        client.setLocationOption(option);
        client.setLocationListener(listener);
    }

    /**
     * "lon,lat" to a LatLng.
     */
    public static LatLng String2lat(String position) {
        String[] split = position.split(",");
        return new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
    }
}
