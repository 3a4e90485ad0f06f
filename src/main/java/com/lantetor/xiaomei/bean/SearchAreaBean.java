package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The whole AREA_SEARCH reply: areas matching the keywords, each with its scenic area names.
 */
public class SearchAreaBean {
    public List<SearchAreaList> data;

    public static class SearchAreaList {
        public String name;
        public List<String> scenics;
    }
}
