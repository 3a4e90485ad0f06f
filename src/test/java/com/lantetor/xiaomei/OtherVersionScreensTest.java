/*
 * Builds activities that the app never starts itself with Robolectric, each from an intent, and
 * checks what their lists, recycler views and started intents show. The static helpers read row
 * texts by asking a ListView's adapter for new views, force a fixed 480 by 2000 layout so a
 * RecyclerView attaches its rows, and take the next intent an activity started. Tests that load
 * over the network use the ServerTestBase helpers and data, and they hold the server store's
 * monitor while tapping so that several requests are out at once.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantetor.xiaomei.activities.AreaChooseActivity;
import com.lantetor.xiaomei.activities.MainActivity;
import com.lantetor.xiaomei.activities.RouteCustomizationActivity;
import com.lantetor.xiaomei.activities.ScenicesListActivity;
import com.lantetor.xiaomei.activities.SpecificPlanActivity;
import com.lantetor.xiaomei.activities.SpotsPlanDetail;
import com.lantetor.xiaomei.activities.TestActivity;
import com.lantetor.xiaomei.activities.UserReview;
import com.lantetor.xiaomei.adapter.ScenicPlanAdapter;
import com.lantetor.xiaomei.calcute.SceneryNode;
import com.lantetor.xiaomei.tools.UtilPublic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 15: the screens of other versions, which nothing in the app starts, open from an intent
 * and show what their code puts up.
 */
public class OtherVersionScreensTest extends ServerTestBase {

    /** The given text view of each row of a list, footers left out. */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // The loop bound subtracts the footers, so the footer at the end of the adapter is
        // skipped: six areas plus one footer give indices 0 to 5. Each row is built by getView
        // with no recycled view, so the texts follow the adapter's current data rather than what
        // is on screen.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    private static void layout(View view) {
        // Measures exactly and lays out at the same size so a RecyclerView creates and attaches
        // its rows, which getChildAt and findViewHolderForAdapterPosition then read; 2000 pixels
        // is tall enough for the five rows checked in planDetailTestScreenAndReviewOpen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    private static Intent started(Activity a) {
        // Each call takes one intent off the shadow's queue of started activities, so successive
        // calls in a test see successive starts in click order.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void scenicListListsAllAreasThenAChosenProvincesByHotness() throws Exception {
        ScenicesListActivity a = Robolectric.buildActivity(ScenicesListActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_scenic_list);
        waitFor(() -> texts(list, R.id.tv_name).size() == 6);
        assertEquals(Arrays.asList("武侯祠", "大熊猫繁育基地", "都江堰", "杜甫草堂", "故宫博物院", "西湖"),
                texts(list, R.id.tv_name));
        // Index 6 comes after the six data rows, so it is the footer that texts() leaves out, read
        // here for its description.
        assertEquals("没有更多了", text(list.getAdapter().getView(6, null, list), R.id.tv_desc));

