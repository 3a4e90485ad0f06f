// Stand-in for the AMap SDK's marker animation: kept by the marker, nothing is drawn; see README.
package com.amap.api.maps.model.animation;

public abstract class Animation {

    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
