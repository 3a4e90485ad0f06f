package com.lantetor.xiaomei.bean.travel;

/**
 * A scenic area a trip can go to.
 */
public class ScenicData {
    private int scenicId;
    private String scenicName;
    /**
     * Theme ids (1 to 6, see TravelUtil), comma-separated, e.g. "1,3".
     */
    private String theme;

    public int getScenicId() {
        return scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public String getTheme() {
        return theme;
    }
}
