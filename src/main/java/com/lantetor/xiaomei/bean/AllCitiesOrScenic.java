package com.lantetor.xiaomei.bean;

/**
 * Names to pick a travel destination from: either all cities or all scenic areas. For scenic
 * areas the arrays scenicName, theme and scenicsId are parallel (index i is one scenic area).
 */
public class AllCitiesOrScenic {
    private String[] cities;
    private String[] scenicName;
    /**
     * Theme ids of each scenic area, separated by spaces (e.g. "1 3"); null where it has none.
     */
    private String[] theme;
    private int[] scenicsId;

    public String[] getCities() {
        return cities;
    }

    public void setCities(String[] cities) {
        this.cities = cities;
    }

    public String[] getScenicName() {
        return scenicName;
    }

    public void setScenicName(String[] scenicName) {
        this.scenicName = scenicName;
    }

    public String[] getTheme() {
        return theme;
    }

    public void setTheme(String[] theme) {
        this.theme = theme;
    }

    public void setScenicsId(int[] scenicsId) {
        this.scenicsId = scenicsId;
    }
}
