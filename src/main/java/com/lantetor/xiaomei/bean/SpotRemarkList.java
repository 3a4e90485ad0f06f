package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The SCENIC_REMARKS and SPOT_REMARKS reply data.
 */
public class SpotRemarkList {
    private List<SpotRemark> comments;

    public List<SpotRemark> getComments() {
        return comments;
    }
}
