// Stand-in server data: the seed (stubs/server/seed.json) and everything the app stores while the
// server runs, kept in memory. Public so that test code can read it and, alone, change it (e.g.
// mark an order paid); the server itself never marks anything paid.
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's data. All maps keep insertion order; handlers run one at a time under its lock. */
public final class Store {

    public static final class Province {
        public String province;
        public List<String> cities = new ArrayList<>();
    }

    /** A scenic area. Media fields are paths relative to the upload root. */
    public static final class Scenic {
        public int id;
        public String name, province, city, position, level, openingTime, ticketPrice, address;
        public String description, introduction, themes, picture, thumb, audio, vr, vrFull, offline;
        public float visitTime;
        public String nightVisit = "0";
        public int hotRank;
        public int supports, wants, beens;
    }

    /** A place in a scenic area: type 1 spot, 2 visitor centre, 3 passage/entrance, 10 toilet. */
    public static final class Spot {
        public String id;
        public int scenicId;
        public int type;
        public String name, position, introduction, thumb, pictures, audio;
        public int supports;
    }

    /** A reference route: its name and its stops (spot ids, in order). */
    public static final class RefRoute {
        public int scenicId;
        public String name;
        public List<String> stops = new ArrayList<>();
    }

    public static final class Product {
        public String id;
        public int scenicId;
        public String title, price, duration;
        public int days;
    }

    public static final class Version {
        public String versionName;
        public int versionCode;
        public String filePath, description;
    }

    public static final class User {
        public int userId;
        public String phone, password, nickname, portraitUri, sex, city;
    }

    /** A remark on a spot (target "spot") or a scenic area (target "scenic"). */
    public static final class Comment {
        public int commentId;
        public String target, targetId;
        public int userId;
        public String content;
        public String pics = "";
        public long time;
        public int supports;
    }

    public static final class Reply {
        public int replyId, commentId, userId;
        public String content;
        public long time;
    }

    /** A spot a user was at (reported by SPOT_DETAIL_BY_USER_ID); USER_ROUTES is made of these. */
    public static final class Visit {
        public int userId;
        public String spotId;
        public long time;
    }

    /** A like (actionType 0), want (1) or been (2) on a scenic area. */
    public static final class Impression {
        public String id;
        public int scenicId, actionType;
        public String userId, deviceInfo;
        public long time;
    }

    public static final class Trip {
        public int tripId;
        public String userId, tripJson;
        public long time;
    }

    /** An order; status stays "prePay" unless test code sets "success". */
    public static final class Order {
        public String number, userId, productId, title, moneyAmount;
        public int scenicId, quantity, days;
        public String status = "prePay";
        public long createTime;
    }

    public static final class Feedback {
        public String content, contact;
        public long time;
    }

    /** A code sent by SMS, with the nonce and timestamp the app's token is made from. */
    public static final class SmsCode {
        public String phone, nonce, timestamp, code;
        public long sentAt;
        /** The check token CHECK_CODE handed out for REGISTER / FORGET_PWD, or null. */
        public String checkToken;
    }

    /** The layout of seed.json. */
    static final class Seed {
        List<Province> provinces = new ArrayList<>();
        List<Scenic> scenics = new ArrayList<>();
        List<Spot> spots = new ArrayList<>();
        List<RefRoute> routes = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        Version version;
        List<User> users = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
        List<Visit> visits = new ArrayList<>();
    }

    /** Base address of the server, ending with "/". */
    public final String baseUrl;
    /** Folder of everything served under /upload/. */
    public final Path root;

    public final List<Province> provinces = new ArrayList<>();
    public final Map<Integer, Scenic> scenics = new LinkedHashMap<>();
    public final Map<String, Spot> spots = new LinkedHashMap<>();
    public final List<RefRoute> routes = new ArrayList<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    public Version version;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final List<Reply> replies = new ArrayList<>();
    public final List<Visit> visits = new ArrayList<>();
    public final Map<String, Impression> impressions = new LinkedHashMap<>();
    public final Map<Integer, Trip> trips = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** Codes sent by SMS, by phone number. */
    public final Map<String, SmsCode> codes = new LinkedHashMap<>();

    private int lastId = 1000;

    Store(String baseUrl, Path root) {
        this.baseUrl = baseUrl;
        this.root = root;
        Seed seed = StandInServer.GSON.fromJson(readSeed(), Seed.class);
        provinces.addAll(seed.provinces);
        for (Scenic s : seed.scenics) scenics.put(s.id, s);
        for (Spot s : seed.spots) spots.put(s.id, s);
        routes.addAll(seed.routes);
        for (Product p : seed.products) products.put(p.id, p);
        version = seed.version;
        for (User u : seed.users) users.put(u.userId, u);
        for (Comment c : seed.comments) comments.put(c.commentId, c);
        replies.addAll(seed.replies);
        visits.addAll(seed.visits);
    }

