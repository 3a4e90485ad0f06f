/*
 * Exercises the remark screens against the server store from ServerTestBase: remarks of a spot or
 * a scenic area with paging, likes and replies, posting with pictures, and a user's own remarks.
 * Pictures come from Gallery, a ContentProvider registered under the media store authority and
 * backed by an in-memory SQLite table, whose call() records the path handed to the camera. The
 * helpers set login state in SharePreferenceData, read comments and reply counts straight from the
 * store, and confirm the latest alert dialog. Results travel between screens only because each
 * test passes one activity's result code and intent into another's receiveResult.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lantetor.xiaomei.activities.ImageChooseActivity;
import com.lantetor.xiaomei.activities.ImageViewSelectActivity;
import com.lantetor.xiaomei.activities.RemarkActivity;
import com.lantetor.xiaomei.activities.RemarkAddActivity;
import com.lantetor.xiaomei.activities.RemarkDetailActivity;
import com.lantetor.xiaomei.activities.UserLoginActivity;
import com.lantetor.xiaomei.activities.UserRemarkListActivity;
import com.lantetor.xiaomei.tools.SharePreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import standin.server.Store;

/**
 * Remarks: the list of a spot or a scenic area with paging, likes, replies in the list and the
 * detail, posting with pictures from the gallery or the camera, the user's own remarks.
 */
public class RemarkTest extends ServerTestBase {

