/*
 * Gson target for the planner input: data holds one list of SceneryNode stops per destination.
 */
package com.lantetor.xiaomei.calcute;

import java.util.ArrayList;

public class TravelData {
    private ArrayList<ArrayList<SceneryNode>> data;

    public ArrayList<ArrayList<SceneryNode>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<SceneryNode>> data) {
        this.data = data;
    }
}
