/*
 * Switches the app between English and Chinese locales and mirrors the choice in
 * CommonData.language: "en" for English, empty otherwise. initAppLanguage applies the language of
 * a new Configuration to both the JVM default locale and the context's resources. setCommLanguage
 * and isEnglish instead derive the flag from the default locale's country.
 */
package com.lantetor.xiaomei.tools;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class SystemUtil {

    /**
     * 设置语言，如果是英文设置成英文
     * @param context
     * @param newConfig
     */
    public static void initAppLanguage(Context context, Configuration newConfig) {
        // A null context returns before anything changes; newConfig itself must not be null.
        if (context == null){
            return;
        }
        Configuration config = context.getResources().getConfiguration();
        // Any language other than English maps to Locale.CHINA.
        if (newConfig.locale.getLanguage().equals("en")) {
            Locale.setDefault(Locale.ENGLISH);
            config.locale = Locale.ENGLISH;
            CommonData.language = "en";
        } else {
            Locale.setDefault(Locale.CHINA);
            config.locale = Locale.CHINA;
            CommonData.language = "";
        }
        // Pushes the changed locale into the resources so later lookups use it.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * 设置全局交互变量
     */
    public static void setCommLanguage() {
        if (SystemUtil.isEnglish())
            CommonData.language = "en";
        else
            CommonData.language = "";
    }

    /**
     * 判断当前系统语言是否为英文
     * @return 是否为英文
     */
    public static boolean isEnglish() {
        // This tests the country, not the language. Locale.ENGLISH has no country, so a default
        // set by initAppLanguage reads as not English here, while en_US reads as English.
        return Locale.getDefault().getCountry().equals("US");
    }

}
