package com.ixdetec.common.util;

import android.content.Context;

import java.io.File;

/**
 * Local file of a downloaded package: filesDir/mmemoji_cache/&lt;package guid&gt;/ holds the
 * chat icon (kind 0), the thumbnails (kind 1) and the main images (kind 2), named as
 * EmojiDownloadTask saves them.
 */
public final class PathUtil {

    public static String getEmojiPath(Context context, String packageGuid, String emojiGuid, int kind) {
        String name = kind == 0 ? "title_keyboard_icon.png" : kind == 1 ? "THUMB_" + emojiGuid + ".png" : "IMAGE_" + emojiGuid + ".gif";
        return context.getFilesDir().getPath() + File.separator + "mmemoji_cache" + File.separator + packageGuid + File.separator + name;
    }
}
