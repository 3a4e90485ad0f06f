// Stand-in for Google Maps' map controls settings: the map takes no gestures.
package com.google.android.gms.maps;

/** The map takes no gestures, so these settings change nothing. */
public class UiSettings {
    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
