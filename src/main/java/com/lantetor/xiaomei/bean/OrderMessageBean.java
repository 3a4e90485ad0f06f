/*
 * Holds the order list from the USER_ORDER reply. Each OrderMessage exposes its title, creation
 * time, deadline and amount as strings. With only getters, nothing in this class sets the fields.
 */
package com.lantetor.xiaomei.bean;

import java.util.List;

/**
 * The USER_ORDER reply data: the user's orders.
 */
public class OrderMessageBean {
    private List<OrderMessage> orders;

    public List<OrderMessage> getOrders() {
        return orders;
    }

    /**
     * Times and amount stay as text; nothing here parses or checks them.
     */
    public static class OrderMessage {
        private String title;
        private String createTime;
        private String deadline;
        private String moneyAmount;

        public String getTitle() {
            return title;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDeadline() {
            return deadline;
        }

        public String getMoneyAmount() {
            return moneyAmount;
        }
    }
}
