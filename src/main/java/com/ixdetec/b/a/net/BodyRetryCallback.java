/*
 * Handles the raw reply to a signed JSON-body call by parsing it into the request's model class.
 * On a token-invalid code it clears the shared token and resends the same body through postBody,
 * which fetches a new token first. Every other parsed code, errors included, goes to onSuccess, so
 * the caller must check the code.
 */
package com.ixdetec.b.a.net;

import android.content.Context;

import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.ResultCode;

import java.util.Map;

class BodyRetryCallback implements StringCallback {

    final SignedBodyRequest request;
    private final String path;
    private final Context context;
    private final String body;
    /**
     * A copy of the parameters taken before token, timestamp and signature were added, so a resend
     * signs them fresh.
     */
    private final Map params;
    private final ApiCallback callback;

    BodyRetryCallback(SignedBodyRequest request, Context context, String path, String body, Map params, ApiCallback callback) {
        this.request = request;
        this.context = context;
        this.path = path;
        this.body = body;
        this.params = params;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(String result) {
        // A reply that can't be parsed is reported to the caller as an error.
        ApiResponse response = JsonParser.parseResponse(result, request.request.modelClass);
        if (response == null || response.getCode() == null) {
            callback.onError(new IllegalStateException("Unparseable response"));
        } else {
            if (response.getCode().intValue() == ResultCode.TOKEN_INVALID.intValue()) {
                // Clearing the token makes the next withAccessToken call request a new one.
                request.request.tokenCache.clear();
                request.request.postBody(context, path, body, params, callback);
            } else {
                callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        callback.onError(t);
    }
}
