// Stand-in for the AMap SDK's location options.
package com.amap.api.location;

public class AMapLocationClientOption {
    /** Milliseconds between updates asked of the providers. */
    long interval = 2000;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /** The client always uses both the GPS and the network provider, so the mode is not kept. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
