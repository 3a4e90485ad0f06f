package com.lantetor.xiaomei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lantetor.xiaomei.tools.SharePreferenceData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Runs the app under Robolectric against one stand-in server on loopback, started before the
 * first application so that WebService takes its address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static final StandInServer server = StandInServer.start(0);

    /**
     * Runs before the first application is made, so its start-up requests reach the server too.
     */
    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("xiaomei.server", server.baseUrl());
    }

    @Before
    public void clearPreferences() {
        // The preferences singleton outlives each test's application.
        SharePreferenceData.getInstance().getSharedPreferences().edit().clear().commit();
    }

    /**
     * Runs the main looper until done says true; replies arrive on worker threads.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
