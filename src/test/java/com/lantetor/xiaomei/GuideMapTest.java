package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantetor.xiaomei.activities.GoogleMapActivity;
import com.lantetor.xiaomei.activities.HomeActivity;
import com.lantetor.xiaomei.activities.MapActivity;
import com.lantetor.xiaomei.activities.SpotIntroduceActivity;
import com.google.gson.Gson;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.GpsTool;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.view.ShapeLoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import standin.server.Store;

/**
 * The guide map of 武侯祠 (97), opened from its page's "voice guide" the way a user opens it.
 */
public class GuideMapTest extends ServerTestBase {

    @Before
    public void countVisits() {
        visitsBefore = server.store().visits.size();
    }

    private int visitsBefore;

    /** The server outlives the test: the visits made here go. */
    @After
    public void forgetVisits() {
        server.store().visits.subList(visitsBefore, server.store().visits.size()).clear();
    }

    /** Opens area 97's page, taps its guide-map action and starts the map it asks for. */
    private MapActivity openMap() throws Exception {
        return openMapFrom(home()).get();
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("scenicId", "97")).setup().get();
    }

    private static ActivityController<MapActivity> openMapFrom(HomeActivity home) throws Exception {
        ListView list = home.findViewById(R.id.lv_spot_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_action_one).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(MapActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, next[0]).setup();
        waitFor(() -> spotMarkers(map.get()).size() == 12);
        return map;
    }

    private static List<Marker> spotMarkers(MapActivity map) {
        List<Marker> list = new ArrayList<>();
        for (Marker m : map.aMap.getMarkers()) {
            if (m.getTitle() != null && m.getTitle().split(",").length == 2) list.add(m);
        }
        return list;
    }

    private static Marker marker(MapActivity map, String title) {
        for (Marker m : map.aMap.getMarkers()) {
            if (title.equals(m.getTitle())) return m;
        }
        throw new AssertionError("no marker " + title);
    }

    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void spotsShowAsMarkersAtTheirPositions() throws Exception {
        MapActivity map = openMap();
        TreeSet<String> expected = new TreeSet<>(), shown = new TreeSet<>();
        for (Store.Spot s : server.store().spots.values()) {
            if (s.scenicId == 97 && s.type == 1) expected.add(s.name + "," + s.id + "@" + s.position);
        }
        for (Marker m : spotMarkers(map)) {
            shown.add(m.getTitle() + "@" + String.format("%.6f,%.6f", m.getPosition().longitude, m.getPosition().latitude));
        }
        assertEquals(expected, shown);
        // The two free spots, the first of the list, are ringed.
        waitFor(() -> map.aMap.getCircles().size() == 6);
        TreeSet<String> ringed = new TreeSet<>();
        map.aMap.getCircles().forEach(c -> ringed.add(String.format("%.6f", c.getCenter().longitude)));
        assertEquals(new TreeSet<>(List.of("104.050600", "104.050198")), ringed);
    }

    @Test
    public void aSpotShowsItsCardFromMarkerListAndNext() throws Exception {
        MapActivity map = openMap();
        // A tap on a marker opens the spot's card.
        assertTrue(map.aMap.getOnMarkerClickListener().onMarkerClick(marker(map, "三绝碑,2795")));
        waitFor(() -> text(map, R.id.spots_tv_scenic_name).equals("三绝碑"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.spots_details).getVisibility());
        assertEquals(server.store().spots.get("2795").introduction, text(map, R.id.spots_iv_scenic_introduce));
        // A free spot plays, and its name opens its page.
        waitFor(() -> XmPlayer.getInstance().getState() == 1);
        assertEquals("2795", XmPlayer.getInstance().getSpot().getLocationId());
        map.findViewById(R.id.spots_tv_scenic_name).performClick();
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(SpotIntroduceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2795", page.getStringExtra("pointId"));

        // The spot list names all twelve; picking one opens its card.
        map.findViewById(R.id.iv_spot_list).performClick();
        View list = popup();
        assertEquals("共12个景点", ((TextView) list.findViewById(R.id.spot_number)).getText().toString());
        ListView lv = list.findViewById(R.id.lv_spot_list);
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_free).getVisibility());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(5, null, lv).findViewById(R.id.iv_lock).getVisibility());
        // A row bound away from the area hides its distance; reused once the user is in the
        // area whose guide plays, it shows it.
        View recycled = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.tv_distance).getVisibility());
        String away = HomeStatus.getInstance().getCurSid();
        HomeStatus.getInstance().setCurSid(HomeStatus.getInstance().getPlaySid());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(1, recycled, lv).findViewById(R.id.tv_distance).getVisibility());
        HomeStatus.getInstance().setCurSid(away);
        lv.performItemClick(null, 5, 5);
        waitFor(() -> text(map, R.id.spots_tv_scenic_name).equals("诸葛亮殿"));
        // A paid spot asks for a coupon instead of playing.
        assertTrue(Coupon.couponDialog.isShowing());
        assertEquals(null, XmPlayer.getInstance().getSpot());

        // Next and previous follow the list's order.
        map.findViewById(R.id.iv_play_right).performClick();
        waitFor(() -> text(map, R.id.spots_tv_scenic_name).equals("惠陵"));
        map.findViewById(R.id.iv_play_left).performClick();
        waitFor(() -> text(map, R.id.spots_tv_scenic_name).equals("诸葛亮殿"));

        // Closing hides the card.
        map.findViewById(R.id.close_spots_details).performClick();
        assertEquals(View.INVISIBLE, map.findViewById(R.id.spots_details).getVisibility());
    }

    @Test
    public void aReferenceRouteDrawsWithItsStops() throws Exception {
        MapActivity map = openMap();
        waitFor(() -> map.aMap.getPolylines().size() == 2);
        for (Polyline p : map.aMap.getPolylines()) assertFalse(p.isVisible());

        map.findViewById(R.id.iv_map_route).performClick();
        View routes = popup();
        assertEquals("共7个景点", ((TextView) routes.findViewById(R.id.tv_spot_number)).getText().toString());
        Polyline first = map.aMap.getPolylines().get(0);
        assertTrue(first.isVisible());
        assertEquals(7, first.getPoints().size());
        ListView stops = routes.findViewById(R.id.lv_route);
        assertEquals(7, stops.getAdapter().getCount());

        // The second route shows alone, with its four stops.
        routes.findViewById(R.id.tv_route2).performClick();
        assertFalse(first.isVisible());
        Polyline second = map.aMap.getPolylines().get(1);
        assertTrue(second.isVisible());
        // Its start and end are marked (untitled markers, unlike the spots).
        List<LatLng> ends = List.of(second.getPoints().get(0), second.getPoints().get(3));
        List<Marker> flags = map.aMap.getMarkers().stream()
            .filter(m -> m.getTitle() == null && ends.contains(m.getPosition())).collect(Collectors.toList());
        assertEquals(2, flags.size());
        // A tap on a flag is no spot's: it is taken, and opens no card.
        assertTrue(map.aMap.getOnMarkerClickListener().onMarkerClick(flags.get(0)));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.spots_details).getVisibility());
        assertEquals("共4个景点", ((TextView) routes.findViewById(R.id.tv_spot_number)).getText().toString());
        assertEquals(4, stops.getAdapter().getCount());
        assertTrue(((TextView) routes.findViewById(R.id.tv_distance)).getText().toString().startsWith("全程："));

        // A stop picked from the route opens its card; previous then follows the route.
        stops.performItemClick(null, 2, 2);
        waitFor(() -> text(map, R.id.spots_tv_scenic_name).equals("诸葛亮殿"));
        map.findViewById(R.id.iv_play_left).performClick();
        waitFor(() -> text(map, R.id.spots_tv_scenic_name).equals("三绝碑"));
    }

    /** Three more routes of 97, the first through all twelve spots in order. */
    private static List<Store.RefRoute> moreRoutes() {
        List<Store.RefRoute> added = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Store.RefRoute route = new Store.RefRoute();
            route.scenicId = 97;
            route.name = "路线" + i;
            for (int id = 2794; id <= (i == 0 ? 2805 : 2796); id++) route.stops.add(String.valueOf(id));
            added.add(route);
        }
        synchronized (server.store()) {
            server.store().routes.addAll(added);
        }
        return added;
    }

    /** The server outlives the test: the routes added go. */
    private static void forget(List<Store.RefRoute> added) {
        synchronized (server.store()) {
            server.store().routes.removeAll(added);
        }
    }

    @Test
    public void aRouteButtonWorksWithMoreRoutesThanButtons() throws Exception {
        List<Store.RefRoute> added = moreRoutes();
        try {
            MapActivity map = openMap();
            waitFor(() -> map.aMap.getPolylines().size() == 5);
            map.findViewById(R.id.iv_map_route).performClick();
            popup().findViewById(R.id.tv_route2).performClick();
            assertTrue(map.aMap.getPolylines().get(1).isVisible());
            assertFalse(map.aMap.getPolylines().get(0).isVisible());
        } finally {
            forget(added);
        }
    }

    /**
     * The Google map of the same spots, the first without a position, and the same five routes:
     * the spot is left out, and a route's arrows point along it.
     */
    @Test
    public void theGoogleMapLeavesOutASpotWithoutPositionAndPointsItsArrowsAlong() throws Exception {
        List<Store.RefRoute> added = moreRoutes();
        try {
            // The visited spots are read with the AMap guide's context, so that one opens first.
            Intent amap = openMap().getIntent();
            JsonObject spots = new JsonParser().parse(amap.getStringExtra("spotInfo")).getAsJsonObject();
            spots.getAsJsonArray("data").get(0).getAsJsonObject().addProperty("locationPosition", "");
            // The AMap guide leaves it out too.
            MapActivity without = Robolectric.buildActivity(MapActivity.class,
                new Intent(amap).putExtra("spotInfo", spots.toString())).setup().get();
            waitFor(() -> spotMarkers(without).size() == 11);
            Intent intent = new Intent(amap).setClass(RuntimeEnvironment.getApplication(), GoogleMapActivity.class)
                .putExtra("spotInfo", spots.toString());
            GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
            GoogleMap[] google = new GoogleMap[1];
            ((com.google.android.gms.maps.MapView) map.findViewById(R.id.google_map)).getMapAsync(m -> google[0] = m);
            waitFor(() -> google[0] != null && google[0].getPolylines().size() == 5 && google[0].getMarkers().stream()
                .filter(m -> "scenic".equals(m.getTitle())).count() == 11);

            // Picked from the spot list, the spot without a position opens no card.
            map.findViewById(R.id.iv_spot_list).performClick();
            ((ListView) popup().findViewById(R.id.lv_spot_list)).performItemClick(null, 0, 0);
            assertEquals(View.INVISIBLE, map.findViewById(R.id.spots_details).getVisibility());

            // The route through all twelve: at the ninth spot, the arrow points east-south-east
            // to the tenth (a bearing of about 102 degrees).
            map.findViewById(R.id.iv_map_route).performClick();
            popup().findViewById(R.id.tv_route3).performClick();
            String ninth = server.store().spots.get("2802").position;
            com.google.android.gms.maps.model.Marker arrow = google[0].getMarkers().stream()
                .filter(m -> m.getTitle() == null && ninth.equals(String.format("%.6f,%.6f", m.getPosition().longitude,
                    m.getPosition().latitude))).findFirst().get();
            assertEquals(102, arrow.getRotation(), 5);
        } finally {
            forget(added);
        }
    }

    @Test
    public void toiletsToggleOnTheMap() throws Exception {
        MapActivity map = openMap();
        ImageView toilet = map.findViewById(R.id.iv_map_toilet);
        toilet.performClick();
        waitFor(() -> map.aMap.getMarkers().stream().filter(m -> "10".equals(m.getTitle())).count() == 2);
        assertEquals(6, toilet.getDrawable().getLevel());

        // Entrances replace the toilets.
        map.findViewById(R.id.iv_map_passageway).performClick();
        waitFor(() -> map.aMap.getMarkers().stream().filter(m -> "3".equals(m.getTitle())).count() == 2);
        assertEquals(0, map.aMap.getMarkers().stream().filter(m -> "10".equals(m.getTitle())).count());
        assertEquals(5, toilet.getDrawable().getLevel());

        // A second tap turns them off.
        map.findViewById(R.id.iv_map_passageway).performClick();
        assertEquals(0, map.aMap.getMarkers().stream().filter(m -> "3".equals(m.getTitle())).count());
    }

    @Test
    public void withoutACouponTheAutoGuideStaysLocked() throws Exception {
        // The user stands in the area, whose outline the phone has.
        gpsFileOf97();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fix("104.0480,30.6470");
        MapActivity map = openMap();

        map.findViewById(R.id.rb_auto).performClick();
        assertNotNull(Coupon.couponDialog);
        assertTrue(Coupon.couponDialog.isShowing());
        assertFalse(map.findViewById(R.id.rb_auto).isSelected());
        assertEquals(View.GONE, map.findViewById(R.id.iv_map_location).getVisibility());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(null, HomeStatus.getInstance().getCurSid());
    }

    private static final int WALK_COLOR = Color.rgb(255, 126, 0), FOOTPRINT_COLOR = Color.rgb(55, 166, 255);
    private long seconds;

    /** A GPS fix, 6 s after the one before (the guide asks for one every 5 s). */
    private void fix(String lngLat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(Double.parseDouble(lngLat.split(",")[0]));
        l.setLatitude(Double.parseDouble(lngLat.split(",")[1]));
        l.setTime(System.currentTimeMillis());
        seconds += 6;
        l.setElapsedRealtimeNanos(seconds * 1000000000L);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
            .simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String square(String lngLat, double half) {
        double x = Double.parseDouble(lngLat.split(",")[0]), y = Double.parseDouble(lngLat.split(",")[1]);
        return (x - half) + "," + (y - half) + ";" + (x + half) + "," + (y - half) + ";"
            + (x + half) + "," + (y + half) + ";" + (x - half) + "," + (y + half);
    }

    /**
     * The area's GPS file on the phone, as GpsTool reads it (nothing in the app fetches one): the
     * outline of 97 and a square of about 40 m round each spot.
     */
    private static void gpsFileOf97() throws Exception {
        List<String> spots = new ArrayList<>(), sights = new ArrayList<>();
        for (Store.Spot s : server.store().spots.values()) {
            if (s.scenicId == 97 && s.type == 1) {
                spots.add(s.id + "@" + square(s.position, 0.0002));
                sights.add(s.id);
            }
        }
        Map<String, Object> gps = new HashMap<>();
        gps.put("scenics", List.of("97@" + square("104.0475,30.6465", 0.005)));
        gps.put("spots", Map.of("97", spots));
        gps.put("spotName", Map.of("sight", String.join(",", sights)));
        File file = new File(ConstantUtil.getGpsPath(), "97.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new Gson().toJson(gps).getBytes(StandardCharsets.UTF_8));
        SharePreferenceData.getInstance().addShareData("fileName", "97.json");
    }

    /**
     * With the area's GPS file on the phone and user 1 holding a paid order for 97 (test code alone
     * marks it paid): the guide map locates the user inside the area, the user walks a little and
     * opens the guide again, which now runs in the area.
     */
    private MapActivity enterAreaWithCoupon() throws Exception {

        gpsFileOf97();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Store.Order order = new Store.Order();
        order.number = "paid-by-test";
        order.userId = "1";
        order.scenicId = 97;
        order.days = 7;
        order.status = "success";
        order.createTime = System.currentTimeMillis();
        server.store().orders.put(order.number, order);
        SharePreferenceData.getInstance().addShareData("userId", "1");

        HomeActivity home = home();
        waitFor(() -> !SharePreferenceData.getInstance().getShareData("haveCoupon").isEmpty());
        ActivityController<MapActivity> first = openMapFrom(home);
        MapActivity map = first.get();
        // With the coupon the guide is on at once; the first fix only notes where the user is.
        assertTrue(map.findViewById(R.id.rb_auto).isSelected());
        fix("104.0480,30.6455");
        map.findViewById(R.id.rb_auto).performClick();
        map.findViewById(R.id.rb_auto).performClick();
        waitFor(() -> "97".equals(HomeStatus.getInstance().getCurSid()));
        // A walk north, 11 m a fix.
        for (int i = 1; i <= 8; i++) {
            fix("104.0480," + (30.6455 + i * 0.0001));
        }
        first.pause().stop().destroy();
        MapActivity inArea = openMapFrom(home).get();
        assertEquals(View.VISIBLE, inArea.findViewById(R.id.spots_distance_goThere).getVisibility());
        return inArea;
    }

    private static List<Polyline> lines(MapActivity map, int color) {
        List<Polyline> list = new ArrayList<>();
        for (Polyline p : map.aMap.getPolylines()) {
            if (p.getColor() == color) list.add(p);
        }
        return list;
    }

    @Test
    public void inTheAreaTheWalkToAToiletShowsWithItsTime() throws Exception {
        MapActivity map = enterAreaWithCoupon();
        map.findViewById(R.id.iv_map_toilet).performClick();
        waitFor(() -> map.aMap.getMarkers().stream().filter(m -> "10".equals(m.getTitle())).count() == 2);
        Marker toilet = map.aMap.getMarkers().stream()
            .filter(m -> "10".equals(m.getTitle()) && m.getPosition().latitude < 30.644).findFirst().get();
        // The map shows the marker's info window when the click listener answers false.
        assertFalse(map.aMap.getOnMarkerClickListener().onMarkerClick(toilet));
        View info = map.aMap.getInfoWindowAdapter().getInfoContents(toilet);
        TextView distance = info.findViewById(R.id.tv_walk_distance), time = info.findViewById(R.id.tv_need_time);
        waitFor(() -> distance.getText().length() > 0);
        assertTrue(time.getText().toString().startsWith("步行约"));

        time.performClick();
        waitFor(() -> lines(map, WALK_COLOR).size() == 3);
        List<LatLng> end = lines(map, WALK_COLOR).get(2).getPoints();
        assertEquals(toilet.getPosition().latitude, end.get(end.size() - 1).latitude, 1e-9);
    }

    private static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ShapeLoadingDialog && d.isShowing());
    }

    @Test
    public void inTheAreaWithoutAFixOrWithAFailedWalkTheGuideEndsItsLoading() throws Exception {
        // The guide runs in the area played (the user was found in it), but no fix is known now.
        HomeStatus.getInstance().setCurSid("97");
        MapActivity map = openMap();
        map.findViewById(R.id.iv_map_toilet).performClick();
        waitFor(() -> map.aMap.getMarkers().stream().filter(m -> "10".equals(m.getTitle())).count() == 2);
        Marker toilet = marker(map, "10");
        assertFalse(map.aMap.getOnMarkerClickListener().onMarkerClick(toilet));
        assertEquals(map.getString(R.string.location_false), ShadowToast.getTextOfLatestToast());
        View time = map.aMap.getInfoWindowAdapter().getInfoContents(toilet).findViewById(R.id.tv_need_time);
        time.performClick();
        assertFalse(loading());

        // With a fix, a walk search that the map's search reports failed ends the loading too.
        CommonData.latitude = 30.6455;
        CommonData.longitude = 104.0480;
        time.performClick();
        assertTrue(loading());
        map.onWalkRouteSearched(null, 1802);
        assertFalse(loading());
    }

    /** Two fixes in a row in the spot's square; its card shows. */
    private void arrive(MapActivity map, String spotId, String name) throws Exception {
        String at = server.store().spots.get(spotId).position;
        fix(at);
        fix(at);
        waitFor(() -> text(map, R.id.spots_tv_scenic_name).equals(name));
    }

    @Test
    public void inTheAreaTheGuidePlaysASpotOnArrivalAndDrawsTheFootprints() throws Exception {
        MapActivity map = enterAreaWithCoupon();
        // The walk's stored footprints come back as one line.
        waitFor(() -> lines(map, FOOTPRINT_COLOR).size() == 1);
        assertEquals(2, lines(map, FOOTPRINT_COLOR).get(0).getPoints().size());

        // Two fixes in a row at 刘备殿 play it.
        arrive(map, "2796", "刘备殿");
        assertEquals(View.VISIBLE, map.findViewById(R.id.tv_visited).getVisibility());
        assertEquals("2796", XmPlayer.getInstance().getSpot().getLocationId());
        // The server keeps the visit in the user's route.
        Store.Visit last = server.store().visits.get(server.store().visits.size() - 1);
        assertEquals("2796", last.spotId);
        assertEquals(1, last.userId);

        // After the commentary ends, 文臣廊 plays; back at 刘备殿 the guide only says it was
        // here (speech the refused TTS cannot give), and 武将廊 still plays after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        arrive(map, "2797", "文臣廊");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        arrive(map, "2796", "刘备殿");
        arrive(map, "2798", "武将廊");
        waitFor(() -> XmPlayer.getInstance().getState() == 1);
        assertEquals("2798", XmPlayer.getInstance().getSpot().getLocationId());
    }

    @Test
    public void withNoAreaFileStoredNoSpotIsAPoint() {
        assertFalse(GpsTool.getInstance().isPoint("2796"));
    }
}
