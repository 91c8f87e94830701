/*
 * Resumes a JSON-body call once an access token is known. It adds token, timestamp and signature
 * to params, puts them in the URL query, and sends the body with enqueueBody. BodyRetryCallback
 * handles the reply, and token failures go straight to the caller.
 */
package com.ixdetec.b.a.net;

import android.content.Context;

import com.ixdetec.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

final class SignedBodyRequest implements ResultCallback {

    final ApiRequest request;
    private final Map params;
    private final String path;
    private final Context context;
    private final String body;
    private final ApiCallback callback;

    SignedBodyRequest(ApiRequest request, Map params, String path, String body, ApiCallback callback, Context context) {
        this.request = request;
        this.params = params;
        this.path = path;
        this.body = body;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onSuccess(String value) {
        // Snapshot taken before params is changed; a resend after token-invalid starts from it.
        Map oPar = new HashMap();
        oPar.putAll(params);
        // These three entries are written into the caller's own map.
        params.put("access_token", value);
        params.put("timestamp", "" + System.currentTimeMillis());
        // Signed after token and timestamp are added, so the signature covers both.
        params.put("signature", request.sign(path, params));

        try {
            String url = new StringBuilder().append(request.getHost()).append("/").append(request.getVersion()).append(path).toString();
            request.executor.enqueueBody(
                    new StringBuilder(url).append("?").append(ParamUtils.buildQuery(params)).toString(),
                    body, new BodyRetryCallback(this, context, path, body, oPar, callback));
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
