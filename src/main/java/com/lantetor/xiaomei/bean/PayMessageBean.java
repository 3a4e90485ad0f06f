package com.lantetor.xiaomei.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The ALIPAY_MESSAGE reply data: the products on sale for a scenic area and the area itself.
 */
public class PayMessageBean {
    private List<PayDetail> list;
    private ScenicDetail scenic;

    public List<PayDetail> getList() {
        return list;
    }

    public ScenicDetail getScenic() {
        return scenic;
    }

    /**
     * One product. Serializable because it is passed to the payment screen as an Intent extra.
     */
    public static class PayDetail implements Serializable {
        private String id;
        private String title;
        private String price;
        private String duration;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getDuration() {
            return duration;
        }
    }
}
