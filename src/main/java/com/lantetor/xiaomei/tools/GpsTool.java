/*
 * Geofence lookup that places the device's current coordinates inside a scenic area and then
 * inside a spot. The singleton is filled by Gson from a JSON file whose name comes from
 * preferences. scenics holds "key@polygon" entries, spots maps a scenic key to "spotId@polygon"
 * entries, and polygons are ";"-separated points tested by ray casting. checkInScenic must match
 * first: it stores the matched area's spot list, which checkInSpot then searches. Both return "-1"
 * when nothing matches.
 */
package com.lantetor.xiaomei.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lantetor.xiaomei.bean.PointBean;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 获取sight,spot的gps,检查gps状态等工具类
 */
public class GpsTool {
    /**
     * Each entry is "scenicKey@point;point;...", split on "@" and then on ";".
     */
    private List<String> scenics;
    private Map<String, List<String>> spots;
    private Map<String, String> spotName;
    /**
     * Set by a successful checkInScenic. checkInSpot returns "-1" while it is null.
     */
    private List<String> spotGPSs;
    private String currentScenicGps;

    private GpsTool() {
    }

    private static GpsTool gpsTool;

    /**
     * Loads from the JSON file on first use and always returns a non-null instance.
     */
    public static GpsTool getInstance() {
        if (gpsTool == null) {
            initGpsInstance();
        }
        return gpsTool;
    }

    public static void refreshInstance() {
        // Rebuilds from the file only when no current sid is set.
        if(TextUtils.isEmpty(HomeStatus.getInstance().getCurSid())){
           initGpsInstance();
        }
    }

    private static void initGpsInstance() {
        String source;
        String path;
        path = ConstantUtil.getGpsPath()
                + "/" + ((SharePreferenceData.getInstance()).getShareData("fileName"));
        source = ReadFileText.readText(path);
        // A missing file becomes empty input, which Gson turns into null, so a blank instance is
        // created below.
        if (source == null) {
            source = "";
        }
        try {
            // Gson fills the private fields by name, so JSON keys must match these field names.
            gpsTool = new Gson().fromJson(source, GpsTool.class);
        } catch (Exception e) {
            File file = new File(path);
            if (file.exists()) {
                //解析失败时删除该文件
                file.delete();
            }
        }
        if (gpsTool == null) {
            gpsTool = new GpsTool();
        }
    }

    public List<String> getScenics() {
        return scenics;
    }

    public void setScenics(List<String> scenics) {
        this.scenics = scenics;
    }

    public Map<String, List<String>> getSpots() {
        return spots;
    }

    public void setSpots(Map<String, List<String>> spots) {
        this.spots = spots;
    }

    public Map<String, String> getSpotName() {
        return spotName;
    }

    public void setSpotName(Map<String, String> spotName) {
        this.spotName = spotName;
    }

    static final String NOT_IN_POLYGON = "-1";

    public String checkInScenic() {
        String scenicKey = NOT_IN_POLYGON;
        Double latitude = CommonData.latitude;
        // Coordinates with a null, zero or negative latitude never match any area.
        if (latitude != null && latitude > 0 && gpsTool != null) {
            Double longitude = CommonData.longitude;
            // The point uses the same "longitude,latitude" text form that is passed to PointBean
            // for each vertex.
            String sightGPS = longitude + "," + latitude;
            if (getScenics() != null) {
                for (int i = 0; i < getScenics().size(); i++) {
                    String[] split = getScenics().get(i).split("@");
                    if (checkPointInPolygon(sightGPS, split[1].split(";"))) {
                        //在景区内
                        scenicKey = split[0];
                        currentScenicGps = split[1];
                        break;
                    }
                }
            }
        }
        if (!scenicKey.equals(NOT_IN_POLYGON)) {
            spotGPSs = spots.get(scenicKey);
            // After a match scenics is dropped, so later calls return "-1" until the instance is
            // loaded again.
            scenics = null;
        }
        return scenicKey;
    }

    public String checkInSpot() {
        Double latitude = CommonData.latitude;
        // Without a prior successful checkInScenic, spotGPSs is null and this returns "-1".
        if (latitude != null && latitude > 0 && gpsTool != null && spotGPSs != null) {
            Double longitude = CommonData.longitude;
            String spotGPS = longitude + "," + latitude;
            for (int i = 0; i < spotGPSs.size(); i++) {
                String[] spotGps = spotGPSs.get(i).split("@");
                String[] split = spotGps[1].split(";");
                if (checkPointInPolygon(spotGPS, split)) {
                    return spotGps[0];
                }
            }
        }
        return NOT_IN_POLYGON;
    }

    public String getSpotNameById(String id) {
        if (spotName != null) {
            return spotName.get(id);
        }
        return null;
    }

    /**
     * 射线法判断点是否在多边形内
     */
    public static boolean checkPointInPolygon(String point, String[] polygonPoints) {
        // This is ray casting: each edge crossing to the right of the point flips inside, so an odd
        // count means inside.
        boolean inside = false;
        int size = polygonPoints.length;
        PointBean pointBean = new PointBean(point);
        // j trails i by one vertex, and the first pair (0, size-1) closes the polygon.
        for (int i = 0, j = size - 1; i < size; j = i++) {
            PointBean vertex = new PointBean(polygonPoints[i]);
            PointBean previousVertex = new PointBean(polygonPoints[j]);
            // Horizontal edges cannot cross a horizontal ray, and skipping them also avoids
            // dividing by zero below.
            if (vertex.getY() == previousVertex.getY()) {
                continue;
            }
            if (pointBean.getY() < Math.min(vertex.getY(), previousVertex.getY())) {
                continue;
            }
            // The half-open range counts a vertex at exactly the point's y for only one of its two
            // edges.
            if (pointBean.getY() >= Math.max(vertex.getY(), previousVertex.getY())) {
                continue;
            }
            // The edge's x at the point's y. For example, for the edge (0,0)-(2,2) and a point at
            // y 1, x is 1, so a point at x 0.5 flips inside.
            double x = (pointBean.getY() - vertex.getY())
                    * (previousVertex.getX() - vertex.getX()) / (previousVertex
                    .getY() - vertex.getY()) + vertex.getX();
            if (x > pointBean.getX()) {
                inside = !inside;
            }
        }
        return inside;
    }

    public boolean isPoint(String spotId) {
        // The "sight" entry of the name map holds a comma-separated list of ids, and a match
        // requires exact equality with spotId.
        String spotsId = getSpotNameById("sight");
        if (spotsId == null) {
            return false;
        }
        String[] split = spotsId.split(",");
        for (String aSplit : split) {
            if (aSplit.equals(spotId)) {
                return true;
            }
        }
        return false;
    }
}
