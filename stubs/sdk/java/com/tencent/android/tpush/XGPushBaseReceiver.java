// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the app's push receiver.
// There is no push server: registerPush(context, receiver) hands the receiver a token made on
// this device, directly on the caller's thread; no message is ever pushed.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    public static void registerPush(Context context, XGPushBaseReceiver receiver) {
        receiver.onRegisterResult(context, 0, new XGPushRegisterResult(TOKEN));
    }

    /**
     * The stand-in sends no broadcasts; see registerPush above.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
