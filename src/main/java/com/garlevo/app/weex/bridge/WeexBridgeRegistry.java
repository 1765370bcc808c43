/*
 * Keeps one WeexBridge per Weex instance, keyed by instance id in a static concurrent map. call
 * and sendNotification create the bridge on first use and send through it, handleResponse only
 * looks up an existing bridge, and release drops it. After release, replies to calls still pending
 * report false, because a later call builds a new bridge with no stored callbacks.
 */
package com.garlevo.app.weex.bridge;

import android.text.TextUtils;

import com.garlevo.app.jrpc.response.ResponseCallback;
import com.taobao.weex.WXSDKInstance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeexBridgeRegistry {
    private final static Map<String, WeexBridge> bridges = new ConcurrentHashMap<>();

    private static boolean sendRequest(WXSDKInstance instance, String method, Map<String, Object> params, ResponseCallback callback) {
        WeexBridge bridge = getBridge(instance);
        if (bridge == null) {
            return false;
        }
        bridge.send(method, params, callback);
        return true;
    }

    public static boolean call(WXSDKInstance instance, String method, Map<String, Object> params, ResponseCallback callback) {
        return sendRequest(instance, method, params, callback);
    }

    /**
     * Without this call the static map keeps the bridge, its instance and its pending callbacks
     * reachable for the life of the process.
     */
    public static void release(WXSDKInstance instance) {
        if (instance == null) {
            return;
        }
        bridges.remove(instance.getInstanceId());
    }

    private static WeexBridge getBridge(WXSDKInstance instance) {
        if (instance == null) {
            return null;
        }
        WeexBridge bridge = bridges.get(instance.getInstanceId());
        if (bridge == null) {
            try {
                bridge = new WeexBridge(instance);
                bridges.put(instance.getInstanceId(), bridge);
            } catch (Exception ignore) {
                return null;
            }
        }
        return bridge;
    }

    /**
     * Sends no params and no callback, so the event carries no id and no reply can be matched.
     */
    public static boolean sendNotification(WXSDKInstance instance, String method) {
        return sendRequest(instance, method, null, null);
    }

    /**
     * Returns false for a null instance, an empty id, or an instance with no bridge, and never
     * creates a bridge.
     */
    public static boolean handleResponse(WXSDKInstance instance, String callbackId, Map<String, Object> params, Map<String, Object> error) {
        if (instance == null || TextUtils.isEmpty(callbackId)) {
            return false;
        }
        WeexBridge bridge = bridges.get(instance.getInstanceId());
        if (bridge == null) {
            return false;
        }
        return bridge.dispatchResponse(callbackId, params, error);
    }
}
