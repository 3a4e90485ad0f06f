/*
 * Runs each request on a pooled worker thread. doRequest sends form parameters in a GET query or a
 * POST body, and uploadFiles writes a multipart body by hand. Both build the address with url(),
 * which trims the interface path, fills PARAM0 and PARAM1, and prefixes getBaseUrl(). reply()
 * reads the body whatever the status, tries to split it as a JSON envelope, and hands on the raw
 * text and then the parts; an IOException goes to error instead. deliver() moves a call to the
 * main thread only for a HandlerCallBack.
 */
package com.lantetor.xiaomei.tools.web;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.tools.T;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the server on worker threads and splits its {code, message, data} replies.
 * The server's base address is the string resource server_url; the system property
 * xiaomei.server, when set, points runs and tests at another server.
 */
public class WebService {

    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones, with no
     * upper limit.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Fixed once per process and shared by every upload, so it must not occur inside any field
     * value or file content.
     */
    private static final String BOUNDARY = "----xiaomei" + System.currentTimeMillis();
    /**
     * The server's base address, ending with "/". It also sets WebInterface.resourceUrl.
     */
    public static String getBaseUrl() {
        // The property is read on every call, so setting it later takes effect from the next
        // request.
        String url = System.getProperty("xiaomei.server");
        if (url == null || url.isEmpty()) {
            url = T.getStringById(R.string.server_url);
        }
        // A url "x" becomes "x/", and resourceUrl becomes "x/upload"; this rewrite happens on
        // every call.
        String baseUrl = url.endsWith("/") ? url : url + "/";
        WebInterface.resourceUrl = baseUrl + "upload";
        return baseUrl;
    }

    /**
     * @param method 0 GET with params in the query, 1 POST with params in a form body
     * @param params may be null; null values are left out
     * @param values fill PARAM0, PARAM1 of the path in order
     */
    public static void doRequest(final int method, final WebInterface api, final Map<String, Object> params,
                                 final CallBack callBack, final String... values) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String query = encode(params);
                    String url = url(api, values);
                    // For a path "list?type=1" and params {page=2}, the url becomes
                    // "list?type=1&page=2". A method other than 0 or 1 sends a plain GET without
                    // the parameters.
                    if (method == 0 && query.length() > 0) {
                        url += (url.contains("?") ? "&" : "?") + query;
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // setDoOutput must come before getOutputStream, and the body is closed before
                    // reply reads the status.
                    if (method == 1) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    reply(conn, callBack);
                } catch (IOException e) {
                    // Only an IOException reaches error; a RuntimeException ends the task with no
                    // callback.
                    deliverError(callBack, e.toString());
                }
            }
        });
    }

    /**
     * Posts the files as multipart/form-data parts named fileField, with the text fields.
     */
    public static void uploadFiles(final WebInterface api, final String fileField, final List<String> filePaths,
                                   final Map<String, String> fields, final CallBack callBack, final String... values) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url(api, values)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = conn.getOutputStream();
                    // Text fields are written before the files, and their values go in unescaped.
                    if (fields != null) {
                        for (Map.Entry<String, String> field : fields.entrySet()) {
                            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                                    + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
                        }
                    }
                    if (filePaths != null) {
                        for (String path : filePaths) {
                            File file = new File(path);
                            // Every file becomes a part with the same field name, and its filename
                            // is the last path component.
                            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
                                    + "\"; filename=\"" + file.getName()
                                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            InputStream in = new FileInputStream(file);
                            copy(in, out);
                            in.close();
                            // A CRLF ends each part's content before the next boundary line.
                            out.write("\r\n".getBytes("UTF-8"));
                        }
                    }
                    // The closing delimiter "--boundary--" ends the multipart body.
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    reply(conn, callBack);
                } catch (IOException e) {
                    deliverError(callBack, e.toString());
                }
            }
        });
    }

    private static String url(WebInterface api, String... values) throws IOException {
        String path = api.getUrl();
        // The base already ends with "/", so a leading slash is removed to avoid "//".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // At most two values are used and extras are ignored. For example, "/scenic/PARAM0" with
        // "12" gives "scenic/12". A null value becomes the text "null" before it is encoded.
        for (int i = 0; values != null && i < values.length && i < 2; i++) {
            path = path.replace("PARAM" + i, URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
        }
        return getBaseUrl() + path;
    }

    private static String encode(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // Null values are skipped; pairs follow the map's iteration order.
                if (param.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void reply(HttpURLConnection conn, final CallBack callBack) throws IOException {
        // The error stream may be null when the reply has no body, hence the check below.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, body);
            in.close();
        }
        conn.disconnect();
        final String raw = body.toString("UTF-8");
        // The HTTP status and reason phrase are the defaults, replaced only when the body parses
        // as an envelope.
        int code = conn.getResponseCode();
        String message = conn.getResponseMessage();
        String data = null;
        try {
            // A non-object body, a missing "code" or a non-numeric code all throw
            // RuntimeExceptions and fall into the catch. For example,
            // {"code":204,"message":"none"} gives 204, "none" and null data.
            JsonObject envelope = new JsonParser().parse(raw).getAsJsonObject();
            code = envelope.get("code").getAsInt();
            message = text(envelope.get("message"));
            data = text(envelope.get("data"));
        } catch (RuntimeException e) {
            // Not an envelope: the HTTP status and the body stand for it.
            data = raw;
        }
        // These are final copies so the anonymous Runnable can capture them.
        final int fCode = code;
        final String fMessage = message;
        final String fData = data;
        deliver(callBack, new Runnable() {
            @Override
            public void run() {
                // Both methods run in this order on the same thread for every reply.
                callBack.success(raw);
                callBack.success(fCode, fMessage, fData);
            }
        });
    }

    /**
     * A primitive gives its plain text (a JSON string "abc" gives abc, 5 gives "5"), and an object
     * or array gives its JSON text.
     */
    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static void deliverError(final CallBack callBack, final String msg) {
        deliver(callBack, new Runnable() {
            @Override
            public void run() {
                callBack.error(msg);
            }
        });
    }

    private static void deliver(CallBack callBack, Runnable call) {
        // A HandlerCallBack runs later on the main thread, after the worker returns; any other
        // callback runs at once on the worker.
        if (callBack instanceof HandlerCallBack) {
            MAIN.post(call);
        } else {
            call.run();
        }
    }

    /**
     * Copies until end of stream and closes neither stream; the callers close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
