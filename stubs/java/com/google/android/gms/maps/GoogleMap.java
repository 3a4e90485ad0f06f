// Stand-in for Google Maps' map: keeps markers, lines, camera and listeners, draws nothing; see README.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps what the app puts on the map, the camera and the listeners. The map counts as loaded once,
 * on the main thread after the first loaded callback is set. Camera changes take effect at once.
 * Marker clicks come from no one: tests take the listener from the getter and call it.
 */
public class GoogleMap {
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    /** Pixels across the whole world at zoom 0 (web Mercator tiles). */
    private static final int WORLD_PX = 256;

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean loaded;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (loaded || callback == null) return;
        loaded = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = camera;
        LatLng target = update.target != null ? update.target : c.target;
        float zoom = (Float.isNaN(update.zoom) ? c.zoom : update.zoom) + update.zoomBy;
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            zoom = fitZoom(update.bounds, update.padding, c.zoom);
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    /** Takes effect at once; the callback, if any, then finishes on the main thread. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    /** The largest zoom at which the bounds fit inside the view less the padding on each side. */
    private float fitZoom(LatLngBounds bounds, int padding, float current) {
        int width = view.getWidth() - 2 * padding, height = view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) return current;
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double dy = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double scale = Math.min(width / (dx * WORLD_PX), height / (dy * WORLD_PX));
        return (float) (Math.log(scale) / Math.log(2));
    }

    /** Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
