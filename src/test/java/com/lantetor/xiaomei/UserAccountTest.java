/*
 * Walks the account features through the app's own screens against the test server: code login and
 * registration, the user tab, profile edits, password change and reset, logout, feedback, orders
 * and routes. Screens are built with Robolectric. When one screen starts another, nextStarted
 * takes the recorded intent, start builds the target, and returnResult hands the target's result
 * back, as the system would on a phone. Server replies are awaited with waitFor on toasts,
 * finishing screens or adapters. The server's store is then read directly to check what was saved.
 * newPhone gives each test its own number, so users left by earlier tests do not get in the way.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantetor.xiaomei.activities.LoginActivity;
import com.lantetor.xiaomei.activities.MainActivity;
import com.lantetor.xiaomei.activities.OpinionActivity;
import com.lantetor.xiaomei.activities.PersonalMessageActivity;
import com.lantetor.xiaomei.activities.SpotIntroduceActivity;
import com.lantetor.xiaomei.activities.UserActivity;
import com.lantetor.xiaomei.activities.UserLoginActivity;
import com.lantetor.xiaomei.activities.UserModifyActivity;
import com.lantetor.xiaomei.activities.UserOrderActivity;
import com.lantetor.xiaomei.activities.UserPasswordActivity;
import com.lantetor.xiaomei.activities.UserRegisteredActivity;
import com.lantetor.xiaomei.activities.UserRegisteredNextActivity;
import com.lantetor.xiaomei.activities.UserRouteActivity;
import com.lantetor.xiaomei.activities.UserRouteDetailActivity;
import com.lantetor.xiaomei.bean.Spot;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.SharePreferenceData;
import com.lantetor.xiaomei.tools.XmFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import standin.server.Store;

/**
 * Issue 9: the user tab and the account, through the app's own screens against the stand-in server.
 */
public class UserAccountTest extends ServerTestBase {

    private static final Random RANDOM = new Random();

