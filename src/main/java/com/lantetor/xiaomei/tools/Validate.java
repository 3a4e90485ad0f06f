package com.lantetor.xiaomei.tools;

/**
 * Input checks.
 */
public class Validate {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean phone(String phone) {
        return UtilPublic.isMobileNO(phone);
    }
}
