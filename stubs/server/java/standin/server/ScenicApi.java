// Stand-in server entries for areas and scenic areas: TRAVEL_SCENIC, SCENIC_BY_AREA, AREA_LIST,
// AREA_SEARCH, SCENIC_SEARCH, SCENIC_IMPRESSION, SCENIC_DETAIL, GPS_RESOURCE.
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Province;
import standin.server.Store.Scenic;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ScenicApi {

    private ScenicApi() {
    }

    static void register(StandInServer server) {
        Store st = server.store();
        server.route("GET", "travel/scenics", r -> travelScenics(st, r));
        server.route("GET", "area/scenics", r -> byArea(st, r));
        server.route("GET", "area/provincesAndCities", r -> Reply.ok(areaList(st)));
        server.route("GET", "area/searches", r -> areaSearch(st, r));
        server.route("GET", "scenic/searches", r -> scenicSearch(st, r));
        server.route("POST", "scenic/supportOrWantOrBeen", r -> impression(st, r));
        server.route("GET", "scenic/{id}/detail", r -> detail(st, r));
        server.route("GET", "resource/gpsFile", r -> gpsFile(st));
    }

    /** TRAVEL_SCENIC: limit → {scenicList:[{scenicId, scenicName, theme "1,2"}]}. */
    private static Reply travelScenics(Store st, Req r) {
        int limit = r.i("limit", Integer.MAX_VALUE);
        List<Object> list = new ArrayList<>();
        for (Scenic s : st.scenics.values()) {
            if (list.size() >= limit) break;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("scenicId", s.id);
            m.put("scenicName", s.name);
            m.put("theme", s.themes);
            list.add(m);
        }
        return Reply.ok(Map.of("scenicList", list));
    }

    /** Province or city name as the app may send it ("四川", "四川省", "成都市"). */
    static boolean inArea(Scenic s, String area) {
        if (area.isEmpty()) return true;
        String a = area.endsWith("省") || area.endsWith("市") ? area.substring(0, area.length() - 1) : area;
        return a.equals(s.province) || a.equals(s.city);
    }

    /**
     * SCENIC_BY_AREA: areaName ("" = all), then either scenics (ids in the app's distance order)
     * or from/to (by hot rank) → {scenics:[item], scenicIds:[ids in the area]}; 204 when empty.
     */
    private static Reply byArea(Store st, Req r) {
        String area = r.s("areaName");
        List<Scenic> inArea = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (Scenic s : st.hotScenics()) {
            if (inArea(s, area)) {
                inArea.add(s);
                ids.add(s.id);
            }
        }
        List<Scenic> page = new ArrayList<>();
        String wanted = r.s("scenics");
        if (!wanted.isEmpty()) {
            for (String id : wanted.split(",")) {
                Scenic s = st.scenic(id);
                if (s != null && inArea.contains(s)) page.add(s);
            }
        } else {
            page = Store.page(inArea, r.i("from", 0), r.i("to", 10));
        }
        if (page.isEmpty()) return Reply.none();
        List<Object> items = new ArrayList<>();
        for (Scenic s : page) items.add(listItem(st, s));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("scenics", items);
        data.put("scenicIds", ids);
        return Reply.ok(data);
    }

    /** A row of the scenic list (the app's ScenicListItem). */
    private static Map<String, Object> listItem(Store st, Scenic s) {
        int price = st.guidePrice(s.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("name", s.name);
        m.put("desc", s.description);
        m.put("picUrl", st.url(s.picture));
        m.put("distance", "");
        m.put("position", s.position);
        m.put("supports", String.valueOf(s.supports + st.impressionCount(s.id, 0)));
        m.put("comments", String.valueOf(st.commentCount("scenic", String.valueOf(s.id))));
        m.put("price", price);
        m.put("free", price == 0);
        return m;
    }

    /** AREA_LIST: → [{province, cities:[...]}]. */
    private static List<Object> areaList(Store st) {
        List<Object> list = new ArrayList<>();
        for (Province p : st.provinces) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("province", p.province);
            m.put("cities", p.cities);
            list.add(m);
        }
        return list;
    }

    /** AREA_SEARCH: keywords → [{name (province or city), scenics:[names]}]; 204 when none. */
    private static Reply areaSearch(Store st, Req r) {
        String kw = r.s("keywords");
        List<Object> list = new ArrayList<>();
        for (Province p : st.provinces) {
            if (kw.isEmpty()) break;
            if (p.province.contains(kw) || kw.contains(p.province)) {
                list.add(areaEntry(st, p.province));
            }
            for (String city : p.cities) {
                if ((city.contains(kw) || kw.contains(city)) && !city.equals(p.province)) {
                    list.add(areaEntry(st, city));
                }
            }
        }
        return list.isEmpty() ? Reply.none() : Reply.ok(list);
    }

    private static Map<String, Object> areaEntry(Store st, String name) {
        List<String> names = new ArrayList<>();
        for (Scenic s : st.hotScenics()) {
            if (inArea(s, name)) names.add(s.name);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("scenics", names);
        return m;
    }

    /** SCENIC_SEARCH: keywords → {scenics:[{id, name, province, city, desc, position, thumb}]}. */
    private static Reply scenicSearch(Store st, Req r) {
        String kw = r.s("keywords").toLowerCase();
        List<Object> list = new ArrayList<>();
        if (!kw.isEmpty()) {
            for (Scenic s : st.hotScenics()) {
                if (!s.name.toLowerCase().contains(kw)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", String.valueOf(s.id));
                m.put("name", s.name);
                m.put("province", s.province);
                m.put("city", s.city);
                m.put("desc", s.description);
                m.put("position", s.position);
                m.put("thumb", st.url(s.thumb));
                list.add(m);
            }
        }
        return list.isEmpty() ? Reply.none() : Reply.ok(Map.of("scenics", list));
    }

    /**
     * SCENIC_IMPRESSION: scenicId, acType (0 add, 1 cancel), actionType (0 like, 1 want, 2 been),
     * on cancel supportId/wantId/beenId; userId and deviceInfo optional → {scenicId, <kind>Id}.
     */
    private static Reply impression(Store st, Req r) {
        Scenic s = st.scenic(r.s("scenicId"));
        if (s == null) return Reply.fail(404, "没有这个景区");
        int actionType = r.i("actionType", -1);
        if (actionType < 0 || actionType > 2) return Reply.fail(400, "未知的操作类型");
        String key = actionType == 0 ? "supportId" : actionType == 1 ? "wantId" : "beenId";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("scenicId", String.valueOf(s.id));
        if (r.i("acType", 0) == 0) {
            Store.Impression im = new Store.Impression();
            im.id = String.valueOf(st.nextId());
            im.scenicId = s.id;
            im.actionType = actionType;
            im.userId = r.p("userId");
            im.deviceInfo = r.p("deviceInfo");
            im.time = System.currentTimeMillis();
            st.impressions.put(im.id, im);
            data.put(key, im.id);
        } else {
            Store.Impression im = st.impressions.get(r.s(key));
            if (im == null || im.scenicId != s.id || im.actionType != actionType) {
                return Reply.fail(404, "没有这条记录");
            }
            st.impressions.remove(im.id);
            data.put(key, im.id);
        }
        return Reply.ok(data);
    }

    /** SCENIC_DETAIL: path scenicId → ScenicDetail. */
    private static Reply detail(Store st, Req r) {
        Scenic s = st.scenic(r.var("id"));
        return s == null ? Reply.fail(404, "没有这个景区") : Reply.ok(st.scenicDetail(s));
    }

    /**
     * GPS_RESOURCE: → {fileName, filePath} of the GPS file written now from the data: scenics
     * ["id@outline"], spots {scenicId: ["spotId@outline"]} (sights only), spotName {scenicPosition
     * "id@lon,lat;...", sight "spotId,..."}. An outline is "lon,lat;..." around the positions.
     */
    private static Reply gpsFile(Store st) {
        List<String> scenics = new ArrayList<>();
        Map<String, List<String>> spots = new LinkedHashMap<>();
        List<String> positions = new ArrayList<>();
        List<String> sights = new ArrayList<>();
        for (Scenic s : st.scenics.values()) {
            positions.add(s.id + "@" + s.position);
            List<String> points = new ArrayList<>(List.of(s.position));
            List<String> outlines = new ArrayList<>();
            for (Store.Spot p : st.spotsOf(s.id, 1)) {
                points.add(p.position);
                outlines.add(p.id + "@" + outline(List.of(p.position), 0.0002));
                sights.add(p.id);
            }
            scenics.add(s.id + "@" + outline(points, 0.002));
            spots.put(String.valueOf(s.id), outlines);
        }
        Map<String, Object> gps = new LinkedHashMap<>();
        gps.put("scenics", scenics);
        gps.put("spots", spots);
        gps.put("spotName", Map.of("scenicPosition", String.join(";", positions), "sight", String.join(",", sights)));
        String path = "gps/gps_" + st.nextId() + ".json";
        try {
            Media.write(st.root, path, new Gson().toJson(gps).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Reply.ok(Map.of("fileName", path.substring(4), "filePath", st.url(path)));
    }

    /** The box around the "lon,lat" points, widened by pad degrees, as four corners. */
    private static String outline(List<String> points, double pad) {
        double w = 180, e = -180, s = 90, n = -90;
        for (String p : points) {
            String[] xy = p.split(",");
            double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
            w = Math.min(w, x - pad); e = Math.max(e, x + pad);
            s = Math.min(s, y - pad); n = Math.max(n, y + pad);
        }
        return w + "," + s + ";" + e + "," + s + ";" + e + "," + n + ";" + w + "," + n;
    }
}
