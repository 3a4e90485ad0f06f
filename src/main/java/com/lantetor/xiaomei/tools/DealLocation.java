/*
 * Handles each location fix. It stores the coordinates, then either looks for a scenic area to
 * enter or, while auto-guide is on and no voice plays, looks for a spot to auto-play. A spot must
 * be reported on two consecutive fixes before it becomes current. Inside a scenic area, some fixes
 * are stored as footprints and joined on the map.
 */
package com.lantetor.xiaomei.tools;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.lantetor.xiaomei.activities.MapActivity;
import com.lantetor.xiaomei.application.MyApplication;
import com.lantetor.xiaomei.bean.XmCoordinate;
import com.lantetor.xiaomei.sqlite.Footprint;
import com.lantetor.xiaomei.sqlite.FootprintBean;
import com.lantetor.xiaomei.tools.Media.XmPlayer;

class DealLocation {

    RecentlyFootPrint recentlyFootPrint = RecentlyFootPrint.getInstance();

    int footprintCounter = 0;

    private HomeStatus homeStatus = HomeStatus.getInstance();

    private boolean checking = false;

    private String checkingPoint;

    private LatLng oldLatLng;

    private Footprint footprint = new Footprint(MyApplication.getmApplication());

    void dealLocation(XmCoordinate xmCoordinate) {
        CommonData.latitude = xmCoordinate.getLatitude();
        CommonData.longitude = xmCoordinate.getLongitude();
        // No current scenic area yet: GpsTool reports the area containing the fix, or "-1" for
        // none, and a found area is broadcast with FIND_SCENIC.
        if (TextUtils.isEmpty(homeStatus.getCurSid())) {
            String checkInSid = GpsTool.getInstance().checkInScenic();
            if (!checkInSid.equals("-1")) {
                homeStatus.setCurSid(checkInSid);
                Intent intent = new Intent(ConstantUtil.ALL_BROADCAST_RECEIVER);
                intent.putExtra("broadcastMark", ConstantUtil.FIND_SCENIC);
                MyApplication.getmApplication().sendBroadcast(intent);
            }
        } else if (homeStatus.isAutoGuide() && !XmPlayer.getInstance().isVoiceUsing()) {
            String checkInSpot = GpsTool.getInstance().checkInSpot();
            if (!"-1".equals(checkInSpot)) {
                // 连续两次定位到同一景点才自动播放
                if (checking) {
                    if (checkInSpot.equals(checkingPoint)) {
                        // The previous spot id is passed along with the new one to autoPlaySpot.
                        String oldSpotId = homeStatus.getCurPid();
                        homeStatus.setCurPid(checkInSpot);
                        if (MapActivity.getInstance() != null) {
                            MapActivity.getInstance().autoPlaySpot(oldSpotId, checkInSpot);
                        }
                    }
                    checkingPoint = "";
                    checking = false;
                } else {
                    if (!checkInSpot.equals(homeStatus.getCurPid())) {
                        checking = true;
                        checkingPoint = checkInSpot;
                    }
                }
            }
        }
        if (!CommonData.openPos) {
            XmLocation.stopXmLocation();
        }
        // Footprint errors are logged and swallowed so they never interrupt location handling.
        try {
            if (!TextUtils.isEmpty(HomeStatus.getInstance().getCurSid())) {
                addMyFoot(xmCoordinate);
            }
        } catch (Exception e) {
            Log.e("XM_LOG", "DealLocation  97" + e.toString());
        }
    }

    private void addMyFoot(XmCoordinate xmCoordinate) {
        // The check runs before the increment, so the 5th call is the first considered, then every
        // 4th after it (9th, 13th and so on).
        if (footprintCounter == 4) {
            footprintCounter = 0;
            // Only coordinates that RecentlyFootPrint accepts are stored and drawn.
            if (recentlyFootPrint.dealNewCoordinate(xmCoordinate, 0.0, 30.0)) {
                FootprintBean fb = new FootprintBean();
                fb.setPositionLatitude(String.valueOf(xmCoordinate.getLatitude()));
                fb.setPositionLongitude(String.valueOf(xmCoordinate.getLongitude()));
                LatLng latLng = new LatLng(xmCoordinate.getLatitude(), xmCoordinate.getLongitude());
                footprint.insert(fb);
                if (MapActivity.getInstance() != null && HomeStatus.getInstance().isAutoPlay()) {
                    UtilPublic.addPolylinesWithTexture(oldLatLng, latLng);
                }
                oldLatLng = latLng;
            }
        }
        // Every fix joins the recent footprint history, whether stored or not.
        recentlyFootPrint.addFootPrint(xmCoordinate);
        footprintCounter++;
    }
}
