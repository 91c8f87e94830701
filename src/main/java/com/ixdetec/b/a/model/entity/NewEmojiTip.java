package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

/**
 * The store's count of new emojis and its timestamp. newEmojiCount is a primitive and reads 0
 * until set. timestamp may be null.
 */
public class NewEmojiTip extends BaseModel {
    private int newEmojiCount;
    private String timestamp;

    public int getNewEmojiCount() {
        return newEmojiCount;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setNewEmojiCount(int newEmojiCount) {
        this.newEmojiCount = newEmojiCount;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
