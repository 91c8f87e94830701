/*
 * Moves stored emoji files from the app cache folder to the app files folder and rewrites the
 * paths kept in BQMMDBService, gated by a preference flag. For each stored package whose first
 * emoji image still lies under the old cache folder, it copies the folder when enough files are
 * present and then saves the new emoji and chat icon paths. Otherwise it rebuilds the package as a
 * download entry and hands it to EmojiDownloader. setCacheVersion marks the pass as done;
 * migrateAllPackages repeats the per-package pass with no flag.
 */
package com.ixdetec.bqmmsdk;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.FileUtil;
import com.ixdetec.common.util.PathUtil;
import com.ixdetec.common.util.PreferenceUtils;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.Emoticon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情缓存迁移器
 */
public final class EmojiCacheMigrator {

    /**
     * Passed as both string arguments to PreferenceUtils when the migration flag is read and
     * written.
     */
    private static final String VERSION_KEY = "BQMMSDKVersion";

    /**
     * 将原cacheDir路径替换成filesDir下面的path路径
     *
     * @param context 上下文
     */
    public static void migrateEmojiCache(Context context) {
        // Only a stored value of 0 runs the pass; setCacheVersion writes 1.
        if (getCacheVersion(context) == 0) {//尚未迁移过时才进行迁移
            BQMMDBService myDBService = new BQMMDBService(context);
            List<EmojiPackage> emojiPkgs = myDBService.getAllPackages();
            if (emojiPkgs != null && emojiPkgs.size() > 0) {
                for (int j = 0; j < emojiPkgs.size(); j++) {
                    // Source and destination differ only in the base folder: getCacheDir versus
                    // getFilesDir, each followed by mmemoji_cache and the package guid.
                    String srcPath = context.getCacheDir().getPath() + File.separator + "mmemoji_cache" + File.separator + emojiPkgs.get(j).getGuid();
                    String destPath = context.getFilesDir().getPath() + File.separator + "mmemoji_cache" + File.separator + emojiPkgs.get(j).getGuid();
                    List<Emoji> emojis = myDBService.getEmojisByPackageId(emojiPkgs.get(j).getGuid());
                    // Only the first emoji is checked; a package whose first image path already
                    // lies outside srcPath counts as migrated and is left alone.
                    if (emojis != null && emojis.size() > 0 && !emojis.get(0).getPathofImage().equals("")
                            && emojis.get(0).getPathofImage().startsWith(srcPath)) {
                        // Requires two files per emoji, matching the thumbnail and image paths
                        // rewritten below; a package of 10 emojis needs at least 20 files in
                        // srcPath, or it is downloaded again.
                        boolean startCopy = hasEnoughFiles(srcPath, 2 * emojis.size());
                        if (startCopy) {
                            copyDirectory(srcPath, destPath);
                            // A short copy skips the database updates, so the stored paths keep
                            // pointing at the cache folder.
                            if (FileUtil.countFiles(new File(destPath)) < FileUtil.countFiles(new File(srcPath))) {
                                continue;
                            }
                            for (int i = 0; i < emojis.size(); i++) {
                                Emoji em = emojis.get(i);
                                // The last PathUtil argument is 1 for the thumbnail and 2 for the
                                // main image here, and 0 with an empty emoji guid for the chat
                                // icon below.
                                em.setPathofThumb(PathUtil.getEmojiPath(context, emojiPkgs.get(j).getGuid(), em.getGuid(), 1));
                                em.setPathofImage(PathUtil.getEmojiPath(context, emojiPkgs.get(j).getGuid(), em.getGuid(), 2));
                                myDBService.saveEmoji(em);
                            }
                            emojiPkgs.get(j).setPathofchatIcon(PathUtil.getEmojiPath(context, emojiPkgs.get(j).getGuid(), "", 0));
                            myDBService.savePackage(emojiPkgs.get(j));
                        } else {
                            downloadPackage(emojiPkgs.get(j), emojis);
                        }
                    }
                }
            }
        }
        // Runs whether or not any package was moved, so packages skipped here are not retried by a
        // later call of this method.
        setCacheVersion(context);
    }

