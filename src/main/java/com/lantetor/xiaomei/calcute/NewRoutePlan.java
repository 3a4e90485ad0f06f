/*
 * Builds a multi-day sightseeing plan from a JSON list of destinations, each a list of SceneryNode
 * stops, and the user's per-destination demands. The constructor runs every step in a fixed order
 * over shared fields. setData picks and numbers the stops. calculateDistance builds
 * nearest-neighbour chains, and dealScenic filters them for 景区 destinations. fullPermutation
 * merges one chain per destination in every combination, calculateMinDistance sorts the merges by
 * straight-line length, and dealTimeDistance splits the shortest into days. calculateRoute then
 * requests a drive for each consecutive pair, and once every reply is in, the plan goes to the
 * RouteCalculateResult callback as JSON.
 */
package com.lantetor.xiaomei.calcute;

import android.app.Activity;

import com.amap.api.services.route.DriveRouteResult;
import com.google.gson.Gson;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.unit.DriveRouteTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 运算主函数
 */

public class NewRoutePlan {
    private List<Map<Integer, SceneryNode>> destinationStops;//每日按顺序的数据
    /**
     * Every chosen stop of every destination under its global key from setData; later steps look
     * up coordinates and nodes here.
     */
    private Map<Integer, SceneryNode> allSceneryNode;
    /**
     * One entry per destination, each a list of chains with one chain per starting stop; the
     * insertion order of each chain map is its visiting order.
     */
    private List<List<Map<Integer, SceneryNode>>> allGatherData;//按天分的数据
    /**
     * Merged maps, one per combination of chains; after calculateMinDistance, index 0 holds the
     * shortest.
     */
    private List<Map<Integer, SceneryNode>> allDistanceGather;//按距离分
    private String result;//返回的结果
    private SuUserDemands userDemands;//传进来做参考的地点表
    private TravelData travelData;
    private ArrayList<ArrayList<SceneryNode>> listSceneryNode;
    private Activity activity;
    /**
     * Element i is destination i's list of filled days, as returned by NewTimeUtil.assignSights.
     */
    private ArrayList<ArrayList<SceneryNode>>[] resultLinkList;//分配后的每天线路数据
    /**
     * All days of all destinations in order; route replies write travel data into these nodes.
     */
    private ArrayList<ArrayList<SceneryNode>> returnResult;
    private RouteCalculateResult calculateResult;
    /**
     * Number of route requests issued; when routeDoneCount reaches it, every reply has arrived.
     */
    private int scenicLength;
    private int routeDoneCount;

    /**
     * Receives the JSON plan, the number of input destinations, the number of day lists produced
     * and a completion flag.
     */
    public interface RouteCalculateResult {
        void getRouteData(String key, int beforeData, int afterData, boolean isComplete);
    }
    /**
     * Each step reads fields the previous one filled, so the order of these calls can't change;
     * the callback fires either here, for a single-stop plan, or from the route replies.
     */
    public NewRoutePlan(Activity activity, String result, SuUserDemands userDemands, RouteCalculateResult calculateResult) {
        this.result = result;
        this.userDemands = userDemands;
        this.activity = activity;
        this.calculateResult = calculateResult;

        initData();

        setData();

        calculateDistance(destinationStops);

        dealScenic();

        fullPermutation();

        calculateMinDistance();

        dealTimeDistance();

        calculateRoute();

    }

    private void initData(){
        destinationStops = new ArrayList<>();
        allSceneryNode = new LinkedHashMap<>();
        allGatherData = new ArrayList<>();
        allDistanceGather = new ArrayList<>();
        returnResult = new ArrayList<>();
    }

