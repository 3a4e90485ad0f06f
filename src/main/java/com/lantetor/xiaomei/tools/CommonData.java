/*
 * Holds app-wide mutable state as public static fields that other classes read and write directly.
 * It covers the latest location fix and coordinates, cached city and scenic lists and the user's
 * demands. It also holds the current language, the selected list position, cached AMap routes, web
 * activities keyed by scenic id, a resource cache and the window size. Nothing here synchronizes
 * access or resets values. Fields without initializers start as null, false or 0.
 */
package com.lantetor.xiaomei.tools;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.google.android.gms.maps.model.LatLng;
import com.lantetor.xiaomei.activities.WebActivity;
import com.lantetor.xiaomei.bean.AllCitiesOrScenic;
import com.lantetor.xiaomei.bean.ResourceItem;
import com.lantetor.xiaomei.calcute.SuUserDemands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 所有共有数据放这个类统一管理
 */
public class CommonData {

    public static AMapLocation currentAMapLocation;

    public static String location = "";
    public static String locationProvince = "";

    public static String phoneMac = "";

    /**
     * When false, DealLocation stops location updates after handling each fix.
     */
    public static boolean openPos;

    /** While set, XmHomePlayer.stopVoice stops the home list's voice. */
    public static boolean stopPlay;

    public static LatLng googleLatlng;

    // 用来标志景点ID
    static String selectScenicId;

    static String playScenic;

    // 定位的纬度
    public static Double latitude;

    // 定位的经度
    public static Double longitude;

    public static Double playScenicLatitude;

    public static Double playScenicLongitude;

    public static List<Integer> whetherVisit;

    public static AllCitiesOrScenic allCities;// 所有的城市

    public static AllCitiesOrScenic allScenics;// 所有的景点

    public static SuUserDemands demands ;// 用户需求

    /************************语言******************/
    public static String language; // 当前语言

    /****************当前选中的item position*****************/
    public static int clickPosition = -1;

    public static DriveRouteResult mDriveRouteResult; //AMap 自驾线路缓存

    public static WalkRouteResult mWalkRouteResult; //AMap 步行线路缓存

    //scenicId map
    public static Map<String,WebActivity> webViewMap = new HashMap<>();

    //资源的缓存
    public static Map<String,ResourceItem> resourceItemMap;

    public static List<String> allAttractions;

    public static int WindowWidth;
    public static int WindowHeight;
}
