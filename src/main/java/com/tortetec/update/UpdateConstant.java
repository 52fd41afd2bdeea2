/*
 * Holds the settings and keys for the app update check: the base server address, the platform and
 * app segments of the update path, and the names under which update results are stored.
 */
package com.tortetec.update;

public class UpdateConstant {

    private static final String URL_IP = "http://203.0.113.1:8864/";
    private static final String URL_IP_TEST = "http://203.0.113.2:8864/";

    private static final String APP_NAME = "BaoTuZhe";

    private static final String SYSTEM_ANDROID = "1";
    private static final String SYSTEM_IOS = "2";

    public static final String UPDATE_DATA = "data";
    public static final String UPDATE_APP_NAME = "appName";
    public static final String UPDATE_STATUS_ID = "statusId";
    public static final String UPDATE_VERSION_ID = "versionId";
    public static final String UPDATE_STATUS = "status";
    public static final String UPDATE_VERSION_NAME = "versionName";
    public static final String UPDATE_CREATE_TIME = "createTime";
    public static final String UPDATE_DETAIL_ZH_TW = "detailZHTW";
    public static final String UPDATE_DETAIL_ZH = "detailZH";
    public static final String UPDATE_DETAIL_EN = "detailEN";
    /**
     * Preference key for the version the user was last prompted about, read and written by
     * UpdateUtil.
     */
    public static final String UPDATE_TIPPED_VERSION = "updateTippedVersion";

    /**
     * Mutable process-wide flag, false again each time the process starts.
     */
    public static boolean isCheckedUpdate = false;

    //app_base/api/v1/platforms/1/apps/BaoTuZhe/versions/newest
    public static String getUpdateUri() {
        StringBuilder builder = new StringBuilder();
        // The platform segment is SYSTEM_ANDROID and the app segment is APP_NAME.
        // The system property "luckycam.update" (a base URL ending in a slash, such as http://127.0.0.1:8864/) replaces URL_IP.
        builder.append(System.getProperty("luckycam.update", URL_IP)).append("app_base/api/v1/platforms/")
                .append(SYSTEM_ANDROID).append("/apps/")
                .append(APP_NAME).append("/versions/newest");
        return builder.toString();
    }

    public static final String UPDATE = "update";
}