    private void setData() {
        Gson gson = new Gson();
        // Expects JSON with a data field holding one list of stops per destination; the duration
        // and typeofdestinations arrays are indexed in the same order.
        travelData = gson.fromJson(result, TravelData.class);
        listSceneryNode = travelData.getData();
        // Keys run from 1 across all destinations, so merging chains of different destinations
        // later never overwrites a key.
        int order = 0;
        /**
         * 规划路线数据的初始化
         */
        for (int i = 0; i < listSceneryNode.size(); i++) {
            ArrayList<SceneryNode> listData = listSceneryNode.get(i);

            // Default is two stops per planned day, capped at the list size. Example: 3 days and
            // 10 stops give 6; 3 days and 5 stops give 5.
            int numSce = 2 * userDemands.getDuration()[i];
            if (listData.size() - numSce <= 0) {
                numSce = listData.size();
            }
            Map<Integer, SceneryNode> stops = new LinkedHashMap<>();

            // A single-day destination keeps all its stops; day packing later places only those
            // that fit.
            if (userDemands.getDuration()[i] == 1){
                numSce = listData.size();
            } else {
                // Trips of 4 or more days get two extra stops when at least four of the chosen
                // ones take 2.5 h or less and two unchosen stops remain. Example: 4 days, 12 stops
                // and five short ones among the first 8 give 10.
                int shortScenery = 0;
                for (int j = 0; j < numSce; j++){
                    if (listData.get(j).getVisittime() <= 2.5){
                        shortScenery ++;
                    }
                }

                if (shortScenery >= 4 && userDemands.getDuration()[i] >= 4 && listData.size() - numSce >= 2){
                    numSce += 2;
                }
            }


            // Stops are taken from the front of each list, so input order decides which ones are
            // used.
            for (int j = 0; j < numSce; j++) {
                order++;
                stops.put(order, listData.get(j));
                allSceneryNode.put(order, listData.get(j));
            }

            destinationStops.add(stops);
        }
    }

    /**
     * 以每个点为起点，依次连接最近的点生成集合
     * @param detailsGather 每天的景点集合
     */
    private void calculateDistance(List<Map<Integer,SceneryNode>>  detailsGather) {

        for (int a = 0; a < detailsGather.size(); a++) {
            double minDistance = 0;
            int minKey = 0;
            double minLatitude;
            double minLongtitude;
            double longitude;
            double latitude;

            Map<Integer,SceneryNode> detailMap = detailsGather.get(a);
            Map<Integer,SceneryNode> chain;
            List<Map<Integer,SceneryNode>> chains = new ArrayList<>();
            // Each stop in turn starts a chain, so a destination with n stops yields n chains of n
            // stops each.
            for (Integer key : detailMap.keySet()) {//点
                //初始点
                List<Integer> singleGather = new ArrayList<>();//保存每一个集合的key值
                singleGather.add(key);
                longitude = Double.parseDouble(detailMap.get(key).getPosition().split(",")[0]);
                latitude = Double.parseDouble(detailMap.get(key).getPosition().split(",")[1]);
                chain = new LinkedHashMap<>();//最终集合
                // The chain is a LinkedHashMap, so its key order records the visiting order used
                // by every later step.
                chain.put(key, allSceneryNode.get(key));
                // This runs n-1 greedy steps; each step adds the unvisited stop nearest to the
                // last one added, then moves the reference point there.
                for (int i = 0; i < detailMap.keySet().size() - 1; i++) {//除去最后一个点的循环次数
                    boolean isOther = false;
                    for (Integer other : detailMap.keySet()){
                        if (!singleGather.contains(other)) {
                            isOther = true;
                            double otherLongitude = RouteUtil.keyGetLongitude(other,detailMap);
                            double otherLatitude = RouteUtil.keyGetLatitude(other,detailMap);
                            // A minDistance of 0 means nothing has been picked yet in this step,
                            // so the first unvisited stop becomes the current best.
                            double otherDistance = RouteUtil.getDistance(
                                    otherLatitude,
                                    latitude,
                                    otherLongitude,
                                    longitude);
                            //找出距离最小的点下标
                            if (minDistance != 0) {
                                if (otherDistance < minDistance){
                                    minDistance = otherDistance;
                                    minKey = other;
                                }
                            } else {
                                minDistance = otherDistance;
                                minKey = other;
                            }
                        }
                    }

                    if (isOther){//判断是否有了新的点可用去计算

                        singleGather.add(minKey);
                        minLatitude = RouteUtil.keyGetLatitude(minKey,detailMap);
                        minLongtitude = RouteUtil.keyGetLongitude(minKey,detailMap);
                        //离原点最近的点放入集合
                        chain.put(minKey, allSceneryNode.get(minKey));
                        //求距离最小的最小点和原点的坐标
                        latitude = minLatitude;
                        longitude = minLongtitude;
                        // Reset so the next step starts its search afresh.
                        minDistance = 0;
                    }

                }
                chains.add(chain);
            }
            allGatherData.add(chains);
        }
    }

