// Stand-in for the Weex SDK engine (com.taobao.weex): keeps the init config and the registered modules/components; no JS engine.
package com.taobao.weex;

import android.app.Application;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
    static Application sApplication;
    static InitConfig sConfig;
    static final Map<String, Class<?>> sModules = new LinkedHashMap<>();
    static final Map<String, Class<?>> sComponents = new LinkedHashMap<>();

    public static void initialize(Application application, InitConfig config) {
        sApplication = application;
        sConfig = config;
    }

    public static boolean registerModule(String name, Class<?> moduleClass) {
        sModules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<?> componentClass) {
        sComponents.put(type, componentClass);
        return true;
    }

    public static Map<String, Class<?>> getComponents() { return sComponents; }

    /** Tells the pages (BaseWeexDelegate's receiver) that the JS framework was reloaded. */
    public static void reload() {
        if (sApplication != null) sApplication.sendBroadcast(new Intent("js_framework_reload"));
    }
}