    private static void login() {
        SharePreferenceData spd = SharePreferenceData.getInstance();
        // A stored userId and nickname count as logged in for these screens; tests that skip this
        // call check the login prompt instead.
        spd.addShareData("userId", "1");
        spd.addShareData("nickname", "小美游客");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static Store.Comment comment(int id) {
        // Reads the comment by id straight from the store, not over HTTP, so a test can see what
        // actually reached the server.
        return server.store().comments.get(id);
    }

    private static int replies(int commentId) {
        int n = 0;
        // Scans every stored reply and counts those whose commentId matches; a comment with no
        // replies gives 0.
        for (Store.Reply r : server.store().replies) {
            if (r.commentId == commentId) n++;
        }
        return n;
    }

    private static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the most recent alert dialog, then idles the main looper
        // so that work queued by the click runs before the test goes on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postedRemarkWithPictureShowsInList() throws Exception {
        login();
        // Both permissions are granted up front so neither the picker nor the camera path stops at
        // a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File gallery = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/g1.jpg"));
        // Registers Gallery under the media store's authority so the picker's queries reach its
        // table; one file goes under DCIM/Camera and one under Download.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.add(gallery.getPath());
        Gallery.add(picture(new File(Environment.getExternalStorageDirectory(), "Download/other.jpg")).getPath());

        final RemarkActivity remarks = start(RemarkActivity.class, new Intent().putExtra("pointId", "2795"));
        final ListView lv = list(remarks, R.id.lv_remark);
        waitFor(() -> "暂无点评".equals(footer(lv)));
        remarks.findViewById(R.id.iv_remark_add).performClick();
        // The add screen is started for a result, and its intent is kept so the result can be fed
        // back to the list at the end.
        ShadowActivity.IntentForResult toAdd = shadowOf(remarks).getNextStartedActivityForResult();
        assertEquals(RemarkAddActivity.class.getName(), toAdd.intent.getComponent().getClassName());

        RemarkAddActivity add = start(RemarkAddActivity.class, toAdd.intent);
        GridView pictures = (GridView) add.findViewById(R.id.gv_pictures);

        // A picture from the gallery, chosen through its preview.
        row(pictures, 0).findViewById(R.id.b_add_image).performClick();
        ShadowActivity.IntentForResult toChoose = shadowOf(add).getNextStartedActivityForResult();
        final ImageChooseActivity choose = start(ImageChooseActivity.class, toChoose.intent);
        final GridView images = (GridView) choose.findViewById(R.id.gv_images);
        waitFor(() -> images.getAdapter().getCount() == 2);
        // Cell 0 holds the camera entry, used further down, so the picture is tapped at index 1.
        row(images, 1).findViewById(R.id.iv_image).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(choose).getNextStartedActivityForResult();
        ImageViewSelectActivity preview = start(ImageViewSelectActivity.class, toPreview.intent);
        preview.findViewById(R.id.tv_select).performClick();
        // Results are handed on by hand: the preview's code and intent go to the chooser here, and
        // the chooser's then go to the add screen.
        shadowOf(choose).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        choose.findViewById(R.id.tv_down).performClick();
        shadowOf(add).receiveResult(toChoose.intent, shadowOf(choose).getResultCode(),
                shadowOf(choose).getResultIntent());

        // A photo from the camera, then removed again.
        row(pictures, 1).findViewById(R.id.b_add_image).performClick();
        toChoose = shadowOf(add).getNextStartedActivityForResult();
        ImageChooseActivity camera = start(ImageChooseActivity.class, toChoose.intent);
        GridView cells = (GridView) camera.findViewById(R.id.gv_images);
        row(cells, 0).findViewById(R.id.sll_camera).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        // The platform hands the camera the photo's file through the media store.
        File photo = picture(new File(Gallery.scanned));
        // RESULT_OK with no data intent; the photo has already been written at the path
        // Gallery.call captured, and the next asserts show the chooser passing that path on.
        shadowOf(camera).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        shadowOf(add).receiveResult(toChoose.intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        // Two pictures plus the cell whose add button was used, so the add cell stays after the
        // last picture: gallery at 0, photo at 1, add cell at 2.
        assertEquals(3, pictures.getAdapter().getCount());
        assertEquals(gallery.getPath(), pictures.getAdapter().getItem(0));
        assertEquals(photo.getPath(), pictures.getAdapter().getItem(1));

        // Tapping a picture opens a viewer with its path, and delete asks for confirmation before
        // the photo leaves the grid.
        row(pictures, 1).findViewById(R.id.rci_image).performClick();
        Intent shown = shadowOf(add).getNextStartedActivity();
        assertEquals(photo.getPath(), shown.getStringExtra("path"));
        row(pictures, 1).findViewById(R.id.ib_delete).performClick();
        confirmDialog();
        assertEquals(2, pictures.getAdapter().getCount());

        ((EditText) add.findViewById(R.id.et_content)).setText("  竹林小路很安静  ");
        add.findViewById(R.id.tv_submit).performClick();
        confirmDialog();
        waitFor(() -> add.isFinishing());
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

        // Feeding back the add screen's result makes the list reload; 2 rows means the new remark
        // plus the footer.
        shadowOf(remarks).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> lv.getCount() == 2);
        View first = row(lv, 0);
        assertEquals("竹林小路很安静", text(first, R.id.tv_remark_content));
        assertEquals("小美游客", text(first, R.id.tv_user_name));
        Adapter shownPictures = ((GridView) first.findViewById(R.id.gv_pictures)).getAdapter();
        assertEquals(1, shownPictures.getCount());
        // The picture URL shown in the row must give at least one byte, so the uploaded picture
        // can be fetched back.
        try (InputStream in = new URL((String) shownPictures.getItem(0)).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void likesInListAndDetailReachTheServer() throws Exception {
        ActivityController<RemarkActivity> ctl = Robolectric.buildActivity(RemarkActivity.class,
                new Intent().putExtra("pointId", "2794")).setup();
        RemarkActivity remarks = ctl.get();
        final ListView lv = list(remarks, R.id.lv_remark);
        // Three rows: two remarks plus the footer.
        waitFor(() -> lv.getCount() == 3);
        // Newest first: remark 2 (1 like), then remark 1 (3 likes).
        View row = row(lv, 0);
        assertEquals("1", text(row, R.id.tv_support_number));
        row.findViewById(R.id.iv_support).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row = row(lv, 0);
        assertEquals("2", text(row, R.id.tv_support_number));
        // Drawable level 1 marks the liked icon and 0 the unliked one.
        assertEquals(1, ((ImageView) row.findViewById(R.id.iv_support)).getDrawable().getLevel());

        row(lv, 1).findViewById(R.id.iv_remark).performClick();
        ActivityController<RemarkDetailActivity> detailCtl = Robolectric.buildActivity(RemarkDetailActivity.class,
                shadowOf(remarks).getNextStartedActivity()).setup();
        RemarkDetailActivity detail = detailCtl.get();
        ImageView icon = (ImageView) detail.findViewById(R.id.iv_support);
        assertEquals(0, icon.getDrawable().getLevel());
        detail.findViewById(R.id.rl_support).performClick();
        assertEquals(1, icon.getDrawable().getLevel());
        // Liking remark 1 in the detail takes it from 3 to 4, and after resume the list row shows
        // 4 too, while the store keeps its old count until the list closes.
        assertEquals("4", text(detail.getWindow().getDecorView(), R.id.tv_support_number));
        detailCtl.pause().stop().destroy();
        ctl.resume();
        assertEquals("4", text(row(lv, 1), R.id.tv_support_number));

        // The likes go to the server when the list closes.
        ctl.pause().stop().destroy();
        // Remark 1 gets 3 + 1 from the detail and remark 2 gets 1 + 1 from the list.
        waitFor(() -> comment(1).supports == 4 && comment(2).supports == 2);
    }

    @Test
    public void repliesInListAndDetail() throws Exception {
        login();
        RemarkActivity remarks = start(RemarkActivity.class,
                new Intent().putExtra("isScenic", true).putExtra("scenicId", "97"));
        final ListView lv = list(remarks, R.id.lv_remark);
        waitFor(() -> lv.getCount() == 2);
        View row = row(lv, 0);
        assertEquals("1", text(row, R.id.tv_reply_number));
        row.findViewById(R.id.et_reply).requestFocus();
        ((EditText) row.findViewById(R.id.et_reply)).setText(" 下午也不错 ");
        row.findViewById(R.id.tv_send).performClick();
        // Comment 3's reply count goes from 1 to 2, and the next lines check it both on screen and
        // in the store.
        waitFor(() -> "2".equals(text(row(lv, 0), R.id.tv_reply_number)));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, replies(3));

        row(lv, 0).findViewById(R.id.tv_remark_content).performClick();
        RemarkDetailActivity detail = start(RemarkDetailActivity.class, shadowOf(remarks).getNextStartedActivity());
        final ListView replies = list(detail, R.id.lv_reply);
        // Header, two replies oldest first, footer.
        waitFor(() -> replies.getCount() == 4);
        assertEquals("同意，九点前人少。", text(row(replies, 1), R.id.tv_reply_content));
        assertEquals("下午也不错", text(row(replies, 2), R.id.tv_reply_content));

        ((EditText) detail.findViewById(R.id.et_reply)).setText("谢谢");
        detail.findViewById(R.id.b_send).performClick();
        waitFor(() -> replies.getCount() == 5);
        // A reply sent from the detail lands at index 1, directly under the header and before the
        // older replies, so both the header count and the list row count become 3.
        assertEquals("谢谢", text(row(replies, 1), R.id.tv_reply_content));
        assertEquals("小美游客", text(row(replies, 1), R.id.tv_user_name));
        // Built on the phone, it has no time from the server: no date rather than 1970's.
        assertEquals("", text(row(replies, 1), R.id.tv_reply_time));
        assertEquals("3", text(row(replies, 0), R.id.tv_reply_number));
        assertEquals("3", text(row(lv, 0), R.id.tv_reply_number));
        assertEquals(3, replies(3));
    }

    @Test
    public void postingAndReplyingWithoutLoginOpenTheLoginScreen() throws Exception {
        RemarkActivity remarks = start(RemarkActivity.class, new Intent().putExtra("pointId", "2794"));
        final ListView lv = list(remarks, R.id.lv_remark);
        waitFor(() -> lv.getCount() == 3);
        // Kept so the end of the test can show that none of the refused replies was stored.
        int before = server.store().replies.size();

        remarks.findViewById(R.id.iv_remark_add).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(remarks).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        View row = row(lv, 0);
        row.findViewById(R.id.et_reply).requestFocus();
        // The list binds another row while it scrolls; the text stays row 0's.
        row(lv, 1);
        ((EditText) row.findViewById(R.id.et_reply)).setText("好");
        row.findViewById(R.id.tv_send).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(remarks).getNextStartedActivity().getComponent().getClassName());

        // Row 0 is remark 2, the newest.
        row(lv, 0).findViewById(R.id.iv_remark).performClick();
        RemarkDetailActivity detail = start(RemarkDetailActivity.class, shadowOf(remarks).getNextStartedActivity());
        // Remark 2 has no replies: the footer stops loading.
        final ListView replies = list(detail, R.id.lv_reply);
        waitFor(() -> row(replies, 1).findViewById(R.id.pb_progress).getVisibility() == View.GONE);
        ((EditText) detail.findViewById(R.id.et_reply)).setText("好");
        detail.findViewById(R.id.b_send).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, server.store().replies.size());
    }

    @Test
    public void remarksPageOnScroll() throws Exception {
        for (int i = 1; i <= 12; i++) {
            Store.Comment c = new Store.Comment();
            // Twelve comments for spot 2796, one minute apart, so comment 9012 is the newest; a
            // first page of 10 plus the footer gives 11 rows.
            c.commentId = 9000 + i;
            c.target = "spot";
            c.targetId = "2796";
            // The newest by a user without a portrait.
            c.userId = i == 12 ? 99 : 1;
            c.content = "第" + i + "条";
            c.time = 1700000000000L + i * 60000L;
            server.store().comments.put(c.commentId, c);
        }
        RemarkActivity remarks = start(RemarkActivity.class, new Intent().putExtra("pointId", "2796"));
        final ListView lv = list(remarks, R.id.lv_remark);
        waitFor(() -> lv.getCount() == 11);
        assertEquals("第12条", text(row(lv, 0), R.id.tv_remark_content));
        // Row 0 is bound into row 1's view, so the default portrait has to replace the picture
        // that the recycled view held.
        ImageView icon = lv.getAdapter().getView(0, row(lv, 1), lv).findViewById(R.id.ci_user_icon);
        assertEquals(R.drawable.user_portrait, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("加载更多", footer(lv));

        // Selecting the last position and idling puts the footer in view before the idle scroll
        // state asks for page two; 12 remarks plus the footer make 13.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        remarks.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> lv.getCount() == 13);
        assertEquals("第1条", text(row(lv, 11), R.id.tv_remark_content));
        assertEquals("没有更多了", footer(lv));
    }

    @Test
    public void ownRemarksOpenTheirDetail() throws Exception {
        // User 2 has two remarks, which with the footer make three rows.
        SharePreferenceData.getInstance().addShareData("userId", "2");
        UserRemarkListActivity mine = start(UserRemarkListActivity.class, new Intent());
        final ListView lv = list(mine, R.id.lv_normal);
        waitFor(() -> lv.getCount() == 3);
        assertEquals("红墙竹影很美，讲解很详细。", text(row(lv, 0), R.id.tv_remark_content));
        assertEquals("没有更多了", footer(lv));

        lv.performItemClick(row(lv, 0), 0, 0);
        RemarkDetailActivity detail = start(RemarkDetailActivity.class, shadowOf(mine).getNextStartedActivity());
        View header = detail.getWindow().getDecorView();
        assertEquals("红墙竹影很美，讲解很详细。", text(header, R.id.tv_remark_content));
        final ListView replies = list(detail, R.id.lv_reply);
        // Header, one reply, footer.
        waitFor(() -> replies.getCount() == 3);
        assertEquals("谢谢推荐！", text(row(replies, 1), R.id.tv_reply_content));
    }

    @Test
    public void failedRequestsEndTheirLoadingAndPagingGoesOn() throws Exception {
        SharePreferenceData.getInstance().addShareData("userId", "2");
        // The post fails offline: the error toast shows, the dialog is closed, and the add screen
        // stays open so the text is not lost.
        offline();
        RemarkAddActivity add = start(RemarkAddActivity.class, new Intent().putExtra("spotId", "2794"));
        ((EditText) add.findViewById(R.id.et_content)).setText("很好");
        add.findViewById(R.id.tv_submit).performClick();
        confirmDialog();
        waitFor(() -> ShadowToast.showedToast("网络错误，请稍后再试"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());

        // A list whose page failed offers the page again at its footer.
        UserRemarkListActivity mine = start(UserRemarkListActivity.class, new Intent());
        final ListView lv = list(mine, R.id.lv_normal);
        waitFor(() -> "加载更多".equals(footer(lv)));
        pointAtServer();
        mine.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> lv.getCount() == 3);

        lv.performItemClick(row(lv, 0), 0, 0);
        Intent toDetail = shadowOf(mine).getNextStartedActivity();
        // The server goes offline only after the detail intent is taken, so the detail's first
        // reply page fails and its footer offers the page again.
        offline();
        RemarkDetailActivity detail = start(RemarkDetailActivity.class, toDetail);
        final ListView replies = list(detail, R.id.lv_reply);
        waitFor(() -> "加载更多".equals(footer(replies)));
        pointAtServer();
        // Position 1 is the footer, right after the header, because the failed page added no
        // replies.
        replies.setSelection(1);
        idle();
        detail.onScrollStateChanged(replies, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> replies.getCount() == 3);

        // A scroll to the footer while the first page is on its way asks for no second copy.
        synchronized (server.store()) {
            detail = start(RemarkDetailActivity.class, toDetail);
            list(detail, R.id.lv_reply).setSelection(1);
            idle();
            detail.onScrollStateChanged(list(detail, R.id.lv_reply), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        final ListView again = list(detail, R.id.lv_reply);
        // At least 3 still passes if a second copy of the page arrives; after finishRequests,
        // exactly 3 shows that only one copy was added.
        waitFor(() -> again.getCount() >= 3);
        finishRequests();
        assertEquals(3, again.getCount());
    }

    /** Writes a small JPEG picture. */
    private static File picture(File file) throws Exception {
        // Creates the parent directories, then writes a 40 by 30 bitmap as a JPEG at quality 90, a
        // real image the picker and the upload can read.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device's media store: a table of files that the picker queries. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so add() can write without a provider instance; it is set in onCreate, so add()
         * must run only after setupContentProvider.
         */
        private static SQLiteDatabase db;
        /**
         * The path from the most recent call(); the camera test writes its photo there.
         */
        static String scanned;

        static void add(String path) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Files.FileColumns.DATA, path);
            v.put(MediaStore.Files.FileColumns.SIZE, new File(path).length());
            // date_added is in seconds, as the media store column expects, hence the division by
            // 1000.
            v.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            db.insert("files", null, v);
        }

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, new each time the provider is created; the
            // columns use the media store's _data, _size and date_added names.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table files (_data text, _size integer, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every media store query reads this one table, with
            // projection, selection and order passed straight to SQLite.
            return db.query("files", projection, selection, args, null, null, order);
        }

        /** The platform's scan of a file it hands to the camera. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path and answers with a fixed content uri under EXTRA_STREAM.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // No other operation is supported: there is no type, insert returns null, and delete
            // and update change no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
