// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a pushed text message, made by
// XGPushBaseReceiver from the broadcast that delivers it: its title, content and custom content
// (a JSON object as text).
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title, content, customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