    /**
     * For destinations typed 景区, keeps only the chains in which NewTimeUtil.dealGatherTime, run
     * over that destination's day count, places the stop named as the user's destination. If no
     * chain passes, every chain is restored so the later steps still have one to use.
     */
    private void dealScenic(){
        for (int i = 0; i < allGatherData.size(); i++) {
            if (userDemands.getTypeofdestinations()[i].equals("景区")){
                List<Map<Integer,SceneryNode>> listMap = allGatherData.get(i);
                List<Map<Integer,SceneryNode>> listMapOri = new ArrayList<>();
                // Snapshot taken before removal and used only when the filter would leave nothing.
                listMapOri.addAll(listMap);
                int len = listMap.size();
                for (int j = 0; j < len; j++) {
                    Map<Integer,SceneryNode> map = listMap.get(j);
                    if (!NewTimeUtil.dealGatherTime(map,userDemands.getDuration()[i],userDemands.getUserdestinations()[i])){
                        // Removing in place shifts later chains down, so j and len step back to
                        // recheck the same index.
                        listMap.remove(j);
                        len--;
                        j--;
                    }
                }

                if (listMap.size() == 0){
                    listMap.addAll(listMapOri);
                }



            }
        }


    }

    /**
     * 全排列每个集合的顺序
     */
    public void fullPermutation() {//求出所有的集合序列组合生成的排列
        // bin works as an odometer: digit i is the chain chosen for destination i, and the last
        // digit turns fastest. Example: chain counts 3 and 2 give six merges,
        // (0,0),(0,1),(1,0),(1,1),(2,0),(2,1).
        int[] bin = new int[allGatherData.size()];//保存每一天走集合的顺序
        allDistanceGather = new ArrayList<>();//最终得到的所有序列组合
        for (;;) {
            Map<Integer, SceneryNode> all = new LinkedHashMap<>();
            for (int i = 0; i < bin.length; i++) {//循环天数
                List<Map<Integer, SceneryNode>> orderings = allGatherData.get(i);
                Map<Integer, SceneryNode> ordering = orderings.get(bin[i]);//每一天第i个子集合
                // Keys are unique across destinations, so putAll only appends, keeping destination
                // order and, within each destination, chain order.
                all.putAll(ordering);//合并集合
            }
            // The number of merges is the product of the chain counts, at most the product of the
            // stop counts per destination.
            allDistanceGather.add(all);
            //决定进位。
            int i = bin.length - 1;
            bin[i]++;
            // Carry: a digit that reaches its chain count resets to 0 and bumps the digit to its
            // left; the leftmost digit is left overflowed.
            while (bin[i] >= allGatherData.get(i).size()) {
                if (i == 0) {
                    break;
                }
                bin[i--] = 0;
                bin[i]++;
            }

            // The leftmost digit overflowing means every combination has been added once.
            if (i == 0 && bin[i] >= allGatherData.get(i).size()) {
                break;
            }
        }
    }

