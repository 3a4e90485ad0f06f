// Stand-in for the AMap search SDK's route search: straight-line paths; see README.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plans no roads: a path runs in straight lines from the start through any pass-by points to the
 * end, one step per leg. Its distance is the great-circle length; its duration assumes driving at
 * 40 km/h or walking at 1.2 m/s. The result reaches the listener on the main thread with code 1000.
 */
public class RouteSearch {
    public static final int DrivingDefault = 0;
    public static final int WalkDefault = 0;
    private static final int SUCCESS = 1000;
    private static final double DRIVE_METRES_PER_SECOND = 40 / 3.6;
    private static final double WALK_METRES_PER_SECOND = 1.2;
    private static final double EARTH_RADIUS = 6371008.8;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        /** There is one way to walk a straight line, so the mode is not kept. */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this(fromAndTo);
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedBy;

        /** Straight lines avoid nothing, so the mode, avoided areas and avoided road are not kept. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidAreas, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedBy;
        }
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<DriveStep> steps = new ArrayList<>();
        double metres = 0;
        for (List<LatLonPoint> leg : legs(query.fromAndTo, query.passedBy)) {
            steps.add(new DriveStep(leg));
            metres += distance(leg.get(0), leg.get(1));
        }
        DrivePath path = new DrivePath((float) metres, Math.round(metres / DRIVE_METRES_PER_SECOND), steps);
        final DriveRouteResult result = new DriveRouteResult(Collections.singletonList(path), query.fromAndTo.to);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDriveRouteSearched(result, SUCCESS);
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        List<WalkStep> steps = new ArrayList<>();
        double metres = 0;
        for (List<LatLonPoint> leg : legs(query.fromAndTo, null)) {
            steps.add(new WalkStep(leg));
            metres += distance(leg.get(0), leg.get(1));
        }
        WalkPath path = new WalkPath((float) metres, Math.round(metres / WALK_METRES_PER_SECOND), steps);
        final WalkRouteResult result = new WalkRouteResult(Collections.singletonList(path), query.fromAndTo.to);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onWalkRouteSearched(result, SUCCESS);
            }
        });
    }

    /** The straight legs from the start through the pass-by points to the end. */
    private static List<List<LatLonPoint>> legs(FromAndTo fromAndTo, List<LatLonPoint> passedBy) {
        List<LatLonPoint> stops = new ArrayList<>();
        stops.add(fromAndTo.from);
        if (passedBy != null) stops.addAll(passedBy);
        stops.add(fromAndTo.to);
        List<List<LatLonPoint>> legs = new ArrayList<>();
        for (int i = 1; i < stops.size(); i++) {
            legs.add(Arrays.asList(stops.get(i - 1), stops.get(i)));
        }
        return legs;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
            * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
