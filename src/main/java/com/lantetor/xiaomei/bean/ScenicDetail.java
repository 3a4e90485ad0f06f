/*
 * Holds one scenic area's fields as text, from its level, address, opening hours and ticket price
 * to the URLs for pictures, audio, VR and payment. Only the id, name, picture URLs, VR URL and pay
 * URL have setters, so only those five can be changed after construction. The rest are read-only
 * here.
 */
package com.lantetor.xiaomei.bean;

/**
 * A scenic area's detail (SCENIC_DETAIL reply data), also used for the home page's hot list.
 */
public class ScenicDetail {
    private String scenicId;
    private String scenicName;
    /**
     * One-sentence description.
     */
    private String description;
    private String introduction;
    /**
     * Level, opening time and ticket price are display strings, not numbers, so comparing or
     * summing them requires parsing first.
     */
    private String scenicLevel;
    private String address;
    private String openingTime;
    private String ticketPrice;
    /**
     * The offline package to download.
     */
    private String resourceUrl;
    /**
     * A single string despite the plural name; nothing in this class splits it into separate URLs.
     */
    private String pictureUrls;
    /**
     * "longitude,latitude".
     */
    private String scenicPosition;
    /**
     * Also a single string; any splitting into separate audio URLs is left to the caller.
     */
    private String audioUrls;
    private String vrUrl;
    private String payUrl;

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

    public String getDescription() {
        return description;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getScenicLevel() {
        return scenicLevel;
    }

    public String getAddress() {
        return address;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(String pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public String getScenicPosition() {
        return scenicPosition;
    }

    public String getAudioUrls() {
        return audioUrls;
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public void setVrUrl(String vrUrl) {
        this.vrUrl = vrUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
