/*
 * Robolectric tests that open the scenic area page for area "97", its detail screen, a spot's page
 * and the coupon screen, then drive the commentary players and the floating player against the
 * server the base class starts. Each test builds its screens from Intents, clicks views, and uses
 * waitFor to run the main looper until a reply from a worker thread shows on screen. It then
 * checks texts, shown icons, started Intents, dialogs, the XmPlayer state and the server's stored
 * counts. The shared singletons and the server's orders are reset by the base class between tests,
 * but the server's like and remark counts carry over.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantetor.xiaomei.activities.DownFileActivity;
import com.lantetor.xiaomei.activities.GetPermissionActivity;
import com.lantetor.xiaomei.activities.HomeActivity;
import com.lantetor.xiaomei.activities.MapActivity;
import com.lantetor.xiaomei.activities.RemarkActivity;
import com.lantetor.xiaomei.activities.ScenicDetailActivity;
import com.lantetor.xiaomei.activities.SpotIntroduceActivity;
import com.lantetor.xiaomei.activities.WebActivity;
import com.lantetor.xiaomei.tools.Coupon;
import com.lantetor.xiaomei.tools.FloatWindow;
import com.lantetor.xiaomei.tools.GooglePlay;
import com.lantetor.xiaomei.tools.Media.XmHomePlayer;
import com.lantetor.xiaomei.tools.Media.XmPlayer;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.ShareToQQ;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.view.ShapeLoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The scenic area's page, the detail screen, the spot page and the audio guide with its floating
 * player, against the stand-in server (area 97: twelve spots, the first two free).
 */
public class ScenicPageTest extends ServerTestBase {