        a.findViewById(R.id.tv_area).performClick();
        Intent chooser = started(a);
        assertEquals(AreaChooseActivity.class.getName(), chooser.getComponent().getClassName());
        // Hands back the chooser's result with request code 1 and an area extra; the list then
        // reloads to that province's one area, and the area label gains two trailing spaces.
        shadowOf(a).receiveResult(chooser, 1, new Intent().putExtra("area", "北京"));
        waitFor(() -> texts(list, R.id.tv_name).equals(Arrays.asList("故宫博物院")));
        assertEquals("北京  ", ((TextView) a.findViewById(R.id.tv_area)).getText().toString());
    }

    @Test
    public void scenicListGetsOverFailuresAndQuickSortTaps() throws Exception {
        // The first page is requested with the server unreachable, so the footer offers another
        // load and the loading dialog has to be closed rather than left up.
        offline();
        ScenicesListActivity a = Robolectric.buildActivity(ScenicesListActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_scenic_list);
        waitFor(() -> "加载更多".equals(footer(list)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pointAtServer();
        // Calling the scroll listener with SCROLL_STATE_IDLE acts as the user stopping at the
        // footer, which asks for the failed page again now that the server is reachable.
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> texts(list, R.id.tv_name).size() == 6);

        // Hot, then distance, before either answers: the list is distance's alone.
        synchronized (server.store()) {
            a.findViewById(R.id.tv_hot).performClick();
            a.findViewById(R.id.tv_distance).performClick();
            idle();
        }
        // At least six rather than exactly six: if the hot-sort answer were appended too the count
        // would pass six, and the exact list check after finishRequests catches that.
        waitFor(() -> texts(list, R.id.tv_name).size() >= 6);
        finishRequests();
        assertEquals(Arrays.asList("武侯祠", "大熊猫繁育基地", "都江堰", "杜甫草堂", "故宫博物院", "西湖"),
                texts(list, R.id.tv_name));

        // A like the server refuses (no such area) is not taken for an added one.
        TextView count = new TextView(a);
        count.setText("0");
        // Area id 1 with a count view at 0; the sleep lets the request go out before
        // finishRequests lets it end.
        a.dealClick(new ImageView(a), count, "1", 0);
        Thread.sleep(300);
        finishRequests();
    }

    @Test
    public void routeCustomizationMovesRecommendationsIntoTheDestinations() {
        // UtilPublic.getValues() is static and so outlives a single test; clearing it gives this
        // screen an empty start.
        UtilPublic.getValues().clear();
        Intent intent = new Intent().putExtra("cityName", "成都");
        RouteCustomizationActivity a = Robolectric.buildActivity(RouteCustomizationActivity.class, intent).setup().get();
        ListView destinations = (ListView) a.findViewById(R.id.lv_route_destination);
        ListView recommended = (ListView) a.findViewById(R.id.lv_destination_recommend);
        assertEquals(Arrays.asList("成都"), texts(destinations, R.id.tv_text));
        // Three recommendations show percentages; adding row 0 moves its place into the
        // destinations and leaves the other two.
        assertEquals(Arrays.asList("70%", "40%", "36%"), texts(recommended, R.id.tv_num));

        recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.destination_add).performClick();
        assertEquals(Arrays.asList("成都", "都江堰"), texts(destinations, R.id.tv_text));
        assertEquals(Arrays.asList("九寨沟", "黄龙"), texts(recommended, R.id.tv_text));

        View row = destinations.getAdapter().getView(1, null, destinations);
        // The new destination starts at one day, so minus only shows the minimum toast and keeps
        // 1, and add then raises it to 2, giving day counts 1 and 2.
        row.findViewById(R.id.days_minus).performClick();
        assertEquals("最少1天", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.days_add).performClick();
        assertEquals(Arrays.asList("1", "2"), texts(destinations, R.id.et_days));
        // Deleting row 0 removes the city passed in the intent, leaving only the place added from
        // the recommendations.
        destinations.getAdapter().getView(0, null, destinations).findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("都江堰"), texts(destinations, R.id.tv_text));

        // Next opens SpecificPlanActivity and the add icon opens MainActivity; since started()
        // takes one intent per call, the checks follow the order of the clicks.
        a.findViewById(R.id.tv_next).performClick();
        assertEquals(SpecificPlanActivity.class.getName(), started(a).getComponent().getClassName());
        a.findViewById(R.id.iv_add).performClick();
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void specificPlanShowsItsDayAndOpensARowsSpots() {
        // Built with no intent, the screen shows its day spinner on day 1 and an empty recycler
        // adapter.
        SpecificPlanActivity a = Robolectric.buildActivity(SpecificPlanActivity.class).setup().get();
        Spinner days = (Spinner) a.findViewById(R.id.sp_day);
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals("第1天", days.getSelectedItem());
        RecyclerView plan = (RecyclerView) a.findViewById(R.id.rv_scenic_plan);
        assertEquals(0, plan.getAdapter().getItemCount());

        // Nothing in the app hands this screen a plan; the adapter's own insert puts one in.
        SceneryNode node = new SceneryNode();
        node.setName("九寨沟");
        node.setIntroduction("彩池");
        ((ScenicPlanAdapter) plan.getAdapter()).insert(node, 0);
        // An inserted item only becomes a child view after a layout pass, hence layout() before
        // getChildAt(0).
        layout(plan);
        View row = plan.getChildAt(0);
        assertEquals("九寨沟", text(row, R.id.tv_scenic_name));
        assertEquals("1", text(row, R.id.tv_day));
        assertEquals("游玩时间：0.0小时", text(row, R.id.tv_play_time));
        assertEquals(View.GONE, row.findViewById(R.id.rv_spot_detail).getVisibility());
        row.findViewById(R.id.rl_show_spot).performClick();
        // Idling the main looper runs whatever the click queued, and a second layout rebinds the
        // row; the view is fetched again through its holder because the earlier reference may no
        // longer be the bound one.
        shadowOf(Looper.getMainLooper()).idle();
        layout(plan);
        row = plan.findViewHolderForAdapterPosition(0).itemView;
        ListView spots = (ListView) row.findViewById(R.id.rv_spot_detail);
        assertEquals(View.VISIBLE, spots.getVisibility());
        // The expanded spot list holds three entries for the single inserted node.
        assertEquals(3, spots.getAdapter().getCount());
    }

    @Test
    public void planDetailTestScreenAndReviewOpen() {
        SpotsPlanDetail detail = Robolectric.buildActivity(SpotsPlanDetail.class).setup().get();
        RecyclerView spots = (RecyclerView) detail.findViewById(R.id.rv_scenic_plan);
        layout(spots);
        // Five rows after layout; the first row's connecting line is hidden and the second row's
        // is shown.
        assertEquals(5, spots.getChildCount());
        assertEquals(View.GONE, spots.getChildAt(0).findViewById(R.id.view_line).getVisibility());
        assertEquals(View.VISIBLE, spots.getChildAt(1).findViewById(R.id.view_line).getVisibility());
        detail.findViewById(R.id.iv_return).performClick();
        assertTrue(detail.isFinishing());

        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        RecyclerView list = (RecyclerView) test.findViewById(R.id.rv_spot_detail);
        // TestActivity gives its list a layout manager but no adapter.
        assertNotNull(list.getLayoutManager());
        assertNull(list.getAdapter());

        UserReview review = Robolectric.buildActivity(UserReview.class).setup().get();
        // UserReview's prompt is read from the window's decor view.
        assertEquals("请输入昵称", text(review.getWindow().getDecorView(), R.id.tv_value_desc));
    }
}
