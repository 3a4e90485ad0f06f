package com.lantetor.xiaomei.bean;

/**
 * The tag of a search list row: what the row stands for (an area name or a scenic id) and whether
 * picking it adds it to the search history.
 */
public class TagForSearch {
    private boolean insert;
    private String info;

    /**
     * @param insert true for a search result row, false for a history row
     * @param unused a second flag the callers pass (always false); nothing reads it
     * @param info   the area name or scenic id
     */
    public TagForSearch(boolean insert, boolean unused, String info) {
        this.insert = insert;
        this.info = info;
    }

    public boolean isInsert() {
        return insert;
    }

    public String getInfo() {
        return info;
    }
}
