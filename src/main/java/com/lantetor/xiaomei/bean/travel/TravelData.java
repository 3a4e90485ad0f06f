package com.lantetor.xiaomei.bean.travel;

import com.lantetor.xiaomei.calcute.SceneryNode;

import java.util.ArrayList;

/**
 * A planned trip: one list of scenery nodes per day. tripId and selected are set on the My Trip
 * screen.
 */
public class TravelData {
    private ArrayList<ArrayList<SceneryNode>> data;
    private String tripId;
    private boolean selected;

    public ArrayList<ArrayList<SceneryNode>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<SceneryNode>> data) {
        this.data = data;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
