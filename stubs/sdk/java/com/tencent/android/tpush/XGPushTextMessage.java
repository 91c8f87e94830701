// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a pushed text message. The
// stand-in pushes no messages, so none is made.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private XGPushTextMessage() {
    }

    public String getCustomContent() {
        return null;
    }
}
