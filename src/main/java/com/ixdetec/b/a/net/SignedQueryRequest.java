/*
 * Resumes a query once an access token is known. It builds a new map with the caller's params only
 * when withQuery is set, then adds token, timestamp and signature. All of it goes into the URL,
 * and an empty body is sent with QueryRetryCallback handling the reply.
 */
package com.ixdetec.b.a.net;

import com.ixdetec.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

final class SignedQueryRequest implements ResultCallback {
    final ApiRequest request;
    private final Map params;
    private final boolean withQuery;
    private final String path;
    private final ApiCallback callback;

    SignedQueryRequest(ApiRequest request, Map params, boolean withQuery, String path, ApiCallback callback) {
        this.request = request;
        this.params = params;
        this.withQuery = withQuery;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String value) {
        // The caller's map is never modified here; this copy is kept for a resend.
        Map oPar = new HashMap();
        oPar.putAll(params);
        // 增加GET参数
        Map curPars = new HashMap();
        // When withQuery is false, only token, timestamp and signature are sent and signed; the
        // caller's params are left out.
        if (withQuery) {
            curPars.putAll(params);
        }

        curPars.put("access_token", value);
        curPars.put("timestamp", "" + System.currentTimeMillis());
        // 计算S签名信息
        curPars.put("signature", request.sign(path, curPars));

        try {
            String url = new StringBuilder().append(request.getHost()).append("/").append(request.getVersion()).append(path).toString();
            // The body is an empty string, so every value travels in the URL query.
            request.executor.enqueueBody(new StringBuilder(url).append("?").append(ParamUtils.buildQuery(curPars)).toString(), "", new QueryRetryCallback(this, path, oPar, withQuery, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Throwable error) {
        callback.onError(error);
    }
}
