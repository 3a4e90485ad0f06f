/*
 * Packs ordered stops into days under a time budget. NewRoutePlan uses assignSights to place each
 * destination's stops into its planned number of days, and dealGatherTime to test whether one
 * chain gives a named stop a place. Both treat a day as a 12-hour budget starting at 8. Each
 * placed stop is charged its visit time plus travel plus 1.5 h, and filling stops once less than 3
 * h remain.
 */
package com.lantetor.xiaomei.calcute;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

public class NewTimeUtil {

    /**
     * Returns one list per destination holding only its non-empty days, so a list can be shorter
     * than the requested duration.
     */
    public static ArrayList<ArrayList<SceneryNode>>[] assignSights(LinkedList<SceneryNode>[] schedulingSceneryNode,SuUserDemands userDemands) {
        //currentsights存放前i天的景点的集合，
        ArrayList[] currentsights=new ArrayList[schedulingSceneryNode.length];
        for (int i = 0 ; i < schedulingSceneryNode.length ; i++){
            currentsights[i] = new ArrayList<ArrayList<SceneryNode>>();
        }

        for (int i = 0; i < schedulingSceneryNode.length; i++) {

            //每天的景点
            ArrayList[] returnArraylist = new ArrayList[userDemands.getDuration()[i]];
            //在每天运行一遍， 保证每天的景点顺序不同
            LinkedList<SceneryNode> priority = new LinkedList<>();
            //原始数据
            LinkedList<SceneryNode> current = new LinkedList<>();
            for (int j = 0; j < schedulingSceneryNode[i].size(); j++) {
                priority.add(schedulingSceneryNode[i].get(j));
                current.add(schedulingSceneryNode[i].get(j));

            }
            int m = 0;
            // lastSight is set here and never cleared, so only the first stop placed in the whole
            // call is charged 1 h of travel; all later ones get 0.8 h, even on a new day.
            SceneryNode lastSight = null;
            float traffic;
            float arriveTime;
            float timecounter = 12;
            float time = 8;
            while (m < userDemands.getDuration()[i]) {
                // From the second day on, the candidates are rebuilt from the stops not yet
                // placed, in their original order.
                if (m > 0) {
                    priority.clear();
                    for (int j = 0; j < current.size(); j++) {
                        priority.add(current.get(j));
                    }
                }
                returnArraylist[m] = new ArrayList<>();
                while (timecounter >= 3.0f && priority.size() > 0) {
                    SceneryNode sight = priority.getFirst();
                    if (sight != null) {
                        if (lastSight == null) {
                            traffic = sight.getVisittime() + 1;
                            arriveTime = time + 1;
                        } else {
                            traffic = sight.getVisittime() + 0.8f;
                            arriveTime = time + 0.8f;
                        }


                        // Example: a fresh call's first stop with visit time 2 gives traffic 3,
                        // leaving 12 - 3 - 1.5 = 7.5 h and moving the clock to 12.5. A next stop
                        // of 3 h costs 3.8, leaving 2.2 h, which ends the day.
                        if (traffic <= timecounter){
                            boolean isNightNoVisit = false;
                            //晚上不开放的景点跳过
                            if (arriveTime > 18 && sight.getNightvisit().equals("0")){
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
                            // A stop too long for what remains is skipped today but stays in
                            // current, so later days retry it.
                            priority.removeFirst();
                        }

                    }
                }
                if (returnArraylist[m].size() > 0) {
                    currentsights[i].add(returnArraylist[m]);

                }
                // Budget and clock reset for the next day; lastSight does not.
                timecounter = 12;
                time = 8;
                m++;
            }
        }
        return currentsights;
    }

    /**
     * Runs the packing over the chain's stops in key order for day days and returns true once a
     * placed stop's name equals name. It returns false when day is 0 or the named stop never fits,
     * and the day lists it builds are not returned.
     */
    public static boolean dealGatherTime(Map<Integer,SceneryNode> scenery, int day , String name) {
        LinkedList[] returnArraylist = new LinkedList[day];
        //在每天运行一遍， 保证每天的景点顺序不同
        LinkedList<SceneryNode> priority = new LinkedList<>();
        //原始数据
        LinkedList<SceneryNode> current = new LinkedList<>();
        for (Integer j : scenery.keySet()) {
            priority.add(scenery.get(j));
            current.add(scenery.get(j));

        }
        boolean isName = false;
        SceneryNode lastSight = null;
        float traffic;
        float arriveTime;
        for (int i = 0 ; i < day; i++){
            returnArraylist[i] = new LinkedList();
            float time = 8;
            float timecounter = 12;

            // Within a day, each pass after the first refills the candidates from unplaced stops,
            // but the budget is not reset between passes, so a pass adds stops only while at least
            // 3 h remain. On days after the first, the first pass uses whatever candidates the
            // previous day left.
            for (int j = 0; j < scenery.size(); j++){
                if (j > 0) {
                    priority.clear();
                    for (int o = 0; o < current.size(); o++) {
                        priority.add(current.get(o));
                    }
                }
                while (timecounter >= 3.0f && priority.size() > 0) {
                    SceneryNode sight = priority.getFirst();
                    if (sight != null) {
                        if (lastSight == null) {
                            traffic = sight.getVisittime() + 1;
                            arriveTime = time + 1;
                        } else {
                            traffic = sight.getVisittime() + 0.8f;
                            arriveTime = time + 0.8f;
                        }

                        if (traffic <= timecounter){

                            boolean isNightNoVisit = false;
                            //晚上不开放的景点跳过
                            if (arriveTime > 18 && sight.getNightvisit().equals("0")){
                                priority.removeFirst();
                                isNightNoVisit = true;
                            }

                            if (!isNightNoVisit){
                                if (sight.getName().equals(name)){
                                    isName = true;
                                }

                                returnArraylist[i].add(sight);
                                priority.removeFirst();
                                timecounter = (float) (timecounter - traffic - 1.5);
                                time = (float) (time + traffic + 1.5);
                                for (int o = 0; o < current.size(); o++) {
                                    if (current.get(o).getId() == sight.getId()) {
                                        current.remove(o);
                                        break;
                                    }
                                }
                                lastSight = sight;
                            }
                        } else {
                            priority.removeFirst();
                        }

                    }
                }
            }
        }
        return isName;

    }

    /**
     * 获取时间距离
     * @param time 时间（秒）
     * @param distance 距离（米）
     * @return 小时和公里
     */
    public static float[] getTimeBetweenScenic(Float time, Float distance) {
        // Example: 5400 s and 12000 m give {1.5, 12.0}.
        return new float[]{time / 3600, distance / 1000};
    }
}
