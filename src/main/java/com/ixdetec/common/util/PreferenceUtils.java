/*
 * Thin static wrappers over SharedPreferences. Each call opens the named private file, then either
 * reads with a fixed default or writes asynchronously with apply.
 */
package com.ixdetec.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named preference file: package_downstate, recommend_package, BQMMSDKVersion.
 */
public final class PreferenceUtils {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key) {
        // Gives null when the key is absent.
        return prefs(context, file).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply writes to disk in the background, and a read right after it in this process
        // already sees the new value.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key) {
        // An absent key reads as false.
        return prefs(context, file).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String file, String key) {
        // An absent key reads as 0, which cannot be told apart from a stored 0.
        return prefs(context, file).getInt(key, 0);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }
}
