/*
 * Holds the format of download log messages, with one %s slot.
 */
package com.ixdetec.bqmmsdk.utils;

public final class Constants {
    public static final String DOWNLOAD_LOG = "download: %s";
}
