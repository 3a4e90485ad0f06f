package com.lantetor.xiaomei.bean;

/**
 * The whole VERSION_UPDATE reply: the newest version and where its APK is.
 */
public class VersionUpdateBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String filePath;
        private String versionName;

        public String getFilePath() {
            return filePath;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
