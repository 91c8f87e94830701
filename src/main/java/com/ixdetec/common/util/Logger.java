/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.ixdetec.common.util;

import android.util.Log;

public final class Logger {

    public static void log(String message) {
        Log.d("emoji-sdk", message);
    }

    /**
     * Fills the format with args as String.format does before logging.
     */
    public static void logFormat(String format, Object[] args) {
        log(String.format(format, args));
    }
}
