/*
 * Downloads one item for a package entry on a pool thread and reports the outcome to a Handler as
 * what 8 (success) or 9 (failure). In per-image mode it saves one icon, thumbnail or main image
 * under the package's cache directory. In server mode it fetches the package zip and extracts it
 * there. Before writing, it checks that the cache directory and the destination file resolve
 * inside the cache root. If the directory holds more than 20 MB it is cleared first.
 */
package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.ui.keyboard.ZipExtractor;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.FileUtil;
import com.ixdetec.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

/**
 * Configure with setDownloadInfo (per-image mode only) and setFromServer before running; the
 * fields are not otherwise synchronized.
 */
public final class EmojiDownloadTask implements Runnable {
    /**
     * 是否从远端下载整个zip包
     */
    private boolean fromServer;

    /**
     * 将要下载的url
     */
    private String url;
    /**
     * 当前下载项的序号，0表示表情包图标
     */
    private int type;
    /**
     * 下载图片的类型，1表示缩略图，2表大图
     */
    private String imageKind;
    /**
     * 下载的表情id的guid
     */
    private String guid;
    /**
     * 当前下载的条目
     */
    private EmojiDownEntry entry;
    /**
     * 回传下载状态的handler
     */
    private Handler mHandler;
    /**
     * 缓存文件的路径
     */
    private File cacheDir;

    /**
     * @param entry
     *            下载条目
     *
     * @param handler
     *            会需要回传状态的handler
     */
    public EmojiDownloadTask(final EmojiDownEntry entry, final Handler handler) {
        this.entry = entry;
        this.mHandler = handler;
        final Context mContext = BQMM.getInstance().getApplicationContext();
        final String packageGuid = entry.getEmoticonPackage().getGuid();
        // The directory is "mmemoji_cache/<package guid>", resolved by FileUtil; because the guid
        // is part of the path, isCacheDirInRoot verifies it later.
        this.cacheDir = FileUtil.getCacheDir(mContext,
                "mmemoji_cache" + File.separator + packageGuid);
    }

    /**
     * 向handler发送下载状态
     *
     * @param entry
     *            下载条目
     * @param what
     *            消息类型
     */
    private void sendStatus(final EmojiDownEntry entry, final int what) {
        // The message is queued and handled on the handler's thread, not on this pool thread.
        final Message msg = this.mHandler.obtainMessage();
        msg.what = what;
        msg.obj = entry;
        this.mHandler.sendMessage(msg);
    }

    /**
     * 辅助函数获取缓存路径
     *
     * @param packname
     *            当前的包的名字
     */
    private static String getCachePath(String packname) {
        // Gives the same relative path that the constructor builds for cacheDir.
        return "mmemoji_cache" + File.separator + packname;
    }

