package com.lantetor.xiaomei.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.andview.refreshview.XRefreshView;
import com.bumptech.glide.Glide;
import com.lantetor.xiaomei.activities.GoogleMapActivity;
import com.lantetor.xiaomei.activities.MapActivity;
import com.lantetor.xiaomei.activities.SpotIntroduceActivity;
import com.lantetor.xiaomei.activities.UserLoginActivity;
import com.lantetor.xiaomei.application.MyApplication;
import com.lantetor.xiaomei.bean.StringNumber;
import com.lantetor.xiaomei.bean.XmCoordinate;
import com.lantetor.xiaomei.calcute.AMapUtils;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.unit.DensityUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: resource addresses, distances, text formats, checks of input,
 * map camera and footprint lines, and starting screens.
 */
public class UtilPublic {

    private static UtilPublic utilPublic;

    /**
     * The destinations chosen for route customization, shared by the screens that show them.
     */
    private static final List<StringNumber> values = new ArrayList<>();

    /**
     * Colour of the footprint line drawn on the guide map.
     */
    private static final int FOOTPRINT_COLOR = Color.rgb(55, 166, 255);

    private UtilPublic() {
    }

    public static UtilPublic getInstance() {
        if (utilPublic == null) {
            utilPublic = new UtilPublic();
        }
        return utilPublic;
    }

    /**
     * Loads a picture (server path, full URL or local file) scaled to width by height pixels.
     */
    public void loadImagetest(Context context, String url, ImageView imageView, int width, int height) {
        loadImage(context, url, imageView, width, height);
    }

    /**
     * Dims (below 1.0) or restores (1.0) the activity's window, e.g. behind a popup.
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Metres from the located position to the point, or -1 while there is no location.
     */
    public static double getDistance(Double latitude, Double longitude) {
        if (CommonData.latitude == null || CommonData.longitude == null) {
            return -1;
        }
        return AMapUtils.calculateLineDistance(CommonData.longitude, CommonData.latitude,
                longitude, latitude);
    }

    /**
     * Metres between two coordinates, or -1 when one of them holds no position.
     */
    public static double getDistance(XmCoordinate from, XmCoordinate to) {
        if (from == null || to == null || !from.notEmpty() || !to.notEmpty()) {
            return -1;
        }
        return AMapUtils.calculateLineDistance(from.getLongitude(), from.getLatitude(),
                to.getLongitude(), to.getLatitude());
    }

