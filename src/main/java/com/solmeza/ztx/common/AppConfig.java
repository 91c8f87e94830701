/*
 * Server base URL, read once from a system property; request paths are appended to it.
 */
package com.solmeza.ztx.common;

/**
 * 应用配置
 */
public class AppConfig {

    public static class ServerUrl {
        /**
         * 服务器地址（不以"/"结尾），由系统属性 ztx.server 指定，默认为本机的服务器
         */
        public static String baseUrl = System.getProperty("ztx.server", "http://127.0.0.1:8080");
    }
}
