/*
 * Edits one trip plan through its screens and checks what the app keeps and shows. Each test
 * rebuilds the same plan via planScreen(): a request for 四川 raised to two days, with 北京 added,
 * then created and asserted to equal PLAN. Helpers chain the screens in order: the change screen,
 * its add screen and its comparison screen. Each result is handed back to its starter with
 * giveBack, which only works once the finished screen has set it. Drags are real touch sequences
 * with a long-press wait, and the map tests read markers, polylines and the camera from the AMap
 * object. The server's stored trips are read directly to check saves.
 */
package com.lantetor.xiaomei;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.lantetor.xiaomei.activities.ChangeAddScenicActivity;
import com.lantetor.xiaomei.activities.ChangeRouteActivity;
import com.lantetor.xiaomei.activities.DestinationActivity;
import com.lantetor.xiaomei.activities.DrivingNavigationActivity;
import com.lantetor.xiaomei.activities.PlanSpotsDetailActivity;
import com.lantetor.xiaomei.activities.RouteCustomizationActivity1;
import com.lantetor.xiaomei.activities.RouteOptimizeActivity;
import com.lantetor.xiaomei.activities.SpecificPlanActivity1;
import com.lantetor.xiaomei.activities.TravelMapActivity;
import com.lantetor.xiaomei.bean.travel.TravelData;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.SharePreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/**
 * Editing a trip plan (reorder, delete, add, compare with the optimised plan), its map and the
 * way to a stop, from a plan the app builds from the seed data: 四川 for two days, then 北京.
 */
public class TripEditTest extends ServerTestBase {

    /**
     * The expected plan has three days, two in 四川 and one in 北京, each day listing stop names in
     * visiting order.
     */
    private static final List<List<String>> PLAN = asList(asList("都江堰", "杜甫草堂"),
            asList("武侯祠", "大熊猫繁育基地"), asList("故宫博物院"));

    /** The plan screen, reached as the customize screen opens it. */
    private SpecificPlanActivity1 planScreen() throws Exception {
        // The same extras as a tab request for an area; the Intent names the class, though
        // buildActivity sets the component itself.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RouteCustomizationActivity1.class)
                .putExtra("destination", "四川").putExtra("type", "区域");
        RouteCustomizationActivity1 custom = Robolectric.buildActivity(RouteCustomizationActivity1.class, start)
                .setup().get();
        // Raising 四川's days from 1 to 2 is what makes the plan's first two days both belong to it.
        custom.findViewById(R.id.iv_adds).performClick();
        custom.findViewById(R.id.tv_add_destination).performClick();
        Intent chooser = started(custom, DestinationActivity.class);
        // The chooser is never built; its result is faked with the screen's own ADD_DESTINATION
        // code, adding 北京 as a second area.
        shadowOf(custom).receiveResult(chooser, RouteCustomizationActivity1.ADD_DESTINATION,
                new Intent().putExtra("destination", "北京").putExtra("type", "区域"));
        custom.findViewById(R.id.tv_create_route).performClick();
        Intent plan = started(custom, SpecificPlanActivity1.class);
        // Every test that calls this starts from exactly this plan, so a change in seed data or in
        // planning shows up here first.
        assertEquals(PLAN, days(plan.getStringExtra("result")));
        return Robolectric.buildActivity(SpecificPlanActivity1.class, plan).setup().get();
    }

    /** Waits for the next screen that one opens, which must be the given one. */
    private static Intent started(Activity from, Class<? extends Activity> screen) throws Exception {
        // The array slot carries the polled intent out of the lambda, whose captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static ChangeRouteActivity changeScreen(SpecificPlanActivity1 plan) throws Exception {
        plan.findViewById(R.id.tv_change_route).performClick();
        Intent change = started(plan, ChangeRouteActivity.class);
        ChangeRouteActivity screen = Robolectric.buildActivity(ChangeRouteActivity.class, change).setup().get();
        // The first visit shows how to drag over the lists; a tap closes it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_move_scenic).getVisibility());
        // The drag hint covers the lists until tapped, so it must be closed before any row is
        // touched.
        screen.findViewById(R.id.iv_move_scenic).performClick();
        return screen;
    }

