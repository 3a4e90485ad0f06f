// Stand-in for the FileDownloader library (not served by any registry): real HTTP downloads with pause, resume, restart, delete and status callbacks; see README.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import static org.wlf.filedownloader.listener.OnFileDownloadStatusListener.Status.*;

/**
 * Downloads files over HTTP(S) into the configured folder, as many at a time as configured, each
 * on a worker thread. Every status change is reported to the registered listeners on the main
 * thread. A paused download resumes with a Range request when the server answers 206, else it
 * starts over. The records live in memory for the process; init starts afresh.
 */
public final class FileDownloader {

    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final long RETRY_DELAY_MS = 500;

    private static FileDownloadConfiguration config;
    private static ExecutorService executor;
    private static final List<DownloadFileInfo> files = new CopyOnWriteArrayList<>();
    /** Queued or running downloads by URL. */
    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();

    private FileDownloader() {
    }

    /** Starts the downloader with this configuration, forgetting any earlier downloads and listeners. */
    public static synchronized void init(FileDownloadConfiguration configuration) {
        release();
        files.clear();
        listeners.clear();
        config = configuration;
    }

    /** Pauses every download and stops the worker threads; a later start brings them back. */
    public static synchronized void release() {
        pauseAll();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * A new list holding every known download (the records themselves, which stay current). A
     * stopped download whose partly or fully saved file is gone gets the file-not-exist status.
     */
    public static List<DownloadFileInfo> getDownloadFiles() {
        List<DownloadFileInfo> list = new ArrayList<>();
        for (DownloadFileInfo info : files) {
            if (info.downloadedSize > 0 && !tasks.containsKey(info.getUrl())
                    && !new File(info.getFilePath()).exists()) {
                info.status = DOWNLOAD_STATUS_FILE_NOT_EXIST;
            }
            list.add(info);
        }
        return list;
    }

    /**
     * Starts a new download of url, or resumes a stopped one. Does nothing while the URL is queued
     * or running, or once it is completed. A URL with no file name fails with TYPE_URL_ILLEGAL.
     */
    public static void start(String url) {
        checkInit();
        DownloadFileInfo info = find(url);
        if (info == null) {
            String name = fileNameOf(url);
            if (name == null) {
                report(url, null, DOWNLOAD_STATUS_ERROR, 0, 0, new FileDownloadStatusFailReason(
                        "illegal url: " + url, FileDownloadStatusFailReason.TYPE_URL_ILLEGAL));
                return;
            }
            info = new DownloadFileInfo(url, config.downloadDir, name);
            files.add(info);
        } else if (tasks.containsKey(url) || info.status == DOWNLOAD_STATUS_COMPLETED) {
            return;
        }
        enqueue(info, false);
    }

    /** Stops a queued or running download; it keeps what it has saved. */
    public static void pause(String url) {
        Task task = tasks.remove(url);
        if (task != null) {
            task.stop(true);
        }
    }

    public static void pauseAll() {
        for (String url : tasks.keySet()) {
            pause(url);
        }
    }

    /** Throws away what was saved of url and downloads it again from the start. */
    public static void reStart(String url) {
        checkInit();
        DownloadFileInfo info = find(url);
        if (info == null) {
            start(url);
            return;
        }
        pause(url);
        enqueue(info, true);
    }

    /**
     * Stops the download of url, deletes its file when deleteDownloadedFile, and forgets it. The
     * listener hears prepared, then success or failure, on the main thread.
     */
    public static void delete(final String url, final boolean deleteDownloadedFile, final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info = find(url);
        if (info == null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onDeleteDownloadFileFailed(null,
                            new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("no download for " + url));
                }
            });
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onDeleteDownloadFilePrepared(info);
            }
        });
        Task task = tasks.remove(url);
        if (task != null) {
            task.stop(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean deleted;
                // Waits until a running task has let go of the file.
                synchronized (info) {
                    File file = new File(info.getFilePath());
                    deleted = !deleteDownloadedFile || !file.exists() || file.delete();
                    if (deleted) {
                        files.remove(info);
                    }
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (deleted) {
                            listener.onDeleteDownloadFileSuccess(info);
                        } else {
                            listener.onDeleteDownloadFileFailed(info,
                                    new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("could not delete " + info.getFilePath()));
                        }
                    }
                });
            }
        }, "FileDownloader-delete").start();
    }

    private static void checkInit() {
        if (config == null) {
            throw new IllegalStateException("FileDownloader.init was not called");
        }
    }

    private static DownloadFileInfo find(String url) {
        for (DownloadFileInfo info : files) {
            if (info.getUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    /** The URL's last path segment, decoded, or null when the URL is not http(s) or has none. */
    private static String fileNameOf(String url) {
        try {
            URL u = new URL(url);
            String path = u.getPath();
            String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
            boolean http = "http".equals(u.getProtocol()) || "https".equals(u.getProtocol());
            return http && !name.isEmpty() ? name : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized void enqueue(DownloadFileInfo info, boolean fromScratch) {
        Task task = new Task(info, fromScratch);
        tasks.put(info.getUrl(), task);
        report(info.getUrl(), info, DOWNLOAD_STATUS_WAITING, 0, 0, null);
        if (executor == null) {
            executor = Executors.newFixedThreadPool(config.downloadTaskSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "FileDownloader");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        executor.execute(task);
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Sets the status, then tells every listener on the main thread. number is the retry count
     * for RETRYING and the remaining seconds for DOWNLOADING.
     */
    private static void report(final String url, final DownloadFileInfo info, final int status, final float speed,
                               final long number, final FileDownloadStatusFailReason reason) {
        if (info != null) {
            info.status = status;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : listeners) {
                    switch (status) {
                        case DOWNLOAD_STATUS_WAITING:
                            l.onFileDownloadStatusWaiting(info);
                            break;
                        case DOWNLOAD_STATUS_PREPARING:
                            l.onFileDownloadStatusPreparing(info);
                            break;
                        case DOWNLOAD_STATUS_PREPARED:
                            l.onFileDownloadStatusPrepared(info);
                            break;
                        case DOWNLOAD_STATUS_DOWNLOADING:
                            l.onFileDownloadStatusDownloading(info, speed, number);
                            break;
                        case DOWNLOAD_STATUS_PAUSED:
                            l.onFileDownloadStatusPaused(info);
                            break;
                        case DOWNLOAD_STATUS_COMPLETED:
                            l.onFileDownloadStatusCompleted(info);
                            break;
                        case DOWNLOAD_STATUS_RETRYING:
                            if (l instanceof OnRetryableFileDownloadStatusListener) {
                                ((OnRetryableFileDownloadStatusListener) l).onFileDownloadStatusRetrying(info, (int) number);
                            }
                            break;
                        default:
                            l.onFileDownloadStatusFailed(url, info, reason);
                    }
                }
            }
        });
    }

    /** One run of one download, from the queue to completed, paused or failed. */
    private static final class Task implements Runnable {
        private final DownloadFileInfo info;
        private final boolean fromScratch;
        private volatile boolean stopped;
        private boolean started;

        Task(DownloadFileInfo info, boolean fromScratch) {
            this.info = info;
            this.fromScratch = fromScratch;
        }

        /** A task still in the queue reports paused here; a running one when it sees the flag. */
        synchronized void stop(boolean reportPaused) {
            stopped = true;
            if (!started && reportPaused) {
                report(info.getUrl(), info, DOWNLOAD_STATUS_PAUSED, 0, 0, null);
            }
        }

        @Override
        public void run() {
            // One task at a time works on a file: a restart waits for the stopped run to end.
            synchronized (info) {
                synchronized (this) {
                    if (stopped) {
                        return;
                    }
                    started = true;
                }
                try {
                    if (fromScratch) {
                        new File(info.getFilePath()).delete();
                        info.downloadedSize = 0;
                    }
                    runWithRetries();
                } finally {
                    tasks.remove(info.getUrl(), this);
                }
            }
        }

        private void runWithRetries() {
            for (int retry = 0; ; retry++) {
                if (stopped) {
                    report(info.getUrl(), info, DOWNLOAD_STATUS_PAUSED, 0, 0, null);
                    return;
                }
                try {
                    transfer();
                    return;
                } catch (FileDownloadStatusFailReason reason) {
                    report(info.getUrl(), info, DOWNLOAD_STATUS_ERROR, 0, 0, reason);
                    return;
                } catch (IOException e) {
                    if (stopped) {
                        report(info.getUrl(), info, DOWNLOAD_STATUS_PAUSED, 0, 0, null);
                        return;
                    }
                    if (retry >= config.retryDownloadTimes) {
                        String type = e instanceof SocketTimeoutException ? FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT
                                : String.valueOf(e.getMessage()).startsWith("HTTP ") ? FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE
                                : FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
                        report(info.getUrl(), info, DOWNLOAD_STATUS_ERROR, 0, 0, new FileDownloadStatusFailReason(e.toString(), type));
                        return;
                    }
                    report(info.getUrl(), info, DOWNLOAD_STATUS_RETRYING, 0, retry + 1, null);
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }

        /**
         * One attempt. Returns when completed or paused; throws a fail reason for a final failure
         * and an IOException for one worth retrying.
         */
        private void transfer() throws IOException, FileDownloadStatusFailReason {
            report(info.getUrl(), info, DOWNLOAD_STATUS_PREPARING, 0, 0, null);
            File file = new File(info.getFilePath());
            long start = file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            try {
                int code = conn.getResponseCode();
                if (code == 416 && start == info.fileSize) {
                    // The saved file is already whole.
                    info.downloadedSize = start;
                    report(info.getUrl(), info, DOWNLOAD_STATUS_COMPLETED, 0, 0, null);
                    return;
                }
                if (code == 416) {
                    file.delete();
                    throw new IOException("HTTP 416");
                }
                if (code == 404 || code == 410) {
                    throw new FileDownloadStatusFailReason("HTTP " + code, FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST);
                }
                if (code >= 500) {
                    throw new IOException("HTTP " + code);
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new FileDownloadStatusFailReason("HTTP " + code, FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE);
                }
                // 200 means the server sent the whole file: start over.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    start = 0;
                }
                long length = conn.getContentLengthLong();
                info.downloadedSize = start;
                info.fileSize = length < 0 ? -1 : start + length;
                report(info.getUrl(), info, DOWNLOAD_STATUS_PREPARED, 0, 0, null);

                File dir = file.getParentFile();
                OutputStream out;
                try {
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    out = new FileOutputStream(file, append);
                } catch (IOException e) {
                    throw new FileDownloadStatusFailReason(e.toString(), FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE);
                }
                InputStream in = null;
                try {
                    in = conn.getInputStream();
                    report(info.getUrl(), info, DOWNLOAD_STATUS_DOWNLOADING, 0, -1, null);
                    byte[] buffer = new byte[8192];
                    long lastTime = System.currentTimeMillis();
                    long lastSize = start;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (stopped) {
                            report(info.getUrl(), info, DOWNLOAD_STATUS_PAUSED, 0, 0, null);
                            return;
                        }
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            boolean full = String.valueOf(e.getMessage()).contains("ENOSPC");
                            throw new FileDownloadStatusFailReason(e.toString(), full
                                    ? FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
                                    : FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE);
                        }
                        info.downloadedSize += n;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                            float speed = (info.downloadedSize - lastSize) / 1024f / ((now - lastTime) / 1000f);
                            long remaining = info.fileSize < 0 || speed <= 0 ? -1
                                    : (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
                            report(info.getUrl(), info, DOWNLOAD_STATUS_DOWNLOADING, speed, remaining, null);
                            lastTime = now;
                            lastSize = info.downloadedSize;
                        }
                    }
                } finally {
                    out.close();
                    if (in != null) {
                        in.close();
                    }
                }
                if (info.fileSize < 0) {
                    info.fileSize = info.downloadedSize;
                }
                if (info.downloadedSize < info.fileSize) {
                    // Retried, and the retry resumes from what was saved.
                    throw new IOException("connection closed early");
                }
                report(info.getUrl(), info, DOWNLOAD_STATUS_COMPLETED, 0, 0, null);
            } finally {
                conn.disconnect();
            }
        }
    }
}
