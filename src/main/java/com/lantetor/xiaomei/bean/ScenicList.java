package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The SCENIC_BY_AREA reply data: one page of scenic areas, and the ids of all scenic areas of the
 * chosen area (for ordering them by distance).
 */
public class ScenicList {
    public List<ScenicListItem> scenics;
    public List<Integer> scenicIds;
}
