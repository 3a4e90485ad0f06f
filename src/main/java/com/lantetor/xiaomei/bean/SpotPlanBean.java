package com.lantetor.xiaomei.bean;

/**
 * A row of a spot plan: the spot's name and detail.
 */
public class SpotPlanBean {
    private String spotName;
    private String spotDetail;

    public String getSpotName() {
        return spotName;
    }

    public String getSpotDetail() {
        return spotDetail;
    }
}
