package com.lantetor.xiaomei.bean;

/**
 * The SCENIC_IMPRESSION reply data: the id the server gave to a like, a want or a been.
 */
public class ScenicImpressionBean {
    public String scenicId;
    public String supportId;
    public String wantId;
    public String beenId;
}
