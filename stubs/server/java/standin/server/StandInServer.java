// Stand-in for the app's real server, which cannot be had: a small HTTP server on
// com.sun.net.httpserver + Gson that answers every WebInterface entry the app calls from the seed
// data in stubs/server/seed.json, keeps what the app sends in memory while it runs, and serves
// pictures, audio, offline packages, VR pages, uploads and the APK under /upload/ (the VR pages
// under /VR/ too, where the app names them).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server core: routing by path pattern, query/form/multipart parsing, the {code, message,
 * data} envelope and the static files under /upload/. The entries live in the *Api classes.
 */
public final class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One API entry: its method ("GET", "POST" or "*"), its path pattern and its handler. */
    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    /** Answers one call. */
    interface Handler {
        Reply handle(Req req);
    }

    /** One uploaded file of a multipart/form-data body. */
    public static final class Part {
        public final String field;
        public final String fileName;
        public final byte[] data;

        Part(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** One call: method, path values ({name} segments), parameters and uploaded files. */
    static final class Req {
        final String method;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        Req(String method) {
            this.method = method;
        }

        String var(String name) {
            return vars.get(name);
        }

        /** A parameter, or null when absent. */
        String p(String name) {
            return params.get(name);
        }

        /** A parameter, or "" when absent. */
        String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(s(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** The envelope of an answer; data null leaves "data" out. */
    static final class Reply {
        final int code;
        final String message;
        final Object data;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        static Reply ok(Object data) {
            return new Reply(200, "OK", data);
        }

        static Reply ok() {
            return new Reply(200, "OK", null);
        }

        /** 204: no (more) data. */
        static Reply none() {
            return new Reply(204, "没有更多数据", null);
        }

        static Reply fail(int code, String message) {
            return new Reply(code, message, null);
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final String baseUrl;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(baseUrl, Files.createTempDirectory("standin-server"));
        Media.make(store);
        ScenicApi.register(this);
        SpotApi.register(this);
        RemarkApi.register(this);
        PayApi.register(this);
        UserApi.register(this);
        TripApi.register(this);
        ResourceApi.register(this);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base address the app is pointed at, ending with "/", e.g. "http://127.0.0.1:41234/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** The in-memory data (seed and everything stored while running), for test code. */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println(server.baseUrl());
    }

    /** Adds an entry; pattern segments written {name} match any one segment. */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            List<String> segments = new ArrayList<>();
            for (String s : rawPath.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            if (!segments.isEmpty() && segments.get(0).equals("upload")) {
                serveFile(ex, segments.subList(1, segments.size()));
                return;
            }
            if (!segments.isEmpty() && segments.get(0).equals("VR")) {
                serveFile(ex, segments);
                return;
            }
            Req req = new Req(ex.getRequestMethod().toUpperCase());
            Route route = match(req, segments);
            if (route == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        envelope(Reply.fail(404, "没有这个接口: " + String.join("/", segments))));
                return;
            }
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            readBody(ex, req);
            Reply reply;
            synchronized (store) {
                reply = route.handler.handle(req);
            }
            send(ex, 200, "application/json; charset=utf-8", envelope(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", envelope(Reply.fail(500, "服务器错误: " + e)));
        } finally {
            ex.close();
        }
    }

    private Route match(Req req, List<String> segments) {
        for (Route r : routes) {
            if (!r.method.equals("*") && !r.method.equals(req.method)) {
                continue;
            }
            if (r.pattern.length != segments.size()) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < r.pattern.length && ok; i++) {
                String p = r.pattern[i];
                if (p.startsWith("{")) {
                    vars.put(p.substring(1, p.length() - 1), segments.get(i));
                } else {
                    ok = p.equals(segments.get(i));
                }
            }
            if (ok) {
                req.vars.putAll(vars);
                return r;
            }
        }
        return null;
    }

    private byte[] envelope(Reply reply) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", reply.code);
        env.put("message", reply.message);
        if (reply.data != null) {
            env.put("data", reply.data);
        }
        return GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void readBody(HttpExchange ex, Req req) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
                parseMultipart(body, boundary, req);
            }
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    /** Splits a multipart/form-data body: text parts become parameters, file parts files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.files.add(new Part(name, fileName, data));
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    return item.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Serves a file under the upload root; "x_thumb.png" falls back to "x.png". */
    private void serveFile(HttpExchange ex, List<String> segments) throws IOException {
        Path root = store.root;
        Path file = root.resolve(String.join("/", segments)).normalize();
        if (!file.startsWith(root) || segments.isEmpty()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!Files.isRegularFile(file) && file.getFileName().toString().contains("_thumb.")) {
            file = file.resolveSibling(file.getFileName().toString().replace("_thumb.", "."));
        }
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", contentType(file.toString()));
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        // "Range: bytes=N-" or "bytes=N-M" (a resumed download) gets 206 with that part.
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] se = range.substring(6).split("-", -1);
            long start = Long.parseLong(se[0]);
            long end = se[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
            if (start >= data.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(data, (int) start, part, 0, part.length);
            send(ex, 206, contentType(file.toString()), part);
            return;
        }
        send(ex, 200, contentType(file.toString()), data);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
