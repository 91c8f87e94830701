/*
 * Holds one service's host, app id, secret and version, and registers the request objects that use
 * them. The constructor stores these fields and then calls init, so a subclass's init can register
 * requests. Each registered request copies the fields and shares this API's single TokenCache.
 * init runs before any subclass field initializers.
 */
package com.ixdetec.b.a.net;

import java.util.HashMap;
import java.util.Map;

/**
 * API实例，在初始化时需要注册的信息
 */
public abstract class BaseApi {
    protected String host;
    protected String appId;
    protected String appSecret;
    protected String version;

    private Map<String, ConfigurableRequest> requests = new HashMap<>();
    private TokenCache tokenCache = new TokenCache(this);

    public BaseApi(String host, String appId, String appSecret) {
        // Defaults the version to v1.
        this(host, appId, appSecret, "v1");
    }

    public BaseApi(String host, String appId, String appSecret, String version) {
        this.host = host;
        this.appId = appId;
        this.appSecret = appSecret;
        this.version = version;
        init();
    }

    public final ConfigurableRequest getRequest(String key) {
        return requests.get(key);
    }

    /**
     * 初始化请求数据
     */
    protected abstract void init();

    protected final void register(ConfigurableRequest request) {
        request.setAppId(appId);
        request.setAppSecret(appSecret);
        request.setHost(host);
        request.setVersion(version);
        request.setTokenCache(tokenCache);
        // Requests are keyed by class name, so getRequest needs that name, and a second request of
        // the same class replaces the first.
        requests.put(request.getClass().getName(), request);
    }
}
