package com.lantetor.xiaomei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.FloatWindow;
import com.lantetor.xiaomei.tools.GpsTool;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XmLocation;
import com.lantetor.xiaomei.tools.web.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.server.StandInServer;

/**
 * Runs the app under Robolectric against one stand-in server on loopback, started before the
 * first application so that WebService takes its address. Each test starts as a new process
 * would, whichever tests ran before it in this JVM.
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

    /** From now on the app's requests fail as with no network: they go to a closed port. */
    protected static void offline() {
        System.setProperty("xiaomei.server", "http://127.0.0.1:1/");
    }

    /** Each test ends with the server in reach again. */
    @After
    public void online() {
        pointAtServer();
    }

    /** The screens this test made and did not destroy. */
    private final List<Activity> open = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        freshStatics();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) { open.add(a); }
            public void onActivityDestroyed(Activity a) { open.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        });
        T.context = RuntimeEnvironment.getApplication();
        // Robolectric has no media decoder: every source reads as one minute of audio, and a new
        // player answers like a device's in Idle.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((p, sh) -> sh.doSetDataSource(DataSource.toDataSource("idle")));
    }

    /**
     * The test ends as its process would: its requests end, its screens and the player stop, and
     * the next application's start finds none of its statics and preferences (the storage root
     * above all, else every test shares the first one's files). The server outlives the test:
     * the orders made in it (test code alone marks one paid) go.
     */
    @After
    public void leaveNothing() throws Exception {
        finishRequests();
        // The screens left open end, as Robolectric's destroy() ends one; their timers would tick
        // on into later tests (e.g. the spot page's, whose messages then run in another test).
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity a = open.get(i);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            if (a.getWindow().getDecorView().isAttachedToWindow()) {
                a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
            }
        }
        idle();
        // What plays stops as with the process; the player's timer would tick on.
        if (field(XmPlayer.class, "xmPlayer").get(null) != null) {
            UtilPublic.resetPlay();
            idle();
        }
        freshStatics();
        synchronized (server.store()) {
            server.store().orders.clear();
        }
    }

    /**
     * Lets the requests still running end and their replies run in this test. A late reply would
     * run in the next test's main looper, e.g. dismiss a tab's loading dialog whose window lost its
     * pending layout pass when Robolectric cleared the looper between the tests (it then throws).
     * A request that no worker has taken up yet does not count, so a test that needs a reply waits
     * for what it shows.
     */
    protected static void finishRequests() throws Exception {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field(WebService.class, "POOL").get(null);
        do {
            waitFor(() -> requests.getActiveCount() == 0);
            idle();
        } while (requests.getActiveCount() > 0);
    }

    /**
     * The app's statics outlive each test's application under Robolectric; a new process has
     * none. The preferences singleton outlives it too: its preferences are cleared.
     */
    private static void freshStatics() throws Exception {
        SharePreferenceData.getInstance().getSharedPreferences().edit().clear().commit();
        clear(XmPlayer.class, "xmPlayer");
        clear(FloatWindow.class, "floatWindow");
        clear(XmLocation.class, "xmLocation");
        clear(HomeStatus.class, "homeStatus");
        clear(GpsTool.class, "gpsTool");
        clear(ConstantUtil.class, "fileRootPath");
        FloatWindow.isShow = false;
        CommonData.latitude = null;
        CommonData.longitude = null;
        CommonData.locationProvince = "";
        Coupon.couponDialog = null;
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        field(owner, name).set(null, null);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper until done says true; replies arrive on worker threads.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row view of a list or grid item, bound by the screen's own adapter. */
    protected static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of a list's "more" footer, its last row. */
    protected static String footer(ListView list) {
        return text(row(list, list.getCount() - 1), R.id.tv_desc);
    }
}
