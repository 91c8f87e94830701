/*
 * Joins a string map into key=value pairs separated by & and tests strings for emptiness; keys and
 * values are appended as they are, with no URL encoding.
 */
package com.ixdetec.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 参数Util
 */
public final class ParamUtils {

    /**
     * 构建请求参数
     *
     * @param params 参数
     * @return 参数文本
     */
    public static String buildQuery(Map<String, String> params) {
        return buildQuery(params, false);
    }

    /**
     * 构建请求参数
     *
     * @param params  参数
     * @param useSort 指定构造类型(默认直接构造，指定以后使用key排序再进行构造)
     * @return 参数文本
     */
    public static String buildQuery(Map<String, String> params, boolean useSort) {
        // A null map gives an empty string, and an empty map does too because nothing is appended.
        if (params == null) {
            return "";
        } else {
            StringBuilder uriBuilder = new StringBuilder();
            if (useSort) {
                List<String> keyList = new ArrayList<String>();
                keyList.addAll(params.keySet());
                // Sorted mode uses natural String order, so {b=2, a=1} gives a=1&b=2.
                Collections.sort(keyList);
                for (String key : keyList) {
                    // A null value is appended as the text null by StringBuilder.
                    uriBuilder.append(key).append("=").append(params.get(key)).append("&");
                }
            } else {
                // Unsorted mode follows the map's own iteration order.
                for (String key : params.keySet()) {
                    uriBuilder.append(key).append("=").append(params.get(key)).append("&");
                }
            }
            // 去掉末尾的"&"
            if (uriBuilder.length() > 0) {
                uriBuilder.delete(uriBuilder.length() - 1, uriBuilder.length());
            }
            return uriBuilder.toString();
        }
    }

    /**
     * 判断文本是否为空
     *
     * @param text 待判断的文本
     * @return true 为空, false 不为空
     */
    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as non-empty.
        if (text == null || text.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

}
