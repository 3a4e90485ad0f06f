// Stand-in for the AMap search SDK's walk route result.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult {
    private final List<WalkPath> paths;
    private final LatLonPoint targetPos;

    WalkRouteResult(List<WalkPath> paths, LatLonPoint targetPos) {
        this.paths = paths;
        this.targetPos = targetPos;
    }

    public List<WalkPath> getPaths() {
        return paths;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
