// Stand-in for the AMap SDK's map controls settings: the map draws no controls.
package com.amap.api.maps;

/** The map draws no controls and takes no gestures, so these settings change nothing. */
public class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
