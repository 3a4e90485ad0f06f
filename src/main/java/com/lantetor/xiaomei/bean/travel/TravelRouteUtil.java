package com.lantetor.xiaomei.bean.travel;

import com.lantetor.xiaomei.calcute.SceneryNode;

import java.util.ArrayList;

/**
 * A trip plan summed up for comparing two plans: the days per destination, the total driving
 * distance and time, and the scenery nodes of each day.
 */
public class TravelRouteUtil {
    private int[] planDays;
    private float allDistance;
    private double allDriveTime;
    private ArrayList<ArrayList<SceneryNode>> dayScenicList;

    public void setPlanDays(int[] planDays) {
        this.planDays = planDays;
    }

    public float getAllDistance() {
        return allDistance;
    }

    public void setAllDistance(float allDistance) {
        this.allDistance = allDistance;
    }

    public double getAllDriveTime() {
        return allDriveTime;
    }

    public void setAllDriveTime(double allDriveTime) {
        this.allDriveTime = allDriveTime;
    }

    public ArrayList<ArrayList<SceneryNode>> getDayScenicList() {
        return dayScenicList;
    }

    public void setDayScenicList(ArrayList<ArrayList<SceneryNode>> dayScenicList) {
        this.dayScenicList = dayScenicList;
    }
}
