/*
 * Holds a point parsed from JSON; with no setters, both fields keep 0 unless a parser fills them.
 */
package com.lantetor.xiaomei.calcute;

/**
 * A point by longitude and latitude.
 */
public class PointBean {
    private double pointLongitude;
    private double pointLatitude;

    public double getPointLongitude() {
        return pointLongitude;
    }

    public double getPointLatitude() {
        return pointLatitude;
    }
}