    /** Saves the edits and waits for the comparison screen that ChangeRouteActivity opens. */
    private static RouteOptimizeActivity optimizeScreen(ChangeRouteActivity change) throws Exception {
        // Saving the edits starts RouteOptimizeActivity, which offers the edited plan beside an
        // optimised one.
        change.findViewById(R.id.tv_save).performClick();
        return Robolectric.buildActivity(RouteOptimizeActivity.class, started(change, RouteOptimizeActivity.class))
                .setup().get();
    }

    /** Hands the result a finished screen set to the screen that started it. */
    private static void giveBack(Activity from, Activity to) {
        // Only a finishing screen has its result final, so handing back earlier would pass a
        // half-set result.
        assertTrue(from.isFinishing());
        // from.getIntent() is the intent the starter launched, which lets the shadow match the
        // result to its request code.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Results are handled through posted work, so the looper is drained before the caller
        // checks the screen.
        idle();
    }

    /** The stop names of each day of a TravelData JSON text. */
    private static List<List<String>> days(String travelData) {
        List<List<String>> days = new ArrayList<>();
        // TravelData.getData holds one list of SceneryNode per day; only the names are kept, in
        // order.
        for (ArrayList<SceneryNode> day : new Gson().fromJson(travelData, TravelData.class).getData()) {
            List<String> names = new ArrayList<>();
            for (SceneryNode node : day) {
                names.add(node.getName());
            }
            days.add(names);
        }
        return days;
    }

