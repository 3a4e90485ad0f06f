// Stand-in for the AMap SDK's marker image: remembers where the image comes from.
package com.amap.api.maps.model;

import android.view.View;

/** Made by {@link BitmapDescriptorFactory}; the map never draws it. */
public final class BitmapDescriptor {
    /** The drawable resource id, or 0. */
    public final int resourceId;
    /** The view the image is taken from, or null. */
    public final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
