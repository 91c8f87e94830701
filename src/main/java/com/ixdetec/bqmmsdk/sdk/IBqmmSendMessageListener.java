package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * What the user sends: a big emoji, or the edit view's text as pieces (String or Emoji).
 */
public interface IBqmmSendMessageListener {
    void onSendFace(Emoji emoji);

    void onSendMixedMessage(List<Object> contents, boolean hasEmoji);
}