    private static String newPhone() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
        // always has eight digits. For example, 5 gives "13710000005", eleven digits in all.
        return "137" + (10000000 + RANDOM.nextInt(89999999));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String pref(String key) {
        // Tests expect null here for a key that is not set, e.g. userId after logout;
        // getShareData, by contrast, gives "" for userObj in logOutClearsTheLogin.
        return SharePreferenceData.getInstance().getShareMessage(key);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean toasted(int id) {
        // Only the latest toast is compared, so a later toast hides an earlier one; tests check
        // right after the action, or wait for the match.
        return str(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that the intent exists and targets cls before building, so a wrong navigation fails
     * at the step that caused it.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent nextStarted(Activity a) {
        // Each call removes and returns the next recorded intent, or null when none is left; a
        // stale intent must be taken off before the one a test wants.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Intent started, Activity done) {
        // receiveResult delivers the done screen's result code and intent to the caller's
        // onActivityResult; idle then runs the work that delivery posted.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /**
     * Returns null when no user has this phone; tests use that to show a failed login created no
     * user.
     */
    private static Store.User userByPhone(String phone) {
        for (Store.User u : server.store().users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    /** Asks the code login screen for a code; returns the code the SMS stand-in sent. */
    private static String requestCode(UserLoginActivity a, String phone) throws Exception {
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.tv_get_code).performClick();
        // The code is read from the store only after the success toast, so an entry for this phone
        // exists by then.
        waitFor(() -> toasted(R.string.send_code_success));
        return server.store().codes.get(phone).code;
    }

    /** Logs in (or registers) with an SMS code through UserLoginActivity; returns the user id. */
    private static String codeLogin(String phone) throws Exception {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(a, R.id.et_code, requestCode(a, phone));
        a.findViewById(R.id.tv_login).performClick();
        // A phone the store does not know gets a new user on this login; the returned id comes
        // from the preference the login screen wrote.
        waitFor(a::isFinishing);
        return pref("userId");
    }

    /** The register / reset screen's code step: in-use check (register), code, check. */
    private static Intent passCodeStep(UserRegisteredActivity reg, String phone) throws Exception {
        type(reg, R.id.et_phone_number, phone);
        reg.findViewById(R.id.bt_get_code).performClick();
        waitFor(() -> toasted(R.string.send_code_success));
        // Despite its id, et_password is the code field on this step.
        type(reg, R.id.et_password, server.store().codes.get(phone).code);
        reg.findViewById(R.id.bt_next).performClick();
        Intent[] next = new Intent[1];
        // Same capture as in the tests: the intent is kept on the first non-null call, because
        // reading it removes it.
        waitFor(() -> (next[0] = nextStarted(reg)) != null);
        return next[0];
    }

    @Test
    public void userTabShowsNicknameAndMenu() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // Discards the intent for the overlay permission screen that MainActivity starts, so the
        // next nextStarted returns the login screen.
        nextStarted(main); // the overlay permission screen
        main.findViewById(R.id.btn_user).performClick();
        idle();
        assertEquals(str(R.string.please_login), text(main, R.id.tv_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.iv_return).getVisibility());
        ListView menu = main.findViewById(R.id.lv_user);
        assertEquals(5, menu.getAdapter().getCount());
        // my orders needs a user, so the login opens
        menu.performItemClick(null, 3, 3);
        assertEquals(UserLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        String phone = newPhone();
        codeLogin(phone);
        // Pausing and resuming makes the user page read the new login and show the nickname.
        mc.pause().resume();
        assertEquals(userByPhone(phone).nickname, text(main, R.id.tv_user_name));
        menu.performItemClick(null, 4, 4);
        assertEquals(OpinionActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // In English the tab bar hides and UserActivity hosts the same page, with its return button.
        CommonData.language = "en";
        try {
            mc.pause().resume();
            main.findViewById(R.id.iv_user).performClick();
            UserActivity ua = start(UserActivity.class, nextStarted(main));
            assertEquals(userByPhone(phone).nickname, text(ua, R.id.tv_user_name));
            View back = ua.findViewById(R.id.iv_return);
            assertEquals(View.VISIBLE, back.getVisibility());
            back.performClick();
            assertTrue(ua.isFinishing());
        } finally {
            CommonData.language = null;
        }
    }

    @Test
    public void codeLoginRegistersWithCountdown() throws Exception {
        String phone = newPhone();
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        String code = requestCode(a, phone);
        // During the countdown the button text ends with send_after and the button cannot be
        // clicked.
        waitFor(() -> text(a, R.id.tv_get_code).endsWith(str(R.string.send_after)));
        assertFalse(a.findViewById(R.id.tv_get_code).isClickable());
        type(a, R.id.et_code, code);
        a.findViewById(R.id.tv_login).performClick();
        waitFor(a::isFinishing);
        Store.User u = userByPhone(phone);
        assertEquals(String.valueOf(u.userId), pref("userId"));
        // userObj holds the user as text; the nickname found in it shows the saved user is this
        // one.
        assertTrue(SharePreferenceData.getInstance().getShareData("userObj").contains(u.nickname));
        // the tab now shows the user
        UserActivity ua = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(u.nickname, text(ua, R.id.tv_user_name));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String phone = newPhone();
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        String code = requestCode(a, phone);
        // Picks a code that surely differs from the one sent: "000001" if the sent code is
        // "000000", otherwise "000000".
        type(a, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        a.findViewById(R.id.tv_login).performClick();
        waitFor(() -> toasted(R.string.login_failure));
        assertFalse(a.isFinishing());
        assertNull(pref("userId"));
        // The refused login leaves no user and no userId, even though a code was sent to this
        // phone.
        assertNull(userByPhone(phone));

        // the register screen's code check refuses it too, and no password step opens
        UserRegisteredActivity reg = Robolectric.buildActivity(UserRegisteredActivity.class).setup().get();
        type(reg, R.id.et_phone_number, phone);
        reg.findViewById(R.id.bt_get_code).performClick();
        waitFor(() -> toasted(R.string.send_code_success));
        String sent = server.store().codes.get(phone).code;
        type(reg, R.id.et_password, sent.equals("000000") ? "000001" : "000000");
        reg.findViewById(R.id.bt_next).performClick();
        // The register screen shows its own message and starts no password step.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(reg));
    }

    @Test
    public void badPhoneIsRefused() throws Exception {
        // The register screen checks the number before anything is sent.
        UserRegisteredActivity reg = Robolectric.buildActivity(UserRegisteredActivity.class).setup().get();
        type(reg, R.id.et_phone_number, "1234567");
        reg.findViewById(R.id.bt_get_code).performClick();
        // Seven digits fail the screen's own check, so the toast shows at once.
        assertTrue(toasted(R.string.phone_error));
        // The pause and idle give any request time to run; the store then still holds no code for
        // the number.
        Thread.sleep(300);
        idle();
        assertFalse(server.store().codes.containsKey("1234567"));

        // The code login sends any number; the server's 208 shows the same message.
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(a, R.id.et_phone, "23456789012");
        a.findViewById(R.id.tv_get_code).performClick();
        waitFor(() -> toasted(R.string.phone_error));
        // After the refusal the button shows its label again, not a countdown.
        assertEquals(str(R.string.get_code), text(a, R.id.tv_get_code));
    }

    @Test
    public void profileChangesNicknameCitySexPortrait() throws Exception {
        String phone = newPhone();
        codeLogin(phone);
        Store.User u = userByPhone(phone);
        UserActivity ua = Robolectric.buildActivity(UserActivity.class).setup().get();
        ua.findViewById(R.id.ci_head_portrait).performClick();
        PersonalMessageActivity pm = start(PersonalMessageActivity.class, nextStarted(ua));
        assertEquals(u.nickname, text(pm, R.id.tv_nickname));

        // Each pair is the row that opens UserModifyActivity and the text view that shows the
        // saved value; both edits use that screen's et_nickname field.
        int[][] fields = {{R.id.ll_change_name, R.id.tv_nickname}, {R.id.ll_change_live, R.id.tv_live}};
        String[] values = {"小熊", "杭州"};
        for (int i = 0; i < 2; i++) {
            pm.findViewById(fields[i][0]).performClick();
            Intent started = nextStarted(pm);
            UserModifyActivity modify = start(UserModifyActivity.class, started);
            type(modify, R.id.et_nickname, values[i]);
            modify.findViewById(R.id.tv_complete).performClick();
            waitFor(modify::isFinishing);
            // The profile screen updates its text only once the edit screen's result reaches it.
            returnResult(pm, started, modify);
            assertEquals(values[i], text(pm, fields[i][1]));
        }
        assertEquals("小熊", u.nickname);
        assertEquals("杭州", u.city);

        pm.findViewById(R.id.ll_change_sex).performClick();
        PopupWindow pw = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing the man button saves "m" for the user and shows the man string.
        pw.getContentView().findViewById(R.id.rb_man).performClick();
        waitFor(() -> str(R.string.man).equals(text(pm, R.id.tv_sex)));
        assertEquals("m", u.sex);

        // a picked picture is compressed and uploaded for this user, then kept locally
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        // A small 40 by 30 red PNG in the cache folder serves as the picture picked from the
        // gallery.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // read before the pick: the result starts the upload, which may end at once
        String before = u.portraitUri;
        pm.findViewById(R.id.ll_change_head).performClick();
        Intent choose = nextStarted(pm);
        // Result code 2, with the file path under imageList, is what the profile screen handles as
        // a picked picture.
        shadowOf(pm).receiveResult(choose, 2, new Intent().putExtra("imageList", picked.getPath()));
        waitFor(() -> toasted(R.string.upload_success));
        // Upload success gives the user a new portraitUri, and userObj now stores it.
        assertFalse(before.equals(u.portraitUri));
        assertTrue(SharePreferenceData.getInstance().getShareData("userObj").contains(u.portraitUri));
        // the local copy is a file beside the packages, not a folder the downloads list takes
        File copy = new File(ConstantUtil.getScenicData(), u.portraitUri);
        assertTrue(copy.isFile());
        assertEquals(ConstantUtil.getScenicData(), copy.getParent());
        assertFalse(XmFileUtil.getLocalResourcesList().contains("portrait"));
    }

    @Test
    public void failedProfileAndRouteRequestsEndTheirLoading() throws Exception {
        SharePreferenceData.getInstance().addShareData("userId", "1");
        // Every request fails from here on; each step checks that its loading dialog is closed and
        // its screen stays open.
        offline();
        PersonalMessageActivity pm = Robolectric.buildActivity(PersonalMessageActivity.class).setup().get();
        pm.findViewById(R.id.ll_change_name).performClick();
        UserModifyActivity modify = start(UserModifyActivity.class, nextStarted(pm));
        type(modify, R.id.et_nickname, "小熊");
        modify.findViewById(R.id.tv_complete).performClick();
        waitFor(() -> ShadowToast.showedToast(str(R.string.net_error)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(modify.isFinishing());

        pm.findViewById(R.id.ll_change_head).performClick();
        // The path points to no file; the dialog still has to close.
        shadowOf(pm).receiveResult(nextStarted(pm), 2, new Intent().putExtra("imageList", "pick.png"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        UserRouteActivity routes = Robolectric.buildActivity(UserRouteActivity.class).setup().get();
        // After the failed load the list footer shows its load-more text again, with no dialog
        // left open.
        waitFor(() -> "加载更多".equals(footer((ListView) routes.findViewById(R.id.lv_normal))));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passwordChangeLogsOutAndOpensLogin() throws Exception {
        String phone = newPhone();
        codeLogin(phone);
        PersonalMessageActivity pm = Robolectric.buildActivity(PersonalMessageActivity.class,
                new Intent().putExtra("user", SharePreferenceData.getInstance().getShareData("userObj"))).setup().get();
        pm.findViewById(R.id.ll_change_pwd).performClick();
        Intent started = nextStarted(pm);
        UserPasswordActivity pwd = start(UserPasswordActivity.class, started);
        // For a user made by code login, "none" is accepted as the old password; the saved "abcd1"
        // shows the change went through.
        type(pwd, R.id.et_old_password, "none");
        type(pwd, R.id.et_password, "abcd1");
        type(pwd, R.id.et_sure_password, "abcd1");
        pwd.findViewById(R.id.b_complete).performClick();
        waitFor(pwd::isFinishing);
        assertEquals("abcd1", userByPhone(phone).password);
        // Only when the password screen's result arrives does the profile screen log out, finish
        // and open the code login.
        returnResult(pm, started, pwd);
        assertNull(pref("userId"));
        assertTrue(pm.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), nextStarted(pm).getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheLogin() throws Exception {
        codeLogin(newPhone());
        PersonalMessageActivity pm = Robolectric.buildActivity(PersonalMessageActivity.class,
                new Intent().putExtra("user", SharePreferenceData.getInstance().getShareData("userObj"))).setup().get();
        pm.findViewById(R.id.tv_exit).performClick();
        // Logout waits for the confirm button in the dialog; it removes userId and sets userObj to
        // "".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertNull(pref("userId"));
        assertEquals("", SharePreferenceData.getInstance().getShareData("userObj"));
        assertTrue(pm.isFinishing());
    }

    @Test
    public void feedbackIsSentWithAContact() throws Exception {
        int before = server.store().feedback.size();
        OpinionActivity a = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        type(a, R.id.et_opinion, "讲解很好");
        type(a, R.id.et_contact, "guest@example.com");
        a.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> toasted(R.string.comment_success));
        // The new entry is read at the old size as its index, so feedback must be added at the end
        // of the list.
        Store.Feedback f = server.store().feedback.get(before);
        assertEquals("讲解很好", f.content);
        assertEquals("guest@example.com", f.contact);
    }

    @Test
    public void feedbackWithABadContactIsRefused() throws Exception {
        int before = server.store().feedback.size();
        OpinionActivity a = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        type(a, R.id.et_opinion, "讲解很好");
        type(a, R.id.et_contact, "12345");
        a.findViewById(R.id.tv_submit).performClick();
        // "12345" is refused on the device as a contact, at once, and nothing is added to the
        // store.
        assertTrue(toasted(R.string.contact_error));
        Thread.sleep(300);
        idle();
        assertEquals(before, server.store().feedback.size());
    }

    @Test
    public void myOrdersList() throws Exception {
        String userId = codeLogin(newPhone());
        Store.Order o = new Store.Order();
        // The order goes straight into the store under its number, for the logged-in user's id.
        o.number = "T" + userId;
        o.userId = userId;
        o.title = "讲解包";
        o.moneyAmount = "30";
        o.createTime = System.currentTimeMillis();
        server.store().orders.put(o.number, o);
        UserOrderActivity a = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_order);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("讲解包", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Money "30" is shown as "￥30", with no decimals added.
        assertEquals("￥30", ((TextView) row.findViewById(R.id.tv_order_money)).getText().toString());
    }

    @Test
    public void myRoutesAndARoutesSpotsOpenTheSpotPage() throws Exception {
        SharePreferenceData.getInstance().addShareData("userId", "1");
        UserRouteActivity a = Robolectric.buildActivity(UserRouteActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_normal);
        // More than one row means the routes have loaded; the first row is named after the scenic
        // area of spot 2794.
        waitFor(() -> lv.getAdapter().getCount() > 1);
        Store.Spot first = server.store().spots.get("2794");
        String routeName = server.store().scenics.get(first.scenicId).name;
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(routeName, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        lv.performItemClick(row, 0, 0);
        UserRouteDetailActivity detail = start(UserRouteDetailActivity.class, nextStarted(a));
        assertEquals(routeName, text(detail, R.id.tv_scenic_route));
        ListView spots = detail.findViewById(R.id.lv_spot_route);
        // Position 0 of the spot list is the header, so the first spot is at 1.
        View spotRow = spots.getAdapter().getView(1, null, spots); // after the header
        assertEquals(first.name, ((TextView) spotRow.findViewById(R.id.tv_spot_name)).getText().toString());
        // A spot without pictures, shown in the reused row, shows the placeholder.
        ((Spot) spots.getAdapter().getItem(2)).setPictureUrls("");
        ImageView image = spots.getAdapter().getView(2, spotRow, spots).findViewById(R.id.iv_spot_image);
        assertEquals(R.drawable.default_bg, shadowOf(image.getDrawable()).getCreatedFromResId());
        spots.performItemClick(spotRow, 1, spots.getAdapter().getItemId(1));
        Intent spot = nextStarted(detail);
        assertEquals(SpotIntroduceActivity.class.getName(), spot.getComponent().getClassName());
        // Opening a spot passes its id as pointId.
        assertEquals("2794", spot.getStringExtra("pointId"));
    }

    @Test
    public void oldRegisterThenPasswordLogin() throws Exception {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        Intent toReg = nextStarted(login);
        UserRegisteredActivity reg = start(UserRegisteredActivity.class, toReg);
        Intent toNext = passCodeStep(reg, phone);
        UserRegisteredNextActivity next = start(UserRegisteredNextActivity.class, toNext);
        type(next, R.id.et_password, "pass1");
        type(next, R.id.et_sure_password, "pass1");
        next.findViewById(R.id.b_complete).performClick();
        waitFor(next::isFinishing);
        assertEquals("pass1", userByPhone(phone).password);
        // Results go back in reverse order: the password step finishes the register screen, and
        // the register screen fills the phone into the login account field.
        returnResult(reg, toNext, next);
        assertTrue(reg.isFinishing());
        returnResult(login, toReg, reg);
        assertEquals(phone, text(login, R.id.et_account));

        type(login, R.id.et_password, "pass1");
        login.findViewById(R.id.b_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(String.valueOf(userByPhone(phone).userId), pref("userId"));
        // A password login finishes the old login screen with LOGIN_RESULT_CODE and saves the
        // user's id.
        assertEquals(LoginActivity.LOGIN_RESULT_CODE, shadowOf(login).getResultCode());
    }

    @Test
    public void oldForgetPasswordResetsIt() throws Exception {
        String phone = newPhone();
        // The code login first creates the user whose password this flow resets.
        codeLogin(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        UserRegisteredActivity reg = start(UserRegisteredActivity.class, nextStarted(login));
        UserRegisteredNextActivity next = start(UserRegisteredNextActivity.class, passCodeStep(reg, phone));
        type(next, R.id.et_password, "reset1");
        type(next, R.id.et_sure_password, "reset1");
        next.findViewById(R.id.b_complete).performClick();
        waitFor(next::isFinishing);
        // The reset shows change_success and saves the new password for the same phone.
        assertTrue(toasted(R.string.change_success));
        assertEquals("reset1", userByPhone(phone).password);
    }
}
