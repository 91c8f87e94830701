/*
 * Result of resolving emoji codes, either from the database or from the server.
 */
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface IFetchEmojisByCodeListCallback {
    void onSuccess(List<Emoji> emojis);

    void onError(Throwable throwable);
}
