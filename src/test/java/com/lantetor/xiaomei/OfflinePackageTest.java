/*
 * Drives the offline-package downloads screen and the app-update flow against the local server and
 * checks files on disk. Packages started from the resource list, or handed in by a url extra, must
 * move from the downloading list to the downloaded list. Each zip's entries must lie unpacked
 * under scenicData/<id>/ with the zip itself deleted. A small HttpServer of the test's own holds a
 * download halfway to check pause and resume by byte range. Other tests cover a list reply
 * arriving after the screen closed, a single unpack when the view binding and the callback race, a
 * failed fetch, and the update dialog through UpdateService.
 */
package com.lantetor.xiaomei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantetor.xiaomei.activities.DownFileActivity;
import com.lantetor.xiaomei.activities.MainActivity;
import com.lantetor.xiaomei.adapter.DownloadFileListAdapter;
import com.lantetor.xiaomei.service.UpdateService;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.server.Store;

public class OfflinePackageTest extends ServerTestBase {

    /**
     * The application context, used to build intents and to read started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The resource list shows each package with its size; a package started there lands unpacked,
     * its zip leaves the running list and the folder, and it shows as downloaded.
     */
    @Test
    public void listedPackageDownloadsAndUnpacks() throws Exception {
        // The profile's portrait copy lives in the same folder and is no package.
        new File(ConstantUtil.getScenicData(), "portrait").mkdirs();
        // The resource list comes from the server, so rows appear only after its reply.
        DownFileActivity down = Robolectric.buildActivity(DownFileActivity.class).setup().get();
        ListView resources = resourceList(down);
        // One row per area in the store, which shows the portrait folder is not counted as a
        // package.
        assertEquals(server.store().scenics.size(), resources.getAdapter().getCount());
        View row = resources.getChildAt(0);
        assertEquals("武侯祠", text(row, R.id.scenic_name));
        // Size is bytes divided by 1048576 with two decimals: for example, 1572864 bytes shows as
        // "1.50MB".
        assertEquals(String.format("%.2fMB", Files.size(server.store().root.resolve("offline/97.zip")) / 1048576.0),
                text(row, R.id.tv_scenic_size));
        row.findViewById(R.id.start_down).performClick();
        // The click switches to the running list through posted work, so the looper is idled
        // first.
        idle();
        ListView downloading = down.findViewById(R.id.lv_downloading);
        ListView downloaded = down.findViewById(R.id.lv_downloaded);
        assertTrue(downloading.isShown());

        // Completion shows when the package has left the running list and is the only downloaded
        // one.
        waitFor(() -> downloaded.getAdapter().getCount() == 1 && downloading.getAdapter().getCount() == 0);
        assertTrue(assertUnpacked("97").contains("data.json"));
        // The zip is deleted once it has been unpacked.
        assertFalse(new File(ConstantUtil.getOfflineData(), "97.zip").exists());
        assertEquals("武侯祠", text(downloaded.getAdapter().getView(0, null, downloaded), R.id.already_scenic_name));
        down.findViewById(R.id.rb_resource_list).performClick();
        idle();
        // Back on the resource list, the same row now shows the downloaded status text.
        assertEquals(down.getString(R.string.have_down), text(resources.getChildAt(0), R.id.tv_status));
    }

    /** The downloads screen's resource list, once the screen has its list and shows its rows. */
    private static ListView resourceList(DownFileActivity down) throws Exception {
        // The fragment appears only when the server's list has arrived; until then there is
        // nothing to show.
        waitFor(() -> down.getLoadDownFragment() != null);
        down.findViewById(R.id.rb_resource_list).performClick();
        idle();
        ListView resources = down.findViewById(R.id.lv_resource);
        // Children exist only after layout, so the test waits for them before callers use
        // getChildAt.
        waitFor(() -> resources.getChildCount() > 0);
        return resources;
    }

    /** The resource list answers only after the screen closed: it is left alone. */
    @Test
    public void aListArrivingAfterTheScreenClosedIsLeftAlone() throws Exception {
        ActivityController<DownFileActivity> down;
        synchronized (server.store()) { // holds the server's answer
            // The screen is built and destroyed while the lock is held, so the list reply can only
            // come back after destroy.
            down = Robolectric.buildActivity(DownFileActivity.class).setup();
            down.pause().stop().destroy();
        }
        // The lock is released, so the held reply now reaches the already destroyed screen.
        finishRequests();
        assertNull(down.get().getLoadDownFragment());
        // Neither the fragment nor the shared item map is set by the late reply.
        assertNull(CommonData.resourceItemMap);
    }

