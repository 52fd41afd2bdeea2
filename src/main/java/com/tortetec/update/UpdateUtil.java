/*
 * Decides whether a newer app version exists and stores what the server says about it.
 * checkAppUpdate fetches the newest version through NetUtil and saves its name and per-language
 * notes in UpdateSharedPreferencesUtils. It posts the version to MyLiveData only when it is newer
 * than the installed one. The other methods read those stored values: getUpdateDetail picks notes
 * by locale, getUpdateStatus compares the saved server version with the installed one, and
 * showUpdateDialog also checks the version last prompted. Every comparison goes through
 * compareAppVersion.
 */
package com.tortetec.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Network;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.tortetec.update.bean.UpdateInfo;
import com.tortetec.update.livedata.MyLiveData;
import com.tortetec.update.net.NetMonitor;
import com.tortetec.update.net.NetUtil;

import java.util.Locale;
import java.util.Objects;

public class UpdateUtil {
    private static final String TAG = "UpdateUtil";

    // Returns true if version1 is newer than version2
    private static boolean compareAppVersion(String version1, String version2) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2))
            return false;
        String[] spVersion1 = version1.split("\\.");
        String[] spVersion2 = version2.split("\\.");
        int count = Math.min(spVersion1.length, spVersion2.length);
        int result = 0;

        // Segments compare by length first, then by text, which orders digit-only segments without
        // leading zeros by number: in "1.10.0" against "1.9.5", "10" is longer than "9", so the
        // result is true.
        for (int i = 0; i < count; i++) {
            result = spVersion1[i].length() - spVersion2[i].length();
            if (result != 0)
                break;

            result = spVersion1[i].compareTo(spVersion2[i]);
            if (result != 0)
                break;
        }

        // When the shared segments are equal, the segment count decides: "1.2.0" is newer than
        // "1.2", but "1.2" is not newer than "1.2.0".
        if (result == 0) {
            result = spVersion1.length - spVersion2.length;
        }
        return result > 0;
    }

    /**
     * A non-null network selects the overload taking that Network. Nothing happens if no info came
     * back, it has no data, or the installed version is unknown.
     */
    public static void checkAppUpdate(Network network) {
        UpdateInfo updateInfo;
        if (network == null) {
            updateInfo = NetUtil.getAppUpdateInfo();
        } else {
            updateInfo = NetUtil.getAppUpdateInfo(network);
        }
        String localAppVersion = getLocalAppVersion();
        // The version and notes are saved even when the server version is not newer, so
        // getServerVersion reflects the latest reply.
        if (updateInfo != null && updateInfo.getData() != null && !localAppVersion.isEmpty()) {
            String cloudAppVersion = updateInfo.getData().getVersionName();
            boolean bUpdate = compareAppVersion(cloudAppVersion, localAppVersion);
            Log.e(TAG, "checkAppUpdate: " + cloudAppVersion + " compareTo: " + bUpdate);
            //写入
            UpdateSharedPreferencesUtils.getInstance().putString(UpdateConstant.UPDATE_VERSION_NAME, cloudAppVersion);
            // Each "-" becomes a line break, so "-Fix a-Fix b" is stored as a leading break
            // followed by two lines. A detail missing from the reply is stored empty.
            UpdateSharedPreferencesUtils.getInstance().putString(UpdateConstant.UPDATE_DETAIL_ZH_TW, Objects.toString(updateInfo.getData().getDetailZHTW(), "").replace("-", "\n"));
            UpdateSharedPreferencesUtils.getInstance().putString(UpdateConstant.UPDATE_DETAIL_ZH, Objects.toString(updateInfo.getData().getDetailZH(), "").replace("-", "\n"));
            UpdateSharedPreferencesUtils.getInstance().putString(UpdateConstant.UPDATE_DETAIL_EN, Objects.toString(updateInfo.getData().getDetailEN(), "").replace("-", "\n"));

            //发送通知
            if (bUpdate) {
                // Only a newer version notifies observers through MyLiveData.
                MyLiveData.getInstance().postString(cloudAppVersion);
            }
        }

    }

    private static String getLocalAppVersion() {
        // Uses NetMonitor's context; if reading the package info fails, the version stays an empty
        // string, so checkAppUpdate does nothing and comparisons return false.
        Context context = NetMonitor.getInstance().getContext();
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

            Log.e(TAG, "getLocalAppVersion : " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getUpdateDetail() {
        String locale;
        String updateDetail;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0).toString();
        } else {
            locale = Locale.getDefault().toString();
        }
        // Traditional Chinese is checked first, so "zh_TW_#Hant" or "zh_HK" pick the ZH_TW notes
        // and "zh_CN_#Hans" picks ZH; anything else, plain "zh" included, falls back to English.
        if (locale.contains("Hant") || locale.contains("TW") || locale.contains("HK")) {
            updateDetail = UpdateSharedPreferencesUtils.getInstance().getString(UpdateConstant.UPDATE_DETAIL_ZH_TW, "");
        } else if (locale.contains("Hans") || locale.contains("zh_CN")) {
            updateDetail = UpdateSharedPreferencesUtils.getInstance().getString(UpdateConstant.UPDATE_DETAIL_ZH, "");
        } else {
            updateDetail = UpdateSharedPreferencesUtils.getInstance().getString(UpdateConstant.UPDATE_DETAIL_EN, "");
        }
        return updateDetail;
    }

    /**
     * True only if the cloud version is newer than the installed one and either nothing has been
     * prompted yet or the cloud version is newer than the prompted one. With 1.0 installed and 1.2
     * in the cloud, a prompted 1.2 gives false and a prompted 1.1 gives true.
     */
    public static boolean showUpdateDialog(String cloudAppVersion) {
        String updateTippedVersion = getPromptedVersion();
        boolean acquireUpdateStatus = compareAppVersion(cloudAppVersion, getLocalAppVersion());
        if (!acquireUpdateStatus) {
            return acquireUpdateStatus;
        } else if (TextUtils.isEmpty(updateTippedVersion)) {
            return acquireUpdateStatus;
        } else {
            return compareAppVersion(cloudAppVersion, updateTippedVersion);
        }
    }

    /**
     * Uses the stored server version, so it stays false until checkAppUpdate has saved one.
     */
    public static boolean getUpdateStatus() {
        String serverVersion = getServerVersion();
        String localVersion = getLocalAppVersion();
        return compareAppVersion(serverVersion, localVersion);
    }

    /**
     * Recording the version shown to the user keeps showUpdateDialog quiet until a still newer one
     * appears.
     */
    public static void setPromptedVersion(String updateTippedVersion) {
        UpdateSharedPreferencesUtils.getInstance().putString(UpdateConstant.UPDATE_TIPPED_VERSION, updateTippedVersion);
    }

    public static String getPromptedVersion() {
        return UpdateSharedPreferencesUtils.getInstance().getString(UpdateConstant.UPDATE_TIPPED_VERSION, "");
    }

    public static String getServerVersion() {
        return UpdateSharedPreferencesUtils.getInstance().getString(UpdateConstant.UPDATE_VERSION_NAME, "");
    }
}
