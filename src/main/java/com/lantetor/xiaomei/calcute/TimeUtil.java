/*
 * Packs each destination's ordered stops into days using a 12-hour budget from 8:00 that stops
 * filling below 3 h. Each placed stop is charged its visit time, travel and 1.5 h more. Per
 * destination it returns a LinkedList of only the days that got a stop, so it can be shorter than
 * the requested day count.
 */
package com.lantetor.xiaomei.calcute;

import java.util.LinkedList;
import java.util.List;

public class TimeUtil {


    /**
     * Same day-filling rules as NewTimeUtil.assignSights, with durations taken from a list, a
     * measured travel time for later stops and the 1-hour allowance for each day's first stop.
     */
    public static LinkedList[] assignSights(LinkedList<SceneryNode>[] schedulingSceneryNode, List<Integer> schedulingDuration) {
        //currentsights存放前i天的景点的集合，
        LinkedList[] currentsights=new LinkedList[schedulingSceneryNode.length];
        for (int i = 0 ; i < schedulingSceneryNode.length ; i++){
            currentsights[i] = new LinkedList<LinkedList<SceneryNode>>();
        }

        // schedulingDuration must hold an entry for every destination index; its value sets how
        // many days are tried.
        for (int i = 0; i < schedulingSceneryNode.length; i++) {

            //每天的景点
            LinkedList[] returnArraylist = new LinkedList[schedulingDuration.get(i)];
            //在每天运行一遍， 保证每天的景点顺序不同
            LinkedList<SceneryNode> priority = new LinkedList<>();
            //原始数据
            LinkedList<SceneryNode> current = new LinkedList<>();
            for (int j = 0; j < schedulingSceneryNode[i].size(); j++) {
                priority.add(schedulingSceneryNode[i].get(j));
                current.add(schedulingSceneryNode[i].get(j));

            }
            int m = 0;
            SceneryNode lastSight = null;
            float traffic;
            float arriveTime;
            float timecounter = 12;
            float time = 8;
            while (m < schedulingDuration.get(i)) {
                // Later days rebuild candidates from the unplaced stops in their original order.
                if (m > 0) {
                    priority.clear();
                    for (int j = 0; j < current.size(); j++) {
                        priority.add(current.get(j));
                    }
                }
                returnArraylist[m] = new LinkedList();
                while (timecounter >= 3.0f && priority.size() > 0) {
                    SceneryNode sight = priority.getFirst();
                    if (sight != null) {
                        if (lastSight == null) {
                            traffic = sight.getVisittime() + 1;
                            arriveTime = time + 1;
                        } else {

                            // Travel for later stops comes from durationtonextnode of the day's
                            // previous stop.
                            // Seconds become hours. Example: 1800 s gives 0.5 h.
                            float[] result=getTimeBetweenScenic((float) (lastSight.getDurationtonextnode()),lastSight.getDistancetonextnode());
                            // Example: a previous stop 2700 s away and a visit time of 2 give
                            // traffic 2.75 h; on a 7.5 h budget that leaves 7.5 - 2.75 - 1.5 =
                            // 3.25 h, so the day goes on.
                            traffic = sight.getVisittime()+result[0];
                            // Arrival is the clock plus the measured hours, checked against 18:00
                            // below.
                            arriveTime = result[0] + time;
                        }

                        if (traffic <= timecounter){
                            boolean isNightNoVisit = false;
                            //晚上不开放的景点跳过
                            if (arriveTime > 18 && sight.getNightvisit().equals("0")){
                                // A night-closed stop is dropped only from today's candidates and
                                // remains in current.
                                priority.removeFirst();
                                isNightNoVisit = true;
                            }

                            if (!isNightNoVisit){
                                returnArraylist[m].add(sight);
                                priority.removeFirst();
                                timecounter = (float) (timecounter - traffic - 1.5);
                                time = (float) (time + traffic + 1.5);
                                for (int j = 0; j < current.size(); j++) {
                                    if (current.get(j).getId() == sight.getId()) {
                                        current.remove(j);
                                        break;
                                    }

                                }
                                lastSight = sight;
                            }
                        }else {
                            // Too long for the remaining budget: skipped today, retried on later
                            // days.
                            priority.removeFirst();
                        }

                    }
                }
                if (returnArraylist[m].size() > 0) {
                    currentsights[i].add(returnArraylist[m]);

                }
                // Each day starts afresh, so its first stop gets the 1-hour allowance.
                lastSight = null;
                timecounter = 12;
                time = 8;
                m++;
            }
        }
        return currentsights;
    }


    /**
     * 获取时间距离
     * @param time 时间（秒）
     * @param distance 距离（米）
     * @return 小时和公里
     */
    public static float[] getTimeBetweenScenic(Float time, Float distance) {
        // Example: 7200 s and 30000 m give {2.0, 30.0}.
        return new float[]{time / 3600, distance / 1000};
    }
}
