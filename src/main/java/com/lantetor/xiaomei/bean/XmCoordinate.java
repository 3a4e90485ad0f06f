package com.lantetor.xiaomei.bean;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

/**
 * A position as longitude and latitude. The server writes positions as "longitude,latitude".
 * 0,0 counts as empty (no position).
 */
public class XmCoordinate {
    /**
     * Mean earth radius in metres, for distanceTo.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private double longitude;
    private double latitude;

    /**
     * Parses "longitude,latitude". Null or empty text gives an empty coordinate.
     */
    public XmCoordinate(String position) {
        if (position != null && position.length() > 0) {
            String[] parts = position.split(",");
            longitude = Double.parseDouble(parts[0]);
            latitude = Double.parseDouble(parts[1]);
        }
    }

    public XmCoordinate(Double longitude, Double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public XmCoordinate(AMapLocation location) {
        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng toLatlng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * True when this holds a position (not 0,0).
     */
    public boolean notEmpty() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * Great-circle (haversine) distance to another coordinate, in metres.
     */
    public double distanceTo(XmCoordinate other) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.longitude - longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
