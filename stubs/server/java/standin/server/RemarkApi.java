// Stand-in server entries for remarks: SPOT_REMARKS, SCENIC_REMARKS, ADD_SPOT_COMMENT,
// ADD_SCENIC_COMMENT, REMARK_REPLIES (list and add), ADD_SUPPORT, USER_REMARKS.
package standin.server;

import standin.server.StandInServer.Part;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Comment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RemarkApi {

    private RemarkApi() {
    }

    static void register(StandInServer server) {
        Store st = server.store();
        server.route("GET", "location/{id}/comments", r -> remarks(st, r, "spot"));
        server.route("GET", "scenic/{id}/comments", r -> remarks(st, r, "scenic"));
        server.route("POST", "location/{id}/comment", r -> addRemark(st, r, "spot"));
        server.route("POST", "scenic/{id}/comment", r -> addRemark(st, r, "scenic"));
        server.route("GET", "comment/{id}/reply", r -> replies(st, r));
        server.route("POST", "comment/{id}/reply", r -> addReply(st, r));
        server.route("POST", "comment/{id}/support", r -> support(st, r));
        server.route("GET", "user/{id}/comments", r -> userRemarks(st, r));
    }

    /** Orders by time: "timeDesc" newest first, otherwise oldest first. */
    private static <T> void sort(List<T> list, String by, java.util.function.ToLongFunction<T> time) {
        Comparator<T> c = Comparator.comparingLong(time);
        list.sort("timeDesc".equals(by) ? c.reversed() : c);
    }

    /** A remark as the app's SpotRemark reads it. */
    private static Map<String, Object> remarkJson(Store st, Comment c) {
        Store.User u = st.users.get(c.userId);
        int replyNumber = 0;
        for (Store.Reply r : st.replies) {
            if (r.commentId == c.commentId) replyNumber++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("commentId", String.valueOf(c.commentId));
        m.put("content", c.content);
        m.put("nickname", u == null ? "" : u.nickname);
        m.put("portraitUri", u == null ? "" : st.url(u.portraitUri));
        m.put("pics", st.urls(c.pics));
        m.put("time", c.time);
        m.put("supportsNumber", c.supports);
        m.put("replyNumber", replyNumber);
        return m;
    }

    private static Reply remarkPage(Store st, Req r, List<Comment> list) {
        sort(list, r.s("by"), c -> c.time);
        List<Comment> page = Store.page(list, r.i("from", 0), r.i("to", 10));
        if (page.isEmpty()) return Reply.none();
        List<Object> out = new ArrayList<>();
        for (Comment c : page) out.add(remarkJson(st, c));
        return Reply.ok(Map.of("comments", out));
    }

    /** SPOT_REMARKS / SCENIC_REMARKS: path id, by, from, to → {comments:[SpotRemark]}; 204 when empty. */
    private static Reply remarks(Store st, Req r, String target) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : st.comments.values()) {
            if (c.target.equals(target) && c.targetId.equals(r.var("id"))) list.add(c);
        }
        return remarkPage(st, r, list);
    }

    /** USER_REMARKS: path userId, by, from, to → {comments:[SpotRemark]}; 204 when empty. */
    private static Reply userRemarks(Store st, Req r) {
        Store.User u = st.user(r.var("id"));
        List<Comment> list = new ArrayList<>();
        for (Comment c : st.comments.values()) {
            if (u != null && c.userId == u.userId) list.add(c);
        }
        return remarkPage(st, r, list);
    }

    /**
     * ADD_SPOT_COMMENT / ADD_SCENIC_COMMENT: multipart, path spotId or scenicId, userId, content,
     * pictures as "file" parts (saved under upload/comment/) → {commentId}.
     */
    private static Reply addRemark(Store st, Req r, String target) {
        String id = r.var("id");
        boolean known = target.equals("spot") ? st.spots.containsKey(id) : st.scenic(id) != null;
        if (!known) return Reply.fail(404, target.equals("spot") ? "没有这个景点" : "没有这个景区");
        Store.User u = st.user(r.s("userId"));
        if (u == null) return Reply.fail(401, "请先登录");
        if (r.s("content").isEmpty() && r.files.isEmpty()) return Reply.fail(400, "请输入评论内容");
        Comment c = new Comment();
        c.commentId = st.nextId();
        c.target = target;
        c.targetId = target.equals("spot") ? id : String.valueOf(st.scenic(id).id);
        c.userId = u.userId;
        c.content = r.s("content");
        c.time = System.currentTimeMillis();
        List<String> pics = new ArrayList<>();
        for (Part p : r.files) {
            pics.add(save(st, "comment/" + c.commentId + "-" + (pics.size() + 1), p));
        }
        c.pics = String.join(",", pics);
        st.comments.put(c.commentId, c);
        return Reply.ok(Map.of("commentId", String.valueOf(c.commentId)));
    }

    /** Saves an uploaded file under the upload root as name + its extension; returns the path. */
    static String save(Store st, String name, Part p) {
        String ext = "png";
        int dot = p.fileName.lastIndexOf('.');
        if (dot >= 0 && dot < p.fileName.length() - 1) ext = p.fileName.substring(dot + 1).toLowerCase();
        String rel = name + "." + ext;
        try {
            Media.write(st.root, rel, p.data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rel;
    }

    /** REMARK_REPLIES (GET): path commentId, by, from, to → {replies:[Reply]}; 204 when empty. */
    private static Reply replies(Store st, Req r) {
        Comment c = st.comments.get(parse(r.var("id")));
        if (c == null) return Reply.fail(404, "没有这条评论");
        List<Store.Reply> list = new ArrayList<>();
        for (Store.Reply reply : st.replies) {
            if (reply.commentId == c.commentId) list.add(reply);
        }
        sort(list, r.s("by"), x -> x.time);
        List<Store.Reply> page = Store.page(list, r.i("from", 0), r.i("to", 20));
        if (page.isEmpty()) return Reply.none();
        List<Object> out = new ArrayList<>();
        for (Store.Reply reply : page) {
            Store.User u = st.users.get(reply.userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nickname", u == null ? "" : u.nickname);
            m.put("portraitUri", u == null ? "" : st.url(u.portraitUri));
            m.put("replyContent", reply.content);
            m.put("replyTime", reply.time);
            out.add(m);
        }
        return Reply.ok(Map.of("replies", out));
    }

    /** REMARK_REPLIES (POST): path commentId, userId, content → {replyId}. */
    private static Reply addReply(Store st, Req r) {
        Comment c = st.comments.get(parse(r.var("id")));
        if (c == null) return Reply.fail(404, "没有这条评论");
        Store.User u = st.user(r.s("userId"));
        if (u == null) return Reply.fail(401, "请先登录");
        if (r.s("content").isEmpty()) return Reply.fail(400, "请输入回复内容");
        Store.Reply reply = new Store.Reply();
        reply.replyId = st.nextId();
        reply.commentId = c.commentId;
        reply.userId = u.userId;
        reply.content = r.s("content");
        reply.time = System.currentTimeMillis();
        st.replies.add(reply);
        return Reply.ok(Map.of("replyId", String.valueOf(reply.replyId)));
    }

    /** ADD_SUPPORT: path "remark", supportIds "4,9" → one more like on each; {supported: count}. */
    private static Reply support(Store st, Req r) {
        if (!"remark".equals(r.var("id"))) return Reply.fail(400, "未知的点赞对象");
        int n = 0;
        for (String id : r.s("supportIds").split(",")) {
            Comment c = st.comments.get(parse(id));
            if (c != null) {
                c.supports++;
                n++;
            }
        }
        return Reply.ok(Map.of("supported", n));
    }

    private static int parse(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