    /**
     * Joins a server-relative path with WebInterface.resourceUrl, e.g. "scenic/1.jpg" gives
     * "<resourceUrl>/scenic/1.jpg". Full URLs and empty values come back unchanged.
     */
    public static String getUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = WebInterface.resourceUrl;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * The local copy of a resource when it was downloaded, else its full URL. Local copies mirror
     * the server: "<resourceUrl>/a/b.mp3" lives at "<scenic data folder>/a/b.mp3". A path to an
     * existing local file comes back unchanged.
     */
    public static String getUrlFromLocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("/") && new File(url).isFile()) {
            return url;
        }
        String fullUrl = getUrl(url);
        String base = WebInterface.resourceUrl;
        if (fullUrl.startsWith(base)) {
            File local = new File(ConstantUtil.getScenicData() + fullUrl.substring(base.length()));
            if (local.isFile()) {
                return local.getAbsolutePath();
            }
        }
        return fullUrl;
    }

    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm"; null gives "".
     */
    public static String long2String(Long time) {
        if (time == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * A duration in seconds as "mm:ss", e.g. 125 gives "02:05"; null gives "".
     */
    public static String dealTime(Integer seconds) {
        if (seconds == null) {
            return "";
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Cuts a text longer than length characters to its first length characters plus "...".
     */
    public static String dealLongStr(String str, int length) {
        if (str == null) {
            return "";
        }
        return str.length() > length ? str.substring(0, length) + "..." : str;
    }

    /**
     * Joins the entries with the separator, e.g. [A, B] and "," give "A,B".
     */
    public static String listToString(List<String> list, String separator) {
        return list == null ? "" : TextUtils.join(separator, list);
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * A coupon code: 6 to 20 letters or digits.
     */
    public static boolean isCoupon(String coupon) {
        return coupon != null && coupon.matches("^[A-Za-z0-9]{6,20}$");
    }

    /**
     * True when both are set and equal; a null on either side gives false.
     */
    public static boolean strEquals(String first, String second) {
        return first != null && first.equals(second);
    }

    /**
     * Shows a like / want / been icon (actionType 0, 1, 2) as on or off through its selected
     * state, so the icon's selector drawable picks the picture.
     */
    public static void photoChange(ImageView imageView, int actionType, boolean isOn) {
        imageView.setSelected(isOn);
    }

    public static void changeCamera(CameraUpdate update, AMap aMap) {
        aMap.animateCamera(update);
    }

    public static void changeCamera(double latitude, double longitude, AMap aMap, float zoom) {
        changeCamera(new LatLng(latitude, longitude), aMap, zoom);
    }

    public static void changeCamera(LatLng latLng, AMap aMap, float zoom) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Draws the stored footprints as one line on the open guide map.
     */
    public static void addPolylinesWithTexture(List<LatLng> latLngs) {
        MapActivity mapActivity = MapActivity.getInstance();
        if (mapActivity == null || mapActivity.aMap == null) {
            return;
        }
        mapActivity.aMap.addPolyline(new PolylineOptions().addAll(latLngs)
                .color(FOOTPRINT_COLOR).width(DensityUtil.dip2px(4)));
    }

    /**
     * Adds one footprint segment to the open guide map; a missing start point draws nothing.
     */
    public static void addPolylinesWithTexture(LatLng start, LatLng end) {
        if (start == null) {
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(start);
        latLngs.add(end);
        addPolylinesWithTexture(latLngs);
    }

    /**
     * Opens the spot's introduction. A spot that is not free shows the coupon dialog instead.
     * From a map screen the introduction hides its way into the map ("isMap").
     */
    public static void inSpotIntroduceActivity(String pointId, boolean isFree) {
        if (!isFree) {
            Coupon.getInstance().showCoupons();
            return;
        }
        Activity activity = ActivityController.getCurrentActivity();
        Intent intent = new Intent(activity, SpotIntroduceActivity.class);
        intent.putExtra("pointId", pointId);
        if (activity instanceof MapActivity || activity instanceof GoogleMapActivity) {
            intent.putExtra("isMap", "isMap");
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the screen when a user is logged in, else the login screen.
     */
    public static void userLoginStartActivity(Class<?> cls) {
        Activity activity = ActivityController.getCurrentActivity();
        String userId = SharePreferenceData.getInstance().getShareMessage("userId");
        Intent intent = new Intent(activity, TextUtils.isEmpty(userId) ? UserLoginActivity.class : cls);
        activity.startActivity(intent);
    }

    public static void setRecycleView(RecyclerView recyclerView, Context context) {
        setRecycleView(recyclerView, context, LinearLayoutManager.VERTICAL);
    }

    public static void setRecycleView(RecyclerView recyclerView, Context context, int orientation) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
    }

    /**
     * Pull to refresh only, with the header kept for a second after a refresh ends.
     */
    public static void setXRefresh(XRefreshView xRefreshView, Context context) {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPinnedTime(1000);
    }

    /**
     * Stops whatever is playing and closes the floating player, e.g. before another scenic area
     * opens.
     */
    public static void resetPlay() {
        XmPlayer.getInstance().finishAll();
        FloatWindow.getInstance().closeFloat();
    }

    /**
     * Hands the downloaded APK to the system installer.
     */
    public static void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getmApplication().startActivity(intent);
    }

    /**
     * Loads a picture (server path, full URL or local file) scaled to width by height pixels.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int width, int height) {
        Glide.with(context).load(getUrlFromLocal(url)).override(width, height).into(imageView);
    }

    public static List<StringNumber> getValues() {
        return values;
    }
}
