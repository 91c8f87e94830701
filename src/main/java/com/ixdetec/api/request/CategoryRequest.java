package com.ixdetec.api.request;

import com.ixdetec.b.a.model.entity.EmoticonCategory;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.b.a.net.ApiRequest;
import com.ixdetec.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类请求
 */
public class CategoryRequest extends ApiRequest<EmoticonCategory> {

    /**
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestCategory(String externals, String channel, String uid, ApiCallback<EmoticonCategory> callback) {
        // Every method in this class builds the same three parameters, so change them together.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        post("/category", params, callback);
    }

    /**
     * @param to        分类代码
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestCategoryByCode(String to, String externals, String channel, String uid, ApiCallback<EmoticonCategory> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        // The category code is joined into the path as given; a null code yields the segment
        // "null".
        post("/category/code/" + to, params, callback);
    }

    /**
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestRecommendedCategoryCodes(String externals, String channel, String uid, ApiCallback<EmoticonCategory> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        // "recommend" is a fixed segment under /category/code/, so requestCategoryByCode with that
        // code reaches the same path.
        post("/category/code/recommend", params, callback);
    }
}
