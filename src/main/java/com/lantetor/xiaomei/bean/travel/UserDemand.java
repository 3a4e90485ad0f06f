package com.lantetor.xiaomei.bean.travel;

/**
 * One destination of a trip to plan.
 */
public class UserDemand {
    private String userDestination;
    /**
     * "景区" (a scenic area) or "区域" (an area).
     */
    private String typeOfDestination;
    private int duration;
    /**
     * The unit of duration, "天".
     */
    private String dayOrHour;
    /**
     * Theme ids separated by spaces, e.g. "1 3".
     */
    private String theme;
    /**
     * True when the destination is a scenic area, whose themes are fixed.
     */
    private boolean scenic;

    public String getUserDestination() {
        return userDestination;
    }

    public void setUserDestination(String userDestination) {
        this.userDestination = userDestination;
    }

    public String getTypeOfDestination() {
        return typeOfDestination;
    }

    public void setTypeOfDestination(String typeOfDestination) {
        this.typeOfDestination = typeOfDestination;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDayOrHour() {
        return dayOrHour;
    }

    public void setDayOrHour(String dayOrHour) {
        this.dayOrHour = dayOrHour;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public boolean isScenic() {
        return scenic;
    }

    public void setScenic(boolean scenic) {
        this.scenic = scenic;
    }
}
