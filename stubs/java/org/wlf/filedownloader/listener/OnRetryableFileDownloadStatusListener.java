// Stand-in for the FileDownloader library's retry-aware status listener (not served by any registry); see README.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** A status listener that is also told when a failed download is tried again. */
public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {

    /** retryTimes counts the retries of this run, from 1. */
    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);
}
