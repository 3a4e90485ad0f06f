package com.lantetor.xiaomei.bean;

/**
 * A reference route through a scenic area (parsed by Gson and fastjson, so every field has a
 * setter).
 */
public class ScenicRoute {
    private String routeName;
    /**
     * The spots in order, comma-separated.
     */
    private String sights;
    /**
     * Metres from each spot to the next, comma-separated.
     */
    private String periodDistance;
    /**
     * The path as "longitude,latitude" points separated by ";".
     */
    private String routeGps;
    /**
     * Metres.
     */
    private double routeDistance;
    private double routeTime;

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getSights() {
        return sights;
    }

    public void setSights(String sights) {
        this.sights = sights;
    }

    public String getPeriodDistance() {
        return periodDistance;
    }

    public void setPeriodDistance(String periodDistance) {
        this.periodDistance = periodDistance;
    }

    public String getRouteGps() {
        return routeGps;
    }

    public void setRouteGps(String routeGps) {
        this.routeGps = routeGps;
    }

    public double getRouteDistance() {
        return routeDistance;
    }

    public void setRouteDistance(double routeDistance) {
        this.routeDistance = routeDistance;
    }

    public double getRouteTime() {
        return routeTime;
    }

    public void setRouteTime(double routeTime) {
        this.routeTime = routeTime;
    }
}
