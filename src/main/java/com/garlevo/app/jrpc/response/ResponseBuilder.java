/*
 * Builds the result and error maps that bridge handlers pass to a ResponseCallback. Successes are
 * wrapped as {result: value} and errors as {error: {code, message, ...}}, with error(code) filling
 * the message from a fixed code table. A null input to the success builders, or an empty map given
 * to successWithMap or errorWithDetails, is turned into error -1003 rather than an empty reply.
 */
package com.garlevo.app.jrpc.response;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ResponseBuilder {
    public static Map<String, Object> success(Object rawResult) {
        // Example: success(null) returns {error:{code:-1003, message, errDesc}}, so callers
        // passing it as a result still send an error payload.
        if (rawResult == null) {
            return error(-1003);
        }
        try {
            Map<String, Object> result = new HashMap<>();
            result.put("result", rawResult);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, Object> successWithMap(Map<String, Object> rawResult) {
        // An empty map counts as missing too, so successWithMap(new HashMap<>()) yields the -1003
        // error map.
        if (rawResult == null || rawResult.isEmpty()) {
            return error(-1003);
        }
        try {
            Map<String, Object> result = new HashMap<>();
            result.put("result", rawResult);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The table message is stored under both message and errDesc. The inner map always holds three
     * entries, so errorWithDetails never recurses back into error.
     */
    public static Map<String, Object> error(int code) {
        try {
            Map<String, Object> error = new HashMap<>();
            error.put("code", code);
            error.put("message", errorMessage(code));
            error.put("errDesc", errorMessage(code));
            return errorWithDetails(error);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, Object> errorWithDetails(Map<String, Object> rawError) {
        // The recursion ends after one step, because error(-1003) passes a non-empty map back in.
        if (rawError == null || rawError.isEmpty()) {
            return error(-1003);
        }
        try {
            Map<String, Object> error = new HashMap<>();
            error.put("error", rawError);
            return error;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 根据detail构建错误对象
     *
     * @param code    错误码
     * @param message 详细信息
     */
    public static Map<String, Object> errorWithMessage(int code, String message) {
        try {
            Map<String, Object> error = new HashMap<>();
            error.put("code", code);
            error.put("message", message);
            return errorWithDetails(error);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reports through callback, with code 1, on the first null or empty param and returns true so
     * the caller can stop. callback must be non-null whenever any param is empty.
     */
    public static boolean anyParamEmpty(ResponseCallback callback, String... params) {
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                callback.onResult(null, errorWithMessage(1, "invalid params"));
                return true;
            }
        }
        return false;
    }

    private static String errorMessage(int code) {
        switch (code) {
            case -1002:
                return "参数为空";
            case -1003:
                return "回调参数为空";
            case -32602:
                return "无效的方法参数";
            case -32601:
                return "该方法不存在或无效";
            case -32001:
                return "未登录";
            // Any code not listed, such as -1, gets the generic unknown-error text.
            default:
                return "未知错误";
        }
    }
}
