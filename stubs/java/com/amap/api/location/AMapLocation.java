// Stand-in for the AMap SDK's location fix: an Android Location plus error and place fields.
package com.amap.api.location;

import android.location.Location;

/** Made by {@link AMapLocationClient}; error code 0 marks a fix. */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String province = "";
    String city = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** From the platform Geocoder when it knows the place, else empty. */
    public String getProvince() {
        return province;
    }

    /** From the platform Geocoder when it knows the place, else empty. */
    public String getCity() {
        return city;
    }
}
