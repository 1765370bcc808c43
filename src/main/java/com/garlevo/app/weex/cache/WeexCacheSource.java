package com.garlevo.app.weex.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Interface for WeexCacheSource classes, including
 * <ul>
 * <li>{@link ModuleRepository} -- Supply module cache from remote server</li>
 * <li>{@link WeexLocalCacheSource} -- Supply module cache from local storage</li>
 * <li>{@link WeexCacheManager} -- Manage the cache data graciously</li>
 * </ul>
 * <p>
 * A recommended way to use the cache source is to instance it with {@link WeexCacheManager}, just
 * get whatever module you want by calling {@link #fetchModule(String, String)}, and let the
 * manager handling the rest.
 * </p>
 *weex缓存原
 */

public interface WeexCacheSource {
    /**
     *设置监听器
     * @param listener
     */
    void setListener(WeexCacheListener listener);

    /**
     *清除缓存
     */
    void clearCache();

    /**
     * close db
     */
    void close();

    /**
     *获取缓存的module模型 本地 远程 分别去取。
     * @param moduleName
     * @param version
     * @return
     */
    @Nullable
    WeexModule fetchModule(@NonNull String moduleName, @NonNull String version);

    /**
     *保存当前的模型
     *
     * @param module
     */
    void saveModule(@NonNull WeexModule module);

    /**
     * Gets the cached module.
     *
     * @param moduleName the module name
     * @param version    the clientVersion
     * @return the cached module
     */
    WeexModule getCachedModule(@NonNull String moduleName, @NonNull String version);

    /**
     *根据模块名称获取缓存配置s
     *
     * @param moduleName the module name
     * @return the modules
     */
    HashMap<String, WeexModule> getModules(@NonNull String moduleName);

    /**
     * @param module
     */
    void removeModules(String module);
}
