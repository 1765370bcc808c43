package com.garlevo.app.weex.api;

import android.content.Context;

import com.garlevo.app.jrpc.bridge.JRPCHandler;
import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Weex instance that carries the page's extra JRPC handlers, which GarleVoHLOneApi asks after
 * the host Activity and before the default handlers.
 */
public class WeexModuleHost extends WXSDKInstance {

    private final List<JRPCHandler> modules = new ArrayList<>();

    public WeexModuleHost(Context context) {
        super(context);
    }

    public void addModules(JRPCHandler... handlers) {
        if (handlers != null) {
            modules.addAll(Arrays.asList(handlers));
        }
    }

    public List<JRPCHandler> getModules() {
        return modules;
    }
}