    /**
     * A redraw that binds a finished package's row before its completed callback runs starts no
     * second unpack of it beside the callback's.
     */
    @Test
    public void finishedPackageUnpacksOnce() throws Exception {
        DownFileActivity down = Robolectric.buildActivity(DownFileActivity.class).setup().get();
        ListView resources = resourceList(down);
        resources.getChildAt(0).findViewById(R.id.start_down).performClick();
        // The single started download, whose status is polled on this thread.
        DownloadFileInfo info = FileDownloader.getDownloadFiles().get(0);
        // The main thread waits, so the download's callbacks stay queued.
        for (long end = System.currentTimeMillis() + 10000; info.getStatus() != 5 && System.currentTimeMillis() < end; ) {
            // The main looper is not idled here, so the download finishes on its own thread while
            // its callbacks wait.
            Thread.sleep(5);
        }
        ListView downloading = down.findViewById(R.id.lv_downloading);
        ((DownloadFileListAdapter) downloading.getAdapter()).updateShow();
        downloading.getAdapter().getView(0, null, downloading);
        waitFor(() -> downloading.getAdapter().getCount() == 0);
        // The pause and idle give a second unpack, if one had started, time to log.
        Thread.sleep(500);
        idle();
        // Counts the unpack log message under tag xiaomeitest; exactly one entry means a single
        // unpack.
        assertEquals(1, ShadowLog.getLogsForTag("xiaomeitest").stream().filter(l -> l.msg.equals("GGGGG完成解压")).count());
        assertUnpacked("97");
    }

