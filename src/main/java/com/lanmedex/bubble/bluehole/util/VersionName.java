/*
 * Looks up this package's PackageInfo to return its version name, and logs and returns an empty
 * string if the package manager cannot find it.
 */
package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前应用的版本名
 */
public class VersionName {

    /**
     * AndroidManifest 中的 versionName; 取不到时返回 ""
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 0 asks for no extra details; versionName is filled regardless.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
