/*
 * Holds one spot or facility of a scenic area as parsed from a reply; every getter returns its
 * field unchanged, and nothing is checked or derived. Positions and picture lists stay as raw
 * strings, so callers split them themselves. time and mediaDuration are boxed, so an absent value
 * stays null, while locationTypeId and free are primitives and read 0 and false when unset.
 */
package com.lantetor.xiaomei.bean;

/**
 * A spot of a scenic area (also a facility: toilet, visitor centre, passage). Parsed by Gson and
 * fastjson, so every field has a setter.
 */
public class Spot {
    private String audioUrls;
    private String introduction;
    /**
     * Comma-separated.
     */
    private String pictureUrls;
    /**
     * "longitude,latitude".
     */
    private String locationPosition;
    private String locationId;
    private String locationName;
    private String thumb;
    private String scenicPosition;
    private String scenicId;
    private String scenicName;
    private String relationships;
    /**
     * commentNumber and support are held as text, so they must be parsed before any arithmetic.
     */
    private String commentNumber;
    private String support;
    /**
     * Milliseconds since the epoch; null when unknown.
     */
    private Long time;
    /**
     * Seconds of commentary; null when unknown.
     */
    private Integer mediaDuration;
    /**
     * 1 spot, 2 visitor centre, 3 passage, 10 toilet.
     */
    private byte locationTypeId;
    /**
     * Whether the commentary plays without a purchase.
     */
    private boolean free;

    public String getAudioUrls() {
        return audioUrls;
    }

    public void setAudioUrls(String audioUrls) {
        this.audioUrls = audioUrls;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Null when absent; splitting on "," gives one URL per element, e.g. "a.jpg,b.jpg" gives two.
     */
    public String getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(String pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public String getLocationPosition() {
        return locationPosition;
    }

    /**
     * Keep the "longitude,latitude" order: XmCoordinate reads the first part as longitude, so a
     * swapped string puts the point elsewhere.
     */
    public void setLocationPosition(String locationPosition) {
        this.locationPosition = locationPosition;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getScenicPosition() {
        return scenicPosition;
    }

    public void setScenicPosition(String scenicPosition) {
        this.scenicPosition = scenicPosition;
    }

    public String getScenicId() {
        return scenicId;
    }

    public void setScenicId(String scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public String getRelationships() {
        return relationships;
    }

    public void setRelationships(String relationships) {
        this.relationships = relationships;
    }

    public String getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(String commentNumber) {
        this.commentNumber = commentNumber;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    /**
     * May return null; unboxing it straight into a long throws NullPointerException.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * May return null; unboxing it straight into an int throws NullPointerException.
     */
    public Integer getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(Integer mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    /**
     * An unset type reads 0, which matches none of the four listed types.
     */
    public byte getLocationTypeId() {
        return locationTypeId;
    }

    public void setLocationTypeId(byte locationTypeId) {
        this.locationTypeId = locationTypeId;
    }

    /**
     * Reads false when the flag was never set.
     */
    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
