// Stand-in for Google Maps' camera update: carries the change it asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Made by {@link CameraUpdateFactory}; applied by GoogleMap.moveCamera and animateCamera. */
public final class CameraUpdate {
    /** The new target, or null to keep the current one. */
    public final LatLng target;
    /** The new zoom, or NaN to keep the current one. */
    public final float zoom;
    /** Added to the zoom. */
    public final float zoomBy;
    /** The area to show (the camera centres on it and zooms to fit), or null. */
    public final LatLngBounds bounds;
    /** Pixels left free around the bounds. */
    public final int padding;

    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
    }
}
