// Stand-in for the AMap SDK's marker scale animation: kept by the marker, nothing is drawn; see README.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
