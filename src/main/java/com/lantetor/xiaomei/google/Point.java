/*
 * An immutable latitude and longitude in degrees. GeoUtil returns one for both shifted and
 * unshifted points.
 */
package com.lantetor.xiaomei.google;

/**
 * A latitude and longitude in degrees.
 */
public class Point {
    private final double lat;
    private final double lon;

    public Point(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
