package com.lantetor.xiaomei.unit;

import android.content.Context;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;

/**
 * Searches a walking route as soon as it is made and hands its first path on: distance in km,
 * duration in hours, the caller's request id and the whole result. A failed search answers 0, 0
 * and the result as it came (possibly null).
 */
public class WalkRouteTool implements RouteSearch.OnRouteSearchListener {

    private final String requestId;
    private final GetRouteData getRouteData;

    /**
     * from and to are "lon,lat".
     */
    public WalkRouteTool(Context context, String from, String to, String requestId, GetRouteData getRouteData) {
        this.requestId = requestId;
        this.getRouteData = getRouteData;
        RouteSearch routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(DriveRouteTool.toPoint(from),
                DriveRouteTool.toPoint(to));
        routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault));
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int code) {
        if (code == 1000 && result != null && result.getPaths() != null && !result.getPaths().isEmpty()) {
            WalkPath path = result.getPaths().get(0);
            getRouteData.routeResult(path.getDistance() / 1000f, path.getDuration() / 3600f, requestId, result);
        } else {
            getRouteData.routeResult(0, 0, requestId, result);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int code) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int code) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int code) {
    }

    public interface GetRouteData {
        void routeResult(float distance, float duration, String requestId, WalkRouteResult result);
    }
}
