package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The USER_REMARKS reply data: the user's own remarks.
 */
public class UserComments {
    private List<SpotRemark> comments;

    public List<SpotRemark> getComments() {
        return comments;
    }
}
