// Stand-in for the AMap search SDK's ride route result: a type only, no ride search here.
package com.amap.api.services.route;

public class RideRouteResult {
    private RideRouteResult() {
    }
}
