/*
 * Reads the running app's version name from its own package info, and returns an empty string
 * after printing the trace if the package is not found.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息工具
 */
public class Version {

    /**
     * 获取当前应用的版本名，获取失败时返回空字符串
     */
    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
