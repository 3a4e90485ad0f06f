package com.lantetor.xiaomei.calcute;

/**
 * The trip demands as the route planner reads them: parallel arrays with one entry per
 * destination (days, "景区"/"区域" type, name).
 */
public class SuUserDemands {
    private int[] duration;
    private String[] typeofdestinations;
    private String[] userdestinations;

    public int[] getDuration() {
        return duration;
    }

    public void setDuration(int[] duration) {
        this.duration = duration;
    }

    public String[] getTypeofdestinations() {
        return typeofdestinations;
    }

    public void setTypeofdestinations(String[] typeofdestinations) {
        this.typeofdestinations = typeofdestinations;
    }

    public String[] getUserdestinations() {
        return userdestinations;
    }

    public void setUserdestinations(String[] userdestinations) {
        this.userdestinations = userdestinations;
    }
}
