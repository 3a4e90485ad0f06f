/*
 * Draws three concentric, semi-transparent orange circles around one point on an AMap and animates
 * them with a Handler loop that grows the shared radius every duration milliseconds. show stores
 * the map, point and scale, sets state 1 and starts the loop. setLatLng swaps the point and scale,
 * and the running loop picks them up on its next tick. setState(2) makes the next tick remove the
 * circles and stop. The radius field lives across calls, so a later show starts from wherever the
 * last animation left off.
 */
package com.lantetor.xiaomei.view;

import android.graphics.Color;
import android.os.Handler;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.lantetor.xiaomei.unit.DensityUtil;

public class CircleAnimation {
    //最小半径
    private double minRadius=30;
    //最大半径
    private double maxRadius=120;
    //对象半径
    private double radius=minRadius;
    //半径变化系数
    private double gap=8;
    //动画播放速度
    private int duration=220;
    private AMap aMap;
    //当前状态，1播放，2停止
    private int state;
    /**
     * Multiplies every radius, both when the circles are first drawn and on each tick.
     */
    private double proportion;//当前地图缩放比例
    private LatLng latLng;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public CircleAnimation show(AMap aMap, LatLng latLng,double proportion) {
        this.aMap=aMap;
        this.latLng=latLng;
        this.proportion=proportion;
        setState(1);
        showRadar();
        return this;
    }
    public void setLatLng(LatLng latLng,double proportion){
        this.latLng=latLng;
        this.proportion=proportion;
    }

    /**
     * Does nothing when latLng is null. The first draw uses offsets of 35 and 70 on the raw
     * radius, while the ticks use offsets of 30 and 60 after the dip2px conversion, so sizes jump
     * on the first tick.
     */
    private void showRadar() {
        if(latLng!=null) {
            final int strokeColor = Color.argb(40, 255, 133, 0);
            final int fillColor = Color.argb(20, 255, 133, 0);
            final Circle outCircle = aMap.addCircle(new CircleOptions().
                    center(latLng).//设置中心点
                    radius(radius*proportion).//设置半径
                    strokeColor(strokeColor).//设置边框颜色
                    fillColor(fillColor).//设置填充颜色
                    strokeWidth(8));//设置边框的宽度
            outCircle.setZIndex(5);
            final Circle middCircle = aMap.addCircle(new CircleOptions().
                    center(latLng).//设置中心点
                    radius((radius - 35)*proportion).//设置半径
                    strokeColor(strokeColor).//设置边框颜色
                    fillColor(fillColor).//设置填充颜色
                    strokeWidth(8));//设置边框的宽度
            middCircle.setZIndex(5);
            final Circle inCircle = aMap.addCircle(new CircleOptions().
                    center(latLng).//设置中心点
                    radius((radius - 70)*proportion).//设置半径
                    strokeColor(strokeColor).//设置边框颜色
                    fillColor(fillColor).//设置填充颜色
                    strokeWidth(8));//设置边框的宽度
            inCircle.setZIndex(5);
            final Handler handler = new Handler();
            // Reads radius, latLng, proportion and state from the fields on every run, so changes
            // made between ticks show up on the next one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (radius < maxRadius) {
                        radius += gap;
                    } else {
                        radius = minRadius;
                    }
                    // Scales the radius, converts it with dip2px and halves it; with radius 38 and
                    // proportion 1 the outer circle gets half of dip2px(38).
                    outCircle.setRadius(DensityUtil.dip2px((radius*proportion)) / 2);
                    outCircle.setCenter(latLng);

                    middCircle.setRadius(
                            DensityUtil.dip2px(
                                ((radius - 30)*proportion)) / 2);
                    middCircle.setCenter(latLng);

                    inCircle.setRadius(
                            DensityUtil.dip2px(
                                    ((radius - 60)*proportion))/ 2);
                    inCircle.setCenter(latLng);
                    // State is checked only inside a tick, so after setState(2) the circles stay
                    // up to duration ms until the next run removes them.
                    if (state == 1) {
                        handler.postDelayed(this, duration);
                    } else if (state == 2) {
                        outCircle.remove();
                        middCircle.remove();
                        inCircle.remove();
                    }
                }
            }, duration);
        }
    }
}
