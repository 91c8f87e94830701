/*
 * Handles the reply to a token refresh. An empty reply or a non-success code fails the waiting
 * request through its ResultCallback. A success stores the token and its lifetime in the shared
 * TokenCache, then resumes the waiting request with that token.
 */
package com.ixdetec.b.a.net;

import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.ResultCode;
import com.ixdetec.b.a.model.entity.AccessToken;
import com.ixdetec.error.ApiException;
import com.ixdetec.util.ParamUtils;

// 获取Token请求的回调
class TokenCallback implements StringCallback {

    final ApiRequest request;
    private final ResultCallback listener;

    TokenCallback(ApiRequest request, ResultCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        // An empty reply is rejected before any parsing.
        if (ParamUtils.isEmpty(result)) {
            listener.onFailure(new ApiException("Grant AccessToken failed."));
            return;
        }
        // The payload is parsed as AccessToken, whose token and expiry are read below.
        ApiResponse<AccessToken> response = JsonParser.parseResponse(result, AccessToken.class);
        String accessToken;
        if (response.getCode() == ResultCode.SUCCESS) {
            // expiresIn is seconds. Times 1000 gives milliseconds, e.g. 7200 becomes 7200000.
            request.tokenCache.saveToken(response.getData().getToken(), response.getData().getExpiresIn() * 1000);
            accessToken = response.getData().getToken();
        } else {
            // A non-success code fails the request instead of sending it with no token.
            listener.onFailure(new ApiException(response.getMessage()));
            return;
        }
        listener.onSuccess(accessToken);
    }

    @Override
    public void onError(Throwable t) {
        // Transport failures reach the waiting request the same way a refused grant does.
        listener.onFailure(t);
    }
}
