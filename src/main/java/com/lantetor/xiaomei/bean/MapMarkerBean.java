package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * A whole reply envelope whose data is a list of spots (parsed by Gson and fastjson, so every
 * field has a setter).
 */
public class MapMarkerBean {
    private Integer code;
    private String message;
    private List<Spot> data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Spot> getData() {
        return data;
    }

    public void setData(List<Spot> data) {
        this.data = data;
    }
}
