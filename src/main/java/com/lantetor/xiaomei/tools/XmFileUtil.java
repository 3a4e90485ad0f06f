package com.lantetor.xiaomei.tools;

import android.util.Log;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the offline packages and other local files, in the folders of ConstantUtil.
 */
public class XmFileUtil {

    private static final String TAG = "XM_LOG";

    /**
     * Told when an unpack ends: true when every entry was written.
     */
    public interface ZipFinish {
        void getResult(Boolean result);
    }

    /**
     * The scenic ids whose package is unpacked: the names of the folders in the scenic data
     * folder that are ids (other local copies, e.g. "portrait", are no package). Empty when there
     * are none.
     */
    public static List<String> getLocalResourcesList() {
        List<String> list = new ArrayList<>();
        File[] files = new File(ConstantUtil.getScenicData()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.getName().matches("\\d+")) {
                    list.add(file.getName());
                }
            }
        }
        return list;
    }

    /**
     * The scenic ids with a download on record (queued, running, paused or done but not yet
     * unpacked): each download's file name up to its first dot, e.g. "1024.zip" gives "1024".
     */
    public static List<String> getDownLoadList() {
        List<String> list = new ArrayList<>();
        for (DownloadFileInfo info : FileDownloader.getDownloadFiles()) {
            list.add(info.getFileName().split("\\.")[0]);
        }
        return list;
    }

    /**
     * Unzips zipPath into folder on a worker thread, then calls back on that thread. Entries that
     * would land outside the folder are skipped.
     */
    public static void unPack(final String zipPath, final String folder, final ZipFinish zipFinish) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = unzip(zipPath, folder);
                if (zipFinish != null) {
                    zipFinish.getResult(result);
                }
            }
        }).start();
    }

    private static boolean unzip(String zipPath, String folder) {
        try {
            File root = new File(folder).getCanonicalFile();
            checkFolder(root.getPath());
            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File target = new File(root, entry.getName()).getCanonicalFile();
                    if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                        Log.e(TAG, "XmFileUtil skips " + entry.getName());
                        continue;
                    }
                    if (entry.isDirectory()) {
                        checkFolder(target.getPath());
                    } else {
                        checkFolder(target.getParent());
                        OutputStream out = new FileOutputStream(target);
                        try {
                            copy(zip, out);
                        } finally {
                            out.close();
                        }
                    }
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "XmFileUtil cannot unpack " + zipPath, e);
            return false;
        }
    }

    /**
     * Makes the folder and its parents when missing.
     */
    public static void checkFolder(String folder) {
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * The last part of a path, e.g. "a/b/photo.jpg" gives "photo.jpg".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Copies a file, making the target's folder when missing. A failure is only logged.
     */
    public static void copyFile(String fromPath, String toPath) {
        File target = new File(toPath);
        checkFolder(target.getParent());
        try {
            InputStream in = new FileInputStream(fromPath);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "XmFileUtil cannot copy " + fromPath, e);
        }
    }

    /**
     * Where the home page logo is saved; its folder is made when missing.
     */
    public static String getLogoPath() {
        checkFolder(ConstantUtil.getLogoFolder());
        return ConstantUtil.getLogoFolder() + "/logo.png";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
