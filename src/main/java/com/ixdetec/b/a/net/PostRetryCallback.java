/*
 * Handles the raw reply to a signed form POST and splits parsed codes three ways. Token-invalid
 * clears the shared token and reposts. Success goes to onSuccess. Any other code becomes an
 * IOException carrying the server message.
 */
package com.ixdetec.b.a.net;

import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.ResultCode;

import java.io.IOException;
import java.util.Map;

class PostRetryCallback implements StringCallback {

    final SignedPostRequest request;
    private final String path;
    private final Map params;
    private final ApiCallback callback;

    PostRetryCallback(SignedPostRequest request, String path, Map params, ApiCallback callback) {
        this.request = request;
        this.path = path;
        this.params = params;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(String result) {
        // A reply that can't be parsed is reported to the caller as an IOException.
        ApiResponse response = JsonParser.parseResponse(result, request.request.modelClass);
        if (response == null || response.getCode() == null) {
            callback.onError(new IOException("Unparseable response"));
        } else {
            if (response.getCode().intValue() == ResultCode.TOKEN_INVALID.intValue()) {
                request.request.tokenCache.clear();
                // Reposts with the pre-signing copy of params; post fetches a new token before
                // signing again.
                request.request.post(path, params, callback);
            } else if (response.getCode().intValue() == ResultCode.SUCCESS.intValue()) {
                callback.onSuccess(response);
            } else {
                // getMessage never returns null, so a reply with no message gives an empty
                // exception message.
                callback.onError(new IOException(response.getMessage()));
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        callback.onError(t);
    }
}
