package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;

/**
 * Told what was picked on the keyboard: a big emoji to send as it is, or a small one to write
 * into the text.
 */
public interface BQMMKeyBoardListener {
    void onSendFace(Emoji emoji);

    void onInsertEmoji(Emoji emoji);
}