    /** seed.json from the class path, else from stubs/server/seed.json under the working folder. */
    private static String readSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("seed.json not found", e);
        }
    }

    /** A new id, above every seeded one. */
    int nextId() {
        return ++lastId;
    }

    /** The full URL of a path under the upload root; full URLs and empty values pass unchanged. */
    public String url(String rel) {
        if (rel == null || rel.isEmpty() || rel.startsWith("http://") || rel.startsWith("https://")) {
            return rel == null ? "" : rel;
        }
        return baseUrl + "upload/" + rel;
    }

    /** url() over a comma-separated list. */
    String urls(String rels) {
        if (rels == null || rels.isEmpty()) {
            return "";
        }
        List<String> out = new ArrayList<>();
        for (String r : rels.split(",")) {
            out.add(url(r.trim()));
        }
        return String.join(",", out);
    }

    /** Items [from, to) of a list; empty when out of range. */
    static <T> List<T> page(List<T> all, int from, int to) {
        if (from < 0) from = 0;
        if (to > all.size()) to = all.size();
        if (from >= to) return Collections.emptyList();
        return new ArrayList<>(all.subList(from, to));
    }

    /** Straight-line distance in metres between two "lon,lat" positions. */
    static double distance(String a, String b) {
        String[] p = a.split(",");
        String[] q = b.split(",");
        double lon1 = Math.toRadians(Double.parseDouble(p[0])), lat1 = Math.toRadians(Double.parseDouble(p[1]));
        double lon2 = Math.toRadians(Double.parseDouble(q[0])), lat2 = Math.toRadians(Double.parseDouble(q[1]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    User user(String userId) {
        try {
            return users.get(Integer.parseInt(userId.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    Scenic scenic(String id) {
        try {
            return scenics.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Scenic areas ordered by hot rank (1 = hottest). */
    List<Scenic> hotScenics() {
        List<Scenic> list = new ArrayList<>(scenics.values());
        list.sort((a, b) -> Integer.compare(a.hotRank, b.hotRank));
        return list;
    }

    List<Spot> spotsOf(int scenicId, int type) {
        List<Spot> list = new ArrayList<>();
        for (Spot s : spots.values()) {
            if (s.scenicId == scenicId && s.type == type) list.add(s);
        }
        return list;
    }

    int commentCount(String target, String targetId) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.target.equals(target) && c.targetId.equals(targetId)) n++;
        }
        return n;
    }

    int impressionCount(int scenicId, int actionType) {
        int n = 0;
        for (Impression i : impressions.values()) {
            if (i.scenicId == scenicId && i.actionType == actionType) n++;
        }
        return n;
    }

    /** The guide price of a scenic area: its cheapest product, 0 when it has none. */
    int guidePrice(int scenicId) {
        double min = -1;
        for (Product p : products.values()) {
            if (p.scenicId == scenicId) {
                double v = Double.parseDouble(p.price);
                if (min < 0 || v < min) min = v;
            }
        }
        return min < 0 ? 0 : (int) Math.round(min);
    }

    /** A spot as the app's Spot/LocationDetail bean reads it. */
    Map<String, Object> spotJson(Spot s) {
        Scenic sc = scenics.get(s.scenicId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("locationId", s.id);
        m.put("locationName", s.name);
        m.put("locationTypeId", s.type);
        m.put("locationPosition", s.position);
        m.put("introduction", s.introduction == null ? "" : s.introduction);
        m.put("thumb", url(s.thumb));
        m.put("pictureUrls", urls(s.pictures));
        m.put("audioUrls", url(s.audio));
        m.put("mediaDuration", s.audio == null ? 0 : Media.AUDIO_SECONDS);
        m.put("scenicId", String.valueOf(s.scenicId));
        m.put("scenicName", sc == null ? "" : sc.name);
        m.put("scenicPosition", sc == null ? "" : sc.position);
        m.put("commentNumber", String.valueOf(commentCount("spot", s.id)));
        m.put("support", String.valueOf(s.supports));
        return m;
    }

    /** A scenic area as the app's ScenicDetail bean reads it. */
    Map<String, Object> scenicDetail(Scenic s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("scenicId", String.valueOf(s.id));
        m.put("scenicName", s.name);
        m.put("description", s.description);
        m.put("introduction", s.introduction);
        m.put("scenicLevel", s.level);
        m.put("address", s.address);
        m.put("openingTime", s.openingTime);
        m.put("ticketPrice", s.ticketPrice);
        m.put("resourceUrl", url(s.offline));
        m.put("pictureUrls", url(s.picture));
        m.put("scenicPosition", s.position);
        m.put("audioUrls", url(s.audio));
        m.put("vrUrl", url(s.vr) + "?scenicId=" + s.id + "&from=android");
        m.put("payUrl", url(s.vrFull) + "?scenicId=" + s.id + "&from=android");
        return m;
    }

    /** A scenic area as a trip-planning node (the app's SceneryNode). */
    Map<String, Object> sceneryNode(Scenic s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("name", s.name);
        m.put("introduction", s.introduction);
        m.put("position", s.position);
        m.put("city", s.city);
        m.put("address", s.address);
        m.put("imgUrl", url(s.picture));
        m.put("nightvisit", s.nightVisit);
        m.put("visittime", s.visitTime);
        m.put("distancetonextnode", 0);
        m.put("durationtonextnode", 0);
        m.put("topDay", 0);
        m.put("outScenicId", s.id);
        return m;
    }

    /** A user as the app's User bean reads it (no password). */
    Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("phone", u.phone);
        m.put("nickname", u.nickname);
        m.put("portraitUri", url(u.portraitUri));
        m.put("sex", u.sex == null ? "" : u.sex);
        m.put("city", u.city == null ? "" : u.city);
        return m;
    }
}
