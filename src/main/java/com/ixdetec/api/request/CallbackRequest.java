package com.ixdetec.api.request;

import android.content.Context;

import com.ixdetec.b.a.model.detail.PackageUsage;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.b.a.net.ApiRequest;
import com.ixdetec.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 回调请求
 */
public class CallbackRequest extends ApiRequest<String> {

    /**
     * @param packageId 完整表情包ID
     * @param type      用户操作类型
     * @param channel   终端系统
     * @param externals 设备id
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void sendPackageCallback(String packageId, String type, String channel, String externals, String uid, ApiCallback<String> callback) {
        // Same parameter set as the other requests: os and device_no always, app_uid only when uid
        // is non-empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", type);
        params.put("os", channel);
        params.put("device_no", externals);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        // This request is sent with query and the flag set to true, while every other request here
        // uses post or postObject.
        query("/callback/package/" + packageId, params, true, callback);
    }

    /**
     * @param context   the application {@link Context}
     * @param items     the list of the sent emoji.
     * @param channel   终端系统
     * @param externals 设备id
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void sendEmojiUsage(Context context, PackageUsage items, String channel, String externals, String uid, ApiCallback<String> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("os", channel);
        params.put("device_no", externals);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        // The emoji group is sent as the request body object; the device and user values stay in
        // params.
        postObject(context, "/callback/emojis/usage", items, params, callback);
    }

}
