/*
 * Offers static entry points that forward a start (action 1) or a retry (action 4) to
 * DownloadManager.handleAction, and wraps adding and removing observers on the shared
 * DownloadObservable.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.utils.DownloadObservable;
import com.ixdetec.bqmmsdk.utils.DownloadObserver;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;

/**
 * 文件下载的详细辅助类，借助DownloadManager实现下载的各种功能
 *
 */
public final class EmojiDownloader {
    private static EmojiDownloader instance;

    /**
     * The static methods work without this instance.
     */
    public static synchronized EmojiDownloader getInstance() {
        if (instance == null) {
            instance = new EmojiDownloader();
        }
        return instance;
    }

    /**
     * 在downloadmanager中开始下载或者处于等待状态，
     *
     * @param entry
     *            当前下载内容
     */
    public static void startDownload(final EmojiDownEntry entry) {
        // Starts the entry, or queues it if two packages are already running.
        dispatch(1, entry);
    }

    /**
     * 辅助函数，主要是接受downloadmanager中对不同状态下载项目进行相应的处理
     *
     * @param state
     *            下载状态
     * @param entry
     *            当前下载条目
     */
    private static void dispatch(final int state, final EmojiDownEntry entry) {
        // Goes through DownloadManager.getInstance, so the first call also creates the executor
        // and reads the application context.
        DownloadManager.getInstance().handleAction(state, entry);
    }

    /**
     * 用于取消当前的下载任务
     */
    private static void cancel() {

    }

    /**
     * 用于当前的下载任务的恢复
     */
    private static void resume() {

    }

    /**
     * 移除观察者
     *
     * @param observer
     *            传入的观察者
     */
    private static void removeObserver(final DownloadObserver observer) {
        // Observers receive notifyEntryChanged calls for progress, failure and completion.
        DownloadObservable.getInstance().deleteObserver(observer);
    }

    /**
     * 用于添加观察者
     *
     * @param observer
     *            传入的观察者
     */
    private static void addObserver(final DownloadObserver observer) {
        DownloadObservable.getInstance().addObserver(observer);
    }

    /**
     * 处理下载失败时候的重下载
     *
     * @param entry
     *            下载失败的实体
     */
    public static void retryDownload(final EmojiDownEntry entry) {
        // The retry downloads the whole package as one zip rather than image by image.
        dispatch(4, entry);
    }

    private static void remove() {

    }

}
