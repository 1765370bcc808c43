package com.garlevo.app.weex.cache;

/**
 * Listener for weex cache events.
 *

 */
public interface WeexCacheListener {
    void onModuleUpdated(WeexModule module);

    void onStatus(String msg);

    /**
     * code is a numeric error id. WeexCacheManager sends 1001 and 1002.
     */
    void onError(String msg, int code);

}
