// Stand-in for the AMap SDK's location dot style: the dot is never drawn.
package com.amap.api.maps.model;

/** The location dot is never drawn, so nothing here is kept. */
public final class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