    /**
     * 求出每个组合的总距离并按距离排序
     */
    private List<Map<Integer, SceneryNode>> calculateMinDistance() {
        double distance = 0;
        double minLatitude = 0;
        double minLongtitude = 0;
        double longitude;
        double latitude;

        double[] lengths = new double[allDistanceGather.size()];//最小值保存的数组
        List<List<Integer>> keyLists = new ArrayList<>();

        for (int i = 0; i < allDistanceGather.size(); i++) {

            Map<Integer, SceneryNode> ordering = allDistanceGather.get(i);
            List<Integer> sNode = new ArrayList<>();
            // Sums straight-line distances between consecutive keys in merged order, across
            // destination boundaries too; a minLatitude of 0 marks no previous stop, so the first
            // stop adds nothing.
            for (Integer key : ordering.keySet()) {//存的关键字和经纬度
                sNode.add(key);//保存数组集合顺序
                longitude = RouteUtil.keyGetLongitude(key, allSceneryNode);//经度
                latitude = RouteUtil.keyGetLatitude(key, allSceneryNode);//纬度
                if (minLatitude != 0) {
                    //最小距离数值
                    double minDistance = RouteUtil.getDistance(
                            latitude,
                            minLatitude,
                            longitude,
                            minLongtitude);
                    distance = distance + minDistance;
                }
                minLatitude = latitude;
                minLongtitude = longitude;
            }
            sNode.add((int) distance);
            // Truncated to a whole number before sorting, so merges that differ by less than one
            // unit compare as equal.
            lengths[i] = (int) distance;//装最小距离
            distance = 0;
            minLatitude = 0;
            minLongtitude = 0;
            keyLists.add(sNode);//保存的所有集合的顺序
        }

        //排距离大小
        for (int i = 0; i < lengths.length - 1; i++) {
            // This exchange sort swaps lengths and allDistanceGather together, so the two stay
            // aligned and index 0 ends up with the smallest total.
            for (int j = i + 1; j < lengths.length; j++) {
                if (lengths[i] > lengths[j]){
                    double shorter = lengths[j];
                    lengths[j] = lengths[i];
                    lengths[i] = shorter;
                    Collections.swap(allDistanceGather, j, i);
                }
            }
        }

        // The field itself is reordered in place; the returned list is that same object.
        return allDistanceGather;
    }

    /**
     * 分配每天的景点
     */
    private void dealTimeDistance(){
        Map<Integer, SceneryNode> resultSceneryNode = allDistanceGather.get(0);//                取得距离最小的集合

        // One slot per duration entry; the loop fills one per destinationStops entry, so the two
        // lengths are expected to match.
        LinkedList<SceneryNode>[] schedulingSceneryNode = new LinkedList[userDemands.getDuration().length];
        int startIndex = 0;
        int endIndex;
        for (int i = 0; i < destinationStops.size(); i++) {
            int index = 0;
            // The merged map kept destinations in input order, so each destination is a
            // consecutive slice of its keys sized by its stop count. Example: 4 and 6 stops give
            // positions 0–3 and 4–9.
            endIndex = startIndex+destinationStops.get(i).size();
            LinkedList<SceneryNode> sceneryNodes=new LinkedList<>();
            for (Integer order : resultSceneryNode.keySet()) {//           将每天的景点加入景点列表中
                if (startIndex <= index && index < endIndex) {
                    sceneryNodes.add(allSceneryNode.get(order));
                }
                index++;
            }
            schedulingSceneryNode[i] = sceneryNodes;
            startIndex = endIndex;
        }

        // Per destination, only the days that got at least one stop come back.
        resultLinkList = NewTimeUtil.assignSights(schedulingSceneryNode,userDemands);

        int[] dayCounts = new int[resultLinkList.length];
        for (int i = 0; i < resultLinkList.length; i++) {
            // Days of all destinations are flattened into one list.
            returnResult.addAll(resultLinkList[i]);
            dayCounts[i] = resultLinkList[i].size();
        }
        // Writes back the number of days actually filled per destination, which can be fewer than
        // requested.
        CommonData.demands.setDuration(dayCounts);
    }

