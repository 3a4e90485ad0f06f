// Stand-in for the AMap SDK's circle: keeps its centre and radius, draws nothing.
package com.amap.api.maps.model;

import java.util.List;

/** Made by AMap.addCircle; remove() takes it off the map's list. */
public final class Circle {
    private final List<Circle> map;
    private LatLng center;
    private double radius;
    private float zIndex;

    public Circle(List<Circle> map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        map.remove(this);
    }
}
