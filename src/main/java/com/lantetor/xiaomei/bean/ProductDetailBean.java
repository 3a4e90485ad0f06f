package com.lantetor.xiaomei.bean;

/**
 * The PRODUCT_DETAIL reply data: the order made for a product.
 */
public class ProductDetailBean {
    private ProductDetail order;

    public ProductDetail getOrder() {
        return order;
    }

    public static class ProductDetail {
        /**
         * The order number that PAY_SIGN and QUERY_ORDER_STATUS take.
         */
        private String number;

        public String getNumber() {
            return number;
        }
    }
}
