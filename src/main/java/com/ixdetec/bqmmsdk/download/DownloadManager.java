/*
 * Schedules package downloads through one shared instance, with at most two packages running at a
 * time. handleAction either queues an entry in pendingTasks or starts it. A started entry has its
 * files downloaded one image per task if its emoji list is known, has its details fetched first if
 * not, or, for a retry, downloads the whole zip. Tasks report to mHandler, which counts progress.
 * That handler and PackageDetailCallback call onEntryFinished, which drops the entry from
 * runningTasks and starts the next queued one. The static executor and context are set by
 * getInstance and used by the instance methods, by the tasks and by the save step.
 */
package com.ixdetec.bqmmsdk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.Emoticon;
import com.ixdetec.api.request.PackageRequest;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.common.util.PathUtil;
import com.ixdetec.common.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 下载管理类 负责对表情和表情包的下载
 *
 */
public final class DownloadManager {
    /**
     * Shared by every task that the manager submits; it is created together with the instance in
     * getInstance.
     */
    private static ExecutorService executor;
    private static DownloadManager instance;
    /**
     * Application context read by DownloadHandler, PackageDetailCallback and PackageSaveTask; it
     * stays null until getInstance has run.
     */
    static Context mContext;
    /**
     * 进行包操作的本地分发
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * 存储进行中的下载
     */
    HashMap<String, EmojiDownEntry> runningTasks = new HashMap<String, EmojiDownEntry>();
    /**
     * 等待中的下载队列
     */
    LinkedBlockingDeque<EmojiDownEntry> pendingTasks = new LinkedBlockingDeque<EmojiDownEntry>();
    /**
     * 处理文件下载，状态的显示，存储
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new DownloadHandler(this);

    /**
     * 将表情包及其表情保存到数据库
     *
     * @param p
     *            数据
     * @param mContext
     *            上下文
     * @param isDefault
     *            是否是默认
     */
    private static void saveEmojiPackage(final EmoticonPackage p, final Context mContext, final String isDefault) {
        final BQMMDBService dao = new BQMMDBService(mContext);
        final EmojiPackage package1 = new EmojiPackage();
        package1.setAuthor(p.getAuthor());
        package1.setBanner(p.getBanner());

        package1.setChatIcon(p.getChatIcon());

        // An empty emoji guid with kind 0 gives the chat icon path; kinds 1 and 2 below give the
        // thumbnail and main image paths, matching the type codes that downloadEmojiFiles assigns.
        package1.setPathofchatIcon(PathUtil.getEmojiPath(mContext, p.getGuid(), "", 0));
        package1.setCopyright(p.getCopyright());
        package1.setCover(p.getCover());
        package1.setCreatetime(p.getCreateTime());
        package1.setDisplayOrder(p.getDisplayOrder());
        package1.setGuid(p.getGuid());
        package1.setIntro(p.getIntro());
        package1.setName(p.getName());
        package1.setType(p.getType());
        package1.setUpdatetime(p.getUpdateTime());
        // Marks the stored package as downloaded.
        package1.setIshaddown(true);
        package1.setIsDefaultPackage(isDefault);
        package1.setPromotion(p.getPromotion());
        package1.setIs_emoji(p.isEmoji());
        package1.setRecommend_pic(p.getRecommendPic());

        dao.savePackage(package1);
        final List<String[]> emojiList = new ArrayList<String[]>();
        final List<Emoji> list = new ArrayList<Emoji>();
        // One Emoji row per variant; getVariants() must be non-null here.
        for (int i = 0; i < p.getVariants().size(); i++) {
            final Emoji emoji = new Emoji();
            final Emoticon ei = p.getVariants().get(i);
            emoji.setEmoCode(ei.getEmoCode());
            emoji.setEmoText(ei.getEmoText());
            emoji.setGuid(ei.getGuid());
            emoji.setMainImage(ei.getMainImage());
            emoji.setThumbail(ei.getThumbnail());
            emoji.setPackageId(p.getGuid());
            emoji.setPathofThumb(PathUtil.getEmojiPath(mContext, p.getGuid(), ei.getGuid(), 1));
            emoji.setPathofImage(PathUtil.getEmojiPath(mContext, p.getGuid(), ei.getGuid(), 2));
            emoji.setIsDefaultEmoji(isDefault);
            emoji.setIsEmoji(p.isEmoji());
            dao.saveEmoji(emoji);
        }

    }

