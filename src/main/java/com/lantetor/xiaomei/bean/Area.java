package com.lantetor.xiaomei.bean;

/**
 * An area shown as a picture with its city and province.
 */
public class Area {
    private String city;
    private String province;
    private String picture;

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getPicture() {
        return picture;
    }
}
