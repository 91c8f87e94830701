package com.ixdetec.bqmmsdk.utils;

import java.util.Observable;

/**
 * Tells the registered DownloadObservers of every change to a download entry.
 */
public final class DownloadObservable extends Observable {
    private static DownloadObservable instance;

    public static synchronized DownloadObservable getInstance() {
        if (instance == null) {
            instance = new DownloadObservable();
        }
        return instance;
    }

    public void notifyEntryChanged(EmojiDownEntry entry) {
        setChanged();
        notifyObservers(entry);
    }
}
