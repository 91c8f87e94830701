package com.ixdetec.api.request;

import com.ixdetec.b.a.model.entity.AdBanner;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.b.a.net.ApiRequest;
import com.ixdetec.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告Banner请求
 */
public class AdBannerRequest extends ApiRequest<AdBanner> {

    /**
     * @param to        广告Banner ID
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestAdBanner(String to, String externals, String channel, String uid, ApiCallback<AdBanner> callback) {
        // device_no and os are always put, even when null; app_uid is added only for a non-empty
        // uid.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        // The banner ID becomes the last path segment exactly as given.
        post("/ad_banner/" + to, params, callback);
    }

}
