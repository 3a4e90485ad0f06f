/*
 * Carries one offline package's display data (name, thumbnail, size text) together with its scenic
 * area id, position and data URL. All fields are strings with getters only.
 */
package com.lantetor.xiaomei.bean;

/**
 * An offline package of a scenic area.
 */
public class ResourceItem {
    private String scenicId;
    private String resourceName;
    private String thumb;
    /**
     * Size as display text, e.g. "12.5M".
     */
    private String size;
    /**
     * "longitude,latitude".
     */
    private String scenicPosition;
    private String dataUrl;

    public String getScenicId() {
        return scenicId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSize() {
        return size;
    }

    /**
     * Kept as text; a caller must split it at the comma to get the two coordinates.
     */
    public String getScenicPosition() {
        return scenicPosition;
    }

    public String getDataUrl() {
        return dataUrl;
    }
}
