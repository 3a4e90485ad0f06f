package com.lantetor.xiaomei.sqlite;

/**
 * A scenic area picked in the scenic search (search history): its name and id.
 */
public class ScenicRecordBean {
    private String scenicRecord;
    private String scenicID;

    public String getScenicRecord() {
        return scenicRecord;
    }

    public void setScenicRecord(String scenicRecord) {
        this.scenicRecord = scenicRecord;
    }

    public String getScenicID() {
        return scenicID;
    }

    public void setScenicID(String scenicID) {
        this.scenicID = scenicID;
    }
}
