package com.lantetor.xiaomei.unit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Builds the parameters of an Alipay app payment (alipay.trade.app.pay) for the server to sign.
 * No merchant is set up here: APP_ID is empty and the order is a test order of 0.01 yuan.
 */
public class PayUtil {

    /**
     * The merchant's Alipay app id; none here.
     */
    private static final String APP_ID = "";

    /**
     * The order parameters, sorted by name: app_id, biz_content (the order as JSON), charset,
     * method, sign_type, timestamp and version.
     */
    public static Map<String, String> buildAuthInfoMap() {
        Map<String, String> map = new TreeMap<>();
        map.put("app_id", APP_ID);
        map.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"0.01\",\"subject\":\"test\",\"body\":\"test\",\"out_trade_no\":\""
                + getOutTradeNo() + "\"}");
        map.put("charset", "utf-8");
        map.put("method", "alipay.trade.app.pay");
        map.put("sign_type", "RSA2");
        map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        map.put("version", "1.0");
        return map;
    }

    /**
     * "k=v&k=v" in the map's order; with encode the values are URL-encoded as UTF-8 (the order
     * string for the SDK), without it they are left as they are (the text to sign).
     */
    public static String buildOrderParam(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(encode ? encode(entry.getValue()) : entry.getValue());
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A unique order number: the time to the second plus a random number.
     */
    private static String getOutTradeNo() {
        return new SimpleDateFormat("MMddHHmmss", Locale.CHINA).format(new Date()) + new Random().nextInt(100000);
    }
}
