// Stand-in for the AMap SDK's map: keeps overlays, camera and listeners, draws nothing; see README.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps what the app puts on the map (markers, lines, circles, texts), the camera and the
 * listeners. The map counts as loaded once, just after it is made. Camera changes take effect at
 * once and are reported to the camera listener on the main thread. Marker clicks, map clicks and
 * touches come from no one: tests take the listeners from the getters and call them.
 */
public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    /** Pixels across the whole world at zoom 0 (web Mercator tiles). */
    private static final int WORLD_PX = 256;

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<Text> texts = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.9, 116.4), 10);
    private volatile Location myLocation;
    private volatile OnMapLoadedListener loadedListener;
    private volatile OnCameraChangeListener cameraListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener touchListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;

    AMap(View view) {
        this.view = view;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedListener listener = loadedListener;
                if (listener != null) listener.onMapLoaded();
            }
        });
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public OnMapTouchListener getOnMapTouchListener() {
        return touchListener;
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

    /** The location dot is never drawn, so its style is not kept. */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /** The location dot is never drawn, so its behaviour is not kept. */
    public void setMyLocationType(int type) {
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Turning the location layer on activates the location source, turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    /** The last location the location source handed to the map, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public Text addText(TextOptions options) {
        Text text = new Text(texts, options);
        texts.add(text);
        return text;
    }

    /** Removes every marker, line, circle and text. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        texts.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    public List<Text> getTexts() {
        return Collections.unmodifiableList(texts);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** Takes effect at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** Metres per screen pixel at the camera's latitude and zoom. */
    public float getScalePerPixel() {
        CameraPosition c = camera;
        double earthCircumference = 2 * Math.PI * AMapUtils.EARTH_RADIUS;
        return (float) (earthCircumference * Math.cos(Math.toRadians(c.target.latitude))
            / (WORLD_PX * Math.pow(2, c.zoom)));
    }

    private void changeCamera(CameraUpdate update) {
        CameraPosition c = camera;
        LatLng target = update.target != null ? update.target : c.target;
        float zoom = (Float.isNaN(update.zoom) ? c.zoom : update.zoom) + update.zoomBy;
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            zoom = fitZoom(update.bounds, update.padding, c.zoom);
        }
        final CameraPosition next = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        camera = next;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraListener;
                if (listener == null) return;
                listener.onCameraChange(next);
                listener.onCameraChangeFinish(next);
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
