// Stand-in for the AMap SDK's polyline options.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10;
    boolean dottedLine;

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    /** The line is never drawn, so whether it follows the earth's curve is not kept. */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    /** The line is never drawn, so its texture is not kept. */
    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        return this;
    }
}
