/*
 * Drives the app's launch and its tab host under Robolectric, against the server that
 * ServerTestBase provides. Each test builds MainActivity through setup(), then reads tab labels
 * and fragments by tag, or sends clicks, touches, key events and lifecycle steps. The
 * FragmentManager's pending transactions are run before any fragment state is read, since a tab
 * click only queues them. The second test calls MyApplication.onCreate() directly and steers it
 * through the shared "lastOpenTime" preference. Several tests also read the static fields of
 * CommonData, which they share.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lantetor.xiaomei.activities.MainActivity;
import com.lantetor.xiaomei.application.MyApplication;
import com.lantetor.xiaomei.fragment.DestinationFragment;
import com.lantetor.xiaomei.fragment.HomePageFragment;
import com.lantetor.xiaomei.sqlite.VisitedSpot;
import com.lantetor.xiaomei.sqlite.VisitedSpotDao;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.XmFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StartTest extends ServerTestBase {

    @Test
    public void appStartsOnTheTabHost() throws Exception {
        // setup() runs create, start and resume, so the views and the first tab's fragment exist
        // once this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MyApplication's start steps: the logo file and the scenic list fetched from the server.
        assertTrue(new File(XmFileUtil.getLogoPath()).exists());
        // The scenic list arrives from the server after launch, so the test waits on the condition
        // instead of reading it once.
        waitFor(() -> CommonData.allScenics != null && CommonData.allScenics.getScenicName().length > 0);

        String[] tabs = {main.getString(R.string.home_page), main.getString(R.string.destination),
                main.getString(R.string.travel_customize), main.getString(R.string.user)};
        // The ids are in the same order as the labels in tabs, so index i pairs a button with its
        // expected label.
        int[] ids = {R.id.btn_home_page, R.id.btn_destination, R.id.btn_travel, R.id.btn_user};
        for (int i = 0; i < ids.length; i++) {
            // Each tab button contains a child text_image_text that holds its label; the lookup is
            // scoped to the button so the same child id is not found in another tab.
            TextView text = main.findViewById(ids[i]).findViewById(R.id.text_image_text);
            assertEquals(tabs[i], text.getText().toString());
        }
        // Tab fragments are tagged with their own label string, which is why the label doubles as
        // the lookup key here.
        Fragment home = main.getFragmentManager().findFragmentByTag(tabs[0]);
        assertTrue(home instanceof HomePageFragment);

        main.findViewById(R.id.btn_destination).performClick();
        // A click only queues the fragment transaction; running it now makes the isAdded and
        // isDetached checks below see the switch.
        main.getFragmentManager().executePendingTransactions();
        Fragment destination = main.getFragmentManager().findFragmentByTag(tabs[1]);
        assertTrue(destination instanceof DestinationFragment);
        assertTrue(destination.isAdded() && !destination.isDetached());
        // Switching tabs detaches the old fragment rather than removing it, so the same home
        // instance is still reachable and reports detached.
        assertTrue(home.isDetached());

        // The first Back only warns; the app stays.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown returning false together with the click_exit toast shows the first Back is
        // consumed as a warning, not a close.
        assertEquals(main.getString(R.string.click_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitedSpotsAreWipedOnlyOnANewDay() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        VisitedSpotDao dao = new VisitedSpotDao(app);
        VisitedSpot spot = new VisitedSpot();
        spot.setSpotId("2794");
        dao.insert(spot);

        // onCreate compares the stored lastOpenTime with today; right after the insert they match,
        // so the one row survives.
        app.onCreate();  // the same day: kept
        assertEquals(1, dao.find().size());

        // Storing an earlier yyyyMMdd value makes the next onCreate see a different day.
        SharePreferenceData.getInstance().addShareData("lastOpenTime", "20000101");
        app.onCreate();  // a later day: wiped, and today is stored
        assertEquals(0, dao.find().size());
        // The stored value must be today's date in the same yyyyMMdd pattern, so a second launch
        // on the same day keeps the spots.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()),
                SharePreferenceData.getInstance().getShareMessage("lastOpenTime"));
        assertNotNull(CommonData.phoneMac);
    }

    /** A finger's tap at the middle of the view, through the window as a touch arrives. */
    private static void touch(MainActivity main, View view) {
        // getLocationInWindow fills the array with x then y, the coordinates that
        // dispatchTouchEvent on the activity expects.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view: for a view at (0, 1800) that is 270 wide and 120 high, x = 0 + 135 =
        // 135 and y = 1800 + 60 = 1860.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sending through the activity rather than the view lets the window's hit-testing pick the
        // target, as with a real finger.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click posts work to the main looper, and the tab switch queues a fragment
        // transaction; both are flushed before returning.
        idle();
        main.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void aTouchOnTheShownHomeTabKeepsTheHomeList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getFragmentManager().findFragmentByTag(main.getString(R.string.home_page));
        // A touch on the tab already shown must not detach and re-add its fragment, and must leave
        // the home list visible.
        touch(main, main.findViewById(R.id.btn_home_page));
        assertTrue(home.isAdded() && !home.isDetached());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_scenic_list).getVisibility());

        // The same touch on another tab does choose it.
        touch(main, main.findViewById(R.id.btn_destination));
        assertTrue(home.isDetached());
    }

    @Test
    public void backFromAnotherScreenATabShowsAloneAndTheShownTabAgainStays() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        FragmentManager fragments = main.getFragmentManager();
        Fragment home = fragments.findFragmentByTag(main.getString(R.string.home_page));
        // Another screen opens over the tabs and closes again.
        controller.pause().stop().restart().start().resume();
        main.findViewById(R.id.btn_destination).performClick();
        fragments.executePendingTransactions();
        assertTrue(home.isDetached());

        // A click on the tab shown keeps it.
        Fragment destination = fragments.findFragmentByTag(main.getString(R.string.destination));
        // A second click on the tab already showing must leave its fragment attached after the
        // restart.
        main.findViewById(R.id.btn_destination).performClick();
        fragments.executePendingTransactions();
        assertTrue(destination.isAdded() && !destination.isDetached());
    }
}
