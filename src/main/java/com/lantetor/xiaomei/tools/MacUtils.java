package com.lantetor.xiaomei.tools;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's MAC address, read from the network interfaces.
 */
public class MacUtils {

    /**
     * @return the first hardware address as "aa:bb:cc:dd:ee:ff", or "" when none can be read
     */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            T.log("mac: " + e);
        }
        return "";
    }
}
