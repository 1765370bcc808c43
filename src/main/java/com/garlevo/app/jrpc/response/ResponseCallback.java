package com.garlevo.app.jrpc.response;

import java.util.Map;

/**
 * Each builder map carries either a "result" or an "error" key.
 */
public interface ResponseCallback {
    /**
     * 执行结果通过这个回调返回
     *
     * @param result 成功结果
     * @param error  错误结果
     */
    void onResult(Map<String, Object> result, Map<String, Object> error);

    /**
     * 执行结果以该回调多次返回
     *
     * @param result 成功结果
     * @param error  错误结果
     */
    void onResultKeepAlive(Map<String, Object> result, Map<String, Object> error);
}