    /**
     * Builds and saves the same package and emoji records as saveEmojiPackage, field for field.
     */
    private static void saveEmojiPackageCopy(final EmoticonPackage p, final Context mContext, final String isDefault) {
        final BQMMDBService dao = new BQMMDBService(mContext);

        final EmojiPackage package1 = new EmojiPackage();
        package1.setAuthor(p.getAuthor());
        package1.setBanner(p.getBanner());

        package1.setChatIcon(p.getChatIcon());

        package1.setPathofchatIcon(PathUtil.getEmojiPath(mContext, p.getGuid(), "", 0));
        package1.setCopyright(p.getCopyright());
        package1.setCover(p.getCover());
        package1.setCreatetime(p.getCreateTime());
        package1.setDisplayOrder(p.getDisplayOrder());
        package1.setGuid(p.getGuid());
        package1.setIntro(p.getIntro());
        package1.setName(p.getName());
        package1.setType(p.getType());
        package1.setUpdatetime(p.getUpdateTime());
        package1.setIshaddown(true);
        package1.setIsDefaultPackage(isDefault);
        package1.setPromotion(p.getPromotion());
        package1.setIs_emoji(p.isEmoji());
        package1.setRecommend_pic(p.getRecommendPic());

        dao.savePackage(package1);
        final List<String[]> emojiList = new ArrayList<String[]>();
        final List<Emoji> list = new ArrayList<Emoji>();
        for (int i = 0; i < p.getVariants().size(); i++) {
            final Emoji emoji = new Emoji();
            final Emoticon ei = p.getVariants().get(i);
            emoji.setEmoCode(ei.getEmoCode());
            emoji.setEmoText(ei.getEmoText());
            emoji.setGuid(ei.getGuid());
            emoji.setMainImage(ei.getMainImage());
            emoji.setThumbail(ei.getThumbnail());
            emoji.setPackageId(p.getGuid());
            emoji.setPathofThumb(PathUtil.getEmojiPath(mContext, p.getGuid(), ei.getGuid(), 1));
            emoji.setPathofImage(PathUtil.getEmojiPath(mContext, p.getGuid(), ei.getGuid(), 2));
            emoji.setIsDefaultEmoji(isDefault);
            emoji.setIsEmoji(p.isEmoji());
            dao.saveEmoji(emoji);
        }
    }

    /**
     * 开始进行Zip下载（直接远端下载）
     *
     * @param entry
     *            下载条目
     */
    private void startZipDownload(final EmojiDownEntry entry) {
        // Server mode makes the task download and unzip the whole package archive, and it sends a
        // single status message.
        final EmojiDownloadTask task = new EmojiDownloadTask(entry, this.mHandler);
        task.setFromServer(true);
        executor.execute(task);
    }

    /**
     * 请求表情包详情，并记录为进行中的下载
     *
     * @param entry
     *            下载条目
     */
    final void fetchPackageDetail(final EmojiDownEntry entry) {
        // On success the callback goes on to downloadEmojiFiles. On an error code or a request
        // error it marks the entry FAIL and calls onEntryFinished.
        final PackageRequest apiRequest = (PackageRequest) SdkInfo.getServiceManager().getRequest(PackageRequest.class.getName());

        apiRequest.requestPackageEmojis(entry.getEmoticonPackage().getGuid(), SdkInfo.getAppId(), SdkInfo.getPlatform(),
                SdkInfo.getUserId(), new PackageDetailCallback(this, entry));
        // Recording the entry under its guid makes it count toward the limit of two in
        // handleAction.
        this.runningTasks.put(entry.getEmoticonPackage().getGuid(), entry);

    }

