package com.ixdetec.api.request;

import android.content.Context;

import com.ixdetec.b.a.model.detail.EmojiCodeList;
import com.ixdetec.b.a.model.entity.Emoticon;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.b.a.net.ApiRequest;
import com.ixdetec.util.ParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情代码请求
 */
public class EmojiCodeRequest extends ApiRequest<Emoticon> {

    /**
     * @param context   the application {@link Context}
     * @param codes     需要搜索的CODE
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestBigEmojiCode(Context context, List<String> codes, String externals, String channel, String uid, ApiCallback<Emoticon> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        // The codes are wrapped in an EmojiCodeList so they go out as the body object, with device
        // and user values in params.
        EmojiCodeList list = new EmojiCodeList();
        // No check is made on codes here; an empty or null list reaches setCodes unchanged.
        list.setCodes(codes);
        postObject(context, "/emoji/big_emo_code", list, params, callback);
    }

    /**
     * @param context   the application {@link Context}
     * @param codes     需要搜索的CODE
     * @param externals 设备id
     * @param channel   终端系统
     * @param uid       用户标识
     * @param callback  结果回调
     */
    public final void requestSmallEmojiCode(Context context, List<String> codes, String externals, String channel, String uid, ApiCallback<Emoticon> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_no", externals);
        params.put("os", channel);
        if (!ParamUtils.isEmpty(uid)) {
            params.put("app_uid", uid);
        }
        EmojiCodeList jsonRequest = new EmojiCodeList();
        jsonRequest.setCodes(codes);
        // Identical to requestBigEmojiCode except for the endpoint path; keep the two in step.
        postObject(context, "/emoji/small_emo_code", jsonRequest, params, callback);
    }

}
