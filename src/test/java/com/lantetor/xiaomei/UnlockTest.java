/*
 * Drives the buy, pay and coupon screens for scenic area 97 through Robolectric against the test
 * server's store, then checks what each screen shows and what the store and shared preferences
 * hold. Each test starts in area 97, set by inArea97. buyScreen, payScreen and payWithWeChat
 * chain, so a test reaches the pay screen with the first product chosen and one order in the
 * store. weChatReplies imitates the WeChat app's reply and feeds it back into the same pay screen
 * controller. The area shows as unlocked, through the haveCoupon preference, only after a test
 * sets the order's status to success itself.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantetor.xiaomei.activities.BuyDetailActivity;
import com.lantetor.xiaomei.activities.GetPermissionActivity;
import com.lantetor.xiaomei.activities.PayResultActivity;
import com.lantetor.xiaomei.activities.UserLoginActivity;
import com.lantetor.xiaomei.bean.PayMessageBean;
import com.lantetor.xiaomei.tools.HomeStatus;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/**
 * Issue 13: the buy screen, paying with WeChat Pay or Alipay (the real SDKs; neither app is
 * here), the result, and redeeming a coupon code, in area 97. Billing answers unpaid; only a test
 * marks an order paid.
 */
public class UnlockTest extends ServerTestBase {

    /**
     * Runs before every test, so every screen built afterwards sees area 97; the product names and
     * ids asserted below, p97-1 and p97-2, come from that area.
     */
    @Before
    public void inArea97() {
        // As the scenic area's page sets it.
        HomeStatus.getInstance().setPlaySid("97");
    }

    /**
     * Writing only the userId preference is enough for the buy, pay and coupon screens here to
     * treat user 1 as logged in; without it they open UserLoginActivity instead.
     */
    private static void logIn() {
        SharePreferenceData.getInstance().addShareData("userId", "1");
    }

    private static BuyDetailActivity buyScreen() throws Exception {
        final BuyDetailActivity buy = Robolectric.buildActivity(BuyDetailActivity.class).setup().get();
        // The product list fills in after a server reply, so the helper returns only once the
        // adapter is set; callers can then read rows at once.
        waitFor(() -> ((ListView) buy.findViewById(R.id.lv_product)).getAdapter() != null);
        return buy;
    }

