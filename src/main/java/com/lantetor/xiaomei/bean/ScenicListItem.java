package com.lantetor.xiaomei.bean;

/**
 * A row of the scenic area list.
 */
public class ScenicListItem {
    public int id;
    public String name;
    public String desc;
    public String picUrl;
    /**
     * Distance as display text.
     */
    public String distance;
    /**
     * "longitude,latitude".
     */
    public String position;
    /**
     * Like count as text.
     */
    public String supports;
    /**
     * Remark count as text.
     */
    public String comments;
    private int price;
    private boolean free;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getPrice() {
        return price;
    }

    public boolean isFree() {
        return free;
    }
}
