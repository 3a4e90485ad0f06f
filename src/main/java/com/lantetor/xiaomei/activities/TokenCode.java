/*
 * Builds an MD5 token from the fields nonce, timestamp, phone and code, joined in that order, and
 * returns it as a lowercase hex string.
 */
package com.lantetor.xiaomei.activities;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class TokenCode {
    String phone;
    String nonce;
    String timestamp;
    String code;

    public String toMD5() {
        String tokenmd5 = "";
        MessageDigest mdInst = null;
        try {
            mdInst = MessageDigest.getInstance("MD5");
            // The order nonce, timestamp, phone, code is part of the token; changing it changes
            // every hash. getBytes uses the platform default charset.
            mdInst.update((nonce + timestamp + phone + code).getBytes());
            byte[] bytes = mdInst.digest();

            BigInteger bigInt = new BigInteger(1, bytes); //1代表绝对值
            // BigInteger drops leading zero digits, so the hex string can be shorter than 32
            // characters.
            tokenmd5 = bigInt.toString(16); //转换为16进制
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return tokenmd5;
    }
}
