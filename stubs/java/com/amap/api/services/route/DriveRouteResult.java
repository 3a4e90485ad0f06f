// Stand-in for the AMap search SDK's drive route result.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Holds the drive paths and target point given at construction.
 */
public class DriveRouteResult {
    private final List<DrivePath> paths;
    private final LatLonPoint targetPos;

    DriveRouteResult(List<DrivePath> paths, LatLonPoint targetPos) {
        this.paths = paths;
        this.targetPos = targetPos;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
