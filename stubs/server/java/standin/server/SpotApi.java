// Stand-in server entries for spots, map places and routes: LOCATION_LIST_DETAIL,
// LOCATION_SPOT_DETAIL, LOCATION_LIST, SPOT_SUPPORT, SCENIC_REFERENCE_ROUTE, SPOT_DETAIL_BY_USER_ID.
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.RefRoute;
import standin.server.Store.Spot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SpotApi {

    /** Walking speed used for a route's time, metres per minute. */
    private static final double WALK_M_PER_MIN = 67;
    /** Minutes spent at each stop of a route. */
    private static final int MIN_PER_STOP = 10;

    private SpotApi() {
    }

    static void register(StandInServer server) {
        Store st = server.store();
        server.route("GET", "location/{id}/locations", r -> spotPage(st, r));
        server.route("GET", "location/{id}/detail", r -> spotDetail(st, r.var("id")));
        server.route("GET", "location/{id}/{type}/locations", r -> places(st, r));
        server.route("POST", "location/{id}/supports", r -> support(st, r));
        server.route("GET", "scenic/{id}/referenceRoute", r -> referenceRoutes(st, r));
        server.route("GET", "user/{id}/detail", r -> spotByUser(st, r));
    }

    /** LOCATION_LIST_DETAIL: path scenicId, from/to → [Spot] of the area's spots; 204 when empty. */
    private static Reply spotPage(Store st, Req r) {
        Store.Scenic s = st.scenic(r.var("id"));
        if (s == null) return Reply.fail(404, "没有这个景区");
        List<Spot> page = Store.page(st.spotsOf(s.id, 1), r.i("from", 0), r.i("to", 10));
        if (page.isEmpty()) return Reply.none();
        List<Object> list = new ArrayList<>();
        for (Spot spot : page) list.add(st.spotJson(spot));
        return Reply.ok(list);
    }

    /** LOCATION_SPOT_DETAIL: path spotId → Spot. */
    private static Reply spotDetail(Store st, String id) {
        Spot spot = st.spots.get(id);
        return spot == null ? Reply.fail(404, "没有这个景点") : Reply.ok(st.spotJson(spot));
    }

    /** LOCATION_LIST: path scenicId and type (1, 2, 3, 10) → [Spot] of that type; 204 when none. */
    private static Reply places(Store st, Req r) {
        Store.Scenic s = st.scenic(r.var("id"));
        if (s == null) return Reply.fail(404, "没有这个景区");
        int type;
        try {
            type = Integer.parseInt(r.var("type"));
        } catch (NumberFormatException e) {
            return Reply.fail(400, "未知的地点类型");
        }
        List<Object> list = new ArrayList<>();
        for (Spot spot : st.spotsOf(s.id, type)) list.add(st.spotJson(spot));
        return list.isEmpty() ? new Reply(204, "景区里没有这类地点", null) : Reply.ok(list);
    }

    /** SPOT_SUPPORT: path spotId → one more like; {locationId, support}. */
    private static Reply support(Store st, Req r) {
        Spot spot = st.spots.get(r.var("id"));
        if (spot == null) return Reply.fail(404, "没有这个景点");
        spot.supports++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("locationId", spot.id);
        m.put("support", String.valueOf(spot.supports));
        return Reply.ok(m);
    }

    /** SCENIC_REFERENCE_ROUTE: path scenicId → {routes:[ScenicRoute]}; 204 when none. */
    private static Reply referenceRoutes(Store st, Req r) {
        Store.Scenic s = st.scenic(r.var("id"));
        if (s == null) return Reply.fail(404, "没有这个景区");
        List<Object> routes = routesOf(st, s.id);
        return routes.isEmpty() ? Reply.none() : Reply.ok(Map.of("routes", routes));
    }

    /**
     * The reference routes of an area: sights "name(id),...", periodDistance (metres between
     * stops), routeGps "lon,lat;..." through the stops, routeDistance (metres), routeTime (minutes).
     */
    static List<Object> routesOf(Store st, int scenicId) {
        List<Object> list = new ArrayList<>();
        for (RefRoute route : st.routes) {
            if (route.scenicId != scenicId) continue;
            List<String> sights = new ArrayList<>();
            List<String> gps = new ArrayList<>();
            List<String> periods = new ArrayList<>();
            double total = 0;
            Spot prev = null;
            for (String id : route.stops) {
                Spot spot = st.spots.get(id);
                if (spot == null) continue;
                sights.add(spot.name + "(" + spot.id + ")");
                gps.add(spot.position);
                if (prev != null) {
                    double d = Store.distance(prev.position, spot.position);
                    periods.add(String.valueOf(Math.round(d)));
                    total += d;
                }
                prev = spot;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("routeName", route.name);
            m.put("sights", String.join(",", sights));
            m.put("periodDistance", String.join(",", periods));
            m.put("routeGps", String.join(";", gps));
            m.put("routeDistance", Math.round(total));
            m.put("routeTime", Math.round(total / WALK_M_PER_MIN) + MIN_PER_STOP * sights.size());
            list.add(m);
        }
        return list;
    }

    /**
     * SPOT_DETAIL_BY_USER_ID: path spotId, userId optional → Spot; a known user's visit is
     * recorded (USER_ROUTES is made of the visits).
     */
    private static Reply spotByUser(Store st, Req r) {
        Spot spot = st.spots.get(r.var("id"));
        if (spot == null) return Reply.fail(404, "没有这个景点");
        Store.User user = r.p("userId") == null ? null : st.user(r.p("userId"));
        if (user != null && spot.type == 1) {
            Store.Visit last = null;
            for (Store.Visit v : st.visits) {
                if (v.userId == user.userId) last = v;
            }
            if (last == null || !last.spotId.equals(spot.id)) {
                Store.Visit v = new Store.Visit();
                v.userId = user.userId;
                v.spotId = spot.id;
                v.time = System.currentTimeMillis();
                st.visits.add(v);
            }
        }
        return Reply.ok(st.spotJson(spot));
    }
}
