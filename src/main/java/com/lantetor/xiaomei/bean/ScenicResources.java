package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The offline packages on offer.
 */
public class ScenicResources {
    private List<ResourceItem> data;

    public List<ResourceItem> getData() {
        return data;
    }
}
