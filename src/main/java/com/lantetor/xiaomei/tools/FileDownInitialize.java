package com.lantetor.xiaomei.tools;

import com.lantetor.xiaomei.application.MyApplication;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class FileDownInitialize {

    //init the downloader with the configuration
    public static void initFileDownloader() {
        // Downloads go to the offline-data folder. Only one task runs at a time, and each is
        // retried up to five times on failure.
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(MyApplication.getmApplication());
        //set the download dir
        builder.configFileDownloadDir(ConstantUtil.getOfflineData());
        //set the max concurrent task count
        builder.configDownloadTaskSize(1);
        //set retry download times when failed
        builder.configRetryDownloadTimes(5);

        //init with the configuration
        FileDownloader.init(builder.build());
    }

    /**
     * Counterpart to initFileDownloader.
     */
    public static void releaseFileDownloader() {
        FileDownloader.release();
    }
}
