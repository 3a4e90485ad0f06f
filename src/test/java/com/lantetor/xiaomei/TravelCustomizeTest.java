/*
 * Covers trip customisation end to end against the test server. It runs from the travel tab and
 * the destination chooser, through plan creation and its day list, saving and deleting trips, and
 * the request screen's limits, down to TimeUtil's day splitting. Screens are built one at a time
 * with Robolectric. Each next screen is read from the intent the previous one started, and
 * for-result pairs are wired by hand with receiveResult, so the order of building and handing back
 * results matters. Helpers find list rows by text, wait for an asynchronously started activity,
 * open a request screen for an area, and compute straight-line kilometres from "lng,lat" strings.
 * The test data must keep the seed positions the expected legs are derived from.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantetor.xiaomei.activities.DestinationActivity;
import com.lantetor.xiaomei.activities.MainActivity;
import com.lantetor.xiaomei.activities.MyTripActivity;
import com.lantetor.xiaomei.activities.PlanSearchActivity;
import com.lantetor.xiaomei.activities.RouteCustomizationActivity1;
import com.lantetor.xiaomei.activities.SpecificPlanActivity1;
import com.lantetor.xiaomei.activities.UserLoginActivity;
import com.lantetor.xiaomei.bean.travel.TravelData;
import com.lantetor.xiaomei.calcute.AMapUtils;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.calcute.TimeUtil;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.SharePreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class TravelCustomizeTest extends ServerTestBase {

    /** Clicks the row of the list (or grid) whose view shows text. */
    private static void clickRow(AdapterView<?> list, String text) {
        // adapter.getView with a null convertView inflates a fresh row for each position, so rows
        // off screen are checked too.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Since && binds tighter than ||, this matches either a row that is itself a TextView
            // with the text, or a row whose tv_history child shows it.
            if (row instanceof TextView && text.equals(((TextView) row).getText().toString())
                    || row.findViewById(R.id.tv_history) != null
                    && text.equals(((TextView) row.findViewById(R.id.tv_history)).getText().toString())) {
                // The position is also passed as the id; the screens under test are clicked with
                // it as their item id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reaching here means no row showed the text, which fails the test with that text in the
        // message.
        throw new AssertionError("no row " + text);
    }

    private static Intent startedFor(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda record the intent it polled, since a captured local
        // must be effectively final.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A trip request for destination (an area), opened as the tab would open it. */
    private static RouteCustomizationActivity1 request(String destination) {
        // "type" set to "区域" marks the destination as an area rather than a single scenic area;
        // the tab passes these same two extras.
        Intent intent = new Intent().putExtra("destination", destination).putExtra("type", "区域");
        return Robolectric.buildActivity(RouteCustomizationActivity1.class, intent).setup().get();
    }

    private static double km(String from, String to) {
        // Positions are "longitude,latitude", so a[0] and b[0] are longitudes; the distance call
        // is taken to return metres, and dividing by 1000 gives km.
        String[] a = from.split(","), b = to.split(",");
        return AMapUtils.calculateLineDistance(Double.parseDouble(a[0]),
                Double.parseDouble(a[1]), Double.parseDouble(b[0]), Double.parseDouble(b[1])) / 1000;
    }

    @Test
    public void tabAndChooserBuildTwoDestinationPlan() throws Exception {
        // The tab loads what it lists when it has not got it yet.
        CommonData.allCities = null;
        // With both lists cleared, the tab has to fetch them itself, which the waitFor on the
        // sorted list then checks.
        CommonData.allScenics = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_travel).performClick();
        shadowOf(main.getMainLooper()).idle();
        ListView sorted = (ListView) main.findViewById(R.id.lv_sort);
        waitFor(() -> sorted.getAdapter().getCount() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.iv_return).getVisibility());
        // Clearing what the tab started so far makes the next getNextStartedActivity return the
        // search button's start.
        shadowOf(main).clearNextStartedActivities();

        // As a tab, its search goes on to the trip request, and so does a pick from its list.
        main.findViewById(R.id.iv_search).performClick();
        // When opened as a tab, the search intent carries no fromActivity extra; that extra is
        // what sends a chooser's result back instead of on to a request.
        assertNull(shadowOf(main).getNextStartedActivity().getStringExtra("fromActivity"));
        clickRow(sorted, "成都");
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteCustomizationActivity1.class.getName(), first.getComponent().getClassName());

        RouteCustomizationActivity1 route = Robolectric.buildActivity(RouteCustomizationActivity1.class, first).setup().get();
        AdapterView<?> themes = (AdapterView<?>) route.findViewById(R.id.themes);
        // Position 1 of the theme list is the second theme, id 2.
        themes.performItemClick(null, 1, 1); // 人文历史, theme 2
        // Raises the trip from 1 to 2 days, so there is room for a second day's stop.
        route.findViewById(R.id.iv_adds).performClick();

        // Add a scenic area through the destination chooser's search; the pick comes back.
        route.findViewById(R.id.tv_add_destination).performClick();
        // The chooser is started for a result, so its intent comes from the for-result queue, not
        // from the plain started list.
        Intent choose = shadowOf(route).getNextStartedActivityForResult().intent;
        DestinationActivity chooser = Robolectric.buildActivity(DestinationActivity.class, choose).setup().get();
        // Robolectric does not set a calling activity by itself; naming the route screen makes the
        // chooser act as a for-result picker and show its return button.
        shadowOf(chooser).setCallingActivity(new ComponentName(route, RouteCustomizationActivity1.class));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_return).getVisibility());
        chooser.findViewById(R.id.tv_scenic).performClick();
        waitFor(() -> CommonData.allScenics != null);
        chooser.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(chooser).getNextStartedActivityForResult().intent;
        PlanSearchActivity searchScreen = Robolectric.buildActivity(PlanSearchActivity.class, search).setup().get();
        ((EditText) searchScreen.findViewById(R.id.et_search)).setText("都江");
        clickRow((AdapterView<?>) searchScreen.findViewById(R.id.lv_search), "都江堰");
        // The search screen's result is fed to the chooser by hand; the chooser then sets its own
        // result and finishes.
        shadowOf(chooser).receiveResult(search, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());
        assertTrue(chooser.isFinishing());
        // Passing the chooser's intent lets the shadow match this result to the tv_add_destination
        // request.
        shadowOf(route).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("都江堰", ((TextView) route.findViewById(R.id.tv_destination)).getText().toString());

        // Without this clear, getNextStartedActivity would return the chooser's or the search
        // screen's intent rather than the plan.
        shadowOf(route).clearNextStartedActivities(); // the chooser's and search's starts
        route.findViewById(R.id.tv_create_route).performClick();
        // Creating the route waits on the server, so the plan screen's start is polled for rather
        // than read at once.
        Intent planIntent = startedFor(route);
        assertEquals(SpecificPlanActivity1.class.getName(), planIntent.getComponent().getClassName());

        // 成都 with history: 武侯祠 and 杜甫草堂 fill one day; 都江堰 takes the next. The legs come
        // from the seed's positions: straight lines at 40 km/h, in km and hours.
        List<? extends List<SceneryNode>> days = new Gson().fromJson(planIntent.getStringExtra("result"), TravelData.class).getData();
        assertEquals(2, days.size());
        assertEquals("武侯祠", days.get(0).get(0).getName());
        assertEquals("杜甫草堂", days.get(0).get(1).getName());
        assertEquals("都江堰", days.get(1).get(0).getName());
        // Leg 1 joins 武侯祠 to 杜甫草堂, leg 2 joins 杜甫草堂 to 都江堰; the coordinates are the seed positions
        // of those stops.
        double leg1 = km("104.0476,30.6462", "104.0288,30.6601");
        double leg2 = km("104.0288,30.6601", "103.6057,31.0026");
        assertEquals(leg1, days.get(0).get(0).getDistancetonextnode(), 0.01);
        assertEquals(leg2, days.get(0).get(1).getDistancetonextnode(), 0.01);
        // Duration is in hours at 40 km/h: a 50 km leg would give 50 / 40 = 1.25 h.
        assertEquals(leg2 / 40, days.get(0).get(1).getDurationtonextnode(), 0.001);
        // The last stop of the plan has no next stop, so its distance is exactly 0.
        assertEquals(0, days.get(1).get(0).getDistancetonextnode(), 0);

        SpecificPlanActivity1 plan = Robolectric.buildActivity(SpecificPlanActivity1.class, planIntent).setup().get();
        View row = ((RecyclerView) plan.findViewById(R.id.rv_scenic_plan)).getChildAt(0);
        assertEquals("距下一景点：" + new DecimalFormat("#0.0").format(leg1) + "公里",
                ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        // Minutes are truncated, not rounded: a 2.4 km leg gives 2.4 / 40 * 60 = 3.6, shown as 3.
        assertEquals("驾车约" + (int) (leg1 / 40 * 60) + "分钟", ((TextView) row.findViewById(R.id.tv_need_time)).getText().toString());

        // Jump to day 2 from the day list.
        plan.findViewById(R.id.tv_day).performClick();
        // The day list opens in a PopupWindow, which is reached through the application shadow,
        // not through the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> dayList = (AdapterView<?>) popup.getContentView().findViewById(R.id.lv_day);
        assertEquals(2, dayList.getAdapter().getCount());
        // Position 1 picks the second day; choosing closes the popup and renames the day button.
        dayList.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("第2天", ((TextView) plan.findViewById(R.id.tv_day)).getText().toString());
    }

    private static String onePlaceTrip(String name, String position) {
        // The JSON holds one day with one stop in the city 成都; the stop name and its "lng,lat"
        // position fill the gaps.
        return "{\"data\":[[{\"id\":1,\"name\":\"" + name + "\",\"position\":\"" + position
                + "\",\"city\":\"成都\",\"address\":\"地址：成都\",\"visittime\":2.5,\"nightvisit\":\"0\"}]]}";
    }

    @Test
    public void savedTripsShowInMyTripsOpenReadOnlyAndDeleteTogether() throws Exception {
        String[] trips = {onePlaceTrip("武侯祠", "104.0476,30.6462"), onePlaceTrip("杜甫草堂", "104.0288,30.6601"),
                onePlaceTrip("都江堰", "103.6057,31.0026")};
        // Emptying the server's trip store first makes the counts below start from zero.
        server.store().trips.clear();
        for (int i = 0; i < trips.length; i++) {
            Intent intent = new Intent().putExtra("result", trips[i]);
            SpecificPlanActivity1 plan = Robolectric.buildActivity(SpecificPlanActivity1.class, intent).setup().get();
            if (i == 0) {
                // Saving needs a signed-in user.
                plan.findViewById(R.id.tv_save).performClick();
                // Without a userId preference, saving shows this toast and opens the login screen
                // instead of calling the server.
                assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
                assertEquals(UserLoginActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
                SharePreferenceData.getInstance().addShareData("userId", "1");
            }
            plan.findViewById(R.id.tv_save).performClick();
            // A copy of i + 1 is taken because the lambda needs an effectively final value; each
            // save must raise the stored count by exactly one.
            int saved = i + 1;
            waitFor(() -> server.store().trips.size() == saved && "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        }

        MyTripActivity myTrips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        ListView list = (ListView) myTrips.findViewById(R.id.lv_my_trip);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // The list shows the newest trip first, so row 0 is the last saved, 都江堰, titled with its
        // one day.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("都江堰1日游行程", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());

        // Nothing chosen: nothing is deleted.
        myTrips.findViewById(R.id.tv_manage).performClick();
        myTrips.findViewById(R.id.tv_delete).performClick();
        assertEquals("请选择要删除的行程", ShadowToast.getTextOfLatestToast());

        // The two newest go at once; the one left opens as itself, read-only.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_selected).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_selected).performClick();
        // With rows 0 and 1 ticked, one delete call removes both newest trips, leaving only the
        // first saved.
        myTrips.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.store().trips.size());
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(myTrips).getNextStartedActivity();
        // Opening a saved trip passes back the exact JSON that was saved, not a rebuilt one.
        assertEquals(trips[0], opened.getStringExtra("result"));
        SpecificPlanActivity1 readOnly = Robolectric.buildActivity(SpecificPlanActivity1.class, opened).setup().get();
        assertEquals(View.INVISIBLE, readOnly.findViewById(R.id.tv_save).getVisibility());
        assertEquals("行程详情", ((TextView) readOnly.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void failedTripListBackKeyAndEmptyDayNeitherCrashNorClose() throws Exception {
        SharePreferenceData.getInstance().addShareData("userId", "1");
        // offline makes the trip-list request fail, which exercises the error path.
        offline();
        MyTripActivity myTrips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        // The failure has to close the loading dialog; the screen must still answer the manage and
        // delete buttons afterwards.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        myTrips.findViewById(R.id.tv_manage).performClick();
        myTrips.findViewById(R.id.tv_delete).performClick();
        assertEquals("请选择要删除的行程", ShadowToast.getTextOfLatestToast());

        // Back asks before the request is left, as the return button does.
        RouteCustomizationActivity1 route = request("成都");
        // Both the down and the up events are sent; the screen reacts to Back as a whole key press
        // through dispatchKeyEvent.
        route.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        route.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(route.isFinishing());

        // A plan whose first day has no spot shows the spot of the next.
        String plan = "{\"data\":[[]," + onePlaceTrip("武侯祠", "104.0476,30.6462").substring(9);
        SpecificPlanActivity1 specific = Robolectric.buildActivity(SpecificPlanActivity1.class,
                new Intent().putExtra("result", plan)).setup().get();
        // The recycler shows the one stop of day 2 rather than the empty day 1.
        assertEquals(1, ((RecyclerView) specific.findViewById(R.id.rv_scenic_plan)).getAdapter().getItemCount());
    }

    @Test
    public void requestWithNoMatchingScenicAreaSaysSo() throws Exception {
        // Theme position 4, the fifth theme, matches no scenic area in 成都 in the seed data.
        RouteCustomizationActivity1 route = request("成都");
        ((AdapterView<?>) route.findViewById(R.id.themes)).performItemClick(null, 4, 4); // 徒步, none in 成都
        route.findViewById(R.id.tv_create_route).performClick();
        waitFor(() -> "没有找到符合条件的景点".equals(ShadowToast.getTextOfLatestToast()));
        // With no match, the request stays put, so nothing at all was started.
        assertNull(shadowOf(route).getNextStartedActivity());
    }

    @Test
    public void requestKeepsDaysFromOneToSevenAndDeletesDestinations() throws Exception {
        RouteCustomizationActivity1 route = request("成都");
        TextView days = (TextView) route.findViewById(R.id.tv_days);
        // The day count starts at 1; reducing below it only shows a toast.
        route.findViewById(R.id.iv_reduce).performClick();
        assertEquals("最少1天", ShadowToast.getTextOfLatestToast());
        assertEquals("1", days.getText().toString());
        // Starting from 1, six presses reach 7 and the seventh is refused with a toast, so the
        // count stays 7.
        for (int i = 0; i < 7; i++) {
            route.findViewById(R.id.iv_adds).performClick();
        }
        assertEquals("最多7天", ShadowToast.getTextOfLatestToast());
        assertEquals("7", days.getText().toString());

        // A scenic area keeps its own themes.
        Intent picked = new Intent().putExtra("destination", "都江堰").putExtra("type", "景区").putExtra("theme", "1 2 5");
        route.findViewById(R.id.tv_add_destination).performClick();
        // The chosen scenic area arrives with request code 18 and fixed themes "1 2 5", which is
        // what blocks the theme click below.
        shadowOf(route).receiveResult(shadowOf(route).getNextStartedActivityForResult().intent, 18, picked);
        ((AdapterView<?>) route.findViewById(R.id.themes)).performItemClick(null, 3, 3);
        assertEquals("景区目的地不能更改主题", ShadowToast.getTextOfLatestToast());

        // Deleting the edited destination leaves the other; deleting the last closes the request.
        ListView demands = (ListView) route.findViewById(R.id.lv_route_data);
        // The delete button sits inside the ll_move row, which belongs to the destination being
        // edited (都江堰 here), not to a row of the list.
        View delete = route.findViewById(R.id.ll_move).findViewById(R.id.iv_delete);
        delete.performClick();
        assertEquals(1, demands.getAdapter().getCount());
        assertEquals("成都", ((TextView) route.findViewById(R.id.tv_destination)).getText().toString());
        assertEquals("7", days.getText().toString());
        // With only 成都 left, this delete removes the last destination, and the screen finishes
        // instead of showing an empty request.
        delete.performClick();
        assertTrue(route.isFinishing());
    }

    /** The stops' ids that TimeUtil plans over days, a day's ids joined by "," and days by " | ". */
    @SuppressWarnings("unchecked")
    private static String plan(int days, String stops) {
        // The type token keeps LinkedList<SceneryNode> as the target type; the stop JSON below
        // uses unquoted keys and single quotes, which Gson's lenient reading accepts.
        LinkedList<SceneryNode> nodes = new Gson().fromJson(stops, new TypeToken<LinkedList<SceneryNode>>() {}.getType());
        // assignSights takes one node list and one day count per destination; this wraps a single
        // destination and unwraps its result at [0].
        LinkedList<List<SceneryNode>> plan = TimeUtil.assignSights(new LinkedList[]{nodes}, Collections.singletonList(days))[0];
        return plan.stream().map(day -> day.stream().map(n -> String.valueOf(n.getId()))
                .collect(Collectors.joining(","))).collect(Collectors.joining(" | "));
    }

    /**
     * durationtonextnode is counted in seconds here (36000 s is ten hours), while visittime is in
     * hours. In the first case, stops 1 and 2 fit day 1, but the ten-hour drive pushes stop 3 to
     * day 2. In the second case, each ten-hour visit takes a day of its own, so only two of the
     * three days allowed are used.
     */
    @Test
    public void planDaysTakeTheDriveFromTheStopBeforeAndStartAfresh() {
        // Stop 3 is ten hours' drive from stop 2, so it waits for the next day.
        assertEquals("1,2 | 3", plan(2, "[{id:1,visittime:1,durationtonextnode:1800,nightvisit:'1'},"
                + "{id:2,visittime:1,durationtonextnode:36000,nightvisit:'1'},{id:3,visittime:1,nightvisit:'1'}]"));
        // A ten-hour visit fills a day; the next one starts with the hour's allowance.
        assertEquals("1 | 2", plan(3, "[{id:1,visittime:10,durationtonextnode:10800,nightvisit:'1'},"
                + "{id:2,visittime:10,durationtonextnode:10800,nightvisit:'1'}]"));
    }
}
