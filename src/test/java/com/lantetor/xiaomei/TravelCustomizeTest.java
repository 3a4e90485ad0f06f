package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetor.xiaomei.activities.DestinationActivity;
import com.lantetor.xiaomei.activities.MainActivity;
import com.lantetor.xiaomei.activities.PlanSearchActivity;
import com.lantetor.xiaomei.activities.RouteCustomizationActivity1;
import com.lantetor.xiaomei.activities.SpecificPlanActivity1;
import com.lantetor.xiaomei.bean.travel.TravelData;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.LantetorDealMuch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TravelCustomizeTest extends ServerTestBase {

    /** Clicks the row of the list (or grid) whose view shows text. */
    private static void clickRow(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row instanceof TextView && text.equals(((TextView) row).getText().toString())
                    || row.findViewById(R.id.tv_history) != null
                    && text.equals(((TextView) row.findViewById(R.id.tv_history)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static Intent startedFor(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A trip request for destination (an area), opened as the tab would open it. */
    private static RouteCustomizationActivity1 request(String destination) {
        Intent intent = new Intent().putExtra("destination", destination).putExtra("type", "区域");
        return Robolectric.buildActivity(RouteCustomizationActivity1.class, intent).setup().get();
    }

    private static double km(String from, String to) {
        String[] a = from.split(","), b = to.split(",");
        return com.lantetor.xiaomei.calcute.AMapUtils.calculateLineDistance(Double.parseDouble(a[0]),
                Double.parseDouble(a[1]), Double.parseDouble(b[0]), Double.parseDouble(b[1])) / 1000;
    }

    @Test
    public void tabSearchAndChooserBuildTwoDestinationPlan() throws Exception {
        // The lists the app start loads (loaded again here: the first test's start may precede
        // the server address).
        CommonData.allCities = null;
        CommonData.allScenics = null;
        LantetorDealMuch.getScenicList();
        LantetorDealMuch.getCityList();
        waitFor(() -> CommonData.allCities != null && CommonData.allScenics != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_travel).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.iv_return).getVisibility());
        shadowOf(main).clearNextStartedActivities();

        // The tab's search goes on to the trip request, not back to a caller.
        main.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertNull(search.getStringExtra("fromActivity"));
        PlanSearchActivity searchScreen = Robolectric.buildActivity(PlanSearchActivity.class, search).setup().get();
        ((EditText) searchScreen.findViewById(R.id.et_search)).setText("成都");
        clickRow((AdapterView<?>) searchScreen.findViewById(R.id.lv_search), "成都");
        Intent first = shadowOf(searchScreen).getNextStartedActivity();
        assertEquals(RouteCustomizationActivity1.class.getName(), first.getComponent().getClassName());

        RouteCustomizationActivity1 route = Robolectric.buildActivity(RouteCustomizationActivity1.class, first).setup().get();
        AdapterView<?> themes = (AdapterView<?>) route.findViewById(R.id.themes);
        themes.performItemClick(null, 1, 1); // 人文历史, theme 2
        route.findViewById(R.id.iv_adds).performClick();

        // Add a scenic area through the destination chooser, picked from its A-to-Z list.
        route.findViewById(R.id.tv_add_destination).performClick();
        Intent choose = shadowOf(route).getNextStartedActivityForResult().intent;
        DestinationActivity chooser = Robolectric.buildActivity(DestinationActivity.class, choose).setup().get();
        shadowOf(chooser).setCallingActivity(new ComponentName(route, RouteCustomizationActivity1.class));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_return).getVisibility());
        chooser.findViewById(R.id.tv_scenic).performClick();
        shadowOf(chooser.getMainLooper()).idle();
        clickRow((AdapterView<?>) chooser.findViewById(R.id.lv_sort), "都江堰");
        assertTrue(chooser.isFinishing());
        shadowOf(route).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("都江堰", ((TextView) route.findViewById(R.id.tv_destination)).getText().toString());

        route.findViewById(R.id.tv_create_route).performClick();
        Intent planIntent = startedFor(route);
        assertEquals(SpecificPlanActivity1.class.getName(), planIntent.getComponent().getClassName());

        // 成都 with history: 武侯祠 and 杜甫草堂 fill one day; 都江堰 takes the next. The legs come
        // from the seed's positions: straight lines at 40 km/h, in km and hours.
        List<? extends List<SceneryNode>> days = new Gson().fromJson(planIntent.getStringExtra("result"), TravelData.class).getData();
        assertEquals(2, days.size());
        assertEquals("武侯祠", days.get(0).get(0).getName());
        assertEquals("杜甫草堂", days.get(0).get(1).getName());
        assertEquals("都江堰", days.get(1).get(0).getName());
        double leg1 = km("104.0476,30.6462", "104.0288,30.6601");
        double leg2 = km("104.0288,30.6601", "103.6057,31.0026");
        assertEquals(leg1, days.get(0).get(0).getDistancetonextnode(), 0.01);
        assertEquals(leg2, days.get(0).get(1).getDistancetonextnode(), 0.01);
        assertEquals(leg2 / 40, days.get(0).get(1).getDurationtonextnode(), 0.001);
        assertEquals(0, days.get(1).get(0).getDistancetonextnode(), 0);

        SpecificPlanActivity1 plan = Robolectric.buildActivity(SpecificPlanActivity1.class, planIntent).setup().get();
        View row = ((android.support.v7.widget.RecyclerView) plan.findViewById(R.id.rv_scenic_plan)).getChildAt(0);
        assertEquals("距下一景点：" + new java.text.DecimalFormat("#0.0").format(leg1) + "公里",
                ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("驾车约" + (int) (leg1 / 40 * 60) + "分钟", ((TextView) row.findViewById(R.id.tv_need_time)).getText().toString());

        // Jump to day 2 from the day list.
        plan.findViewById(R.id.tv_day).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> dayList = (AdapterView<?>) popup.getContentView().findViewById(R.id.lv_day);
        assertEquals(2, dayList.getAdapter().getCount());
        dayList.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("第2天", ((TextView) plan.findViewById(R.id.tv_day)).getText().toString());
    }
}
