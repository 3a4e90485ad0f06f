/*
 * Holds the list of the user's walked routes from the USER_ROUTES reply data.
 */
package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The USER_ROUTES reply data.
 */
public class RouteContainer {
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }
}
