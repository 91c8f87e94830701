// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a notification that was shown.
// The stand-in shows no notifications, so none is made.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private XGPushShowedResult() {
    }
}
