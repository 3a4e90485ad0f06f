package com.lantetor.xiaomei.bean.travel;

import com.lantetor.xiaomei.calcute.SuUserDemands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All destinations of a trip to plan, in order.
 */
public class UserDemands {
    private List<UserDemand> userDemands;

    public void setUserDemands(List<UserDemand> userDemands) {
        this.userDemands = userDemands;
    }

    /**
     * The GET_TRIP parameters: one value per destination, in order, joined by ",".
     * userDestination "成都,都江堰"; typeOfDestination "区域,景区"; duration (days) "2,1";
     * theme "1 3,2" (each destination's theme ids separated by spaces, "" when it has none).
     */
    public Map<String, Object> toUploadMap() {
        StringBuilder destinations = new StringBuilder();
        StringBuilder types = new StringBuilder();
        StringBuilder durations = new StringBuilder();
        StringBuilder themes = new StringBuilder();
        for (int i = 0; i < userDemands.size(); i++) {
            UserDemand demand = userDemands.get(i);
            if (i > 0) {
                destinations.append(',');
                types.append(',');
                durations.append(',');
                themes.append(',');
            }
            destinations.append(demand.getUserDestination());
            types.append(demand.getTypeOfDestination());
            durations.append(demand.getDuration());
            if (demand.getTheme() != null) {
                themes.append(demand.getTheme());
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userDestination", destinations.toString());
        map.put("typeOfDestination", types.toString());
        map.put("duration", durations.toString());
        map.put("theme", themes.toString());
        return map;
    }

    /**
     * The demands as the route planner reads them: parallel arrays of days, types and names.
     */
    public SuUserDemands getSuUserDemands() {
        int size = userDemands.size();
        int[] duration = new int[size];
        String[] types = new String[size];
        String[] destinations = new String[size];
        for (int i = 0; i < size; i++) {
            UserDemand demand = userDemands.get(i);
            duration[i] = demand.getDuration();
            types[i] = demand.getTypeOfDestination();
            destinations[i] = demand.getUserDestination();
        }
        SuUserDemands suUserDemands = new SuUserDemands();
        suUserDemands.setDuration(duration);
        suUserDemands.setTypeofdestinations(types);
        suUserDemands.setUserdestinations(destinations);
        return suUserDemands;
    }
}
