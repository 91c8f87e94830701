package com.ixdetec.api.request;

import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.b.a.net.ApiRequest;
import com.ixdetec.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 表情包请求
 */
public class PackageRequest extends ApiRequest<EmoticonPackage> {

    /**
     * @param to        表情包ID
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestPackage(String to, String externals, String channel, String uid, ApiCallback<EmoticonPackage> callback) {
        // app_uid is present only for a non-empty uid; device_no and os are always put.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        // The package ID becomes a path segment. requestPackageEmojis adds "/emojis" after the
        // same segment.
        post("/package/" + to, params, callback);
    }

    /**
     * @param to        表情包ID
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestPackageEmojis(String to, String externals, String channel, String uid, ApiCallback<EmoticonPackage> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        // Same parameters as requestPackage; only the trailing path segment differs.
        post("/package/" + to + "/emojis", params, callback);
    }

}
