/*
 * Carries one pending save-image request across a permission prompt. On grant, it hands the stored
 * callback, params and flags back to the owning handler's saveRemoteImage. On denial, it answers
 * the caller itself with a success-shaped result whose value is "2".
 */
package com.garlevo.app.jrpc.bridge;

import com.garlevo.app.permission.helper.PermissionHelper;
import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.jrpc.response.ResponseCallback;

import java.util.List;
import java.util.Map;

class ActionResultListener implements PermissionHelper.GrantListener {
    final NativeMethodHandler owner;
    final ResponseCallback callback;
    final Map params;
    final boolean persistent;
    final String methodName;
    final String requestId;

    ActionResultListener(NativeMethodHandler owner, ResponseCallback callback, Map params, boolean persistent, String methodName, String requestId) {
        this.owner = owner;
        this.callback = callback;
        this.params = params;
        this.persistent = persistent;
        this.methodName = methodName;
        this.requestId = requestId;
    }

    @Override
    public void onGranted(List<String> grantedPermissions) {
        owner.saveRemoteImage(callback, params, persistent, methodName, requestId);
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        if (callback != null) {
            // Writes into the caller's own params map, so the denial reply echoes every request
            // parameter plus value "2". params must be non-null and mutable here.
            params.put("value", "2");
            callback.onResult(ResponseBuilder.successWithMap(params), null);
        }
    }
}
