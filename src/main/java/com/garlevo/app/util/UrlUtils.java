package com.garlevo.app.util;

import com.garlevo.app.extensions.UrlUtilsKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Java-side access to the URL query helpers of extensions/UrlUtils.kt
 */
public class UrlUtils {

    public static String getQueryParam(String name, String url) {
        return UrlUtilsKt.getQueryParameter2(url, name);
    }

    /**
     * @return a mutable copy of the query parameters, empty when the URL has none
     */
    public static HashMap<String, Object> parseQueryParams(String url) {
        Map<String, String> params = UrlUtilsKt.parseQueryParams(url);
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
