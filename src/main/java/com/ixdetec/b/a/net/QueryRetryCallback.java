/*
 * Handles the raw reply to a signed query. It parses the reply into the request's model class and
 * resends after clearing the token on a token-invalid code. Any other parsed reply, success or
 * not, goes to onSuccess.
 */
package com.ixdetec.b.a.net;

import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.ResultCode;

import java.util.Map;

class QueryRetryCallback implements StringCallback {

    final SignedQueryRequest request;
    private final String path;
    private final Map params;
    private final ApiCallback callback;
    /**
     * The caller's usePrivate flag, kept so a resend includes or leaves out params the same way.
     */
    private final boolean withQuery;

    QueryRetryCallback(SignedQueryRequest request, String path, Map params, boolean withQuery, ApiCallback callback) {
        this.request = request;
        this.path = path;
        this.params = params;
        this.withQuery = withQuery;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(String result) {
        // A reply that can't be parsed is reported as an error.
        ApiResponse response = JsonParser.parseResponse(result, request.request.modelClass);
        if (response == null || response.getCode() == null) {
            callback.onError(new IllegalStateException("Reply could not be parsed"));
        } else {
            if (response.getCode().intValue() == ResultCode.TOKEN_INVALID.intValue()) {
                request.request.tokenCache.clear();
                // query goes through withAccessToken again, which finds no cached token and
                // refreshes it first.
                request.request.query(path, params, withQuery, callback);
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
