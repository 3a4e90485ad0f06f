package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The AREA_LIST reply: the whole envelope, read through its public fields.
 */
public class AreaProvincesBean {
    public int code;
    public List<ProvinceItem> data;

    public static class ProvinceItem {
        public String province;
        public List<String> cities;
    }
}
