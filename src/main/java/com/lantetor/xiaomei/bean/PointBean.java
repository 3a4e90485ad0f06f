package com.lantetor.xiaomei.bean;

/**
 * A point parsed from "x,y" text (for positions x is the longitude, y the latitude).
 */
public class PointBean {
    private double x;
    private double y;

    public PointBean(String point) {
        String[] parts = point.split(",");
        x = Double.parseDouble(parts[0]);
        y = Double.parseDouble(parts[1]);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
