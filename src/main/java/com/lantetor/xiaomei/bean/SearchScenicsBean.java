package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The SCENIC_SEARCH reply data: scenic areas matching the keywords.
 */
public class SearchScenicsBean {
    public List<ScenicItem> scenics;

    public static class ScenicItem {
        public String id;
        public String name;
        public String province;
        public String city;
        public String desc;
        /**
         * "longitude,latitude".
         */
        public String position;
        public String thumb;
    }
}
