// Stand-in for the FileDownloader library's status listener (not served by any registry): download status callbacks; see README.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * Told of every status change of every download, on the main thread. Register it with
 * FileDownloader.registerDownloadStatusListener.
 */
public interface OnFileDownloadStatusListener {

    /** The values of DownloadFileInfo.getStatus(). */
    interface Status {
        int DOWNLOAD_STATUS_UNKNOWN = 0;
        int DOWNLOAD_STATUS_WAITING = 1;
        int DOWNLOAD_STATUS_PREPARING = 2;
        int DOWNLOAD_STATUS_PREPARED = 3;
        int DOWNLOAD_STATUS_DOWNLOADING = 4;
        int DOWNLOAD_STATUS_COMPLETED = 5;
        int DOWNLOAD_STATUS_PAUSED = 6;
        int DOWNLOAD_STATUS_ERROR = 7;
        int DOWNLOAD_STATUS_FILE_NOT_EXIST = 8;
        int DOWNLOAD_STATUS_RETRYING = 9;
    }

    /** Queued, waiting for a free task slot. */
    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    /** Connecting to the server. */
    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

    /** Connected; the file size is known when the server sent it. */
    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

    /** Bytes arrived; downloadSpeed in KB/s, remainingTime in seconds (-1 when unknown). */
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    /** downloadFileInfo is null when the URL could not be taken at all. */
    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    /** Why a download failed: getType() is one of the TYPE_ constants. */
    class FileDownloadStatusFailReason extends Exception {
        public static final String TYPE_NETWORK_DENIED = "network_denied";
        public static final String TYPE_URL_ILLEGAL = "url_illegal";
        public static final String TYPE_NETWORK_TIMEOUT = "network_timeout";
        public static final String TYPE_STORAGE_SPACE_IS_FULL = "storage_space_is_full";
        public static final String TYPE_STORAGE_SPACE_CAN_NOT_WRITE = "storage_space_can_not_write";
        public static final String TYPE_FILE_NOT_DETECT = "file_not_detect";
        public static final String TYPE_BAD_HTTP_RESPONSE_CODE = "bad_http_response_code";
        public static final String TYPE_HTTP_FILE_NOT_EXIST = "http_file_not_exist";
        public static final String TYPE_SAVE_FILE_NOT_EXIST = "save_file_not_exist";

        private final String type;

        public FileDownloadStatusFailReason(String message, String type) {
            super(message);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
