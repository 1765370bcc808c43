/*
 * Adapts ResponseCallback to a Weex JSCallback, passing the result map in preference to the error
 * map and doing nothing when both are null. onResult uses invoke, a one-shot reply.
 * onResultKeepAlive uses invokeAndKeepAlive, so the same callback can fire again.
 */
package com.garlevo.app.jrpc.response;

import com.garlevo.app.utility.log.LoggerTool;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class JSCallbackResponder implements ResponseCallback {
    JSCallback callback;

    public JSCallbackResponder(JSCallback jsCallback) {
        this.callback = jsCallback;
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, Object> error) {
        if (callback != null) {
            if (result != null) {
                LoggerTool.d(result);
                callback.invoke(result);
            } else if (error != null) {
                callback.invoke(error);
            }
        }
    }

    @Override
    public void onResultKeepAlive(Map<String, Object> result, Map<String, Object> error) {
        if (callback != null) {
            if (result != null) {
                callback.invokeAndKeepAlive(result);
            } else if (error != null) {
                callback.invokeAndKeepAlive(error);
            }
        }
    }
}
