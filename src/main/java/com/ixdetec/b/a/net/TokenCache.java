/*
 * Holds one access token and its expiry time in milliseconds, shared by every request of a
 * BaseApi.
 */
package com.ixdetec.b.a.net;

public final class TokenCache {
    private String token;
    private long expireTime;
    final BaseApi api;

    public TokenCache(BaseApi api) {
        this.api = api;
    }

    public final String getToken() {
        if (expireTime < System.currentTimeMillis()) {
            return null;
        }
        return token;
    }

    public final void saveToken(String token, int expiresIn) {
        this.token = token;
        // Expiry is set one minute early, so expiresIn 7200000 ms makes the token expire 7140000
        // ms from now.
        this.expireTime = System.currentTimeMillis() + expiresIn - 60 * 1000;
    }

    public final void clear() {
        token = null;
    }
}