    /**
     * 一个表情包下载结束后，移除其记录并开始下一个等待中的下载
     *
     * @param entry
     *            下载条目
     */
    void onEntryFinished(final EmojiDownEntry entry) {
        // Entries are keyed by package guid, so finishing one removes whatever entry was stored
        // under that guid.
        if ((this.runningTasks.size() > 0) && this.runningTasks.containsKey(entry.getEmoticonPackage().getGuid())) {
            this.runningTasks.remove(entry.getEmoticonPackage().getGuid());
        }
        // poll returns null on an empty queue, in which case nothing further starts.
        final EmojiDownEntry next = this.pendingTasks.poll();
        if (next != null) {
            // A queued entry whose emoji list is already set goes straight to file download;
            // otherwise its details are requested first.
            if ((next.getEmoticonPackage().getVariants() != null) && (next.getEmoticonPackage().getVariants().size() >= 0)) {
                this.downloadEmojiFiles(next);
            } else {
                this.fetchPackageDetail(next);
            }
        }
    }

    /**
     * 对一个表情包中表情的下载
     *
     * @param entry
     *            要下载的表情
     */
    final void downloadEmojiFiles(final EmojiDownEntry entry) {
        // The package's variant list must be set before this call; PackageDetailCallback or the
        // caller fills it.
        final List<Emoticon> emojiList = entry.getEmoticonPackage().getVariants();
        final EmoticonPackage p = entry.getEmoticonPackage();
        this.runningTasks.put(p.getGuid(), entry);
        // 进度以图片数计算：每个表情的缩略图和大图，加上表情包图标，初始进度为0
        entry.setProgress(0);
        // Example: 4 emojis give a total of 4 * 2 + 1 = 9 images, and DownloadHandler saves the
        // package when progress reaches 9.
        entry.setTotal_size((emojiList.size() * 2) + 1);
        // Entries of packages flagged isEmoji get "1", all others "0"; PackageSaveTask copies this
        // to the package and emoji rows.
        entry.setIsDefaultPackage(p.isEmoji() ? "1" : "0");
        final List<Map<String, String>> downloadItems = new ArrayList<Map<String, String>>();
        // Index layout with n emojis: 0 is the chat icon (type 0), 1..n are the thumbnails of
        // emoji i-1 (type 1), and n+1..2n are the main images of emoji i-1-n (type 2). For n = 3,
        // index 5 maps to emoji 5 - 1 - 3 = 1.
        for (int i = 0; i < ((emojiList.size() * 2) + 1); i++) {
            final Map<String, String> downloadItem = new HashMap<String, String>();
            if (i == 0) {
                downloadItem.put("url", p.getChatIcon());
                downloadItem.put("guid", "");
                downloadItem.put("type", "0");
            } else if ((i > 0) && (i <= emojiList.size())) {
                downloadItem.put("url", emojiList.get(i - 1).getThumbnail());
                downloadItem.put("guid", emojiList.get(i - 1).getGuid());
                downloadItem.put("type", "1");
            } else {
                downloadItem.put("url", emojiList.get((i - 1) - emojiList.size()).getMainImage());
                downloadItem.put("guid", emojiList.get((i - 1) - emojiList.size()).getGuid());
                downloadItem.put("type", "2");
            }
            downloadItems.add(downloadItem);
        }

        for (int i = 0; i < downloadItems.size(); i++) {
            final String url = downloadItems.get(i).get("url");
            final String imageKind = downloadItems.get(i).get("type");
            final String guid = downloadItems.get(i).get("guid");
            final EmojiDownloadTask task = new EmojiDownloadTask(entry, this.mHandler);
            // The index is passed as the task's type, so only index 0 is saved under the icon file
            // name.
            task.setDownloadInfo(url, i, imageKind, guid);
            task.setFromServer(false);
            // Every image is its own task on the 10-thread pool, so the images finish in any
            // order; the handler only counts them, so the order does not matter.
            executor.execute(task);
        }
    }

