package com.ixdetec.b.a.model.detail;

import com.ixdetec.b.a.model.BaseEntity;

/**
 * One use of an emoji for the usage report: its id, its text and the action, such as "send".
 * PackageUsage holds a list of these.
 */
public class EmojiUsage extends BaseEntity {

    private String emojiId;
    private String emojiText;
    private String action;

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public void setEmojiText(String emojiText) {
        this.emojiText = emojiText;
    }
}