    /**
     * The area page's download goes to the downloads screen, which shows its progress; it pauses
     * and resumes where it stopped.
     */
    @Test
    public void areaPackagePausesAndResumes() throws Exception {
        Store.Scenic panda = server.store().scenics.get(150);
        byte[] zip = Files.readAllBytes(server.store().root.resolve(panda.offline));
        // The point where the first answer stops. For a 2000-byte zip it is 1000, and the resumed
        // request asks "bytes=1000-".
        int half = zip.length / 2;
        CountDownLatch release = new CountDownLatch(1);
        List<String> ranges = new ArrayList<>();
        // Serves the package, holding the first answer after half of it.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // String.valueOf turns a missing header into "null", which the range list asserted
            // later expects.
            ranges.add(String.valueOf(range));
            // Strips every non-digit from "bytes=N-", leaving N.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (from > 0) {
                // The resumed answer names its slice, for example "bytes 1000-1999/2000", so the
                // client appends it at that offset.
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
            }
            // The first answer declares the full length but sends only half, then holds; the
            // resumed one declares only the remaining bytes.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, zip.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip, from, from > 0 ? zip.length - from : half);
                out.flush();
                if (from == 0) {
                    // Holds the rest for up to ten seconds, until the test has paused.
                    release.await(10, TimeUnit.SECONDS);
                    out.write(zip, half, zip.length - half);
                }
            } catch (Exception ignored) {
                // The paused client has gone.
            }
        });
        slow.start();
        try {
            // The intent the area page sends for its package.
            Intent sent = new Intent(app, DownFileActivity.class)
                    .putExtra("url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/upload/offline/150.zip");
            DownFileActivity down = Robolectric.buildActivity(DownFileActivity.class, sent).setup().get();
            // The list shows once the resource list has arrived.
            waitFor(() -> down.findViewById(R.id.lv_downloading) != null);
            ListView downloading = down.findViewById(R.id.lv_downloading);
            // The row shows half of the bytes, which is where the server is holding.
            waitFor(() -> downloading.getChildCount() == 1 && status(downloading).getDownloadedSizeLong() == half);
            assertEquals(panda.name, text(downloading.getChildAt(0), R.id.tv_file_name));
            TextView button = downloading.getChildAt(0).findViewById(R.id.tv_status);
            // Pauses, then releases the held server thread so its answer can end.
            button.performClick();
            release.countDown();
            // Status 6 is polled on the row's tagged download info before the button text is
            // checked.
            waitFor(() -> status(downloading).getStatus() == 6);
            idle();
            assertEquals(down.getString(R.string.pause), button.getText().toString());
            ProgressBar progress = downloading.getChildAt(0).findViewById(R.id.pb_progress);
            // The bar runs over the whole zip and stands at the paused offset.
            assertEquals(zip.length, progress.getMax());
            assertEquals(half, progress.getProgress());

            // Resuming sends a ranged request; completion moves the package to the downloaded
            // list.
            button.performClick();
            waitFor(() -> downloading.getAdapter().getCount() == 0
                    && ((ListView) down.findViewById(R.id.lv_downloaded)).getAdapter().getCount() == 1);
            // Exactly two requests were made: the first without a Range header, and the resume
            // from the half offset.
            assertEquals("[null, bytes=" + half + "-]", ranges.toString());
            assertUnpacked("150");
        } finally {
            // Stopped with no delay, so the port is freed even when an assert fails.
            slow.stop(0);
        }
    }

    /** A package that cannot be fetched says why. */
    @Test
    public void failedDownloadSaysSo() throws Exception {
        // Loopback port 1 is used so the package cannot be fetched.
        Intent sent = new Intent(app, DownFileActivity.class).putExtra("url", "http://127.0.0.1:1/upload/offline/150.zip");
        DownFileActivity down = Robolectric.buildActivity(DownFileActivity.class, sent).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the download-error and check-network strings with no separator.
        assertEquals(down.getString(R.string.main__download_error) + down.getString(R.string.main__check_network),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * A newer version on the server: the start offers it, yes downloads the APK and installs it;
     * the next start offers the downloaded APK.
     */
    @Test
    public void newerVersionStartsTheUpdateDownload() throws Exception {
        String name = server.store().version.versionName;
        // Raised so the server reports a newer version at start. The old name is restored in
        // finally.
        server.store().version.versionName = "9.9";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Drops the intents queued by start-up, so the next started activity is the installer.
            shadowOf(app).clearNextStartedActivities();
            waitFor(() -> dialogSays(main.getString(R.string.version_update)));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
            // Confirming starts UpdateService with the server's URL for the APK file.
            Intent service = shadowOf(main).getNextStartedService();
            assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
            assertEquals(server.store().url(server.store().version.filePath), service.getStringExtra("url"));

            // Built and started by hand with flags 0 and start id 1.
            Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The installer's file URI must point at a byte-for-byte copy of the server's APK.
            assertArrayEquals(Files.readAllBytes(server.store().root.resolve(server.store().version.filePath)),
                    Files.readAllBytes(new File(install.getData().getPath()).toPath()));

            // A second start finds the APK already downloaded and offers to install it instead of
            // downloading again.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(app).clearNextStartedActivities();
            waitFor(() -> dialogSays(again.getString(R.string.install_new)));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
            // Confirming opens the same file as before.
            assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        } finally {
            server.store().version.versionName = name;
        }
    }

    private static boolean dialogSays(String text) {
        // True only for a showing dialog whose content text matches, so a dismissed earlier dialog
        // does not count.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
    }

    private static DownloadFileInfo status(ListView downloading) {
        // The status view's tag holds the row's DownloadFileInfo, which gives the size and status
        // for the first row.
        return (DownloadFileInfo) downloading.getChildAt(0).findViewById(R.id.tv_status).getTag();
    }

    /** Every entry of the server's package lies unpacked in scenicData/<id>/ with the same bytes. */
    private List<String> assertUnpacked(String id) throws Exception {
        // Reads the server's own copy of the package as the reference.
        byte[] zip = Files.readAllBytes(server.store().root.resolve("offline/" + id + ".zip"));
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads the whole entry, ending at the next entry's boundary.
                in.transferTo(bytes);
                File file = new File(ConstantUtil.getScenicData() + "/" + id, e.getName());
                // Fails on the first entry whose unpacked file differs, naming that entry.
                assertArrayEquals(e.getName(), bytes.toByteArray(), Files.readAllBytes(file.toPath()));
                names.add(e.getName());
            }
        }
        // Entry names in zip order, so callers can check that particular files were included.
        return names;
    }
}
