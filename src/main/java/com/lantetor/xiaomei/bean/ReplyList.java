/*
 * Holds the Reply list from the REMARK_REPLIES reply data, exposed through a getter only.
 */
package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The REMARK_REPLIES reply data.
 */
public class ReplyList {
    private List<Reply> replies;

    public List<Reply> getReplies() {
        return replies;
    }
}
