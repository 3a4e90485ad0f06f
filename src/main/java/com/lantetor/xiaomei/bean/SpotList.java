package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * A whole reply envelope whose data is a page of spots.
 */
public class SpotList {
    private int code;
    private List<Spot> data;

    public int getCode() {
        return code;
    }

    public List<Spot> getData() {
        return data;
    }
}
