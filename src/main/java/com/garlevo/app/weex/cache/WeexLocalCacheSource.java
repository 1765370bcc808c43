package com.garlevo.app.weex.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlevo.app.AppContext;

import java.util.HashMap;

/**
 * The implement of {@link WeexCacheSource}. It's intended to provide cache stored in local
 * storage.
 * <p>
 * By now, only SQLite is available.
 * </p>
 *
 *
 * @see WeexCacheSource
 */

public class WeexLocalCacheSource extends BaseWeexCache {
    /**
     * Stays null until removeModules runs. fetchModule, getModules and saveModule use it without a
     * null check.
     */
    private WeexDatabaseHelper dbHelper;

    /**
     * Once a module is cached here, it is served without re-reading the database until saveModule
     * replaces it.
     */
    private HashMap<String, WeexModule> memoryCache = new HashMap<String, WeexModule>();

    /**
     * This method is from the {@link WeexCacheSource} interface. The return value is {@link
     * WeexModule}.
     *
     * @param moduleName the module name
     * @param version    the clientVersion
     * @return the {@link WeexModule}
     */
    @Nullable
    @Override
    public WeexModule fetchModule(@NonNull String moduleName, @NonNull String version) {


        // The version is not consulted. A cached entry is returned for any requested version.
        if (memoryCache.containsKey(moduleName)) {
            return memoryCache.get(moduleName);
        }

        WeexModule module = dbHelper.queryModule(moduleName);
        if (module != null) {
            memoryCache.put(moduleName, module);
        }

        return module;
    }

    /**
     * This method is from the {@link WeexCacheSource} interface. The return value is {@link
     * HashMap}&lt;{@link String}, {@link WeexModule}&gt;.
     *
     * @param moduleName the module name
     * @return the {@link HashMap}&lt;{@link String}, {@link WeexModule}&gt;
     */
    @Override
    public HashMap<String, WeexModule> getModules(@NonNull String moduleName) {


        HashMap<String, WeexModule> modules = null;

        // An empty name returns every row straight from the database and neither reads nor fills
        // memoryCache.
        if (TextUtils.isEmpty(moduleName)) {
            modules = dbHelper.queryAllModules();

            return modules;
        } else if (memoryCache.containsKey(moduleName)) {
            // A named lookup returns the memoryCache map itself, so callers see the other modules
            // in it and any later changes.
            return memoryCache;
        } else {
            WeexModule module = dbHelper.queryModule(moduleName);
            if (module != null) {


                memoryCache.put(module.getModuleName(), module);
                modules = memoryCache;
            }
        }
        return modules;
    }

    /**
     * This method is from the {@link WeexCacheSource} interface.
     *
     * @param module the module
     * @see WeexCacheSource saveModule(WeexModule)
     */
    @Override
    public void saveModule(@NonNull WeexModule module) {

        // Memory is updated even when upsertModule rejects the module.
        memoryCache.put(module.getModuleName(), module);
        dbHelper.upsertModule(module);
    }

    /**
     * This method is from the {@link WeexCacheSource} interface.
     *
     * @see WeexCacheSource clearCache()
     */
    @Override
    public void clearCache() {
        // Deletes every row and empties memoryCache.
        memoryCache.clear();
        if (dbHelper != null) {
            dbHelper.deleteModules(null);
        }
    }

    /**
     * This method is from the {@link WeexCacheSource} interface. It calls {@link
     * #fetchModule(String, String)} directly. The return value is {@link WeexModule}.
     *
     * @param moduleName the module name
     * @param version    the clientVersion
     * @return the {@link WeexModule}
     * @see #fetchModule(String, String)
     */
    @Override
    public WeexModule getCachedModule(@NonNull String moduleName, @NonNull String version) {
        return fetchModule(moduleName, version);
    }

    @Override
    public void removeModules(String module) {
        // Switches to a helper on the database file named by module, for example version + ".db"
        // from WeexCacheRegistry. An empty name falls back to weexcache.db. No rows are deleted
        // here.
        dbHelper = new WeexDatabaseHelper(AppContext.getContext(), module);
    }

    /**
     * This method is from the {@link WeexCacheSource} interface.
     *
     * @see WeexCacheSource close()
     */
    @Override
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }



}
