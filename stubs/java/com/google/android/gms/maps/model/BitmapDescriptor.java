// Stand-in for Google Maps' marker image: remembers where the image comes from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Made by {@link BitmapDescriptorFactory}; the map never draws it. */
public final class BitmapDescriptor {
    /** The drawable resource id, or 0. */
    public final int resourceId;
    /** The bitmap, or null. */
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
