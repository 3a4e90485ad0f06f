/*
 * Central constants for the app: storage folder paths, broadcast and message codes, place types,
 * bottom-button flags, server response codes and meal times. Each path getter appends a fixed
 * suffix to one root folder. That root is computed from external storage on first use and then
 * cached.
 */
package com.lantetor.xiaomei.tools;

import android.os.Environment;

import java.io.File;

public class ConstantUtil {

	/******************************************************
	 ***************** 路径相关*****************************
	 *******************************************************/



	// 文件根目录
	private static String fileRootPath;
	
	// 定位缓存目录
	private static final String GPS_CACHE = "/gps";

	// 景点数据
	private static final String SCENIC_DATA = "/scenicData";
	
	// 下载文件的目录
	private static final String OFFLINE_DATA = "/download";

	// 临时文件使用的目录
	private static final String TEMP_FOLDER = "/tmp";

	// 拍照存储的目录
	private static final String PHOTO_CAPTURE = "/camera";

	// 首页城市的logo
	private static final String LOGO_IMAGE = "/logo";
	
	// 定位缓存目录
	public static String getGpsPath() {
		// Each folder is the root plus a fixed suffix, e.g. <external storage>/com.lantetor/gps.
		return getFileRootPath() + GPS_CACHE;
	}

	public static String getScenicData() {
		return getFileRootPath() + SCENIC_DATA;
	}

	// 离线数据存储的目录
	public static String getOfflineData() {
		return getFileRootPath() + OFFLINE_DATA;
	}

	// 临时缓存文件夹
	public static String getTempFileFolder() {
		return getFileRootPath() + TEMP_FOLDER;
	}

	// 照相文件夹
	public static String getCameraFolder() {
		return getFileRootPath() + PHOTO_CAPTURE;
	}

	// logo文件
	static String getLogoFolder() {
		return getFileRootPath() + LOGO_IMAGE;
	}

	/**
	 * Reads external storage only the first time any path getter runs, so the cached root reflects
	 * storage as it was at that moment.
	 */
	private static String getFileRootPath() {
		if (fileRootPath == null) {
			fileRootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "com.lantetor";
		}

		return fileRootPath;
	}

	/******************************************************
	 ***************** 广播与消息标志 ***********************
	 *******************************************************/

	// 全局广播
	public static final String ALL_BROADCAST_RECEIVER = "com.lantetor.xiaomei.DialogReceiver";

	public static final String MEDIAPLAYER = "MEDIAPLAYER";

	public static final String TTS = "TTs";

	/**
	 * DealLocation sends this as the "broadcastMark" extra when a fix first lands inside a scenic
	 * area.
	 */
	public static final int FIND_SCENIC = 1;// 查找景点

	public static final int STOP_PLAY_PROGRESS = 3;// 停止播放进度条

	public static final int INSTALL_APK = 4;// 安装apk

	/**
	 * A fixed id means a later notification posted with the same id replaces this one instead of
	 * adding another.
	 */
	public static final int UPDATE_NOTIFICATION_ID = 1234; // 更新通知的Id
	
	
	/******************************************************
	 ***************** 地点类型 *****************************
	 *******************************************************/
	
	/**
	 * 景点游览
	 */
	public static final  Integer SIGHT= 1;

	/**
	 * 旅游服务部
	 */
	public static final  Integer TOURIST_CENTER = 2;

	/**
	 * 通道
	 */
	public static final Integer PASSAGEWAY = 3;

	/**
	 * 厕所
	 */
	public static final Integer TOILET = 10;

	/******************************************************
	 ***************** 底部按钮类型 *************************
	 *******************************************************/

	public static final byte BTN_HOME_PAGE = 0X00000001;

	/**
	 * The button types are distinct single bits (1, 2, 4, 8), so each fits in a byte;
	 * BottomControlPanel passes one to its callback.
	 */
	public static final byte BTN_DESTINATION = 0X00000002;

	public static final byte BTN_TRAVEL = 0X00000004;

	public static final byte BTN_USER = 0X00000008;

	/******************************************************
	 ***************** 服务器返回码 *************************
	 *******************************************************/

	public static final int REQUEST_OK = 200;

	/**
	 * 204 is the HTTP No Content status, as 200 above is HTTP OK.
	 */
	public static final int REQUEST_NO_DATA = 204;
	
	/******************************************************
	 ***************** 就餐时间 ****************************
	 *******************************************************/
	final static String BREAKFAST_TIME = "08:30"; // 早餐时间
	/**
	 * Times are 24-hour HH:mm strings, visible only within this package.
	 */
	final static String LUNCH_TIME = "12:00"; // 午餐时间
	final static String DINNER_TIME = "18:00"; // 晚餐时间
}