    private static boolean isInside(final File base, final File target) {
        try {
            // Canonical paths resolve "." and ".." and symlinks, so a path that only looks nested
            // is compared by where it really points.
            final String basePath = base.getCanonicalPath();
            final String targetPath = target.getCanonicalPath();
            // Adding the separator keeps a sibling such as "/a/bc" from counting as inside "/a/b";
            // equal paths count as inside.
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (final IOException e) {
            // A path that cannot be resolved is treated as outside, which the callers report as a
            // failure.
            return false;
        }
    }

    /**
     * Fails when the package guid makes cacheDir resolve outside the shared "mmemoji_cache" root,
     * for example through "..".
     */
    private boolean isCacheDirInRoot() {
        final File root = FileUtil.getCacheDir(BQMM.getInstance().getApplicationContext(), "mmemoji_cache");
        return isInside(root, this.cacheDir);
    }

    /**
     *
     * 下载单个图片（表情包图标、缩略图或大图）
     */
    private void downloadLocal() {
        // A rejected path sends 9, so the handler marks the whole entry FAIL just as for a failed
        // download.
        if (!this.isCacheDirInRoot()) {
            this.sendStatus(this.entry, 9);
            return;
        }
        /**
         * 检查缓存目录大小是否超出限制（20MB），超出则清理
         */
        final long total = FileUtil.getDirSize(this.cacheDir);
        // 20971520 bytes is 20 * 1024 * 1024, the 20 MB limit.
        if (total > 20971520L) {
            Logger.log(this.cacheDir + " size has exceed limit." + total);
            FileUtil.deleteFiles(this.cacheDir, false);
        }
        // 根据类别确定保存的文件名
        String destFileName = "";
        // The type is the download index, so index 0 is named as the icon whatever imageKind says.
        if (this.type == 0) {
            destFileName = "title_keyboard_icon.png";
        } else if (this.imageKind.equals("1")) {
            destFileName = "THUMB_" + this.guid + ".png";
        } else if (this.imageKind.equals("2")) {
            destFileName = "IMAGE_" + this.guid + ".gif";
        }
        // The emoji guid is part of the file name, so the resolved file must still fall under
        // cacheDir.
        if (!isInside(this.cacheDir, new File(this.cacheDir, destFileName))) {
            this.sendStatus(this.entry, 9);
            return;
        }
        // 发送文件进行下载
        final Boolean call = FileDownloader.downloadFile(this.url, this.cacheDir, destFileName);
        // 根据下载状态通知给handler：8表示成功，9表示失败
        if (call) {
            // Each image success adds one to progress in DownloadHandler.
            this.sendStatus(this.entry, 8);
        } else {
            this.sendStatus(this.entry, 9);
        }
    }

    /**
     * 远端下载专用，用于进行整个包的下载
     */
    private void downloadZip() {
        // 拼接出下载的值
        final String patterUrl = SdkInfo.getDownloadHost();
        // The zip URL is the download host followed by "<guid>.zip"; the file is saved under the
        // same name in cacheDir.
        final String zipUrl = patterUrl + this.entry.getEmoticonPackage().getGuid() + ".zip";
        final File dirpath = this.cacheDir;
        if (!this.isCacheDirInRoot()
                || !isInside(dirpath, new File(dirpath, this.entry.getEmoticonPackage().getGuid() + ".zip"))) {
            this.sendStatus(this.entry, 9);
            return;
        }
        /**
         * 检查缓存目录大小是否超出限制（20MB），超出则清理
         */
        final long total = FileUtil.getDirSize(dirpath);
        if (total > 20971520L) {
            Logger.log(dirpath + " size has exceed limit." + total);
            FileUtil.deleteFiles(dirpath, false);
        }
        // 开始进行下载
        final Boolean call = FileDownloader.downloadFile(zipUrl, this.cacheDir,
                new StringBuilder(String.valueOf(this.entry.getEmoticonPackage().getGuid())).append(".zip").toString());
        // 根据下载结果通知handler
        if (call) {
            final File zipFile = new File(dirpath,
                    new StringBuilder(String.valueOf(this.entry.getEmoticonPackage().getGuid())).append(".zip")
                    .toString());
            try {
                // 对下载结果进行解压
                final ZipExtractor x = new ZipExtractor();
                // Extracts into cacheDir itself, next to the zip.
                x.unzip(zipFile, dirpath.getAbsolutePath());
            } catch (final ZipException e) {
                e.printStackTrace();
                // A corrupt or unreadable archive counts as a failed download, so the entry is
                // marked FAIL.
                this.sendStatus(this.entry, 9);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
                this.sendStatus(this.entry, 9);
                return;
            }
            // Success is reported only after extraction finishes.
            this.sendStatus(this.entry, 8);
        } else {
            this.sendStatus(this.entry, 9);
        }
    }

    /**
     *
     * @param downloadserver
     *            是否是远端下载
     */
    public final void setFromServer(final Boolean downloadserver) {
        this.fromServer = downloadserver;
    }

    /**
     * 设置表情包下载的表情的信息
     *
     * @param url
     *            下载url
     * @param type
     *            下载项的序号
     * @param imageKind
     *            表情的类型
     * @param guid
     *            表情的guid
     */
    public final void setDownloadInfo(final String url, final int type, final String imageKind, final String guid) {
        this.url = url;
        // The index within downloadEmojiFiles' item list, not an image kind.
        this.type = type;
        this.imageKind = imageKind;
        this.guid = guid;
    }

    @Override
    public final void run() {
        // fromServer defaults to false, so a task without setFromServer runs in per-image mode.
        if (!this.fromServer) {
            this.downloadLocal();
        } else {
            this.downloadZip();
        }
    }
}
