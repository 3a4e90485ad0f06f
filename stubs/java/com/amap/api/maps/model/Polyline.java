// Stand-in for the AMap SDK's polyline: keeps its points and style, draws nothing.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Made by AMap.addPolyline; remove() takes it off the map's list. */
public final class Polyline {
    private final List<Polyline> map;
    /**
     * Points and colour are fixed here once the line is made, while the SDK's Polyline can change
     * them through setPoints and setColor.
     */
    private final List<LatLng> points;
    private final int color;
    private float width;
    private boolean dottedLine;
    private boolean visible = true;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.dottedLine = options.dottedLine;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
