package com.ixdetec.b.a.net;

/**
 * Takes the settings BaseApi.register passes into a request: token cache, app id, host, API
 * version and app secret.
 */
public interface ConfigurableRequest {
	void setTokenCache(TokenCache tokenCache);

	void setAppId(String appId);

	void setHost(String host);

	void setVersion(String version);

	void setAppSecret(String appSecret);
}