    /**
     * 仅请求表情包详情
     *
     * @param entry
     *            下载条目
     */
    private void fetchPackageDetailOnly(final EmojiDownEntry entry) {
        // The same detail request as fetchPackageDetail, except that the entry is not added to
        // runningTasks.
        final PackageRequest apiRequest = (PackageRequest) SdkInfo.getServiceManager().getRequest(PackageRequest.class.getName());

        apiRequest.requestPackageEmojis(entry.getEmoticonPackage().getGuid(), SdkInfo.getAppId(), SdkInfo.getPlatform(),
                SdkInfo.getUserId(), new PackageDetailCallback(this, entry));
    }

    /**
     * 获取下载管理器单例
     *
     */
    public static synchronized DownloadManager getInstance() {
        // Synchronized so that concurrent first calls build only one instance, one executor and
        // one context reference.
        if (instance == null) { // 判断是否是新建实例
            instance = new DownloadManager();
            // The pool allows up to 10 image or zip downloads at once across all running packages.
            executor = Executors.newFixedThreadPool(10);
            mContext = BQMM.getInstance().getApplicationContext();
        }
        return instance;
    }

    /**
     * 下载新的表情包后发送本地广播，同步本地表情包的情况
     *
     * @param packageId
     *            包的id
     */
    protected final void broadcastPackageAdded(final String packageId) {
        // A LocalBroadcastManager broadcast reaches only receivers registered inside this app
        // process.
        this.broadcastManager = LocalBroadcastManager.getInstance(mContext);
        final String NOTIFICATION_PACKAGE = "notification_package";
        final String PACKAGECHANGE_ACTION_ADD = "packagechange_action_add";

        // The intent's action and its flag extra both use "notification_package"; the change
        // action and the package guid go in two further extras.
        final Intent intent = new Intent(NOTIFICATION_PACKAGE);
        intent.putExtra(NOTIFICATION_PACKAGE, "1");
        final String PACKAGECHANGE_ACTION = "packagechange_action";
        final String PACKAGECHANGE_CONTENT = "packagechange_content";
        // 发送广播
        intent.putExtra(PACKAGECHANGE_ACTION, PACKAGECHANGE_ACTION_ADD);
        intent.putExtra(PACKAGECHANGE_CONTENT, packageId);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * 用于下载相关行为的统一处理，作为下载的总调度函数
     *
     * @param action
     *            当前下载的行为：1表示开始下载，4表示整包重新下载
     * @param entry
     *            下载条目
     */
    public final void handleAction(final int action, final EmojiDownEntry entry) {
        // Action 1 starts a normal download and action 4 re-downloads the whole package as a zip;
        // any other value does nothing.
        switch (action) {
            case 1:
                // With two entries running, the entry is queued on the unbounded deque, so offer
                // succeeds, and it starts later from onEntryFinished.
                if (this.runningTasks.size() >= 2) {
                    this.pendingTasks.offer(entry);
                } else {
                    // The "downloading" state stored under the guid is reset by the handler or the
                    // callback when the entry fails or finishes.
                    PreferenceUtils.putString(BQMM.getInstance().getApplicationContext(),
                            "package_downstate", entry.getEmoticonPackage().getGuid(),
                            "downloading");
                    if ((entry.getEmoticonPackage().getVariants() != null)
                            && (entry.getEmoticonPackage().getVariants().size() >= 0)) {
                        this.downloadEmojiFiles(entry);
                    } else {
                        this.fetchPackageDetail(entry);
                    }
                }
                break;
            case 4:
                if (this.runningTasks.size() >= 2) {
                    this.pendingTasks.offer(entry);
                } else {
                    PreferenceUtils.putString(BQMM.getInstance().getApplicationContext(),
                            "package_downstate", entry.getEmoticonPackage().getGuid(),
                            "downloading");
                    // The retry path registers the entry itself, because it bypasses
                    // downloadEmojiFiles and fetchPackageDetail, which otherwise do this.
                    this.runningTasks.put(entry.getEmoticonPackage().getGuid(), entry);
                    final EmojiDownloadTask task = new EmojiDownloadTask(entry, this.mHandler);
                    task.setFromServer(true);
                    executor.execute(task);
                }
                break;
            default:
                break;
        }
    }
}
