/*
 * Prints AMapUtils.calculateLineDistance for two fixed longitude, latitude pairs to standard
 * output.
 */
package com.lantetor.xiaomei.calcute;

public class TestJava {

    public static void main(String[] args) {


        double distance = AMapUtils.calculateLineDistance(
                103.94505, 30.749019,
                104.0659, 30.660461);
        System.out.println(distance);
    }
}
