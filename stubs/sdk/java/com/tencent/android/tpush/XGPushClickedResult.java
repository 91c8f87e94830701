// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a notification the user
// tapped. The stand-in shows no notifications, so none is made and the getters only answer empty.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private XGPushClickedResult() {
    }

    public String getTitle() {
        return null;
    }

    public String getContent() {
        return null;
    }

    public String getCustomContent() {
        return null;
    }

    public String getActivityName() {
        return null;
    }

    public long getActionType() {
        return 0;
    }

    public long getMsgId() {
        return 0;
    }

    public int getNotificationActionType() {
        return 0;
    }
}
