// Stand-in server entries for users: GET_CODE, LOGIN_OR_REGISTER, VERIFICATION_CODE, CHECK_CODE,
// PHONE_USE, REGISTER, FORGET_PWD, USER_LOGIN, CHANGE_PWD, USER_INFO, CHANGE_PORTRAIT, USER_ROUTES,
// SUBMIT_OPINION. Codes go out through the SMS gateway's stand-in: a line on System.out.
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.SmsCode;
import standin.server.Store.User;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class UserApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** How long a sent code stays valid. */
    private static final long CODE_TTL = 10 * 60 * 1000;

    private UserApi() {
    }

    static void register(StandInServer server) {
        Store st = server.store();
        server.route("GET", "user/{phone}/code", r -> sendCode(st, r, true));
        server.route("POST", "user/loginOrRegister", r -> loginOrRegister(st, r));
        server.route("GET", "user/{phone}/verificationCode", r -> sendCode(st, r, false));
        server.route("POST", "user/{phone}/checkCode", r -> checkCode(st, r));
        server.route("GET", "user/{phone}/phoneUse", r -> byPhone(st, r.var("phone")) == null
                ? Reply.ok() : Reply.fail(208, "该手机号已注册"));
        server.route("POST", "user/register", r -> registerUser(st, r));
        server.route("POST", "user/{phone}/forgetPwd", r -> forgetPassword(st, r));
        server.route("POST", "user/login", r -> login(st, r));
        server.route("POST", "user/change/password", r -> changePassword(st, r));
        server.route("GET", "user/{id}/info", r -> info(st, r));
        server.route("POST", "user/{field}/info", r -> changeInfo(st, r));
        server.route("POST", "user/{id}/picture", r -> portrait(st, r));
        server.route("GET", "user/{id}/routes", r -> routes(st, r));
        server.route("POST", "scenic/feedback", r -> feedback(st, r));
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    private static User byPhone(Store st, String phone) {
        for (User u : st.users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    /** The app's TokenCode.toMD5(): hex MD5 of nonce + timestamp + phone + code, no leading zeros. */
    static String token(SmsCode c) {
        try {
            byte[] d = MessageDigest.getInstance("MD5")
                    .digest((c.nonce + c.timestamp + c.phone + c.code).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, d).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GET_CODE / VERIFICATION_CODE: path phone → a 6-digit code "sent" by SMS (printed);
     * GET_CODE answers {phone, nonce, timestamp}; 208 for a malformed phone number.
     */
    private static Reply sendCode(Store st, Req r, boolean withToken) {
        String phone = r.var("phone");
        if (!validPhone(phone)) return Reply.fail(208, "手机号码不正确");
        SmsCode c = new SmsCode();
        c.phone = phone;
        c.nonce = new BigInteger(64, RANDOM).toString(16);
        c.sentAt = System.currentTimeMillis();
        c.timestamp = String.valueOf(c.sentAt);
        c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        st.codes.put(phone, c);
        System.out.println("SMS to " + phone + ": " + c.code);
        if (!withToken) return Reply.ok();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("phone", phone);
        m.put("nonce", c.nonce);
        m.put("timestamp", c.timestamp);
        return Reply.ok(m);
    }

    /** The live code sent to a phone, or null. */
    private static SmsCode liveCode(Store st, String phone) {
        SmsCode c = st.codes.get(phone);
        return c != null && System.currentTimeMillis() - c.sentAt < CODE_TTL ? c : null;
    }

    /** LOGIN_OR_REGISTER: phone, token (TokenCode.toMD5) → User; a new phone makes a new user. */
    private static Reply loginOrRegister(Store st, Req r) {
        String phone = r.s("phone");
        SmsCode c = liveCode(st, phone);
        if (c == null) return Reply.fail(401, "请先获取验证码");
        if (!token(c).equals(r.s("token"))) return Reply.fail(401, "验证码错误");
        st.codes.remove(phone);
        User u = byPhone(st, phone);
        if (u == null) u = newUser(st, phone, null);
        return Reply.ok(st.userJson(u));
    }

    private static User newUser(Store st, String phone, String password) {
        User u = new User();
        u.userId = st.nextId();
        u.phone = phone;
        u.password = password;
        u.nickname = "游客" + phone.substring(phone.length() - 4);
        u.portraitUri = Media.DEFAULT_PORTRAIT;
        u.sex = "";
        u.city = "";
        st.users.put(u.userId, u);
        return u;
    }

    /** CHECK_CODE: path phone, verificationCode → {phone, nonce, timestamp, code} (TokenCode). */
    private static Reply checkCode(Store st, Req r) {
        String phone = r.var("phone");
        SmsCode c = liveCode(st, phone);
        if (c == null || !c.code.equals(r.s("verificationCode"))) return Reply.fail(400, "验证码错误");
        c.checkToken = token(c);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("phone", phone);
        m.put("nonce", c.nonce);
        m.put("timestamp", c.timestamp);
        m.put("code", c.code);
        return Reply.ok(m);
    }

    /** True when checkToken is the one CHECK_CODE handed out for this phone. */
    private static boolean checked(Store st, String phone, String checkToken) {
        SmsCode c = liveCode(st, phone);
        return c != null && c.checkToken != null && c.checkToken.equals(checkToken);
    }

    /** REGISTER: phone, password, checkToken → User; 208 when the phone is taken. */
    private static Reply registerUser(Store st, Req r) {
        String phone = r.s("phone");
        if (!checked(st, phone, r.s("checkToken"))) return Reply.fail(401, "请先验证手机号");
        if (byPhone(st, phone) != null) return Reply.fail(208, "该手机号已注册");
        if (r.s("password").isEmpty()) return Reply.fail(400, "请输入密码");
        st.codes.remove(phone);
        return Reply.ok(st.userJson(newUser(st, phone, r.s("password"))));
    }

    /** FORGET_PWD: path phone, checkToken, newPassword → 200. */
    private static Reply forgetPassword(Store st, Req r) {
        String phone = r.var("phone");
        if (!checked(st, phone, r.s("checkToken"))) return Reply.fail(401, "请先验证手机号");
        User u = byPhone(st, phone);
        if (u == null) return Reply.fail(404, "该手机号未注册");
        if (r.s("newPassword").isEmpty()) return Reply.fail(400, "请输入新密码");
        st.codes.remove(phone);
        u.password = r.s("newPassword");
        return Reply.ok();
    }

    /** USER_LOGIN: phone, password → User. */
    private static Reply login(Store st, Req r) {
        User u = byPhone(st, r.s("phone"));
        if (u == null || u.password == null || !u.password.equals(r.s("password"))) {
            return Reply.fail(401, "手机号或密码错误");
        }
        return Reply.ok(st.userJson(u));
    }

    /**
     * CHANGE_PWD: userId, oldPassword, newPassword (or password) → 200; the old password must
     * match when the user has one.
     */
    private static Reply changePassword(Store st, Req r) {
        User u = st.user(r.s("userId"));
        if (u == null) return Reply.fail(401, "请先登录");
        String next = r.p("newPassword") != null ? r.s("newPassword") : r.s("password");
        if (next.isEmpty()) return Reply.fail(400, "请输入新密码");
        if (u.password != null && !u.password.equals(r.s("oldPassword"))) return Reply.fail(400, "原密码错误");
        u.password = next;
        return Reply.ok();
    }

    /** USER_INFO (GET): path userId → User. */
    private static Reply info(Store st, Req r) {
        User u = st.user(r.var("id"));
        return u == null ? Reply.fail(404, "没有这个用户") : Reply.ok(st.userJson(u));
    }

    /** USER_INFO (POST): path field (nickname, sex, city), userId, value → User. */
    private static Reply changeInfo(Store st, Req r) {
        User u = st.user(r.s("userId"));
        if (u == null) return Reply.fail(401, "请先登录");
        String value = r.s("value");
        switch (r.var("field")) {
            case "nickname":
                if (value.isEmpty()) return Reply.fail(400, "昵称不能为空");
                u.nickname = value;
                break;
            case "sex":
                u.sex = value;
                break;
            case "city":
                u.city = value;
                break;
            default:
                return Reply.fail(400, "未知的资料项");
        }
        return Reply.ok(st.userJson(u));
    }

    /**
     * CHANGE_PORTRAIT: multipart, path userId (or a userId field), the picture as a "file" part
     * → the new portrait's URL (a bare string). Saved at the upload root: the app copies the
     * picture to the same path under its scenic data folder, whose folders it lists as packages.
     */
    private static Reply portrait(Store st, Req r) {
        if (r.files.isEmpty()) return Reply.fail(400, "没有收到图片");
        User u = st.user(r.var("id"));
        if (u == null && r.p("userId") != null) u = st.user(r.p("userId"));
        String rel = RemarkApi.save(st, "portrait-" + (u == null ? "user" : u.userId) + "-" + st.nextId(),
                r.files.get(0));
        if (u != null) u.portraitUri = rel;
        return Reply.ok(st.url(rel));
    }

    /**
     * USER_ROUTES: path userId, by, from, to → {routes:[{routeName, startTime, endTime,
     * slots:[Spot + time]}]}: the user's visits grouped by area and day; 204 when empty.
     */
    private static Reply routes(Store st, Req r) {
        User u = st.user(r.var("id"));
        Map<String, List<Store.Visit>> groups = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        for (Store.Visit v : st.visits) {
            Store.Spot spot = st.spots.get(v.spotId);
            if (u == null || v.userId != u.userId || spot == null) continue;
            groups.computeIfAbsent(spot.scenicId + "@" + day.format(new Date(v.time)), k -> new ArrayList<>()).add(v);
        }
        List<Map<String, Object>> routes = new ArrayList<>();
        for (List<Store.Visit> visits : groups.values()) {
            visits.sort(Comparator.comparingLong(v -> v.time));
            List<Object> slots = new ArrayList<>();
            for (Store.Visit v : visits) {
                Map<String, Object> spot = st.spotJson(st.spots.get(v.spotId));
                spot.put("time", v.time);
                slots.add(spot);
            }
            Store.Scenic s = st.scenics.get(st.spots.get(visits.get(0).spotId).scenicId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("routeName", s.name);
            m.put("startTime", visits.get(0).time);
            m.put("endTime", visits.get(visits.size() - 1).time);
            m.put("slots", slots);
            routes.add(m);
        }
        Comparator<Map<String, Object>> c = Comparator.comparingLong(m -> (Long) m.get("startTime"));
        routes.sort("timeDesc".equals(r.s("by")) ? c.reversed() : c);
        List<Map<String, Object>> page = Store.page(routes, r.i("from", 0), r.i("to", 10));
        return page.isEmpty() ? Reply.none() : Reply.ok(Map.of("routes", page));
    }

    /** SUBMIT_OPINION: feedbackContent, personInfo → stored. */
    private static Reply feedback(Store st, Req r) {
        if (r.s("feedbackContent").isEmpty()) return Reply.fail(400, "请输入反馈内容");
        Store.Feedback f = new Store.Feedback();
        f.content = r.s("feedbackContent");
        f.contact = r.s("personInfo");
        f.time = System.currentTimeMillis();
        st.feedback.add(f);
        return Reply.ok();
    }
}
