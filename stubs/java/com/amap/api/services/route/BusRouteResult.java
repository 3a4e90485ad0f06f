// Stand-in for the AMap search SDK's bus route result: a type only, no bus search here.
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
