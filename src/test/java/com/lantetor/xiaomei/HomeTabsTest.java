/*
 * Drives the home tab, the destination tab, the area picker and the scenic search through the
 * app's own activities against the local server's store, and checks the rows and screens a user
 * would see. The helpers read the list's names, click rows and drain started intents. homeTab
 * builds MainActivity and waits until the six hot areas have loaded. Several tests change the
 * shared store, such as like counts or added areas, and restore it in a finally block so later
 * tests see the original data. Results between screens are handed on by hand with receiveResult,
 * in the order the app would deliver them.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantetor.xiaomei.activities.AreaChooseActivity;
import com.lantetor.xiaomei.activities.AreaSearchActivity;
import com.lantetor.xiaomei.activities.HomeActivity;
import com.lantetor.xiaomei.activities.MainActivity;
import com.lantetor.xiaomei.activities.RemarkActivity;
import com.lantetor.xiaomei.activities.ScenicListActivity;
import com.lantetor.xiaomei.activities.ScenicSearchActivity;
import com.lantetor.xiaomei.adapter.AreaSearchAdapter;
import com.lantetor.xiaomei.adapter.ScenicSearchAdapter;
import com.lantetor.xiaomei.fragment.HomePageFragment;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.XmLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.Store;

/**
 * Issue 5: the home and destination tabs, the area picker and the scenic search, through the
 * app's own screens against the stand-in server.
 */
public class HomeTabsTest extends ServerTestBase {

    /**
     * The six areas the home tab lists by default, in their expected order; tests compare whole
     * lists against this.
     */
    private static final List<String> HOT = Arrays.asList("武侯祠", "大熊猫繁育基地", "都江堰", "杜甫草堂", "故宫博物院", "西湖");

