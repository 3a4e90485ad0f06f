// Stand-in server entries for billing: CHECK_COUPON, USE_COUPON, ALIPAY_MESSAGE, PRODUCT_DETAIL,
// PAY_SIGN, QUERY_ORDER_STATUS, ALIPAY_SIGN, USER_ORDER. Billing answers unpaid: no coupon is ever
// valid, orders stay "prePay", and signatures are made with a server key nothing checks. Only test
// code may set an order's status to "success" (Store.orders); CHECK_COUPON then reports it.
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Order;
import standin.server.Store.Product;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class PayApi {

    /**
     * One fixed key signs the WeChat, Alipay and ALIPAY_SIGN answers, so a signature depends only
     * on the signed text.
     */
    private static final byte[] SIGN_KEY = "stand-in server signing key".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The long literal makes o.days * DAY long arithmetic: 30 days is 2,592,000,000 ms, past the
     * int range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private PayApi() {
    }

    /**
     * The Store is fetched once and captured by every handler, so all routes read and change the
     * same orders.
     */
    static void register(StandInServer server) {
        Store st = server.store();
        server.route("POST", "coupon/check", r -> checkCoupon(st, r));
        server.route("POST", "coupon/use", r -> useCoupon(r));
        server.route("GET", "pay/products", r -> products(st, r));
        server.route("POST", "pay/order", r -> createOrder(st, r));
        server.route("POST", "pay/sign", r -> paySign(st, r));
        server.route("POST", "pay/orderStatus", r -> orderStatus(st, r));
        server.route("POST", "pay/alipaySign", r -> alipaySign(r));
        server.route("GET", "user/orders", r -> userOrders(st, r));
    }

    /** A paid order of this user for this area that is still running, or null. */
    private static Order paidOrder(Store st, String userId, int scenicId) {
        // Returns the first match in st.orders iteration order; the status must be exactly
        // "success", and an order whose end time equals now already counts as ended.
        long now = System.currentTimeMillis();
        for (Order o : st.orders.values()) {
            if ("success".equals(o.status) && o.scenicId == scenicId && o.userId.equals(userId)
                    && o.createTime + o.days * DAY > now) {
                return o;
            }
        }
        return null;
    }

    /** CHECK_COUPON: scenicId, userId → 200 only for a paid order (set by test code); else 403. */
    private static Reply checkCoupon(Store st, Req r) {
        Store.Scenic s = st.scenic(r.s("scenicId"));
        // The area is looked up first, so an unknown scenicId gives 404 before any order check.
        if (s == null) return Reply.fail(404, "没有这个景区");
        Order paid = paidOrder(st, r.s("userId"), s.id);
        if (paid == null) return Reply.fail(403, "尚未解锁本景区的讲解");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("scenicId", String.valueOf(s.id));
        // The deadline is only the day the order ends, cut to yyyy-MM-dd in the JVM's default time
        // zone.
        m.put("deadline", date(paid.createTime + paid.days * DAY));
        return Reply.ok(m);
    }

    /** USE_COUPON: userId, scenicId, couponCode → always refused. */
    private static Reply useCoupon(Req r) {
        // An empty code gets its own message; any other code reaches the same refusal.
        if (r.s("couponCode").isEmpty()) return Reply.fail(400, "请输入优惠券码");
        return Reply.fail(400, "优惠券无效或已被使用");
    }

    /**
     * ALIPAY_MESSAGE: scenicId, detail → {list:[{id, title, price, duration}], scenic:{scenicId,
     * scenicName, pictureUrls, introduction}}; no list when the area sells nothing.
     */
    private static Reply products(Store st, Req r) {
        Store.Scenic s = st.scenic(r.s("scenicId"));
        if (s == null) return Reply.fail(404, "没有这个景区");
        List<Object> list = new ArrayList<>();
        for (Product p : st.products.values()) {
            if (p.scenicId != s.id) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.id);
            m.put("title", p.title);
            m.put("price", p.price);
            m.put("duration", p.duration);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // With no products for the area, the list key is left out rather than sent empty.
        if (!list.isEmpty()) data.put("list", list);
        // The scenic block is added unless detail is exactly "false"; a missing or other value
        // includes it.
        if (!"false".equals(r.s("detail"))) {
            Map<String, Object> scenic = new LinkedHashMap<>();
            scenic.put("scenicId", String.valueOf(s.id));
            scenic.put("scenicName", s.name);
            scenic.put("pictureUrls", st.url(s.picture));
            scenic.put("introduction", s.introduction);
            data.put("scenic", scenic);
        }
        return Reply.ok(data);
    }

    /** PRODUCT_DETAIL: userId, productId, quantity → a new "prePay" order; {order:{number, ...}}. */
    private static Reply createOrder(Store st, Req r) {
        // Only a known user may order; the user is not stored beyond its id.
        if (st.user(r.s("userId")) == null) return Reply.fail(401, "请先登录");
        Product p = st.products.get(r.s("productId"));
        if (p == null) return Reply.fail(404, "没有这个商品");
        // The quantity defaults to 1 and anything lower is raised to 1, so 0 or -3 become 1.
        int quantity = Math.max(1, r.i("quantity", 1));
        Order o = new Order();
        o.createTime = System.currentTimeMillis();
        // Number is "XM", the creation time to the second, then the store's next id, which keeps
        // two orders made in the same second distinct.
        o.number = "XM" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(o.createTime))
                + st.nextId();
        o.userId = r.s("userId");
        o.productId = p.id;
        o.scenicId = p.scenicId;
        o.title = p.title;
        o.quantity = quantity;
        // Days and money both scale with quantity: a 30-day product priced "9.90" bought twice
        // gives 60 days and "19.80".
        o.days = p.days * quantity;
        // Locale.ROOT keeps a dot as decimal separator; a price that does not parse as a double
        // throws NumberFormatException.
        o.moneyAmount = String.format(Locale.ROOT, "%.2f", Double.parseDouble(p.price) * quantity);
        st.orders.put(o.number, o);
        return Reply.ok(Map.of("order", orderJson(o)));
    }

    private static Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("number", o.number);
        m.put("title", o.title);
        m.put("productId", o.productId);
        m.put("quantity", o.quantity);
        m.put("moneyAmount", o.moneyAmount);
        m.put("status", o.status);
        m.put("createTime", time(o.createTime));
        // Only a "success" order shows an end date; every other status gets the pending text.
        m.put("deadline", "success".equals(o.status) ? date(o.createTime + o.days * DAY) : "待支付");
        return m;
    }

    /**
     * PAY_SIGN: number, platform (1 WeChat, 0 Alipay), type → WeChat {appid, partnerid, prepayid,
     * noncestr, timestamp, package, sign} or the Alipay order string.
     */
    private static Reply paySign(Store st, Req r) {
        Order o = st.orders.get(r.s("number"));
        if (o == null) return Reply.fail(404, "没有这个订单");
        // Only "prePay" orders are signed; any other status, "success" included, is refused.
        if (!"prePay".equals(o.status)) return Reply.fail(400, "订单已支付");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Only platform "1" takes the WeChat branch; any other or missing value falls through to
        // Alipay.
        if ("1".equals(r.s("platform"))) {
            // The TreeMap sorts keys, so the signed text lists them alphabetically; sign is
            // computed before it is put, so it is not part of its own input.
            Map<String, String> m = new TreeMap<>();
            m.put("appid", "wx00standin00000");
            m.put("partnerid", "1900000109");
            m.put("prepayid", "wx" + o.number);
            m.put("noncestr", nonce());
            m.put("timestamp", timestamp);
            m.put("package", "Sign=WXPay");
            // The WeChat sign is the uppercase hex of the HMAC over the unencoded pairs.
            m.put("sign", hex(hmac(query(m, false))).toUpperCase(Locale.ROOT));
            return Reply.ok(m);
        }
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", o.number);
        biz.put("total_amount", o.moneyAmount);
        biz.put("subject", o.title);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        // Sorted again so the signed pairs follow key order; biz_content is a JSON string of the
        // order.
        Map<String, String> m = new TreeMap<>();
        m.put("app_id", "2021000000000000");
        m.put("biz_content", StandInServer.GSON.toJson(biz));
        m.put("charset", "utf-8");
        m.put("method", "alipay.trade.app.pay");
        m.put("sign_type", "RSA2");
        // time gives minutes only, so ":00" adds the seconds field.
        m.put("timestamp", time(System.currentTimeMillis()) + ":00");
        m.put("version", "1.0");
        // Signed over raw values, while the returned string has URL-encoded values; the Base64
        // sign is encoded too, as it may hold +, / or =.
        String sign = Base64.getEncoder().encodeToString(hmac(query(m, false)));
        return Reply.ok(query(m, true) + "&sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8));
    }

    /** QUERY_ORDER_STATUS: number → {number, status} ("prePay" unless test code changed it). */
    private static Reply orderStatus(Store st, Req r) {
        Order o = st.orders.get(r.s("number"));
        if (o == null) return Reply.fail(404, "没有这个订单");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("number", o.number);
        m.put("status", o.status);
        return Reply.ok(m);
    }

    /** ALIPAY_SIGN: content → {sign}. */
    private static Reply alipaySign(Req r) {
        String content = r.s("content");
        // Empty content is refused instead of signing an empty string.
        if (content.isEmpty()) return Reply.fail(400, "缺少待签名内容");
        return Reply.ok(Map.of("sign", Base64.getEncoder().encodeToString(hmac(content))));
    }

    /** USER_ORDER: userId → {orders:[{number, title, createTime, moneyAmount, deadline, status}]}. */
    private static Reply userOrders(Store st, Req r) {
        String userId = r.s("userId");
        List<Object> list = new ArrayList<>();
        List<Order> all = new ArrayList<>(st.orders.values());
        // Walking from the end lists the user's orders in the reverse of st.orders iteration
        // order.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).userId.equals(userId)) list.add(orderJson(all.get(i)));
        }
        return Reply.ok(Map.of("orders", list));
    }

    /**
     * Pairs follow the map's iteration order; encode URL-encodes values only, never keys.
     */
    private static String query(Map<String, String> m, boolean encode) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : m.entrySet()) {
            String v = encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue();
            parts.add(e.getKey() + "=" + v);
        }
        return String.join("&", parts);
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x on a negative byte adds 256, so -1 prints as ff and each byte is exactly two
        // digits.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String nonce() {
        // 16 random bytes give a 32-character hex nonce.
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /**
     * A new formatter each call, since SimpleDateFormat instances are not thread-safe; output is
     * to the minute in the default time zone.
     */
    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(ms));
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(ms));
    }
}
