package com.garlevo.app.weex.cache;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * Registry for Weex Cache.
 * <p>
 * Use this class to centrally control Weex cache utilities.
 *
 */
public class WeexCacheRegistry {
    private static WeexCacheRegistry instance;

    /**
     * Managers are keyed by version only. A later call with another module name but the same
     * version gets the same manager.
     */
    private static ArrayMap<String, WeexCacheManager> managers;

    /**
     * Gets the instance singleton.
     *
     * @return An instance.
     */
    public static WeexCacheRegistry getInstance() {
        if (instance == null) {

            synchronized (WeexCacheRegistry.class) {

                if (instance == null) {
                    instance = new WeexCacheRegistry();

                }
            }
        }
        return instance;
    }

    /**
     * Closes every manager, ignoring exceptions, then empties the map so the next getManager
     * builds fresh ones.
     */
    public static void clearAll() {
        if (managers == null) return;
        try {
            for (Map.Entry<String, WeexCacheManager> entry : managers.entrySet()) {
                WeexCacheManager manager = entry.getValue();
                if (manager != null) {
                    manager.close();
                }
            }
        } catch (Exception e) {

        }

        managers.clear();
    }

    /**
     * Gets the Weex Cache Manager for the version, creating it if it does not exist yet.
     *
     * @param moduleName the module name
     * @param version    the clientVersion
     * @param listener   the listener
     * @return the weex cache manager
     */
    public WeexCacheManager getManager(@NonNull String moduleName, @NonNull String version, WeexCacheListener listener) {
        WeexCacheManager manager = null;

        synchronized (WeexCacheRegistry.class) {
            if (managers == null) {
                managers = new ArrayMap<>();
            }

            manager = managers.get(version);
            if (manager == null) {

                // rs takes the version as its cache key suffix, and ls opens the database file
                // version + ".db". rs becomes the manager's local source and ls its remote source.
                ModuleRepository rs = new ModuleRepository(moduleName);
                WeexLocalCacheSource ls = new WeexLocalCacheSource();

                rs.setCacheKeySuffix(version);
                ls.removeModules(version + ".db");
                manager = new WeexCacheManager(rs, ls);
                managers.put(version, manager);


            }
        }
        // This runs on every call, whether or not the manager is new. The listener, when non-null,
        // goes only to the local source, not to the manager.
        manager.removeModules(moduleName);

        //设置本地监听
        if (listener != null)
            manager.getLocalSource().setListener(listener);

        return manager;
    }

}