    /**
     * Tells Robolectric the app may draw overlays, which the tests that expect FloatWindow.isShow
     * to turn true rely on.
     */
    @Before
    public void mayDrawOverlays() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Builds and sets up the area page for "97", then waits until the first page of ten spots and
     * the area's name are both bound, since both come from replies. It fails after waitFor's ten
     * seconds.
     */
    private HomeActivity openArea() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("scenicId", "97");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> home.adapter.getCount() == 10 && text(home, R.id.tv_scenic_name).length() > 0);
        return home;
    }

    private static void click(Activity activity, int id) {
        // The view is looked up in the whole decor view, so ids inside included layouts are found
        // too; a missing id throws a NullPointerException.
        activity.getWindow().getDecorView().findViewById(id).performClick();
        // Idling runs what the click posted, such as handler messages and dialogs, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the spot at position, bound by the page's own adapter. */
    private static View row(HomeActivity home, int position) {
        ListView list = home.findViewById(R.id.lv_spot_list);
        // A null convertView makes getView inflate and bind a new row on every call, so the row
        // reflects the adapter's state at that moment and is not the one on screen.
        return home.adapter.getView(position, null, list);
    }

    private static int shownImage(View row, int id) {
        // Reads the resource id Robolectric recorded when the drawable was made, so tests compare
        // it with R.mipmap ids rather than with drawable objects.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(View view, float rawX) {
        // A down and an up at the same point make one tap. The given x is the event's x, which
        // with no window offset is also its raw x; y is fixed at 10.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rawX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rawX, 10, 0));
    }

    @Test
    public void areaPageShowsItsHeaderAndPagesItsSpots() throws Exception {
        final HomeActivity home = openArea();
        assertEquals("武侯祠", text(home, R.id.tv_scenic_name));
        assertEquals("三国圣地，君臣合祀的祠庙", text(home, R.id.tv_one_introduce));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_vr).getVisibility());
        assertEquals("汉昭烈庙", ((TextView) row(home, 0).findViewById(R.id.tv_spot_name)).getText());
        assertEquals(home.getString(R.string.load_more), text(home, R.id.tv_desc));

        // Scrolling to the footer loads the last two spots and ends the paging.
        ListView list = home.findViewById(R.id.lv_spot_list);
        // Scrolls by half the list's height until the last row, the footer, is in view; the cap of
        // 20 keeps the loop finite if the list cannot move.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // The page's scroll callback is called by hand with the idle state; with the footer in
        // view, this is what asks for the next page.
        home.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Ten spots from the first page plus the last two give all twelve.
        waitFor(() -> home.adapter.getCount() == 12);
        assertEquals(home.getString(R.string.no_more), text(home, R.id.tv_desc));
        assertEquals("锦里古街", ((TextView) row(home, 11).findViewById(R.id.tv_spot_name)).getText());
    }

    /**
     * Runs the steps with the server out of reach, as without a network, until their failure
     * shows (the request pool can read idle before a request it was just handed starts).
     */
    private static void unreachable(Runnable steps, Callable<Boolean> shown) throws Exception {
        // The server address goes back in finally, so a timed-out wait still leaves later steps
        // and tests in reach of the server.
        offline();
        try {
            steps.run();
            waitFor(shown);
        } finally {
            pointAtServer();
        }
    }

    private static boolean loading() {
        // Dialogs stay in Robolectric's shown list after they close, so isShowing picks only those
        // still up.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ShapeLoadingDialog && d.isShowing());
    }

    @Test
    public void aPageThatGotNoReplyIsAskedForAgain() throws Exception {
        final HomeActivity home = openArea();
        ListView list = home.findViewById(R.id.lv_spot_list);
        Runnable toTheFooter = () -> {
            for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
                list.scrollListBy(list.getHeight() / 2);
            }
            home.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        };
        // The failed page request must put the footer back to "load more". Only then can the same
        // scroll below ask again and reach all twelve spots.
        unreachable(toTheFooter, () -> home.getString(R.string.load_more).equals(text(home, R.id.tv_desc)));
        toTheFooter.run();
        waitFor(() -> home.adapter.getCount() == 12);
    }

    @Test
    public void withoutTheServerTheGuideMapActionsEndTheirLoading() throws Exception {
        HomeActivity home = openArea();
        unreachable(() -> click(home, R.id.ll_action_one),
                () -> home.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // Beyond the error toast, no loading dialog may stay up after the failed map request.
        assertFalse(loading());

        // The spot page's map action as well.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotIntroduceActivity.class)
                .putExtra("pointId", "2794");
        SpotIntroduceActivity spot = Robolectric.buildActivity(SpotIntroduceActivity.class, intent).setup().get();
        waitFor(() -> text(spot, R.id.tv_spot_name).length() > 0);
        // The spot's map action counts as ended once no loading dialog is showing.
        unreachable(() -> click(spot, R.id.iv_into_map), () -> !loading());
    }

    @Test
    public void aDownloadGoesOnOnceThePermissionIsGranted() throws Exception {
        HomeActivity home = openArea();
        // Storage is not granted yet, so the offline-package action asks for the permission
        // instead of showing its dialog.
        click(home, R.id.ll_action_three);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not answer a permission request by itself; the grant is made first,
        // then the result is delivered by hand with the same request code.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.down_resources), text(ask.getWindow().getDecorView(), R.id.dialog_content));
        // Confirming the download dialog starts DownFileActivity with the area's offline package
        // URL.
        ask.findViewById(R.id.dialog_sure).performClick();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(DownFileActivity.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("url").endsWith("/upload/offline/97.zip"));
    }

    @Test
    public void detailScreenShowsTheAreaAndPlaysItsCommentary() throws Exception {
        HomeActivity home = openArea();
        click(home, R.id.ll_action_two);
        // The detail screen is built from the Intent the area page started, so it gets the page's
        // own extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScenicDetailActivity.class.getName(), intent.getComponent().getClassName());

        ScenicDetailActivity detail = Robolectric.buildActivity(ScenicDetailActivity.class, intent).setup().get();
        assertEquals("武侯祠", text(detail, R.id.tv_scenic_name));
        assertEquals("AAAA", text(detail, R.id.tv_scenic_level));
        assertEquals("08:00-18:00", text(detail, R.id.tv_open_time));
        assertEquals("50元", text(detail, R.id.tv_scenic_price));
        assertEquals("四川省成都市武侯区武侯祠大街231号", text(detail, R.id.tv_address));
        assertTrue(text(detail, R.id.tv_scenic_introduce).startsWith("武侯祠是纪念三国蜀汉丞相诸葛亮的祠堂"));

        // The first tap leaves the player in state 1 with the pause icon shown; the second moves
        // it to 2.
        click(detail, R.id.iv_scenic_play_button);
        assertEquals(1, XmPlayer.getInstance().getState());
        assertTrue(XmPlayer.getInstance().getSpot().getAudioUrls().endsWith("/upload/97/guide.wav"));
        assertEquals(R.mipmap.ic_scenic_pause, shownImage(detail.getWindow().getDecorView(), R.id.iv_scenic_play_button));
        click(detail, R.id.iv_scenic_play_button);
        assertEquals(2, XmPlayer.getInstance().getState());
    }

    @Test
    public void headerOpensTheVrPageTheGuideMapAndTheOfflinePackage() throws Exception {
        final HomeActivity home = openArea();
        click(home, R.id.tv_vr);
        Intent vr = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), vr.getComponent().getClassName());
        // The VR page opens in WebActivity with the area id in its URL.
        assertTrue(vr.getStringExtra("url").contains("scenicId=97"));

        click(home, R.id.ll_action_one);
        // The map opens only after a reply, so this waits for a started activity before taking it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("97", map.getStringExtra("scenicId"));
        assertTrue(map.getStringExtra("spotInfo").contains("汉昭烈庙"));

        // With storage already granted, the offline-package action goes straight to its confirm
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.ll_action_three);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_sure).performClick();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(DownFileActivity.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("url").endsWith("/upload/offline/97.zip"));
    }

    @Test
    public void sharePopupOffersWeChatAndQq() throws Exception {
        HomeActivity home = openArea();
        click(home, R.id.iv_scenic_share);
        // The share popup is taken from the application's shadow, the latest popup window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // No WeChat and no QQ here: each share is refused by the SDK and the popup stays.
        popup.getContentView().findViewById(R.id.iv_wechat).performClick();
        popup.getContentView().findViewById(R.id.iv_qq).performClick();
        assertTrue(popup.isShowing());
        // Only cancel closes the popup.
        popup.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void spotPageShowsPicturesIntroductionAndTakesALike() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotIntroduceActivity.class)
                .putExtra("pointId", "2794");
        // Counts as the server keeps them (other tests may add likes and remarks).
        int likes = server.store().spots.get("2794").supports;
        // Remarks on this spot are counted in the server's store the same way the page is expected
        // to count them.
        long remarks = server.store().comments.values().stream()
                .filter(c -> c.target.equals("spot") && c.targetId.equals("2794")).count();
        final SpotIntroduceActivity spot = Robolectric.buildActivity(SpotIntroduceActivity.class, intent).setup().get();
        waitFor(() -> text(spot, R.id.tv_spot_name).length() > 0);
        assertEquals("汉昭烈庙", text(spot, R.id.tv_spot_name));
        assertTrue(text(spot, R.id.tv_spot_detail).startsWith("        汉昭烈庙是为纪念刘备修建的庙宇"));
        assertEquals(String.valueOf(likes), text(spot, R.id.tv_support));
        assertEquals(String.valueOf(remarks), text(spot, R.id.tv_remark));
        // The picture pager starts on the first of the spot's two pictures.
        assertEquals("1/2", text(spot, R.id.tv_page));

        click(spot, R.id.iv_support);
        waitFor(() -> text(spot, R.id.tv_support).equals(String.valueOf(likes + 1)));
        // The like must reach the server's store as well as the screen.
        assertEquals(likes + 1, server.store().spots.get("2794").supports);

        click(spot, R.id.tv_remark);
        // Tapping the remark count opens the remark list for the same spot.
        Intent remarkList = shadowOf(spot).getNextStartedActivity();
        assertEquals(RemarkActivity.class.getName(), remarkList.getComponent().getClassName());
        assertEquals("2794", remarkList.getStringExtra("pointId"));
    }

    @Test
    public void aLikeReachesTheServerOnceWhateverTheTaps() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotIntroduceActivity.class)
                .putExtra("pointId", "2795");
        int likes = server.store().spots.get("2795").supports;
        final SpotIntroduceActivity spot = Robolectric.buildActivity(SpotIntroduceActivity.class, intent).setup().get();
        // The page is ready once its like count equals the server's.
        waitFor(() -> text(spot, R.id.tv_support).equals(String.valueOf(likes)));
        click(spot, R.id.iv_support);
        waitFor(() -> text(spot, R.id.tv_support).equals(String.valueOf(likes + 1)));
        // Unliked and liked again: no second like, once a request sent would have its answer.
        click(spot, R.id.iv_support);
        click(spot, R.id.iv_support);
        // The pause gives the two taps' requests time to reach a worker, since finishRequests does
        // not wait for a request still queued.
        Thread.sleep(300);
        finishRequests();
        // After an unlike and a like again, the server and the screen both hold exactly one more
        // like than at the start.
        assertEquals(likes + 1, server.store().spots.get("2795").supports);
        assertEquals(String.valueOf(likes + 1), text(spot, R.id.tv_support));
    }

    @Test
    public void spotCommentaryPlaysWithTheFloatingPlayer() throws Exception {
        HomeActivity home = openArea();
        // The row is bound by the page's adapter, so its click listener acts on the page: the
        // commentary starts, the floating player shows and the spot page is started.
        row(home, 0).findViewById(R.id.rl_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, XmPlayer.getInstance().getState());
        assertEquals("2794", XmPlayer.getInstance().getSpot().getLocationId());
        assertTrue(FloatWindow.isShow);

        // A tap on the middle of the floating player pauses, a second one plays on.
        View floating = FloatWindow.getInstance().getIvPlay().getRootView();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) floating.getLayoutParams();
        // The tap lands in the middle of the floating view's width; with x 0 and width 600 it
        // falls at 300.
        tap(floating, at.x + at.width / 2);
        assertEquals(2, XmPlayer.getInstance().getState());
        tap(floating, at.x + at.width / 2);
        assertEquals(1, XmPlayer.getInstance().getState());

        // The row also opened the spot's page; the floating player gives way to its own controls.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(SpotIntroduceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2794", page.getStringExtra("pointId"));
        final SpotIntroduceActivity spot = Robolectric.buildActivity(SpotIntroduceActivity.class, page).setup().get();
        // Building the spot page hides the floating player.
        assertFalse(FloatWindow.isShow);
        // The spot page's own play button must come to show the pause icon while the commentary
        // plays.
        waitFor(() -> shownImage(spot.getWindow().getDecorView(), R.id.iv_play) == R.mipmap.ic_spot_detail_pause);
        click(spot, R.id.iv_play);
        assertEquals(2, XmPlayer.getInstance().getState());
    }

    @Test
    public void freeSpotPlaysAndTheThirdAsksForACoupon() throws Exception {
        HomeActivity home = openArea();
        // The first two spots are free and show the free-play icon; the third shows the locked
        // one.
        assertEquals(R.mipmap.ic_free_play, shownImage(row(home, 1), R.id.iv_spot_play));
        assertEquals(R.mipmap.ic_no_allow, shownImage(row(home, 2), R.id.iv_spot_play));

        row(home, 1).findViewById(R.id.rl_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, XmPlayer.getInstance().getState());
        assertEquals("2795", XmPlayer.getInstance().getSpot().getLocationId());
        assertEquals(SpotIntroduceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The third spot is locked: the coupon dialog instead of its commentary and its page.
        row(home, 2).findViewById(R.id.rl_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Coupon keeps its dialog in a static field, which the base class sets back to null after
        // each test.
        assertTrue(Coupon.couponDialog.isShowing());
        // A locked spot neither loads into the player nor opens its page.
        assertNull(XmPlayer.getInstance().getSpot());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void refusedCouponLeavesTheSpotsLocked() throws Exception {
        // A user id sits in the preferences before the page opens; the base class clears the
        // preferences after the test.
        SharePreferenceData.getInstance().addShareData("userId", "2");
        HomeActivity home = openArea();
        row(home, 2).findViewById(R.id.rl_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Coupon.couponDialog.findViewById(R.id.tv_validation).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GetPermissionActivity.class.getName(), intent.getComponent().getClassName());

        GetPermissionActivity redeem = Robolectric.buildActivity(GetPermissionActivity.class, intent).setup().get();
        ((TextView) redeem.findViewById(R.id.et_coupon)).setText("ABC123");
        click(redeem, R.id.tv_use);
        waitFor(() -> "优惠券无效或已被使用".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The coupon screen stays open after a refused code.
        assertFalse(redeem.isFinishing());
        // No coupon is stored, so the preference reads as empty.
        assertEquals("", SharePreferenceData.getInstance().getShareData("haveCoupon"));
        // A row bound after the refusal still shows the locked icon.
        home.adapter.notifyDataSetChanged();
        assertEquals(R.mipmap.ic_no_allow, shownImage(row(home, 2), R.id.iv_spot_play));
        assertNotNull(Coupon.couponDialog);
    }

    @Test
    public void audioThatCannotBeOpenedAndAReleasedPlayerThrowNothing() throws Exception {
        // The players answer a call in the wrong state as a device's do.
        ShadowMediaPlayer.setCreateListener((p, sh) -> {
            sh.doSetDataSource(DataSource.toDataSource("idle"));
            sh.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        HomeActivity home = openArea();
        String audio = home.adapter.getItem(0).getAudioUrls();
        // Opening the first spot's audio at its local-path form throws, which is how the player is
        // made to fail on this source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(UtilPublic.getUrlFromLocal(audio)), new IOException("unreadable"));
        row(home, 0).findViewById(R.id.rl_item).performClick();
        idle();
        // After the failed open the player is left in state 4 and nothing escapes the click.
        assertEquals(4, XmPlayer.getInstance().getState());
        ImageView button = new ImageView(home);
        ProgressBar loading = new ProgressBar(home);
        // The home player is given new views; after the same failure its loading spinner must be
        // hidden.
        XmHomePlayer.getInstance().playVoice(audio, button, loading);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        GooglePlay.getInstance().playMedia(audio);
        // GooglePlay must not count itself as playing after failing on the same source.
        assertFalse(GooglePlay.getInstance().mediaPlaying);

        // A released player's progress timer ticks no more.
        row(home, 1).findViewById(R.id.rl_item).performClick();
        idle();
        assertEquals(1, XmPlayer.getInstance().getState());
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler records any exception thrown on another thread, such as a timer's, instead
        // of letting it end the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            XmPlayer.getInstance().onDestroy();
            // The sleep leaves the progress timer time to tick after onDestroy if it were still
            // scheduled.
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The process would end with it.
        Field player = XmPlayer.class.getDeclaredField("xmPlayer");
        player.setAccessible(true);
        // Clearing the singleton makes the base class's cleanup find no player and skip resetting
        // a destroyed one.
        player.set(null, null);
        assertNull(thrown[0]);
    }

    @Test
    public void commentaryGoesOnAfterSpeechAndTheFloatingPlayerStopsIt() throws Exception {
        HomeActivity home = openArea();
        row(home, 0).findViewById(R.id.rl_item).performClick();
        idle();
        XmPlayer player = XmPlayer.getInstance();
        // Speech pauses the commentary into state 2.
        player.playTTs("您已到过这里");
        assertEquals(2, player.getState());
        // The refused speech ends at once and the commentary goes on.
        idle();
        assertEquals(1, player.getState());
        View floating = FloatWindow.getInstance().getIvPlay().getRootView();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) floating.getLayoutParams();
        // A tap at five sixths of the floating view's width closes it and drops the current spot.
        tap(floating, at.x + at.width * 5 / 6);
        assertFalse(FloatWindow.isShow);
        assertNull(player.getSpot());
    }

    @Test
    public void commentaryPlaysOnWhenTheAreaPageTurnsOrOpensAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("scenicId", "97");
        // The controller is kept so the same page can be recreated, paused and stopped below.
        ActivityController<HomeActivity> page = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitFor(() -> page.get().adapter.getCount() == 10);
        row(page.get(), 0).findViewById(R.id.rl_item).performClick();
        idle();
        assertEquals(1, XmPlayer.getInstance().getState());
        // A turned screen makes the page anew.
        page.recreate();
        idle();
        assertEquals(1, XmPlayer.getInstance().getState());
        // The recreated page keeps the floating player up.
        assertTrue(FloatWindow.isShow);
        // The same page opened over it.
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // The first page stops under the new one, as when a second copy is opened over it.
        page.pause().stop();
        idle();
        // Stopping the covered page neither stops the commentary nor hides the floating player.
        assertEquals(1, XmPlayer.getInstance().getState());
        assertTrue(FloatWindow.isShow);
    }

    @Test
    public void sharingWithAPictureThatIsNoneThrowsNothing() throws Exception {
        // Bytes that are no picture decode to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        HomeActivity home = openArea();
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // ShareToQQ's work goes on after its constructor returns; the handler records any
        // exception from another thread during the wait below.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            // The area's commentary stands where its picture should.
            new ShareToQQ(home, "97", home.findViewById(R.id.iv_scenic_share), "武侯祠", "讲解",
                    UtilPublic.getUrl(home.adapter.getItem(0).getAudioUrls()));
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Nothing may be thrown on any thread while the share handles bytes that decode to no
        // picture.
        assertNull(thrown[0]);
    }
}
