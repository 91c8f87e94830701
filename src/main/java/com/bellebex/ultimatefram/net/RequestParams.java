/*
 * A HashMap of request parameters whose constructor pairs keys with values by index and skips any
 * pair where either side is empty, so keys {"a","b"} and values {"1",""} give only a=1.
 */
package com.bellebex.ultimatefram.net;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.HashMap;

/**
 * 网络请求参数类
 *
 */
public class RequestParams extends HashMap<String, String> {

    public RequestParams(String[] keys, String... values) {
        if (null != keys && null != values) {
            for (int i = 0, len = keys.length; i < len; i++)
                if (!UltimateUtils.isEmpty(keys[i]) && !UltimateUtils.isEmpty(values[i]))
                    put(keys[i], values[i]);
        }
    }
}
