/*
 * Answers the bridge method isAppInstalled by resolving a package name and asking DeviceUtils
 * whether that package is installed. The reply map always carries the legend YES=1, NO=0,
 * UNKNOWN=-1 beside the actual value. It is wrapped by ResponseBuilder.successWithMap before
 * reaching the callback. Any other method name is declined with false so the dispatcher can try
 * the next handler.
 */
package com.garlevo.app.jrpc.bridge;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garlevo.app.AppContext;
import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.util.TypeUtils;

import java.util.HashMap;
import java.util.Map;

public class AppInstalledHandler implements JRPCHandler  {

    @Override
    public void initialize() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean handle(@NonNull String method, Map<String, Object> params, ResponseCallback callback) {
        if ("isAppInstalled".equals(method)) {
            checkInstalled(params, callback);
            return true;
        }

        return false;
    }

    private void checkInstalled(Map<String, Object> params, ResponseCallback responseCallback) {
        Map<String, Object> result = new HashMap<>();
        result.put("YES", "1");
        result.put("NO", "0");
        result.put("UNKNOWN", "-1");

        // The two aliases weixin and alipay map to fixed package ids, and any other name falls
        // back to the raw "package" param. Example: {name:"foo"} with no package leaves pkg empty
        // and yields value "-1", while {name:"weixin"} ignores any package param.
        String name = TypeUtils.getString(params, "name");
        String pkg = null;

        if ("weixin".equals(name)) {
            pkg = "com.tencent.mm";
        } else if ("alipay".equals(name)) {
            pkg = "com.eg.android.AlipayGphone";
        } else {
            pkg = TypeUtils.getString(params, "package");
        }

        if (TextUtils.isEmpty(pkg)) {
            result.put("value", "-1");
            if (responseCallback != null) {
                responseCallback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        } else {
            boolean isInstalled = DeviceUtils.isPackageInstalled(AppContext.getContext(), pkg);
            result.put("value", isInstalled ? "1" : "0");
            if (responseCallback != null) {
                responseCallback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        }
    }
}
