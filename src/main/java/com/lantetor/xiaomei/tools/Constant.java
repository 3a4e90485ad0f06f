/*
 * Shared numeric and string constants; as interface fields they are implicitly public static
 * final.
 */
package com.lantetor.xiaomei.tools;

//全局静态变量
public interface Constant {

    int NUMBER_TWO = 2;

    int NUMBER_THREE = 3;

    int NUMBER_FOUR = 4;

    int REQUEST_SUCCESS = 200;

    String SPLIT_COMMA = ",";

    String en = "en";


    /**
     * 手机号码已经存在
     */
    int PHONE_ERROR = 208;


}
