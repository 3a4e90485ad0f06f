/*
 * Wraps a single AMapLocationClient behind static start and stop calls, creating the instance on
 * the first startXmLocation. The first fix with a nonzero latitude fills CommonData's latitude,
 * longitude and province, then stops the client. Once CommonData.latitude is set, later fixes
 * update province and city, store the location, pass it to MapActivity and queue it for
 * DealLocation.
 */
package com.lantetor.xiaomei.tools;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.lantetor.xiaomei.activities.MapActivity;
import com.lantetor.xiaomei.application.MyApplication;
import com.lantetor.xiaomei.bean.XmCoordinate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @see 提供静态方法，供其他页面获取location
 * 
 */
public class XmLocation implements AMapLocationListener {
	private AMapLocationClient locationClient;
	private DealLocation dealLocation;

	private static XmLocation xmLocation;

	private XmLocation() {
		locationClient = new AMapLocationClient(MyApplication.getmApplication());
		MapUtil.setMapClient(locationClient, this, 5000);
		dealLocation = new DealLocation();
	}

	/**
	 * 开启定位服务
	 */
	public static void startXmLocation() {
		if (xmLocation == null) {
			xmLocation = new XmLocation();
		}
		xmLocation.startLocation();
	}

	/**
	 * Requires an earlier startXmLocation, since only that method creates xmLocation.
	 */
	public static void stopXmLocation() {
		xmLocation.stopLocation();
	}

	@Override
	public void onLocationChanged(final AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// A latitude of exactly 0 is treated as no fix and ignored.
			if (aMapLocation.getLatitude() != 0) {
				T.log("111111");
				if (CommonData.latitude == null) {
					CommonData.latitude = aMapLocation.getLatitude();
					CommonData.longitude = aMapLocation.getLongitude();
					CommonData.locationProvince = aMapLocation.getProvince();// 得到定位到的省份
					XmLocation.stopXmLocation();
				} else {
					CommonData.locationProvince = aMapLocation.getProvince();// 得到定位到的省份
					CommonData.location = aMapLocation.getCity();
					// The single-thread executor keeps DealLocation calls in arrival order and off
					// the callback thread.
					locationServicePool.execute(new Runnable() {
						@Override
						public void run() {
							dealLocation.dealLocation(new XmCoordinate(aMapLocation));
						}
					});
					CommonData.currentAMapLocation = aMapLocation;
					if (MapActivity.getInstance() != null) {
						MapActivity.getInstance().setLocation(aMapLocation);
					}

				}
			}
		}
	}

	private void startLocation() {
		locationClient.startLocation();
	}

	private void stopLocation() {
		locationClient.stopLocation();
	}

	private ExecutorService locationServicePool = Executors.newSingleThreadExecutor();
}
