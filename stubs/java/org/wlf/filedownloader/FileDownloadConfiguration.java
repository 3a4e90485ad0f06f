// Stand-in for the FileDownloader library's configuration (not served by any registry): download folder, parallel tasks, retries; see README.
package org.wlf.filedownloader;

import android.content.Context;

/**
 * What {@link FileDownloader#init} needs: the folder downloads are saved to, how many run at the
 * same time and how often a failed one is retried.
 */
public class FileDownloadConfiguration {

    final Context context;
    final String downloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;

    private FileDownloadConfiguration(Builder builder) {
        context = builder.context;
        downloadDir = builder.downloadDir;
        downloadTaskSize = builder.downloadTaskSize;
        retryDownloadTimes = builder.retryDownloadTimes;
    }

    public static class Builder {
        private final Context context;
        private String downloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes;

        public Builder(Context context) {
            this.context = context;
            downloadDir = this.context.getFilesDir() + "/file_downloader";
        }

        public Builder configFileDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        /** At least one task runs at a time. */
        public Builder configDownloadTaskSize(int downloadTaskSize) {
            this.downloadTaskSize = Math.max(1, downloadTaskSize);
            return this;
        }

        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            this.retryDownloadTimes = Math.max(0, retryDownloadTimes);
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