    /** The buy screen's first product, on to the pay screen. */
    private static ActivityController<WXPayEntryActivity> payScreen() throws Exception {
        // No product is clicked here, so the first one, which the buy screen preselects, is what
        // gets paid for.
        BuyDetailActivity buy = buyScreen();
        buy.findViewById(R.id.tv_pay).performClick();
        // The intent the buy screen recorded is replayed into a real pay screen; the controller is
        // returned so weChatReplies can later deliver a new intent to this same instance.
        return Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(buy).getNextStartedActivity()).setup();
    }

    /** Pays with WeChat: the order is made and signed, and the SDK finds no WeChat to hand it to. */
    private static Store.Order payWithWeChat(WXPayEntryActivity pay) throws Exception {
        pay.findViewById(R.id.rl_pay_wechat).performClick();
        // Expects exactly one order, so the store must hold none for this test beforehand; waiting
        // for the dialog to close as well makes sure the pay screen has handled the server's
        // answer.
        waitFor(() -> server.store().orders.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        return server.store().orders.values().iterator().next();
    }

    /** WeChat's app answers as on a phone: it starts the pay screen again with its reply. */
    private static void weChatReplies(ActivityController<WXPayEntryActivity> pay, int errCode) {
        // A PayResp with the given errCode travels in a Bundle addressed to this app's pay screen,
        // as WeChat's reply would.
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        reply.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = reply;
        args.content = "weixin://sendresp";
        // Under Robolectric the start that send makes is only recorded; the next line takes that
        // recorded intent from the application.
        MMessageActV2.send(app, args);
        // newIntent hands the reply to the existing pay screen, not a new one, so the screen still
        // knows the order it placed.
        pay.newIntent(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void buyScreenListsTheAreasProductsAndPayingNeedsALogin() throws Exception {
        BuyDetailActivity buy = buyScreen();
        assertEquals("武侯祠", text(buy.getWindow().getDecorView(), R.id.tv_name));
        assertTrue(text(buy.getWindow().getDecorView(), R.id.tv_detail).startsWith("武侯祠是纪念三国蜀汉丞相诸葛亮的祠堂"));
        ListView list = buy.findViewById(R.id.lv_product);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("武侯祠语音讲解(7天)", text(first, R.id.tv_name));
        assertEquals("￥15.00", text(first, R.id.tv_price));
        assertEquals("购买后365天内有效", text(second, R.id.tv_describe));
        // The first row starts selected, which is why payScreen can pay without clicking a
        // product.
        assertTrue(first.findViewById(R.id.iv_status).isSelected());

        // Nobody is logged in yet, so paying opens the login screen instead of the pay screen.
        buy.findViewById(R.id.tv_pay).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // Clicking the second row moves the selection; the started intent then carries p97-2 as
        // itemData, and the pay screen shows its title and price.
        second.findViewById(R.id.rl_product).performClick();
        buy.findViewById(R.id.tv_pay).performClick();
        Intent next = shadowOf(buy).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p97-2", ((PayMessageBean.PayDetail) next.getSerializableExtra("itemData")).getId());
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, next).setup().get();
        assertEquals("武侯祠语音讲解(年卡)", text(pay.getWindow().getDecorView(), R.id.tv_pay_title));
        assertEquals("￥30.00", text(pay.getWindow().getDecorView(), R.id.tv_price));
    }

    @Test
    public void aPurchaseEndsUnpaidAndTheAreaStaysLocked() throws Exception {
        logIn();
        ActivityController<WXPayEntryActivity> controller = payScreen();
        WXPayEntryActivity pay = controller.get();
        Store.Order order = payWithWeChat(pay);
        assertEquals("1", order.userId);
        assertEquals("p97-1", order.productId);
        // No activity starts, because the SDK finds no WeChat app to hand the order to.
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Alipay takes the same order; its SDK answers that nothing was paid.
        pay.findViewById(R.id.rl_pay_alipay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Alipay does not create a second order; the count stays at one.
        assertEquals(1, server.store().orders.size());

        // WeChat says paid, but the server's order is not: the pay screen asks it until it gives up.
        ShadowToast.reset();
        // errCode 0 is WeChat's success code, but the store's order is still unpaid.
        weChatReplies(controller, 0);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The order keeps its prePay status; nothing on the server side changes it.
        assertEquals("prePay", order.status);
        assertTrue(TextUtils.isEmpty(SharePreferenceData.getInstance().getShareData("haveCoupon")));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // After a failed check the pay screen stays open, and nothing is unlocked.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void anOrderTheTestMarksPaidUnlocksTheArea() throws Exception {
        logIn();
        ActivityController<WXPayEntryActivity> controller = payScreen();
        final WXPayEntryActivity pay = controller.get();
        Store.Order order = payWithWeChat(pay);
        // The server answers on another thread; the write is made while holding the store's
        // monitor, so code that reads the order under that lock sees the new status.
        synchronized (server.store()) {
            order.status = "success"; // test code only: the stand-in never marks an order paid
        }
        weChatReplies(controller, 0);
        // getNextStartedActivity removes the intent it returns, so the first non-null value must
        // be kept. A one-element array lets the lambda store it, because a lambda cannot assign a
        // local variable.
        final Intent[] result = new Intent[1];
        waitFor(() -> (result[0] = shadowOf(pay).getNextStartedActivity()) != null);
        // The haveCoupon preference holding its own key is the unlock flag that the failing tests
        // check stays empty.
        assertEquals("haveCoupon", SharePreferenceData.getInstance().getShareData("haveCoupon"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());

        // The result screen is built from the intent the pay screen started, so it shows the order
        // that was placed: the 7-day product, WeChat Pay and ￥15.00.
        Activity shown = Robolectric.buildActivity(PayResultActivity.class, result[0]).setup().get();
        View screen = shown.getWindow().getDecorView();
        assertEquals("武侯祠语音讲解(7天)", text(screen, R.id.tv_product_name));
        assertEquals("微信支付", text(screen, R.id.tv_pay_style));
        assertEquals("￥15.00", text(screen, R.id.tv_pay_money));
        screen.findViewById(R.id.tv_return).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aRefusedCouponCodeLeavesTheAreaLocked() throws Exception {
        GetPermissionActivity redeem = Robolectric.buildActivity(GetPermissionActivity.class).setup().get();
        TextView code = redeem.findViewById(R.id.et_coupon);
        View use = redeem.findViewById(R.id.tv_use);
        code.setText("VIP 2024");
        // A code is typed, but without a login the screen goes to UserLoginActivity before it
        // checks the code.
        use.performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());

        logIn();
        code.setText("");
        use.performClick();
        // An empty code is refused on the device with the put_coupon toast, so no wait is needed.
        assertEquals(redeem.getString(R.string.put_coupon), ShadowToast.getTextOfLatestToast());
        code.setText("VIP-2024");
        use.performClick();
        // A code with a dash fails the screen's own format check at once, with coupon_error.
        assertEquals(redeem.getString(R.string.coupon_error), ShadowToast.getTextOfLatestToast());

        code.setText("VIP 2024");
        use.performClick();
        // A well-formed code goes to the server, which refuses it; the test waits for the server's
        // message, and the screen stays open with no unlock.
        waitFor(() -> "优惠券无效或已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(redeem.isFinishing());
        assertTrue(TextUtils.isEmpty(SharePreferenceData.getInstance().getShareData("haveCoupon")));
    }
}