    /** The names the list shows, top to bottom. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Stops before the footer rows so only area rows are read; this relies on footers coming
        // after the data rows in the adapter.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(text(row(list, i), R.id.tv_name));
        }
        return names;
    }

    private static void pick(AbsListView list, int i) {
        // Passes the row's view together with its position and id, so the list's item-click
        // listener gets what a real tap would give it.
        list.performItemClick(row(list, i), i, i);
    }

    /** The next screen a started of the given class, skipping others (the overlay settings). */
    private static Intent next(Activity a, Class<?> screen) {
        Intent intent;
        // Every non-matching intent is consumed and dropped, so a later call cannot find it. When
        // nothing matches, null is returned and a caller's getStringExtra fails on it.
        while ((intent = shadowOf(a).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static MainActivity homeTab() throws Exception {
        // setup() runs create, start and resume, so the fragment is attached and its first request
        // is on its way.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.lv_scenic_list);
        // Waits for the server reply, because the six rows arrive asynchronously.
        waitFor(() -> names(list).size() == HOT.size());
        return main;
    }

    /** Types into a search screen's field and waits past its 500 ms pause for the list. */
    private static void search(Activity a, String keyword, final Class<?> adapter) throws Exception {
        ((EditText) a.findViewById(R.id.et_search)).setText(keyword);
        final ListView list = (ListView) a.findViewById(R.id.lv_search);
        // The adapter's type changes only when search results replace whatever the list showed
        // before, so this is the sign that the search has answered.
        waitFor(() -> adapter.isInstance(list.getAdapter()));
    }

    @Test
    public void homeTabListsHotAreasRefreshesAndOpensAnAreaOrItsRemarks() throws Exception {
        // Waiting for all six rows first means every row index used below exists.
        MainActivity main = homeTab();
        ListView list = (ListView) main.findViewById(R.id.lv_scenic_list);
        assertEquals(HOT, names(list));
        assertEquals("没有更多了", footer(list));
        // The home tab is a root screen, so it shows no back arrow.
        assertEquals(View.GONE, main.findViewById(R.id.iv_return).getVisibility());

        // A pull reloads the list in place with the server's new counts.
        Store.Scenic first = server.store().scenics.get(97);
        // Row 0 is area 97. If its count was 128 before, the list must show 138 after the refresh.
        first.supports += 10;
        try {
            final String before = text(row(list, 0), R.id.tv_like);
            HomePageFragment.getInstance().onRefresh();
            // Waiting only for six rows could pass on the old data, so the wait also requires the
            // like text to have changed.
            waitFor(() -> names(list).size() == HOT.size() && !text(row(list, 0), R.id.tv_like).equals(before));
            assertEquals(String.valueOf(Integer.parseInt(before) + 10), text(row(list, 0), R.id.tv_like));
            assertEquals(HOT, names(list));
        } finally {
            // Restored even if an assert fails, so other tests see the store's original count.
            first.supports -= 10;
        }

        row(list, 0).findViewById(R.id.iv_scenic_image).performClick();
        // The picture opens the area's page, with the id of row 0.
        Intent page = next(main, HomeActivity.class);
        assertEquals("97", page.getStringExtra("scenicId"));

        // The comment area of row 1 opens the remarks of area 150, flagged as remarks about a
        // scenic area rather than something else.
        row(list, 1).findViewById(R.id.rl_comment).performClick();
        Intent remarks = next(main, RemarkActivity.class);
        assertEquals("150", remarks.getStringExtra("scenicId"));
        assertTrue(remarks.getBooleanExtra("isScenic", false));
    }

    @Test
    public void loadingMoreAtTheEndStopsOnTheServersNoMoreData() throws Exception {
        // Ten areas fill the first page exactly, so only the next page's 204 tells the end.
        List<Integer> added = new ArrayList<>();
        // Six hot areas plus these four make ten. Their positions run 121.51 to 121.54, and their
        // hotRank values run 101 to 104.
        for (int i = 1; i <= 4; i++) {
            Store.Scenic s = new Store.Scenic();
            s.id = 9000 + i;
            s.name = "测试景区" + i;
            s.province = "浙江";
            s.city = "宁波";
            s.position = "121.5" + i + ",29.87";
            s.hotRank = 100 + i;
            server.store().scenics.put(s.id, s);
            added.add(s.id);
        }
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ListView list = (ListView) main.findViewById(R.id.lv_scenic_list);
            // The footer still says there may be more, because a full page alone cannot show that
            // the list has ended.
            waitFor(() -> names(list).size() == 10);
            assertEquals("加载更多", footer(list));

            // Selecting the last position and laying the list out at 480 by 800 gives it real
            // child views, so the scroll handler can see that the end is visible.
            list.setSelection(list.getAdapter().getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            // Calls the scroll listener directly, as a fling coming to rest would, which makes the
            // fragment ask for the next page.
            HomePageFragment.getInstance().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> "没有更多了".equals(footer(list)));
            // The empty next page adds no rows; the tenth row stays the area with the highest
            // added hotRank.
            assertEquals(10, names(list).size());
            assertEquals("测试景区4", names(list).get(9));
        } finally {
            // Removes the added areas even when an assert fails, so the other tests still see six
            // hot areas.
            for (Integer id : added) {
                server.store().scenics.remove(id);
            }
        }
    }

    @Test
    public void aLikeReachesTheServerAndIsCancelled() throws Exception {
        MainActivity main = homeTab();
        ListView list = (ListView) main.findViewById(R.id.lv_scenic_list);
        // The same row view is kept across both clicks, to check that it updates in place.
        final View row = row(list, 0);
        // Both icons show; the like icon's picture changes with the like.
        assertNotNull(((ImageView) row.findViewById(R.id.iv_comment)).getDrawable());
        // getCurrent() gives the state-dependent picture currently drawn, so an identity check
        // shows whether the selected state changed it.
        Drawable notLiked = ((ImageView) row.findViewById(R.id.iv_like)).getDrawable().getCurrent();
        row.findViewById(R.id.rl_like).performClick();
        // The count goes up at once on screen, from 128 to 129, before the server has answered.
        assertEquals("129", text(row, R.id.tv_like));
        assertTrue(row.findViewById(R.id.iv_like).isSelected());
        assertNotSame(notLiked, ((ImageView) row.findViewById(R.id.iv_like)).getDrawable().getCurrent());
        // The app stores the server's like id under the key "970". The test waits until the
        // server's reply has been saved there.
        waitFor(() -> SharePreferenceData.getInstance().getShareMessage("970") != null);
        final String likeId = SharePreferenceData.getInstance().getShareMessage("970");
        // The like id read back locally must name a real impression on the server, for area 97
        // with action type 0.
        Store.Impression like = server.store().impressions.get(likeId);
        assertEquals(97, like.scenicId);
        assertEquals(0, like.actionType);
        // A new row of the list shows the like too.
        assertTrue(row(list, 0).findViewById(R.id.iv_like).isSelected());

        // A second tap cancels the like: the count goes back to 128, the icon is deselected, and
        // the server's impression is deleted.
        row.findViewById(R.id.rl_like).performClick();
        assertEquals("128", text(row, R.id.tv_like));
        assertFalse(row.findViewById(R.id.iv_like).isSelected());
        waitFor(() -> !server.store().impressions.containsKey(likeId));
    }

    @Test
    public void destinationTabPickOpensTheAreasList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_destination).performClick();
        // The tab switch is posted to the main looper, so the looper is idled to let it run before
        // the grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final GridView grid = (GridView) main.findViewById(R.id.gv_provinces_Cities);
        waitFor(() -> grid.getAdapter() != null);
        // The grid starts with the whole-country entry, followed by the provinces.
        assertEquals(Arrays.asList("全国", "四川", "北京", "浙江", "陕西"), Arrays.asList(
                grid.getAdapter().getItem(0), grid.getAdapter().getItem(1), grid.getAdapter().getItem(2),
                grid.getAdapter().getItem(3), grid.getAdapter().getItem(4)));
        assertEquals(View.GONE, main.findViewById(R.id.iv_return).getVisibility());

        pick(grid, 1);
        Intent open = next(main, ScenicListActivity.class);
        assertEquals("四川", open.getStringExtra("area"));
        // Picking an area opens the list on top and leaves the tab screen running.
        assertFalse(main.isFinishing());

        // The received intent is used to build the area list, so the activity sees exactly the
        // extras it would get on a device.
        Activity areaList = Robolectric.buildActivity(ScenicListActivity.class, open).setup().get();
        final ListView list = (ListView) areaList.findViewById(R.id.lv_scenic_list);
        waitFor(() -> names(list).size() == 4);
        assertEquals(Arrays.asList("武侯祠", "大熊猫繁育基地", "都江堰", "杜甫草堂"), names(list));
        // The area label carries two trailing spaces after the name.
        assertEquals("四川  ", text(areaList.getWindow().getDecorView(), R.id.tv_area));
        areaList.findViewById(R.id.iv_return).performClick();
        assertTrue(areaList.isFinishing());
    }

