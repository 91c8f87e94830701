/*
 * Lets code read a request's string and file parameter maps.
 */
package com.bellebex.ultimatefram.net;

import java.util.Map;

/**
 * 请求参数提供者
 *
 */
public interface RequestParamsProvider {
    Map<String, String> getStringParams();

    Map<String, RequestFileParams.FileParams> getFileParams();
}
