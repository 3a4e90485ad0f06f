package com.lantetor.xiaomei.unit;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

/**
 * Searches a driving route as soon as it is made and hands its first path on: distance in km,
 * duration in hours, the caller's request id and the whole result. A failed search answers 0, 0
 * and the result as it came (possibly null), so callers counting answers still finish.
 */
public class DriveRouteTool implements RouteSearch.OnRouteSearchListener {

    private final String requestId;
    private final GetRouteData getRouteData;

    /**
     * from and to are "lon,lat".
     */
    public DriveRouteTool(Context context, String from, String to, String requestId, GetRouteData getRouteData) {
        this.requestId = requestId;
        this.getRouteData = getRouteData;
        RouteSearch routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(toPoint(from), toPoint(to));
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo,
                RouteSearch.DrivingDefault, null, null, ""));
    }

    /**
     * "lon,lat" to a point.
     */
    static LatLonPoint toPoint(String position) {
        String[] split = position.split(",");
        return new LatLonPoint(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int code) {
        if (code == 1000 && result != null && result.getPaths() != null && !result.getPaths().isEmpty()) {
            DrivePath path = result.getPaths().get(0);
            getRouteData.routeResult(path.getDistance() / 1000f, path.getDuration() / 3600f, requestId, result);
        } else {
            getRouteData.routeResult(0, 0, requestId, result);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int code) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int code) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int code) {
    }

    public interface GetRouteData {
        void routeResult(float distance, float duration, String requestId, DriveRouteResult result);
    }
}
