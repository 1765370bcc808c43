package com.garlevo.app.util;

import com.garlevo.app.extensions.UrlUtilsKtKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Java-side access to the URL query helpers of extensions/UrlUtilsKt.kt
 */
public class UrlUtils {

    public static String getQueryParam(String name, String url) {
        return UrlUtilsKtKt.getQueryParameter2(url, name);
    }

    /**
     * @return a mutable copy of the query parameters, empty when the URL has none
     */
    public static HashMap<String, Object> parseQueryParams(String url) {
        Map<String, String> params = UrlUtilsKtKt.parseQueryParams(url);
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
