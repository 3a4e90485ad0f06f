package com.lantetor.xiaomei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.FloatWindow;
import com.lantetor.xiaomei.tools.GpsTool;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.T;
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

    @Before
    public void freshProcess() throws Exception {
        // The preferences singleton outlives each test's application.
        SharePreferenceData.getInstance().getSharedPreferences().edit().clear().commit();
        freshStatics();
        T.context = RuntimeEnvironment.getApplication();
        // Robolectric has no media decoder: every source reads as one minute of audio, and a new
        // player answers like a device's in Idle.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((p, sh) -> sh.doSetDataSource(DataSource.toDataSource("idle")));
    }

    /**
     * Cleared after each test too, so that the next application's start finds none of this
     * test's statics (the storage root above all, else every test shares the first one's files).
     * The server outlives the test: the orders made in it (test code alone marks one paid) go.
     */
    @After
    public void leaveNothing() throws Exception {
        finishRequests();
        freshStatics();
        synchronized (server.store()) {
            server.store().orders.clear();
        }
    }

    /**
     * Lets the requests still running end and their replies run in this test. A late reply would
     * run in the next test's main looper, e.g. dismiss a tab's loading dialog whose window lost its
     * pending layout pass when Robolectric cleared the looper between the tests (it then throws).
     */
    protected static void finishRequests() throws Exception {
        Field pool = WebService.class.getDeclaredField("POOL");
        pool.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(null);
        do {
            waitFor(() -> requests.getActiveCount() == 0);
            idle();
        } while (requests.getActiveCount() > 0);
    }

    /** The app's statics outlive each test's application under Robolectric; a new process has none. */
    private static void freshStatics() throws Exception {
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

    private static void clear(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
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
