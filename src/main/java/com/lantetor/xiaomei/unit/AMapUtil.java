package com.lantetor.xiaomei.unit;

import java.text.DecimalFormat;

/**
 * Route lengths and times as Chinese text.
 */
public class AMapUtil {

    /**
     * Metres as text: from 1000 m in km with one decimal ("1.2公里"), below in metres ("350米").
     */
    public static String getFriendlyLength(int metres) {
        if (metres >= 1000) {
            return new DecimalFormat("#0.0").format(metres / 1000.0) + "公里";
        }
        return metres + "米";
    }

    /**
     * Seconds as text: "1小时5分钟", "5分钟" or, below a minute, "40秒".
     */
    public static String getFriendlyTime(int seconds) {
        if (seconds >= 3600) {
            return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟";
        }
        if (seconds >= 60) {
            return seconds / 60 + "分钟";
        }
        return seconds + "秒";
    }
}
