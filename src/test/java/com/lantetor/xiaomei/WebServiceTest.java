/*
 * Sends real requests through WebService to the local test server and checks what reaches the
 * callbacks. Each request hands a Reply, or a HandlerCallBack, to WebService and then polls until
 * the reply marks itself done. The cases cover the path and query on a GET, an empty page, a form
 * post, a file upload, an unreachable server, and which thread runs the callback.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.HandlerCallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WebServiceTest extends ServerTestBase {

    /** Keeps what a reply brought. */
    static class Reply implements CallBack {
        /**
         * The fields are volatile because the callbacks write them on another thread while the
         * test thread polls and then reads them.
         */
        volatile String raw, message, data, error;
        volatile int code;
        volatile Thread thread;
        volatile boolean done;

        @Override
        public void success(String result) {
            // Only the raw text is kept here; this callback does not end the wait.
            raw = result;
        }

        @Override
        public void success(int code, String message, String data) {
            this.code = code;
            this.message = message;
            this.data = data;
            thread = Thread.currentThread();
            // done is set last, after code, message, data and thread, so a poll that sees it also
            // sees the values set before it.
            done = true;
        }

        @Override
        public void error(String msg) {
            error = msg;
            done = true;
        }
    }

    private Reply call(int method, WebInterface api, Map<String, Object> params, String... values) throws Exception {
        Reply reply = new Reply();
        WebService.doRequest(method, api, params, reply, values);
        // call blocks until success or error arrives; the raw body's callback alone does not end
        // the wait.
        waitFor(() -> reply.done);
        return reply;
    }

    @Test
    public void getFillsThePathAndQuery() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("from", 0);
        params.put("to", 2);
        params.put("unused", null);
        // "97" fills the path; the extra value "ignored" and the null "unused" parameter must not
        // break the request.
        Reply reply = call(0, WebInterface.LOCATION_LIST_DETAIL, params, "97", "ignored");
        assertEquals(200, reply.code);
        assertTrue(reply.raw.contains("\"code\":200"));
        assertTrue(reply.data.startsWith("["));
        // from 0 to 2 yields two entries, which matches a range that excludes the "to" bound.
        assertEquals(2, new com.google.gson.JsonParser().parse(reply.data).getAsJsonArray().size());
        // A plain CallBack runs on a worker thread, not the main looper's thread.
        assertTrue(reply.thread != RuntimeEnvironment.getApplication().getMainLooper().getThread());
    }

    @Test
    public void anEmptyPageIs204WithoutData() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // A range past the area's last entry gives code 204 and leaves data null.
        params.put("from", 1000);
        params.put("to", 1010);
        Reply reply = call(0, WebInterface.LOCATION_LIST_DETAIL, params, "97");
        assertEquals(204, reply.code);
        assertNull(reply.data);
    }

    @Test
    public void postSendsAForm() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The Chinese text and the "&" must come through form encoding unchanged.
        params.put("feedbackContent", "讲解很清楚 & 好听");
        params.put("personInfo", "13800138000");
        // The size is read first so the new entry can be found at that index afterwards.
        int before = server.store().feedback.size();
        Reply reply = call(1, WebInterface.SUBMIT_OPINION, params);
        assertEquals(200, reply.code);
        assertEquals("讲解很清楚 & 好听", server.store().feedback.get(before).content);
    }

    @Test
    public void uploadSendsTheFileAndFields() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        Reply reply = new Reply();
        WebService.uploadFiles(WebInterface.CHANGE_PORTRAIT, "file", Collections.singletonList(picture.getPath()),
                null, reply, "1");
        waitFor(() -> reply.done);
        assertEquals(200, reply.code);
        // The reply's data is the uploaded file's URL; its first byte must be the 1 that was
        // written.
        InputStream in = new URL(reply.data).openStream();
        assertEquals(1, in.read());
        in.close();
    }

    @Test
    public void noServerReachesError() throws Exception {
        String base = System.getProperty("xiaomei.server");
        // Nothing listens on port 1 of loopback, so the connection is refused and the error
        // callback runs.
        System.setProperty("xiaomei.server", "http://127.0.0.1:1/");
        try {
            Reply reply = call(0, WebInterface.AREA_LIST, null);
            assertNotNull(reply.error);
            // code stays 0 because no success callback ran.
            assertEquals(0, reply.code);
        } finally {
            // The old server address is put back even on failure, so the tests that follow still
            // reach the server.
            System.setProperty("xiaomei.server", base);
        }
    }

    @Test
    public void handlerCallBackRunsOnTheMainThread() throws Exception {
        final Thread[] thread = new Thread[1];
        WebService.doRequest(0, WebInterface.AREA_LIST, null, new HandlerCallBack() {
            @Override
            public void success(int code, String message, String data) {
                thread[0] = Thread.currentThread();
            }
        });
        waitFor(() -> thread[0] != null);
        // A HandlerCallBack posts its result to the main looper, so success runs on the main
        // thread.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }
}
