package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Package files live under the app's filesDir (EmojiCacheMigrator moved them there from cacheDir).
 */
public final class FileUtil {

    /**
     * filesDir/sub, created when missing.
     */
    public static File getCacheDir(Context context, String sub) {
        File dir = new File(context.getFilesDir(), sub);
        dir.mkdirs();
        return dir;
    }

    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getDirSize(f) : f.length();
            }
        }
        return size;
    }

    /**
     * Deletes everything inside file, and file itself when deleteSelf is set.
     */
    public static void deleteFiles(File file, boolean deleteSelf) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFiles(f, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    /**
     * Number of plain files directly in dir.
     */
    public static int countFiles(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                count += f.isFile() ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Deletes filesDir/path with its content.
     */
    public static void deleteFolder(Context context, String path) {
        deleteFiles(new File(context.getFilesDir(), path), true);
    }
}
