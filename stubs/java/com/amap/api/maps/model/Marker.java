// Stand-in for the AMap SDK's marker: keeps its state, draws nothing.
package com.amap.api.maps.model;

import java.util.List;

/** Made by AMap.addMarker; remove() takes it off the map's list. */
public final class Marker {

    private com.amap.api.maps.model.animation.Animation animation;
    private final List<Marker> map;
    private final BitmapDescriptor icon;
    private LatLng position;
    private String title;
    private float zIndex;
    private float rotateAngle;
    private boolean visible = true;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.icon = options.icon;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /** Drawing only; not kept. */
    public void setFlat(boolean flat) {
    }

    /** Clicks come only from tests, which call the map's listener themselves; not kept. */
    public void setClickable(boolean clickable) {
    }

    /** No info window is ever shown. */
    public void hideInfoWindow() {
    }

    public void setAnimation(com.amap.api.maps.model.animation.Animation animation) {
        this.animation = animation;
    }

    public com.amap.api.maps.model.animation.Animation getAnimation() {
        return animation;
    }

    /**
     * Nothing is drawn here, so the animation has nothing to run.
     */
    public void startAnimation() {
    }

    public void remove() {
        map.remove(this);
    }
}
