// Stand-in for Google Maps' marker: keeps its state, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

/** Made by GoogleMap.addMarker; remove() takes it off the map's list. */
public final class Marker {
    private final List<Marker> map;
    private final BitmapDescriptor icon;
    private LatLng position;
    private String title;
    private Object tag;
    private float zIndex;
    private float rotation;
    private boolean visible = true;

    /**
     * Only icon, position and title come from the options here; z-index, rotation and visibility
     * start at 0, 0 and true, whereas Google Maps applies those options too.
     */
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

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Drawing only; not kept. */
    public void setFlat(boolean flat) {
    }

    public void remove() {
        map.remove(this);
    }
}
