// Stand-in server entries for trip planning: TRAVEL_SCENIC_FOR_ADD, SEARCH_SCENIC, QUERY_SCENIC,
// GET_TRIP, SAVE_TRIP, MY_TRIP, DELETE_TRIP.
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Scenic;
import standin.server.Store.Trip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TripApi {

    private TripApi() {
    }

    static void register(StandInServer server) {
        Store st = server.store();
        server.route("GET", "travel/scenicsForAdd", r -> forAdd(st, r));
        server.route("GET", "travel/scenicSearches", r -> search(st, r));
        server.route("GET", "travel/scenicQuery", r -> query(st, r));
        server.route("POST", "travel/trip", r -> plan(st, r));
        server.route("POST", "travel/saveTrip", r -> save(st, r));
        server.route("GET", "travel/myTrips", r -> myTrips(st, r));
        server.route("POST", "travel/deleteTrip", r -> delete(st, r));
    }

    /** A scenic area as the app's PlanHotScenicBean.HotScenicData reads it. */
    private static Map<String, Object> hotItem(Store st, Scenic s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("scenicId", String.valueOf(s.id));
        m.put("scenicName", s.name);
        m.put("address", s.address);
        m.put("imgUrl", st.url(s.picture));
        m.put("introduction", s.introduction);
        m.put("visitTime", String.valueOf(s.visitTime));
        return m;
    }

    /**
     * TRAVEL_SCENIC_FOR_ADD: city ("A,B"), level (fewest "A"s of the scenic level) →
     * {scenicList:[{scenicId, scenicName, address, imgUrl, introduction, visitTime}]} by hot rank.
     */
    private static Reply forAdd(Store st, Req r) {
        List<String> cities = Arrays.asList(r.s("city").split(","));
        int level = r.i("level", 0);
        List<Object> list = new ArrayList<>();
        for (Scenic s : st.hotScenics()) {
            boolean inCity = false;
            for (String c : cities) inCity |= ScenicApi.inArea(s, c.trim()) && !c.trim().isEmpty();
            if (inCity && s.level.replaceAll("[^A]", "").length() >= level) list.add(hotItem(st, s));
        }
        return Reply.ok(Map.of("scenicList", list));
    }

    /** SEARCH_SCENIC: scenicName (keyword) → the same list shape, names containing it. */
    private static Reply search(Store st, Req r) {
        String kw = r.s("scenicName");
        List<Object> list = new ArrayList<>();
        for (Scenic s : st.hotScenics()) {
            if (!kw.isEmpty() && s.name.contains(kw)) list.add(hotItem(st, s));
        }
        return Reply.ok(Map.of("scenicList", list));
    }

    /** QUERY_SCENIC: scenicId ("12,34") → {scenic:[SceneryNode]}. */
    private static Reply query(Store st, Req r) {
        List<Object> nodes = new ArrayList<>();
        for (String id : r.s("scenicId").split(",")) {
            Scenic s = st.scenic(id);
            if (s != null) nodes.add(st.sceneryNode(s));
        }
        return Reply.ok(Map.of("scenic", nodes));
    }

    /** The i-th item of a comma list, "" when missing. */
    private static String item(String[] list, int i) {
        return i < list.length ? list[i].trim() : "";
    }

    /**
     * GET_TRIP: per destination, in order, comma-joined: userDestination, typeOfDestination
     * ("景区" a scenic area by name, "区域" a province or city), duration, theme (ids separated by
     * spaces) → {data:[[SceneryNode] per destination]}: the scenic areas of the area (of a scenic
     * area's city, the scenic area itself first) sharing a chosen theme, most themes first, then by
     * hot rank; 204 with empty data when one is empty.
     */
    private static Reply plan(Store st, Req r) {
        String[] names = r.s("userDestination").split(",", -1);
        String[] types = r.s("typeOfDestination").split(",", -1);
        String[] themes = r.s("theme").split(",", -1);
        if (r.s("userDestination").isEmpty()) return Reply.fail(400, "请选择目的地");
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String area = item(names, i);
            Scenic named = null;
            if (item(types, i).equals("景区")) {
                for (Scenic s : st.scenics.values()) {
                    if (s.name.equals(area)) named = s;
                }
                if (named == null) return new Reply(204, "没有找到符合条件的景点: " + area, "");
                area = named.city;
            }
            List<String> wanted = new ArrayList<>(Arrays.asList(item(themes, i).split(" ")));
            wanted.removeIf(String::isEmpty);
            List<Scenic> found = new ArrayList<>();
            for (Scenic s : st.hotScenics()) {
                if (ScenicApi.inArea(s, area) && (wanted.isEmpty() || matches(s, wanted) > 0)) found.add(s);
            }
            found.sort((a, b) -> Integer.compare(matches(b, wanted), matches(a, wanted)));
            if (named != null) {
                found.remove(named);
                found.add(0, named);
            }
            if (found.isEmpty()) return new Reply(204, "没有找到符合条件的景点: " + area, "");
            List<Object> nodes = new ArrayList<>();
            for (Scenic s : found) nodes.add(st.sceneryNode(s));
            days.add(nodes);
        }
        return Reply.ok(Map.of("data", days));
    }

    private static int matches(Scenic s, List<String> themes) {
        int n = 0;
        for (String t : s.themes.split(",")) {
            if (themes.contains(t.trim())) n++;
        }
        return n;
    }

    /** SAVE_TRIP: userId, tripJson → {tripId}. */
    private static Reply save(Store st, Req r) {
        if (st.user(r.s("userId")) == null) return Reply.fail(401, "请先登录");
        if (r.s("tripJson").isEmpty()) return Reply.fail(400, "行程是空的");
        Trip t = new Trip();
        t.tripId = st.nextId();
        t.userId = r.s("userId");
        t.tripJson = r.s("tripJson");
        t.time = System.currentTimeMillis();
        st.trips.put(t.tripId, t);
        return Reply.ok(Map.of("tripId", t.tripId));
    }

    /** MY_TRIP: userId → {userTrip:[{tripId, tripJson, userId}]}, newest first. */
    private static Reply myTrips(Store st, Req r) {
        List<Object> list = new ArrayList<>();
        List<Trip> all = new ArrayList<>(st.trips.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Trip t = all.get(i);
            if (!t.userId.equals(r.s("userId"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tripId", t.tripId);
            m.put("tripJson", t.tripJson);
            m.put("userId", t.userId);
            list.add(m);
        }
        return Reply.ok(Map.of("userTrip", list));
    }

    /** DELETE_TRIP: tripId ("12,15") → {deleted: count}; 404 when none of them exists. */
    private static Reply delete(Store st, Req r) {
        int n = 0;
        for (String id : r.s("tripId").split(",")) {
            try {
                if (st.trips.remove(Integer.parseInt(id.trim())) != null) n++;
            } catch (NumberFormatException e) {
                // not a trip id
            }
        }
        return n == 0 ? Reply.fail(404, "没有这个行程") : Reply.ok(Map.of("deleted", n));
    }
}