    /**
     * Rebuilds an EmoticonPackage from the stored package fields so the downloader can fetch it again.
     * Progress starts at 0 and the status at DOWNLOADING.
     */
    private static void downloadPackage(EmojiPackage emojiPkg, List<Emoji> emojis) {
        EmojiDownEntry entry = new EmojiDownEntry();
        EmoticonPackage info = new EmoticonPackage();
        info.setAuthor(emojiPkg.getAuthor());
        info.setBanner(emojiPkg.getBanner());
        info.setChatIcon(emojiPkg.getChatIcon());
        info.setCopyright(emojiPkg.getCopyright());
        info.setCover(emojiPkg.getCover());
        info.setCreateTime(emojiPkg.getCreatetime());
        info.setPromotion(emojiPkg.getPromotion());
        info.setGuid(emojiPkg.getGuid());
        info.setIntro(emojiPkg.getIntro());
        info.setName(emojiPkg.getName());
        info.setType(emojiPkg.getType());
        info.setUpdateTime(emojiPkg.getUpdatetime());
        info.setDisplayOrder(emojiPkg.getDisplayOrder());
        info.setIsEmoji(emojiPkg.is_emoji());
        info.setRecommendPic(emojiPkg.getRecommend_pic());
        entry.setEmoticonPackage(info);
        entry.setName(info.getName());
        entry.setProgress(0);
        entry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
        // Only "0" and "1" start a download; for any other value the built entry is dropped.
        if (emojiPkg.getIsDefaultPackage().equals("0"))
        {
            entry.setIsDefaultPackage("0");
            // Total size is set to 1, and the variant list is rebuilt field by field from the
            // stored Emoji rows.
            entry.setTotal_size(1);
            List<Emoticon> variants = new ArrayList<Emoticon>();
            for (int i = 0; i < emojis.size(); i++) {
                Emoticon variant = new Emoticon();
                Emoji em = emojis.get(i);
                variant.setEmoCode(em.getEmoCode());
                variant.setEmoText(em.getEmoText());
                variant.setGuid(em.getGuid());
                variant.setMainImage(em.getMainImage());
                variant.setThumbnail(em.getThumbail());
                // Each variant carries the package guid in its packageId field.
                variant.setPackageId(emojiPkg.getGuid());
                variants.add(variant);
            }
            entry.getEmoticonPackage().setVariants(variants);
            // The returned instance is discarded; retryDownload and startDownload are called
            // statically.
            EmojiDownloader.getInstance();
            EmojiDownloader.retryDownload(entry);
        } else if (emojiPkg.getIsDefaultPackage().equals("1"))
        {
            // For "1" the entry goes to startDownload with no variant list and no total size set.
            entry.setIsDefaultPackage("1");
            EmojiDownloader.getInstance();
            EmojiDownloader.startDownload(entry);
        }
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath 原文件路径
     * @param newPath 复制后路径
     */
    private static void copyDirectory(String oldPath, String newPath) {
        // Any exception, including the failure when oldPath cannot be listed and list returns
        // null, ends the copy at that point and is only printed; migrateEmojiCache spots the gap
        // by comparing file counts.
        try {
            File a = new File(newPath);
            a.mkdirs();
            String[] file = (new File(oldPath)).list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    // Each stream is closed in its own finally block, so the input is closed even
                    // when opening the output fails.
                    FileInputStream input = new FileInputStream(temp);
                    try {
                        FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                        try {
                            // Copies in 5120-byte chunks until read returns -1 at end of file.
                            byte[] b = new byte[1024 * 5];
                            int len;
                            while ((len = input.read(b)) != -1) {
                                output.write(b, 0, len);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                }
                // Subfolders recurse with "/" joins; each call has its own catch, so a failure
                // inside a subfolder does not stop the remaining entries at this level.
                if (temp.isDirectory()) {//如果是子文件夹
                    copyDirectory(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
        }
    }

    private static boolean hasEnoughFiles(String directory, int number) {
        int len = FileUtil.countFiles(new File(directory));
        // True when FileUtil counts at least number files in the folder.
        if (len >= number) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * migrateEmojiCache treats a returned 0 as not yet migrated.
     */
    private static int getCacheVersion(Context context) {
        return PreferenceUtils.getInt(context, VERSION_KEY, VERSION_KEY);
    }

    /**
     * Writes 1, which makes later getCacheVersion checks skip the migration.
     */
    private static void setCacheVersion(Context context) {
        PreferenceUtils.putInt(context, VERSION_KEY, VERSION_KEY, 1);
    }

    /**
     * 迁移所有表情包的缓存，不写入版本标记
     *
     * @param context 上下文
     */
    private static void migrateAllPackages(Context context) {
        // Same per-package steps as migrateEmojiCache, but nothing gates it; packages already
        // moved fail the srcPath prefix test and are skipped on later calls.
        BQMMDBService myDBService = new BQMMDBService(context);
        List<EmojiPackage> emojiPkgs = myDBService.getAllPackages();
        if (emojiPkgs != null && emojiPkgs.size() > 0) {
            for (int j = 0; j < emojiPkgs.size(); j++) {
                String srcPath = context.getCacheDir().getPath() + File.separator + "mmemoji_cache" + File.separator + emojiPkgs.get(j).getGuid();
                String destPath = context.getFilesDir().getPath() + File.separator + "mmemoji_cache" + File.separator + emojiPkgs.get(j).getGuid();
                List<Emoji> emojis = myDBService.getEmojisByPackageId(emojiPkgs.get(j).getGuid());
                if (emojis != null && emojis.size() > 0 && !emojis.get(0).getPathofImage().equals("")
                        && emojis.get(0).getPathofImage().startsWith(srcPath)) {
                    boolean startCopy = hasEnoughFiles(srcPath, 2 * emojis.size());
                    if (startCopy) {
                        copyDirectory(srcPath, destPath);
                        if (FileUtil.countFiles(new File(destPath)) < FileUtil.countFiles(new File(srcPath))) {
                            continue;
                        }
                        for (int i = 0; i < emojis.size(); i++) {
                            Emoji em = emojis.get(i);
                            em.setPathofThumb(PathUtil.getEmojiPath(context, emojiPkgs.get(j).getGuid(), em.getGuid(), 1));
                            em.setPathofImage(PathUtil.getEmojiPath(context, emojiPkgs.get(j).getGuid(), em.getGuid(), 2));
                            myDBService.saveEmoji(em);
                        }
                        emojiPkgs.get(j).setPathofchatIcon(PathUtil.getEmojiPath(context, emojiPkgs.get(j).getGuid(), "", 0));
                        myDBService.savePackage(emojiPkgs.get(j));
                    } else {
                        downloadPackage(emojiPkgs.get(j), emojis);
                    }
                }
            }
        }
    }

}
