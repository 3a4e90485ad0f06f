package com.lantetor.xiaomei.bean;

/**
 * A reply to a remark.
 */
public class Reply {
    private String nickname;
    private String portraitUri;
    private String replyContent;
    /**
     * Milliseconds since the epoch; none for a reply built on this phone.
     */
    private Long replyTime;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public Long getReplyTime() {
        return replyTime;
    }
}
