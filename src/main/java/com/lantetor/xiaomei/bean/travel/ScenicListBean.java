package com.lantetor.xiaomei.bean.travel;

import java.util.List;

/**
 * The TRAVEL_SCENIC reply data: all scenic areas a trip can go to.
 */
public class ScenicListBean {
    private List<ScenicData> scenicList;

    public List<ScenicData> getScenicList() {
        return scenicList;
    }
}