    /** The texts of a view in each row that a list shows. */
    private static List<String> texts(ListView list, int textId) {
        // Pending layout and adapter updates are flushed first, so the rows read match the latest
        // data.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(row(list, i), textId));
        }
        return texts;
    }

    private static List<String> texts(RecyclerView list, int textId) {
        // findViewHolderForAdapterPosition only finds laid-out holders, so the looper is idled
        // before reading.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId))
                    .getText().toString());
        }
        return texts;
    }

    /** A long press on one row, a move over another and a lift. */
    private static void drag(ListView list, int from, int to) {
        // The touch runs down the list's horizontal middle; only the y value picks the row.
        float x = list.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, rowY(list, from), 0));
        // Advancing the looper past the long-press timeout by 50 ms lets the long press fire and
        // start the drag before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Moving to the target row's centre and lifting there drops the dragged row at that
        // position.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, rowY(list, to), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, rowY(list, to), 0));
        idle();
    }

    private static float rowY(ListView list, int position) {
        // getChildAt counts visible children only, so the adapter position is offset by the first
        // visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Row centre: a row with top 120 and height 120 gives 120 + 60 = 180.
        return row.getTop() + row.getHeight() / 2f;
    }

    private static void pickDay(ChangeRouteActivity change, int day) {
        ListView days = change.findViewById(R.id.lv_title);
        // Days are zero-based here: 1 is the second day.
        days.performItemClick(days.getChildAt(day), day, day);
    }

    @Test
    public void reorderingAndDeletingChangeTheSavedPlan() throws Exception {
        SpecificPlanActivity1 plan = planScreen();
        ChangeRouteActivity change = changeScreen(plan);
        ListView stops = change.findViewById(R.id.dl_route_detail);
        assertEquals(PLAN.get(0), texts(stops, R.id.tv_scenic));
        // Dragging row 0 onto row 1 swaps the two stops of day 1.
        drag(stops, 0, 1);
        assertEquals(asList("杜甫草堂", "都江堰"), texts(stops, R.id.tv_scenic));

        pickDay(change, 1);
        stops.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // A delete asks first; only the positive button removes the stop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(asList("大熊猫繁育基地"), texts(stops, R.id.tv_scenic));
        // The last stop of a day stays.
        stops.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Each day keeps at least one stop, so deleting its only stop gives this toast and leaves
        // the list unchanged.
        assertEquals("每天至少保留一个景点", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("大熊猫繁育基地"), texts(stops, R.id.tv_scenic));

        RouteOptimizeActivity optimize = optimizeScreen(change);
        // Choosing the old route keeps the edits rather than the optimiser's order.
        optimize.findViewById(R.id.iv_old_selected_route).performClick();
        optimize.findViewById(R.id.tv_save).performClick();
        giveBack(optimize, change);
        giveBack(change, plan);

        // Saving to the server needs a signed-in user, so a userId is set just before the save.
        SharePreferenceData.getInstance().addShareData("userId", "1");
        int before = server.store().trips.size();
        plan.findViewById(R.id.tv_save).performClick();
        waitFor(() -> server.store().trips.size() > before);
        // The entry after the ones stored before the save is taken as the new trip.
        Store.Trip saved = new ArrayList<>(server.store().trips.values()).get(before);
        assertEquals(asList(asList("杜甫草堂", "都江堰"), asList("大熊猫繁育基地"), asList("故宫博物院")),
                days(saved.tripJson));
    }

    @Test
    public void anAddedScenicAreaAppearsInItsDay() throws Exception {
        ChangeRouteActivity change = changeScreen(planScreen());
        ListView stops = change.findViewById(R.id.dl_route_detail);
        pickDay(change, 1);

        // From the day's cities: open one's details, then tick it and save.
        change.findViewById(R.id.tv_add_scenic).performClick();
        Intent toAdd = started(change, ChangeAddScenicActivity.class);
        // The add screen gets the cities of the chosen day, and day 2 holds only stops in 成都.
        assertEquals("成都", toAdd.getStringExtra("cities"));
        ChangeAddScenicActivity add = Robolectric.buildActivity(ChangeAddScenicActivity.class, toAdd).setup().get();
        ListView hot = add.findViewById(R.id.lv_recommend_scenic);
        waitFor(() -> hot.getAdapter() != null);
        assertEquals(asList("武侯祠", "大熊猫繁育基地", "杜甫草堂"), texts(hot, R.id.tv_scenic_name));
        // Clicking a row's body opens that scenic area's details rather than ticking it.
        hot.performItemClick(hot.getChildAt(2), 2, 2);
        PlanSpotsDetailActivity spot = Robolectric.buildActivity(PlanSpotsDetailActivity.class,
                started(add, PlanSpotsDetailActivity.class)).setup().get();
        assertEquals("杜甫草堂", ((TextView) spot.findViewById(R.id.scenic_name)).getText().toString());

        // The iv_scenic image in the row is the tick; the save then adds the ticked area to the
        // day.
        hot.getChildAt(2).findViewById(R.id.iv_scenic).performClick();
        add.findViewById(R.id.tv_save).performClick();
        waitFor(add::isFinishing);
        giveBack(add, change);
        // The added area is appended at the end of the day's list.
        assertEquals(asList("武侯祠", "大熊猫繁育基地", "杜甫草堂"), texts(stops, R.id.tv_scenic));

        // By name, into the third day.
        pickDay(change, 2);
        change.findViewById(R.id.tv_add_scenic).performClick();
        toAdd = started(change, ChangeAddScenicActivity.class);
        ChangeAddScenicActivity search = Robolectric.buildActivity(ChangeAddScenicActivity.class, toAdd).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("西湖");
        // Typing into et_search fills a separate result list, whose rows show the name in
        // tv_history.
        ListView found = search.findViewById(R.id.lv_search_result);
        waitFor(() -> found.getAdapter() != null);
        assertEquals(asList("西湖"), texts(found, R.id.tv_history));
        // Picking a search result adds it at once and closes the screen; no save is needed.
        found.performItemClick(found.getChildAt(0), 0, 0);
        waitFor(search::isFinishing);
        giveBack(search, change);
        assertEquals(asList("故宫博物院", "西湖"), texts(stops, R.id.tv_scenic));
    }

    @Test
    public void addScreenWithoutAHotListAndLegsAfterADeleteOrADrag() throws Exception {
        // Saved before any hot list came: nothing is ticked.
        ChangeAddScenicActivity bare = Robolectric.buildActivity(ChangeAddScenicActivity.class).setup().get();
        // With no hot list loaded and nothing ticked, the save still finishes the screen.
        bare.findViewById(R.id.tv_save).performClick();
        waitFor(bare::isFinishing);
        offline();
        // With the server unreachable, the hot-list request fails: an error toast shows and the
        // loading dialog must close.
        Robolectric.buildActivity(ChangeAddScenicActivity.class, new Intent().putExtra("cities", "成都")).setup();
        waitFor(() -> ShadowToast.showedToast("网络错误，请稍后再试"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // pointAtServer undoes offline so the rest of the test can reach the server.
        pointAtServer();

        SpecificPlanActivity1 plan = planScreen();
        ChangeRouteActivity change = changeScreen(plan);
        ListView stops = change.findViewById(R.id.dl_route_detail);
        pickDay(change, 1);
        change.findViewById(R.id.tv_add_scenic).performClick();
        ChangeAddScenicActivity add = Robolectric.buildActivity(ChangeAddScenicActivity.class,
                started(change, ChangeAddScenicActivity.class)).setup().get();
        ListView hot = add.findViewById(R.id.lv_recommend_scenic);
        waitFor(() -> hot.getAdapter() != null);
        // Extra idling lays out the hot list's rows so getChildAt(2) returns a view.
        idle();
        hot.getChildAt(2).findViewById(R.id.iv_scenic).performClick();
        add.findViewById(R.id.tv_save).performClick();
        waitFor(add::isFinishing);
        giveBack(add, change);
        // The middle stop goes: 武侯祠 now leads to 杜甫草堂, 2.4 km off.
        assertEquals(asList("武侯祠", "大熊猫繁育基地", "杜甫草堂"), texts(stops, R.id.tv_scenic));
        // Deleting 大熊猫繁育基地 makes 武侯祠 lead straight to 杜甫草堂, so that leg is worked out again.
        stops.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The recomputed leg shows a loading dialog; the test waits until it closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A drop on a day of one stop computes nothing and leaves no spinner.
        pickDay(change, 2);
        // Calling the drop handler directly on day 3, which holds only 故宫博物院, must neither compute
        // anything nor leave a dialog showing.
        change.onDragViewDown(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RouteOptimizeActivity optimize = optimizeScreen(change);
        // Keeping the old route returns the edited plan as "changeData" on the change screen's
        // result.
        optimize.findViewById(R.id.iv_old_selected_route).performClick();
        optimize.findViewById(R.id.tv_save).performClick();
        giveBack(optimize, change);
        String saved = shadowOf(change).getResultIntent().getStringExtra("changeData");
        // Day 2 now begins with 武侯祠, whose next leg to 杜甫草堂 is about 2.37 km, checked within 0.05.
        assertEquals(2.37, new Gson().fromJson(saved, TravelData.class).getData().get(1).get(0).getDistancetonextnode(), 0.05);
    }

    @Test
    public void theOptimisedPlanIsOffered() throws Exception {
        SpecificPlanActivity1 plan = planScreen();
        ChangeRouteActivity change = changeScreen(plan);
        // Swapping day 1's stops makes a longer route, which the optimiser is expected to undo.
        drag((ListView) change.findViewById(R.id.dl_route_detail), 0, 1);

        RouteOptimizeActivity optimize = optimizeScreen(change);
        // Each row reads "第N天" followed by stop names joined by " → ", with a trailing space.
        assertEquals(asList("第1天 杜甫草堂 → 都江堰 ", "第2天 武侯祠 → 大熊猫繁育基地 ", "第3天 故宫博物院 "),
                texts((ListView) optimize.findViewById(R.id.lv_old_route), R.id.tv_item_days));
        assertEquals(asList("第1天 都江堰 → 杜甫草堂 ", "第2天 武侯祠 → 大熊猫繁育基地 ", "第3天 故宫博物院 "),
                texts((ListView) optimize.findViewById(R.id.lv_new_route), R.id.tv_item_days));
        // The two distance views hold plain numbers, so they parse as floats for comparison.
        float oldKm = Float.parseFloat(((TextView) optimize.findViewById(R.id.tv_old_distance)).getText().toString());
        float newKm = Float.parseFloat(((TextView) optimize.findViewById(R.id.tv_distance)).getText().toString());
        assertTrue(oldKm + " > " + newKm, oldKm > newKm);
        // The optimised route is chosen by default, so saving without a click takes it.
        assertTrue(optimize.findViewById(R.id.iv_new_selected_route).isSelected());

        optimize.findViewById(R.id.tv_save).performClick();
        giveBack(optimize, change);
        giveBack(change, plan);
        plan.findViewById(R.id.iv_travel_map).performClick();
        // Taking the optimised plan restores the original order, which reaches the map intent
        // unchanged.
        assertEquals(PLAN, days(started(plan, TravelMapActivity.class).getStringExtra("result")));
    }

    private static TravelMapActivity mapScreen(SpecificPlanActivity1 plan) throws Exception {
        // The map screen loads its markers through posted work, which the idle below lets finish.
        plan.findViewById(R.id.iv_travel_map).performClick();
        TravelMapActivity map = Robolectric.buildActivity(TravelMapActivity.class,
                started(plan, TravelMapActivity.class)).setup().get();
        idle();
        return map;
    }

    private static List<String> titles(AMap aMap) {
        List<String> titles = new ArrayList<>();
        // Marker titles have the form "order,name", as the assertions below show.
        for (Marker marker : aMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void thePlanMapShowsADaysMarkers() throws Exception {
        TravelMapActivity map = mapScreen(planScreen());
        AMap aMap = ((MapView) map.findViewById(R.id.travel_map)).getMap();
        // The overview shows one marker per stop across the whole plan: 2 + 2 + 1 = 5.
        assertEquals(5, aMap.getMarkers().size());

        RecyclerView tabs = map.findViewById(R.id.rv_title);
        // The tabs are an overview entry followed by one entry per day.
        assertEquals(asList("总览", "1天", "2天", "3天"), texts(tabs, R.id.tv_title));
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title).performClick();
        // Choosing day 1 clears the map down to that day's stops, numbered from 1.
        assertEquals(asList("1,都江堰", "2,杜甫草堂"), titles(aMap));
        // Positions are stored "lng,lat" but LatLng takes latitude first, so 104.0288,30.6601
        // becomes LatLng(30.6601, 104.0288).
        assertEquals(new LatLng(30.6601, 104.0288), aMap.getMarkers().get(1).getPosition());
        // One polyline joins a day's stops: two points for two stops.
        assertEquals(1, aMap.getPolylines().size());
        assertEquals(2, aMap.getPolylines().get(0).getPoints().size());

        // A stop picked in the list is marked on the map and centred.
        RecyclerView stops = map.findViewById(R.id.rv_scenic_detail);
        // The list rows show the stop's order and its name, separated by a space.
        assertEquals(asList("1 都江堰", "2 杜甫草堂"), texts(stops, R.id.tv_scenic));
        // Picking a stop in the list adds one more marker for it, on top of the day's markers.
        stops.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_scenic).performClick();
        idle();
        assertEquals(asList("1,都江堰", "2,杜甫草堂", "2,杜甫草堂"), titles(aMap));
        // The camera is moved to centre on the picked stop.
        assertEquals(new LatLng(30.6601, 104.0288), aMap.getCameraPosition().target);
    }

    @Test
    public void theRouteToAStopShowsItsDistance() throws Exception {
        // Where the app's locator found the user.
        CommonData.latitude = 30.6650;
        // The screens read CommonData's position for the start point, so it is set to the same
        // place as the simulated GPS fix.
        CommonData.longitude = 104.0330;
        TravelMapActivity map = mapScreen(planScreen());
        AMap aMap = ((MapView) map.findViewById(R.id.travel_map)).getMap();
        // The permission grant lets the screen receive location updates from the simulated
        // LocationManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.6650);
        here.setLongitude(104.0330);
        // The simulated fix is delivered to listeners on the location manager.
        shadowOf(locations).simulateLocation(here);

        // Over 1 km: by car.
        DrivingNavigationActivity drive = goThere(aMap, "3,武侯祠", "距离2.5公里");
        // 武侯祠 is 2.5 km away, over 1 km, so the route is by car.
        assertEquals("驾车前往武侯祠", text(drive, R.id.tv_destination));
        assertEquals("2.5公里", text(drive, R.id.tv_distance));
        // The time shown is about 3 minutes for the 2.5 km by car.
        assertEquals("约3分钟", text(drive, R.id.tv_need_time));
        // The drive map draws three polylines for this route.
        assertEquals(3, ((MapView) drive.findViewById(R.id.route_map)).getMap().getPolylines().size());

        // Within 1 km: on foot.
        DrivingNavigationActivity walk = goThere(aMap, "2,杜甫草堂", "距离0.7公里");
        // 杜甫草堂 is 0.7 km away, within 1 km, so the route is on foot, at about 9 minutes.
        assertEquals("步行前往杜甫草堂", text(walk, R.id.tv_destination));
        assertEquals("0.7公里", text(walk, R.id.tv_distance));
        assertEquals("约9分钟", text(walk, R.id.tv_need_time));
        assertFalse(((MapView) walk.findViewById(R.id.route_map)).getMap().getPolylines().isEmpty());
    }

    @Test
    public void aPlanMapOpensWithAnEmptyDayOrNoDays() throws Exception {
        // The second day has no stops.
        Intent plan = new Intent().putExtra("result",
                "{\"data\":[[{\"name\":\"武侯祠\",\"position\":\"104.0506,30.6462\"}],[]]}");
        // The plan JSON here has one stop on day 1 and an empty day 2, and omits ids and cities.
        TravelMapActivity map = Robolectric.buildActivity(TravelMapActivity.class, plan).setup().get();
        idle();
        AMap aMap = ((MapView) map.findViewById(R.id.travel_map)).getMap();
        // The overview marks only the one stop of day 1.
        assertEquals(asList("1,武侯祠"), titles(aMap));
        RecyclerView tabs = map.findViewById(R.id.rv_title);
        // Tab position 2 is day 2, whose empty list must clear the map without failing.
        tabs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_title).performClick();
        assertTrue(aMap.getMarkers().isEmpty());

        // A plan without days shows an empty map, its loading over.
        Robolectric.buildActivity(TravelMapActivity.class, new Intent().putExtra("result", "{\"data\":[]}")).setup();
        // Even with no days, loading finishes and the loading dialog closes.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps a marker, reads the info window the map would show and taps its "go there". */
    private static DrivingNavigationActivity goThere(AMap aMap, String title, String distance) throws Exception {
        // If no marker has the title, marker stays null; when several match, the last one is used.
        Marker marker = null;
        for (Marker m : aMap.getMarkers()) {
            if (m.getTitle().equals(title)) marker = m;
        }
        // The click goes through the listener the map screen registered, the same path a tap on
        // the map takes.
        aMap.getOnMarkerClickListener().onMarkerClick(marker);
        // The info window is built by the screen's adapter; its distance text is read after idling
        // lets posted updates fill it in.
        View info = aMap.getInfoWindowAdapter().getInfoContents(marker);
        idle();
        assertEquals(distance, ((TextView) info.findViewById(R.id.tv_distance)).getText().toString());
        // The "go there" button lives in the info window, so the screen that started navigation is
        // reached through the window's context.
        info.findViewById(R.id.iv_go_there).performClick();
        Activity map = (Activity) info.getContext();
        DrivingNavigationActivity nav = Robolectric.buildActivity(DrivingNavigationActivity.class,
                started(map, DrivingNavigationActivity.class)).setup().get();
        idle();
        return nav;
    }
}
