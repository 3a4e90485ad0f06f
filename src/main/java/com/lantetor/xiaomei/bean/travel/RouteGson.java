package com.lantetor.xiaomei.bean.travel;

/**
 * A trip plan wrapped as {"data": ...}.
 */
public class RouteGson {
    private TravelRouteUtil data;

    public TravelRouteUtil getData() {
        return data;
    }
}
