// Stand-in for the AMap SDK's location source interface.
package com.amap.api.maps;

import android.location.Location;

/** Supplies locations to the map's location layer; see AMap.setMyLocationEnabled. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
