/*
 * Resumes a form POST once an access token is known. It adds token, timestamp and signature to
 * params, posts them to host/version/path, and gives PostRetryCallback an unchanged copy of params
 * for any resend.
 */
package com.ixdetec.b.a.net;

import java.util.HashMap;
import java.util.Map;

final class SignedPostRequest implements ResultCallback {

    final ApiRequest request;
    private final Map params;
    private final String path;
    private final ApiCallback callback;

    SignedPostRequest(ApiRequest request, Map params, String path, ApiCallback callback) {
        this.request = request;
        this.params = params;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String value) {
        // Snapshot taken before params is changed, used if the call must be resent with a new
        // token.
        Map oPar = new HashMap();
        oPar.putAll(params);
        params.put("access_token", value);
        params.put("timestamp", "" + System.currentTimeMillis());
        // 计算S签名信息
        params.put("signature", request.sign(path, params));
        try {
            String url = new StringBuilder().append(request.getHost()).append("/").append(request.getVersion()).append(path).toString();
            request.executor.enqueueParams(url, params, new PostRetryCallback(this, path, oPar, callback));
        } catch (Exception e) {
            // If building or queuing throws, it is printed and the caller gets no callback.
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Throwable error) {
        callback.onError(error);
    }
}
