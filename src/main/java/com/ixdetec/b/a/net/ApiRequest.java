/*
 * Base for typed API calls, where each subclass fixes T and replies are parsed into T's class.
 * post, query and postBody first get an access token through withAccessToken. That method uses the
 * shared TokenCache or asks host/version/token for a new token. It then resumes a Signed*Request,
 * which signs and sends the call. BaseApi.register must set host, version, app id, secret and
 * token cache before any request method runs.
 */
package com.ixdetec.b.a.net;

import android.content.Context;

import com.ixdetec.util.HashUtil;
import com.ixdetec.util.ParamUtils;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求操作类，用于配置请求Host，AppId，AppSecret，Token等实例数据，使用获取Token回调完成请求操作
 */
public abstract class ApiRequest<T> implements ConfigurableRequest {
    private String host;
    private String version;
    private String appId;
    private String appSecret;
    TokenCache tokenCache;
    /**
     * Reads T from the direct generic superclass. This works only when the concrete class extends
     * ApiRequest with a concrete type argument; otherwise the casts throw while the object is
     * built.
     */
    protected Class<T> modelClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    NetworkExecutor executor = NetworkExecutor.getInstance();

    private void withAccessToken(ResultCallback callback) {
        // getToken returns null once the token has expired or been cleared, and that is what
        // starts a refresh here.
        String accessToken = tokenCache.getToken();
        if (accessToken == null) {
            try {
                String tokenUrl = new StringBuilder().append(host).append("/").append(version).append("/token").toString();
                Map<String, String> params = new HashMap<>();
                params.put("op", "refresh");
                params.put("appid", appId);
                params.put("secret", appSecret);
                // TokenCallback stores the new token and then resumes the pending callback, or
                // fails it.
                executor.enqueueParams(tokenUrl, params, new TokenCallback(this, callback));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure(e);
            }
        } else {
            callback.onSuccess(accessToken);
        }
    }

    public final String getHost() {
        return host;
    }

    protected final String sign(String urlPath, Map<String, String> params) {
        // The signature is the uppercased hash of host + "/" + version + path followed by the
        // query that ParamUtils builds from params. For example, host h, version v1 and path /x
        // hash "h/v1/x" plus that query.
        String signParams = ParamUtils.buildQuery(params, true);
        String url = new StringBuilder().append(host).append("/").append(version).append(urlPath).append(signParams).toString();
        return HashUtil.hash(url).toUpperCase();
    }

    protected final void postObject(Context context, String urlPath, Object object, Map<String, String> params, ApiCallback<T> callback) {
        try {
            // If serialisation or sending throws, the exception is printed and the callback gets
            // nothing.
            postBody(context, urlPath, JsonParser.serialize(object), params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void postBody(Context context, String urlPath, String body, Map<String, String> params, ApiCallback<T> callback) {
        withAccessToken(new SignedBodyRequest(this, params, urlPath, body, callback, context));
    }

    @Override
    public final void setTokenCache(TokenCache value) {
        tokenCache = value;
    }

    @Override
    public final void setAppId(String value) {
        appId = value;
    }

    protected final void post(String urlPath, Map<String, String> params, ApiCallback<T> callback) {
        withAccessToken(new SignedPostRequest(this, params, urlPath, callback));
    }

    /**
     * usePrivate decides whether params go into the signed URL at all.
     */
    protected final void query(String urlPath, Map<String, String> params, boolean usePrivate, ApiCallback<T> callback) {
        withAccessToken(new SignedQueryRequest(this, params, usePrivate, urlPath, callback));
    }

    public final String getVersion() {
        return version;
    }

    @Override
    public final void setHost(String value) {
        host = value;
    }

    @Override
    public final void setVersion(String value) {
        version = value;
    }

    @Override
    public final void setAppSecret(String value) {
        appSecret = value;
    }

}
