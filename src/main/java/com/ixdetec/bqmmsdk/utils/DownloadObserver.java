/*
 * Adapts java.util.Observer so that subclasses receive each notified object already cast to
 * EmojiDownEntry.
 */
package com.ixdetec.bqmmsdk.utils;

import java.util.Observable;
import java.util.Observer;

/**
 * Receives each changed entry of DownloadObservable.
 */
public abstract class DownloadObserver implements Observer {

    @Override
    public final void update(Observable observable, Object data) {
        // Data that is not an EmojiDownEntry throws ClassCastException here, while null passes
        // through.
        onEntryChanged((EmojiDownEntry) data);
    }

    public abstract void onEntryChanged(EmojiDownEntry entry);
}
