/*
 * Coordinate and distance helpers for the planners. SceneryNode positions are "longitude,latitude"
 * strings split on the comma, while PointBean maps expose numeric fields.
 */
package com.lantetor.xiaomei.calcute;

import java.util.ArrayList;
import java.util.Map;

/**
 * 算法公用一些功能
 */

public class RouteUtil {
    /**
     * 根据key值获取当前经度
     * @param key 数组的key
     * @param mapBean MAP集合
     * @return key所对应的经度
     */
    public static double keyGetLongitude(Map<Integer,PointBean> mapBean, int key){
        return mapBean.get(key).getPointLongitude();//经度
    }

    /**
     * The SceneryNode overloads take the key first, the PointBean ones the map first. Example:
     * position "120.5,31.2" gives longitude 120.5 and latitude 31.2; a missing key throws
     * NullPointerException.
     */
    public static double keyGetLongitude(int key, Map<Integer,SceneryNode> mapBean){
        String position = mapBean.get(key).getPosition();
        return Double.parseDouble(position.split(",")[0]);//经度
    }

    public static double keyGetLatitude(int key, Map<Integer,SceneryNode> mapBean){
        String position = mapBean.get(key).getPosition();
        return Double.parseDouble(position.split(",")[1]);//纬度
    }

    /**
     * 根据key值获取当前纬度
     * @param key 数组的key
     * @param mapBean MAP集合
     * @return key所对应的纬度
     */
    public static double keyGetLatitude(Map<Integer,PointBean> mapBean, int key){
        return mapBean.get(key).getPointLatitude();//纬度
    }

    public static double nodeGetLatitude(SceneryNode sceneryNode){
        String position = sceneryNode.getPosition();
        return Double.parseDouble(position.split(",")[1]);//纬度
    }

    public static double nodeGetLongitude(SceneryNode sceneryNode){
        String position = sceneryNode.getPosition();
        return Double.parseDouble(position.split(",")[0]);//经度
    }

    /**
     * Takes both latitudes first, then both longitudes, and passes them on as longitude1,
     * latitude1, longitude2, latitude2; callers must keep that order.
     */
    public static double getDistance(double latitude1, double latitude2, double longitude1, double longitude2){
        return AMapUtils.calculateLineDistance(//最小距离数值
                longitude1,
                latitude1,
                longitude2,
                latitude2);

    }

    /**
     * 将最后一天最后一个景点到下一点的时间和距离设置为0
     * @param listMap 每天的景点列表
     */
    public static void setEndNull(ArrayList<ArrayList<SceneryNode>> listMap){
        // Throws if listMap or its last list is empty.
        int lastGroup = listMap.size() - 1;
        ArrayList<SceneryNode> listGroupNode = listMap.get(lastGroup);
        SceneryNode sceneryNode = listGroupNode.get(listGroupNode.size() - 1);

        sceneryNode.setDurationtonextnode(0.0);
        sceneryNode.setDistancetonextnode(0.0F);
    }
}