    /**
     * 计算路线规划
     */
    private void calculateRoute(){
        // The final stop never gets a route request, so its travel to a next stop is zeroed; this
        // throws if returnResult or its last day is empty.
        RouteUtil.setEndNull(returnResult);

        if (returnResult.size() == 1 && returnResult.get(0).size() == 1) {//只有一个景点时无需规划线路
            intentData();
        } else {
            // scenicLength grows as each request is sent and routeDoneCount as each reply arrives.
            scenicLength = 0;
            routeDoneCount = 0;

            // Links each day's last stop to the next day's first, so that stop's travel data
            // describes the move into the next day.
            if (returnResult.size() > 1){//多于一天时
                //获取每一天到下一天
                for (int i = 0; i < returnResult.size() - 1; i++){
                    int fromGroup = i;//天数
                    int fromIndex = returnResult.get(i).size() - 1;//当前天的景点
                    int toGroup = i + 1;//天数
                    int toIndex = 0;//当前天的景点
                    setRouteCalculateDate(fromGroup, fromIndex, toGroup, toIndex);
                }
            }

            //获取每天内部的
            for (int i = 0; i < returnResult.size(); i++){
                // Together with the cross-day links, one request goes out per stop except the very
                // last. Example: days of 3 and 2 stops give 1 + 2 + 1 = 4.
                for (int j = 0; j < returnResult.get(i).size() - 1; j++){
                    int fromGroup = i;//天数
                    int fromIndex = j;//当前天的景点
                    int toGroup = i;//天数
                    int toIndex = j + 1;//当前天的景点
                    setRouteCalculateDate(fromGroup,fromIndex,toGroup,toIndex);
                }
            }
        }
    }

    /**
     * The request id "group,index" names the from-stop, so the reply can be written back to it.
     */
    private void setRouteCalculateDate(int fromGroup, int fromIndex,int toGroup, int toIndex){
        scenicLength ++;

        SceneryNode nodeFrom = returnResult.get(fromGroup).get(fromIndex);
        SceneryNode nodeTo = returnResult.get(toGroup).get(toIndex);

        new DriveRouteTool(activity, nodeFrom.getPosition(), nodeTo.getPosition(), fromGroup + "," + fromIndex, new DriveRouteTool.GetRouteData() {
            @Override
            public void routeResult(float distance, float length, String requestID, DriveRouteResult result) {
                dealRouteData(distance, length, requestID);
            }
        });
    }


    /**
     * 拿到线路的数据后进行数据处理
     * @param distance 距离
     * @param time 时间
     * @param requestID 标识
     */
    private void dealRouteData(float distance, float time, String  requestID){
        routeDoneCount ++;
        // The id carries only the from-stop; that node receives the distance and duration to the
        // stop requested after it.
        String[] nodeValue = requestID.split(",");
        int fromGroup = Integer.parseInt(nodeValue[0]);
        int fromIndex = Integer.parseInt(nodeValue[1]);

        SceneryNode node = returnResult.get(fromGroup).get(fromIndex);
        node.setDistancetonextnode(distance);
        node.setDurationtonextnode(time);

        // The plan goes out once the number of replies equals the number of requests counted so
        // far.
        if (scenicLength == routeDoneCount){
            intentData();
        }
    }

    private void intentData(){
        // Wrapping the days under "data" gives the JSON the same shape TravelData reads.
        Map<String, ArrayList<ArrayList<SceneryNode>>> map = new HashMap<>();
        map.put("data", returnResult);
        Gson gson = new Gson();
        String routePlanningResult = gson.toJson(map);

        boolean isComplete = false;

        // Passes the JSON, the count of input destinations, the count of day lists produced and
        // isComplete, which is false here.
        calculateResult.getRouteData(routePlanningResult, travelData.getData().size(), returnResult.size(), isComplete);
    }

}
