package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The SCENIC_REFERENCE_ROUTE reply data.
 */
public class ScenicsRouteBean {
    public List<ScenicRoute> routes;
}
