/*
 * Holds one entry of a location list, a smaller set of fields than LocationDetail, with plain
 * getters and setters and no validation.
 */
package com.lantetor.xiaomei.bean;

/**
 * 景点列表项
 */
public class SpotListItem {
  private String audioUrls;

  public String getIntroduction() {
    return introduction;
  }

  public void setIntroduction(String introduction) {
    this.introduction = introduction;
  }

  private String introduction;
  /**
   * locationId is a boxed Integer, null until set, so unboxing it earlier throws.
   */
  private Integer locationId;
  private String locationName;
  private String thumb;

  public Integer getLocationId() {
    return locationId;
  }

  public void setLocationId(Integer locationId) {
    this.locationId = locationId;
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
}