    @Test
    public void areaPickerSearchesAreasKeepsAHistoryAndSetsTheHomeList() throws Exception {
        MainActivity main = homeTab();
        main.findViewById(R.id.tv_area).performClick();
        Intent chooseIntent = next(main, AreaChooseActivity.class);
        Activity choose = Robolectric.buildActivity(AreaChooseActivity.class, chooseIntent).setup().get();
        choose.findViewById(R.id.rl_search).performClick();
        Intent searchIntent = next(choose, AreaSearchActivity.class);
        Activity search = Robolectric.buildActivity(AreaSearchActivity.class, searchIntent).setup().get();

        // A keyword cleared within the pause sends no search.
        EditText field = (EditText) search.findViewById(R.id.et_search);
        // Setting a keyword and clearing it within the 500 ms pause, then sleeping 800 ms and
        // idling, lets any pending search fire. None should fire, because the field is empty
        // again.
        field.setText("成");
        field.setText("");
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ListView) search.findViewById(R.id.lv_search)).getAdapter() instanceof AreaSearchAdapter);

        search(search, "成都", AreaSearchAdapter.class);
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        // One city matches, and its row lists that city's areas.
        assertEquals(1, results.getAdapter().getCount());
        View city = row(results, 0);
        assertEquals("成都", text(city, R.id.tv_city));
        assertEquals("武侯祠", text(city, R.id.tv_scenic1));
        assertEquals("大熊猫繁育基地", text(city, R.id.tv_scenic2));
        pick(results, 0);
        assertTrue(search.isFinishing());
        // The search screen finishes with result code 2, and its result intent is passed on by
        // hand to the picker below.
        assertEquals(2, shadowOf(search).getResultCode());

        shadowOf(choose).receiveResult(searchIntent, 2, shadowOf(search).getResultIntent());
        assertTrue(choose.isFinishing());
        // The picker relays the area to the home tab with result code 1.
        assertEquals(1, shadowOf(choose).getResultCode());
        assertEquals("成都", shadowOf(choose).getResultIntent().getStringExtra("area"));

        shadowOf(main).receiveResult(chooseIntent, 1, shadowOf(choose).getResultIntent());
        final ListView list = (ListView) main.findViewById(R.id.lv_scenic_list);
        // 成都 has three of the hot areas; 都江堰 is in 四川 but is not listed under this city.
        waitFor(() -> names(list).size() == 3);
        assertEquals(Arrays.asList("武侯祠", "大熊猫繁育基地", "杜甫草堂"), names(list));
        assertEquals("成都  ", text(main.getWindow().getDecorView(), R.id.tv_area));

        // The next search shows the picked area as history, and picking it is not stored twice.
        Activity again = Robolectric.buildActivity(AreaSearchActivity.class, searchIntent).setup().get();
        ListView history = (ListView) again.findViewById(R.id.lv_search);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("成都", text(row(history, 0), R.id.tv_history_item));
        pick(history, 0);
        assertEquals("成都", shadowOf(again).getResultIntent().getStringExtra("area"));
        Activity third = Robolectric.buildActivity(AreaSearchActivity.class, searchIntent).setup().get();
        // Picking an entry that is already in the history leaves the count at one.
        assertEquals(1, ((ListView) third.findViewById(R.id.lv_search)).getAdapter().getCount());
    }

    @Test
    public void scenicSearchOpensTheAreaKeepsAHistoryAndClearsIt() throws Exception {
        MainActivity main = homeTab();
        main.findViewById(R.id.rl_scenic_search).performClick();
        Intent searchIntent = next(main, ScenicSearchActivity.class);
        Activity search = Robolectric.buildActivity(ScenicSearchActivity.class, searchIntent).setup().get();
        // The keyword matches part of one area's name.
        search(search, "熊猫", ScenicSearchAdapter.class);
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("大熊猫繁育基地", text(row(results, 0), R.id.tv_search_data));
        assertEquals("成都", text(row(results, 0), R.id.tv_scenic_city));
        pick(results, 0);
        assertEquals(2, shadowOf(search).getResultCode());

        // A scenic pick coming back to the home tab opens that area's page directly.
        shadowOf(main).receiveResult(searchIntent, 2, shadowOf(search).getResultIntent());
        assertEquals("150", next(main, HomeActivity.class).getStringExtra("scenicId"));

        Activity again = Robolectric.buildActivity(ScenicSearchActivity.class, searchIntent).setup().get();
        ListView history = (ListView) again.findViewById(R.id.lv_search);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("大熊猫繁育基地", text(row(history, 0), R.id.tv_history_item));
        // Clearing the history empties the list and hides the history heading. A new screen then
        // sets no adapter at all.
        again.findViewById(R.id.tv_clean_history).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, again.findViewById(R.id.tv_history).getVisibility());
        Activity third = Robolectric.buildActivity(ScenicSearchActivity.class, searchIntent).setup().get();
        assertNull(((ListView) third.findViewById(R.id.lv_search)).getAdapter());
    }

    @Test
    public void nearestFirstAndTheLocatedProvinceOnceLocated() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = homeTab();
        ListView list = (ListView) main.findViewById(R.id.lv_scenic_list);
        // No location yet, the areas' GPS file in (fetched at the start; GpsTool reloads in the
        // same reply, after the name is stored): the distance tab says so and the hot list stays.
        waitFor(() -> !SharePreferenceData.getInstance().getShareData("fileName").isEmpty());
        finishRequests();
        main.findViewById(R.id.tv_distance).performClick();
        // With no fix yet, the tap only shows a toast and leaves the hot order.
        assertEquals(app.getString(R.string.location_false), ShadowToast.getTextOfLatestToast());
        assertEquals(HOT, names(list));

        locateAtDujiangyan();

        main.findViewById(R.id.tv_distance).performClick();
        // Waits for the reorder itself, because the row count alone is already six before the
        // sort.
        waitFor(() -> names(list).size() == HOT.size() && names(list).get(0).equals("都江堰"));
        assertEquals(Arrays.asList("都江堰", "杜甫草堂", "武侯祠", "大熊猫繁育基地", "故宫博物院", "西湖"), names(list));
        // The fix lies on 都江堰, so its distance rounds to zero.
        assertEquals("0 km", text(row(list, 0), R.id.tv_distance));

        // Robolectric's Geocoder names no place for the fix; the province is the one it would name.
        CommonData.locationProvince = "四川";
        main.findViewById(R.id.tv_area).performClick();
        Intent chooseIntent = next(main, AreaChooseActivity.class);
        Activity choose = Robolectric.buildActivity(AreaChooseActivity.class, chooseIntent).setup().get();
        TextView located = (TextView) choose.findViewById(R.id.tv_location);
        assertEquals("四川", located.getText().toString());
        // Tapping the located province returns it exactly as a picked area would.
        located.performClick();
        assertEquals("四川", shadowOf(choose).getResultIntent().getStringExtra("area"));
    }

    /** A fix near 都江堰 arrives after the home tab was built, as on a phone. */
    private static void locateAtDujiangyan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Location access is granted before the fix is simulated, so the app's location code can
        // use it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location dujiangyan = new Location(LocationManager.GPS_PROVIDER);
        dujiangyan.setLongitude(103.6057);
        dujiangyan.setLatitude(31.0026);
        // The current time gives the fix a fresh timestamp.
        dujiangyan.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(dujiangyan);
        // What the version check does at start.
        XmLocation.startXmLocation();
        // Done once CommonData holds the fix; the distance sort reads the latitude from there.
        waitFor(() -> CommonData.latitude != null);
    }

    @Test
    public void theFirstDistanceTapInAPickedAreaListsNearestFirst() throws Exception {
        MainActivity main = homeTab();
        // Lets the GPS file and other start-up requests finish, so none of their replies land
        // after the distance tap.
        waitFor(() -> !SharePreferenceData.getInstance().getShareData("fileName").isEmpty());
        finishRequests();
        locateAtDujiangyan();
        main.findViewById(R.id.tv_area).performClick();
        Intent chooseIntent = next(main, AreaChooseActivity.class);
        // Delivers the picker's result directly, with code 1 and area 四川, without opening the
        // picker screen.
        shadowOf(main).receiveResult(chooseIntent, 1, new Intent().putExtra("area", "四川"));
        final ListView list = (ListView) main.findViewById(R.id.lv_scenic_list);
        waitFor(() -> names(list).size() == 4);
        // The area's reload has to settle first; otherwise the distance tap would race with it.
        finishRequests();

        main.findViewById(R.id.tv_distance).performClick();
        // The first distance tap in the picked area already sorts its four rows, nearest first.
        waitFor(() -> names(list).size() == 4 && names(list).get(0).equals("都江堰"));
        assertEquals(Arrays.asList("都江堰", "杜甫草堂", "武侯祠", "大熊猫繁育基地"), names(list));
    }
}
