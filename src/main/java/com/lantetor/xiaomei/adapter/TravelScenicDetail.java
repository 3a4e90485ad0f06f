/*
 * Holds a list of SceneryNode objects behind a plain getter and setter; the list stays null until
 * it is set.
 */
package com.lantetor.xiaomei.adapter;

import com.lantetor.xiaomei.calcute.SceneryNode;

import java.util.List;

public class TravelScenicDetail {
    List<SceneryNode> scenic;

    public List<SceneryNode> getScenic() {
        return scenic;
    }

    public void setScenic(List<SceneryNode> scenic) {
        this.scenic = scenic;
    }
}
