package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * A route the user walked: its name, start and end time (milliseconds) and the spots on it.
 */
public class Route {
    private String routeName;
    private long startTime;
    private long endTime;
    private List<Spot> slots;

    public String getRouteName() {
        return routeName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<Spot> getSlots() {
        return slots;
    }
}
