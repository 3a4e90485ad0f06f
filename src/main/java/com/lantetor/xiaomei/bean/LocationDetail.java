/*
 * Holds the details of one scenic location as a mutable bean: every getter returns its field as
 * stored and every setter replaces it, with no checks or conversion. Unset object fields stay
 * null, while time and locationTypeId default to 0.
 */
package com.lantetor.xiaomei.bean;

/**
 * 景点详情
 */
public class LocationDetail {

  /**
   * audioUrls and pictureUrls are single strings; this class does not split or parse them.
   */
  private String audioUrls;
  private String introduction;
  private String pictureUrls;
  private String locationPosition;
  /**
   * The id is a String here, while SpotListItem keeps locationId as an Integer, so moving an id
   * between the two needs a conversion.
   */
  private String locationId;
  private String locationName;
  private String thumb;
  private String scenicPosition;
  private String scenicId;
  private String scenicName;
  private String relationships;
  private long time;
  /**
   * commentNumber is kept as text, so counting or sorting by it needs parsing first.
   */
  private String commentNumber;
  /**
   * mediaDuration is a boxed Integer and may be null; unboxing it into an int before it is set
   * throws a NullPointerException.
   */
  private Integer mediaDuration;
  private byte locationTypeId;

  private String support;

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    /**
     * Returns 0 when no time was set, since the field is a primitive long.
     */
    public long getTime() {
    return time;
  }

  public String getScenicId() {
    return scenicId;
  }

  public void setScenicId(String scenicId) {
    this.scenicId = scenicId;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getCommentNumber() {
    return commentNumber;
  }

  public void setCommentNumber(String commentNumber) {
    this.commentNumber = commentNumber;
  }

  public Integer getMediaDuration() {
    return mediaDuration;
  }

  public void setMediaDuration(Integer mediaDuration) {
    this.mediaDuration = mediaDuration;
  }

  /**
   * locationTypeId is a byte, so any value set must fit in -128 to 127.
   */
  public byte getLocationTypeId() {
    return locationTypeId;
  }

  public void setLocationTypeId(byte locationTypeId) {
    this.locationTypeId = locationTypeId;
  }

  public String getThumb() {
    return thumb;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  public String getLocationName() {
    return locationName;
  }

  public void setLocationName(String locationName) {
    this.locationName = locationName;
  }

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

  public String getLocationId() {
    return locationId;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }

  public String getLocationPosition() {
    return locationPosition;
  }

  public void setLocationPosition(String locationPosition) {
    this.locationPosition = locationPosition;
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

  public void setScenicPosition(String scenicPosition) {
    this.scenicPosition = scenicPosition;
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
}
