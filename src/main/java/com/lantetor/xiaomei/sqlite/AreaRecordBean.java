package com.lantetor.xiaomei.sqlite;

/**
 * An area picked in the area search (search history).
 */
public class AreaRecordBean {
    private String areaRecord;

    public String getAreaRecord() {
        return areaRecord;
    }

    public void setAreaRecord(String areaRecord) {
        this.areaRecord = areaRecord;
    }
}
