// Stand-in for the AMap SDK's location client: fixes come from Android's LocationManager; see README.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * startLocation asks the GPS and network providers (those that exist) for updates and hands each
 * fix to the listener as an AMapLocation on the main thread; the newest last known location, if
 * any, is handed on first. When no provider can be asked (none there, or no permission), one
 * failed location (error code 1) is handed on instead.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        boolean asked = false;
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) continue;
            try {
                manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
                asked = true;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
            } catch (SecurityException noPermission) {
                // this provider cannot be asked
            }
        }
        final Location first = last;
        final boolean failed = !asked;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (first != null) {
                    deliver(first);
                } else if (failed && listener != null) {
                    AMapLocation location = new AMapLocation(new Location(LocationManager.GPS_PROVIDER));
                    location.errorCode = 1;
                    location.errorInfo = "no location provider can be used";
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        main.removeCallbacksAndMessages(null);
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        if (listener == null) return;
        AMapLocation location = new AMapLocation(fix);
        if (Geocoder.isPresent()) {
            try {
                List<Address> places = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (places != null && !places.isEmpty()) {
                    Address place = places.get(0);
                    if (place.getAdminArea() != null) location.province = place.getAdminArea();
                    if (place.getLocality() != null) location.city = place.getLocality();
                }
            } catch (IOException | IllegalArgumentException unknown) {
                // the place stays empty
            }
        }
        listener.onLocationChanged(location);
    }
}
