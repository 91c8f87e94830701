package com.ixdetec.bqmmsdk.sdk;

import android.os.Build;

import com.ixdetec.api.request.ApiRequestRegistry;
import com.ixdetec.api.request.CallbackRequest;
import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.net.ApiCallback;

/**
 * The SDK's settings and its registry of server requests.
 */
public final class SdkInfo {
    /**
     * Address of the emoji server, for the API and the package zips alike. It defaults to the
     * server stand-in on this machine (stubs/server, port 8091) or to the system property
     * bqmm.server; an app or a test may change it before BQMM.initConfig.
     */
    public static String serverHost = System.getProperty("bqmm.server", "http://127.0.0.1:8091");
    /**
     * The app's user id, sent as app_uid when set.
     */
    public static String userId;
    private static String appId;
    private static ApiRequestRegistry registry;

    /**
     * For reports whose answer is not needed.
     */
    static final ApiCallback<String> IGNORE = new ApiCallback<String>() {
        @Override
        public void onSuccess(ApiResponse<String> response) {
        }

        @Override
        public void onError(Throwable throwable) {
        }
    };

    static void init(String appId, String appSecret) {
        SdkInfo.appId = appId;
        registry = new ApiRequestRegistry(serverHost, appId, appSecret);
    }

    public static ApiRequestRegistry getServiceManager() {
        return registry;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserAgent() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }

    /**
     * Where the package zips are: serverHost/cdn/&lt;package guid&gt;.zip.
     */
    public static String getDownloadHost() {
        return serverHost + "/cdn/";
    }

    /**
     * Reports an action on a package (e.g. "download") to the server.
     */
    public static void trackEvent(String packageId, String action) {
        CallbackRequest request = (CallbackRequest) registry.getRequest(CallbackRequest.class.getName());
        request.sendPackageCallback(packageId, action, getPlatform(), getAppId(), getUserId(), IGNORE);
    }
}
