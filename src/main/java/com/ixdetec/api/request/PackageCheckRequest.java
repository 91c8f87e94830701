/*
 * Posts the device number and terminal OS, plus the user id when one is given, to the new-package
 * check endpoint, with the result going to an ApiCallback of NewEmojiTip.
 */
package com.ixdetec.api.request;

import com.ixdetec.b.a.model.entity.NewEmojiTip;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.b.a.net.ApiRequest;
import com.ixdetec.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 最新表情包请求
 */
public class PackageCheckRequest extends ApiRequest<NewEmojiTip> {

    /**
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestNewPackageCheck(String externals, String channel, String uid, ApiCallback<NewEmojiTip> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        // app_uid is left out for a null or zero-length uid, as ParamUtils.isEmpty decides, so the
        // server sees only device_no and os then.
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        post("/checkpackage/new", params, callback);
    }

}
