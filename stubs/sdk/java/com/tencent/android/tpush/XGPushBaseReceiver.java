// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the app's push receiver.
// There is no push server: registerPush(context, receiver) hands the receiver a token made on
// this device, directly on the caller's thread. A message pushed to this device arrives as the
// broadcast the push service sends to the app's receiver: action PUSH_MESSAGE with the string
// extras "title", "content" and "custom_content"; onReceive hands it to onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
    private static final String PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public static void registerPush(Context context, XGPushBaseReceiver receiver) {
        receiver.onRegisterResult(context, 0, new XGPushRegisterResult(TOKEN));
    }

    /**
     * A pushed message: its extras go to onTextMessage. Other broadcasts are not acted on.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (PUSH_MESSAGE.equals(intent.getAction()))
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getStringExtra("custom_content")));
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
