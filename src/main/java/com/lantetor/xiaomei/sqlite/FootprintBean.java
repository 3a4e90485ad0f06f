/*
 * Holds one footprint point as latitude and longitude strings. Footprint writes these to the text
 * columns of the FootprintBean table and reads them back unchanged.
 */
package com.lantetor.xiaomei.sqlite;

/**
 * A point the user passed in a scenic area (footprint).
 */
public class FootprintBean {
    private String positionLatitude;
    private String positionLongitude;

    public String getPositionLatitude() {
        return positionLatitude;
    }

    public void setPositionLatitude(String positionLatitude) {
        this.positionLatitude = positionLatitude;
    }

    public String getPositionLongitude() {
        return positionLongitude;
    }

    public void setPositionLongitude(String positionLongitude) {
        this.positionLongitude = positionLongitude;
    }
}
