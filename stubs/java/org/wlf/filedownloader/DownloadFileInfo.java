// Stand-in for the FileDownloader library's DownloadFileInfo (not served by any registry): one download's record; see README.
package org.wlf.filedownloader;

import java.io.File;

/**
 * One download known to {@link FileDownloader}: its URL, the file it is saved to, its sizes and
 * its status (one of {@link org.wlf.filedownloader.listener.OnFileDownloadStatusListener.Status}).
 * The downloader updates the fields from its worker threads.
 */
public class DownloadFileInfo {

    private final String url;
    private final String fileName;
    private final String fileDir;
    volatile long fileSize = -1;
    volatile long downloadedSize;
    volatile int status;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    /** The saved file's name: the last segment of the URL's path, e.g. "1024.zip". */
    public String getFileName() {
        return fileName;
    }

    /** The saved file's full path: the configured download folder plus the file name. */
    public String getFilePath() {
        return new File(fileDir, fileName).getPath();
    }

    /** The total size in bytes, or -1 while unknown. */
    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }
}
