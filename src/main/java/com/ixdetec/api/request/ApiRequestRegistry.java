/*
 * Supplies BaseApi with the client, auth token and host, and in init registers one new instance of
 * each of six request classes as the API's endpoint requests.
 */
package com.ixdetec.api.request;

import com.ixdetec.b.a.net.BaseApi;

/**
 * API注册器
 */
public final class ApiRequestRegistry extends BaseApi {

    public ApiRequestRegistry(String client, String authToken, String host) {
        super(client, authToken, host);
    }

    @Override
    protected final void init() {
        register(new CategoryRequest());
        register(new PackageRequest());
        register(new CallbackRequest());
        register(new EmojiCodeRequest());
        register(new AdBannerRequest());
        register(new PackageCheckRequest());
    }
}
