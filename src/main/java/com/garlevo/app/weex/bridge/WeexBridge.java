/*
 * Sends calls from native code to one Weex instance and routes the instance's replies back to the
 * caller. send raises the global event sendToWeex with the method, the params and, when a callback
 * is given, a fresh id under which the callback is kept. dispatchResponse later finds the callback
 * by that id, runs it and removes it.
 */
package com.garlevo.app.weex.bridge;

import android.text.TextUtils;

import com.garlevo.app.jrpc.response.ResponseCallback;
import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WeexBridge {
    /**
     * Atomic so ids stay unique when sends come from several threads; ids run java_cb_1, java_cb_2
     * and so on.
     */
    private final AtomicInteger idCounter = new AtomicInteger();
    private final ConcurrentHashMap<String, ResponseCallback> callbacks = new ConcurrentHashMap<>();
    private final WXSDKInstance instance;

    public WeexBridge(WXSDKInstance instance) {
        this.instance = instance;
    }

    private void fireEvent(String method, Map<String, Object> data, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (callback != null) {
            String callbackId = "java_cb_" + nextCallbackId();
            callbacks.put(callbackId, callback);
            params.put("id", callbackId);
        }
        // The params entry is always put, even as null, while id appears only when a callback is
        // given.
        params.put("params", data);
        params.put("method", method);

        instance.fireGlobalEventCallback("sendToWeex", params);
    }

    String nextCallbackId() {
        return String.valueOf(idCounter.incrementAndGet());
    }

    public void send(String method, Map<String, Object> data, ResponseCallback callback) {
        fireEvent(method, data, callback);
    }

    private void removeCallback(String callbackId) {
        callbacks.remove(callbackId);
    }

    /**
     * Returns false when the id is empty or not pending, for example on a second reply to the same
     * id; the callback runs on the caller's thread before it is removed.
     */
    public boolean dispatchResponse(String callbackId, Map<String, Object> params, Map<String, Object> error) {
        if (TextUtils.isEmpty(callbackId)) {
            return false;
        }
        ResponseCallback callback = callbacks.get(callbackId);
        if (callback == null) {
            return false;
        }
        callback.onResult(params, error);
        removeCallback(callbackId);
        return true;
    }
}
