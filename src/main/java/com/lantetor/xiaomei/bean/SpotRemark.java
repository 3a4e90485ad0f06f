/*
 * Holds one remark as parsed from a reply. Only replyNumber has a setter, so the reply count can
 * be changed after parsing while every other field stays as received.
 */
package com.lantetor.xiaomei.bean;

/**
 * A remark (comment) on a scenic area or a spot.
 */
public class SpotRemark {
    private String commentId;
    private String content;
    private String nickname;
    /**
     * Picture URLs, comma-separated.
     */
    private String pics;
    private String portraitUri;
    /**
     * Milliseconds since the epoch.
     */
    private Long time;
    /**
     * Both counts are boxed, so a reply without them leaves null, and unboxing them into an int
     * throws NullPointerException.
     */
    private Integer supportsNumber;
    private Integer replyNumber;

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPics() {
        return pics;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public Long getTime() {
        return time;
    }

    public Integer getSupportsNumber() {
        return supportsNumber;
    }

    public Integer getReplyNumber() {
        return replyNumber;
    }

    public void setReplyNumber(Integer replyNumber) {
        this.replyNumber = replyNumber;
    }
}
