package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The TRAVEL_SCENIC_FOR_ADD and SEARCH_SCENIC reply data: scenic areas to add to a trip.
 */
public class PlanHotScenicBean {
    private List<HotScenicData> scenicList;

    public List<HotScenicData> getScenicList() {
        return scenicList;
    }

    public static class HotScenicData {
        private String scenicId;
        private String scenicName;
        private String address;
        private String imgUrl;
        private String introduction;
        /**
         * Suggested visit length in hours.
         */
        private String visitTime;
        /**
         * Set only on the screen; not part of the reply.
         */
        private boolean selected;

        public String getScenicId() {
            return scenicId;
        }

        public String getScenicName() {
            return scenicName;
        }

        public String getAddress() {
            return address;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getVisitTime() {
            return visitTime;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
