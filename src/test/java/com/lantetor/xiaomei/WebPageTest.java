/*
 * Drives the VR web screen for area 97 through Robolectric and checks what its WebView loads and
 * what its JavaScript bridge and chrome client do. Each test opens the screen the way the area's
 * VR button does, unwraps the X5 view to reach the system WebView, and reads the recorded load,
 * bridge and chrome client from its shadow. The login state in shared preferences and the orders
 * in the test server's store decide which page loads, so each test sets them before opening the
 * screen.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lantetor.xiaomei.activities.BuyDetailActivity;
import com.lantetor.xiaomei.activities.UserLoginActivity;
import com.lantetor.xiaomei.activities.WebActivity;
import com.lantetor.xiaomei.bean.ScenicDetail;
import com.lantetor.xiaomei.tools.AndroidToJs;
import com.lantetor.xiaomei.tools.HomeDataTool;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.unit.x5util.X5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.Store;

/**
 * Issue 14: area 97's VR page in the X5 WebView and its "android" bridge. Without the X5 core
 * the view wraps the system WebView, whose loadUrl and bridge Robolectric records (it runs no
 * script, so the tests call the bridge as the page's buttons do).
 */
public class WebPageTest extends ServerTestBase {

    /** Opens the VR page as area 97's VR button does, with the area's hot-list entry. */
    private static ActivityController<WebActivity> openVr() {
        // The first hot-list entry is area 97, whose VR URL already carries a query, which is why
        // the user id is joined with "&" and not "?".
        ScenicDetail item = HomeDataTool.getHotScenic().get(0);
        String userId = SharePreferenceData.getInstance().getShareData("userId");
        Intent vr = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", item.getVrUrl() + (TextUtils.isEmpty(userId) ? "" : "&userId=" + userId))
                .putExtra("scenicId", item.getScenicId())
                .putExtra("payUrl", item.getPayUrl());
        // setup() runs create, start and resume, so the activity has already asked its WebView to
        // load by the time it is returned.
        return Robolectric.buildActivity(WebActivity.class, vr).setup();
    }

    private static WebView page(Activity web) {
        // Without the X5 core, getView() returns the wrapped system WebView; the cast is what lets
        // shadowOf read its loads, bridge and chrome client.
        return (WebView) ((X5WebView) web.findViewById(R.id.web_view)).getView();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read and decoded as UTF-8, so the Chinese title on the paid page
            // compares correctly.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theFreePageLoadsFromTheStandInAndThePaidOneOnlyWhenUnlocked() throws Exception {
        WebView free = page(openVr().get());
        String freeUrl = server.baseUrl() + "VR/wuhoucifree/index.html?spotNumber=18&from=android&scenicId=97";
        // With no user stored, the free page's URL is checked exactly, with the spot number,
        // origin and area id.
        assertEquals(freeUrl, shadowOf(free).getLastLoadedUrl());
        assertTrue(fetch(freeUrl).contains("window.android.androidPay('97')"));

        // A logged-in user without a paid order still gets the free page.
        SharePreferenceData.getInstance().addShareData("userId", "1");
        final WebView unpaid = page(openVr().get());
        // With a user, the load is not sure to have happened when setup returns, so the test polls
        // for it.
        waitFor(() -> shadowOf(unpaid).getLastLoadedUrl() != null);
        // startsWith, not equals, so more query parameters may follow the user id.
        assertTrue(shadowOf(unpaid).getLastLoadedUrl().startsWith(freeUrl + "&userId=1"));

        Store.Order order = new Store.Order(); // test code only: the stand-in never marks one paid
        order.number = "T1";
        order.userId = "1";
        order.scenicId = 97;
        order.days = 7;
        order.createTime = System.currentTimeMillis();
        order.status = "success";
        // The put holds the store's monitor because the server may read orders on its own thread
        // while the test writes.
        synchronized (server.store()) {
            server.store().orders.put(order.number, order);
        }
        final WebView paid = page(openVr().get());
        // The full page takes only the user id, with none of the free page's spot, origin or area
        // parameters.
        String paidUrl = server.baseUrl() + "VR/wuhouci/index.html?userId=1";
        waitFor(() -> shadowOf(paid).getLastLoadedUrl() != null);
        assertEquals(paidUrl, shadowOf(paid).getLastLoadedUrl());
        assertTrue(fetch(paidUrl).contains("全景 (完整)"));
    }

    @Test
    public void theBridgeOpensTheLoginAndTheBuyScreenAndThePageComesBackWithTheUser() throws Exception {
        ActivityController<WebActivity> controller = openVr();
        WebActivity web = controller.get();
        final WebView page = page(web);
        // The bridge object is fetched under the name "android", the same name the page script
        // calls as window.android.
        AndroidToJs bridge = (AndroidToJs) shadowOf(page).getJavascriptInterface("android");

        bridge.login();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // Back from logging in, the page loads again with the user.
        SharePreferenceData.getInstance().addShareData("userId", "1");
        // Pausing and resuming stands in for coming back from the login screen; the resume reloads
        // the page with the new user.
        controller.pause().resume();
        waitFor(() -> shadowOf(page).getLastLoadedUrl().endsWith("&userId=1"));

        bridge.androidPay("97");
        Intent buy = shadowOf(web).getNextStartedActivity();
        assertEquals(BuyDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("97", buy.getStringExtra("scenicId"));
        // An empty area id starts no buy screen and shows the "get scenic fail" toast instead.
        bridge.androidPay("");
        assertEquals(web.getString(R.string.get_scenic_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromTheFileChooserThePageIsNotLoadedAgain() throws Exception {
        ActivityController<WebActivity> controller = openVr();
        WebActivity web = controller.get();
        WebView page = page(web);
        WebChromeClient client = shadowOf(page).getWebChromeClient();
        // A true return tells the WebView that the activity owns the file request; the callback
        // here ignores what is picked.
        assertTrue(client.onShowFileChooser(page, value -> { }, null));
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        // The activity is stopped while the chooser is on top, as it would be on a device, before
        // the result comes back.
        controller.pause().stop();
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        controller.restart().start().resume();
        // The same chrome client after restart shows that resuming did not set up and reload the
        // page a second time.
        assertSame(client, shadowOf(page).getWebChromeClient());
    }

    @Test
    public void aFileChooserHandsThePickedFileToThePageAndLeavingClearsCookies() throws Exception {
        ActivityController<WebActivity> controller = openVr();
        WebActivity web = controller.get();
        WebView page = page(web);
        // A one-slot array holds the picked URIs because the lambda can only write to an
        // effectively final holder.
        final Uri[][] picked = new Uri[1][];
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> picked[0] = value, null));
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        // The chooser wraps the actual pick request in EXTRA_INTENT, which asks for content with
        // ACTION_GET_CONTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);

        CookieManager.getInstance().setCookie(server.baseUrl(), "seen=1");
        controller.pause().stop().destroy();
        // Destroying the activity removes every cookie, so the one set for the server's base URL
        // is gone.
        assertNull(CookieManager.getInstance().getCookie(server.baseUrl()));
    }
}
