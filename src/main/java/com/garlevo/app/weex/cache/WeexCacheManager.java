package com.garlevo.app.weex.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;
import com.garlevo.app.AppContext;
import com.garlevo.app.util.font.UiUtils;
import com.garlevo.app.utility.log.LoggerTool;

import java.util.HashMap;

/**
 * Manages Weex module caches from two cache sources.
 */

public class WeexCacheManager extends BaseWeexCache {





    //缓存模块  包含了某个模块所有 下面所有页面的文件。key 模块名称
    HashMap<String, WeexModule> moduleCache = new HashMap<String, WeexModule>();

    /**
     * Per-module notify switch. A module with no entry counts as notifiable.
     */
    private HashMap<String, Boolean> changedFlags = new HashMap<String, Boolean>();

    private final WeexCacheSource localSource;

    private final WeexCacheSource remoteSource;

    /**
     * @param local It is expected that it is a {@link ModuleRepository}.
     *              instance.
     * @param remote It is expected that it is a {@link WeexLocalCacheSource} instance.
     */
    public WeexCacheManager(@NonNull WeexCacheSource local, @NonNull WeexCacheSource remote) {
        // Both sources must be non-null. checkNotNull throws here rather than on first use.
        localSource = $Gson$Preconditions.checkNotNull(local);
        remoteSource = $Gson$Preconditions.checkNotNull(remote);

        // Wipes both sources on construction when the stored cache version is missing or below 19,
        // then records 19 so later managers skip the wipe.
        clearCache();


    }





    /**
     * A missing preference reads as -1, which also triggers the clear.
     */
    private boolean needsClear() {
        int version = getCacheVersion();
        if (version == -1) return true;
        if (19 > version) {
            return true;
        }
        return false;
    }


    private int getCacheVersion() {
        SharedPreferences regPref = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        return regPref.getInt(WeexConstants.cacheVersionPrefKey, -1);
    }


    private void saveCacheVersion() {
        SharedPreferences regPref = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        SharedPreferences.Editor editor = regPref.edit();
        editor.putInt(WeexConstants.cacheVersionPrefKey, 19);
        // commit writes synchronously, so a manager built right after this reads 19.
        editor.commit();
    }

    @Override
    public void clearCache() {
        if (needsClear()) {
            LoggerTool.d("start clear cache.");
            localSource.clearCache();
            remoteSource.clearCache();

            if (moduleCache != null) {
                moduleCache.clear();
            }
            if (changedFlags != null) {
                changedFlags.clear();
            }

            saveCacheVersion();
        }
    }

    @Override
    public void close() {
        localSource.close();
        remoteSource.close();

        if (moduleCache != null) {
            moduleCache.clear();
        }
    }



    /*
    需要通知吗
     */
    public boolean isNotifiable(String moduleName) {
        // True when no flag is stored for the module or when its stored flag is true.
        return !changedFlags.containsKey(moduleName)
                || changedFlags.get(moduleName);
    }


    /**
     * Gets local source.
     *
     * @return the local source
     */
    public WeexCacheSource getLocalSource() {
        return localSource;
    }


    /**
     * localSource must be a ModuleRepository, otherwise this cast throws ClassCastException.
     */
    public void refresh() {
        ((ModuleRepository) localSource).loadSource();
    }


    /**
     *
     * 是否需要远程更新
     *
     * @param moduleName the module name
     * @param version    the clientVersion
     * @return the boolean
     */
    public boolean needsRemoteUpdate(String moduleName, String version) {
        // Returns true when localSource has the module and this manager has none, or when
        // compareVersion of localSource's version against the cached one returns 1. When both are
        // missing, it returns false.
        WeexModule localModule = localSource.getCachedModule(moduleName, version);
        WeexModule remoteModule = getCachedModule(moduleName, version);

        //远程无效。缓存有效
        if (localModule != null && remoteModule == null) {
            return true;
        }

        //远程数据版本号 高于本地。需要更新
        if (localModule != null && UiUtils.compareVersion(localModule.getVersion(), remoteModule.getVersion()) == 1) {
            return true;
        }

        if (remoteModule != null) {

            // A false answer also pins the cached module in moduleCache under its own name.
            moduleCache.put(remoteModule.getModuleName(), remoteModule);

        }
        return false;

    }

    /**
     * This method is from the {@link WeexCacheSource} interface. The return value is {@link
     * HashMap}&lt;{@link String}, {@link WeexModule}&gt;.
     *
     * @param moduleName the module name
     * @return the {@link HashMap}&lt;{@link String}, {@link WeexModule}&gt;
     */
    @Nullable
    @Override
    public HashMap<String, WeexModule> getModules(@NonNull String moduleName) {
        // localSource is tried first, and remoteSource only when that gives null or empty. The
        // listener gets 1001 only when both are empty. The result can still be null.
        HashMap<String, WeexModule> modules = localSource.getModules(moduleName);
        if (modules == null || modules.isEmpty()) {
            modules = remoteSource.getModules(moduleName);
            if (modules == null || modules.isEmpty()) {
                if (getListener() != null) {
                    getListener().onError("load remote file failed.", 1001);
                }
            }
        }
        onModulesLoaded(modules);
        return modules;
    }


    @Override
    public void setListener(WeexCacheListener listener) {
        // Forwards the same listener to both sources so their callbacks reach it as well.
        super.setListener(listener);
        localSource.setListener(listener);
        remoteSource.setListener(listener);
    }

    /**
     * This method is from the {@link WeexCacheSource} interface. The return value is {@link
     * WeexModule}.
     *
     * @param moduleName 模块名称
     * @param version  版本
     * @return the {@link WeexModule}
     */
    @Override
    public WeexModule getCachedModule(@NonNull String moduleName, String version) {
        LoggerTool.d("getCacheWeexModule");
        // Memory is checked first. On a miss, remoteSource is asked with a null version, so the
        // version argument has no effect here.
        WeexModule module = moduleCache != null ? moduleCache.get(moduleName) : null;

        if (module == null) {

            module = remoteSource.fetchModule(moduleName, null);
        }

        return module;

    }

    @Override
    public void removeModules(String module) {
        // An empty name is ignored. Only localSource receives the call.
        if (TextUtils.isEmpty(module)) return;
        localSource.removeModules(module);
    }

    /**
     * This method is from the {@link WeexCacheSource} interface. The return value is {@link
     * WeexModule}.
     *
     * @param moduleName 模块名称
     * @param version  版本
     * @return the {@link WeexModule}
     */
    @Override
    public WeexModule fetchModule(@NonNull String moduleName, @NonNull String version) {
        // moduleName must be non-null. version is passed through unchecked.
        $Gson$Preconditions.checkNotNull(moduleName);

        WeexModule localModule = localSource.getCachedModule(moduleName, version);
        if (localModule == null) {
            //本地没有缓存。尝试去读取之前更新的模块
            return getCachedModule(moduleName, version);
        } else {


            //获取上次缓存的模块
            WeexModule cacheModule = getCachedModule(moduleName, version);

            //获取强制更新配置。
            String force = localModule.getForce();
            // Only the exact string "1" forces an update. Empty or any other value does not.
            boolean isForce = false;
            if (TextUtils.isEmpty(force)) {
                isForce = false;
            } else if (TextUtils.equals("1", force)) {
                isForce = true;
            }

            //如果最新数据返回空或者小于当前的配置。更新配置
            if (cacheModule == null || UiUtils.compareVersion(localModule.getVersion(), cacheModule.getVersion()) == 1) {

                //远程读取文件

                cacheModule = localSource.fetchModule(moduleName, version);

            }

            //有匹配的模型
            if (cacheModule != null) {
                //保存 然后再
                saveModule(cacheModule);
                // A found module is saved to both sources and to memory before the listener hears
                // of it.
                if (getListener() != null) {
                    getListener().onModuleUpdated(cacheModule);
                }

                return cacheModule;

            } else {
                //强制暴力升起更新
                if (isForce) {
                    // A forced update with nothing found reports 1002 and returns null instead of
                    // falling back to the cached module.
                    if (getListener() != null) {
                        getListener().onError("remote file need update.", 1002);
                    }
                    return null;
                } else {
                    return getCachedModule(moduleName, version);
                }
            }


        }


    }

    /**
     * This method is from the {@link WeexCacheSource} interface.
     *
     * @param module the module
     * @see WeexCacheSource saveModule(WeexModule)
     */
    @Override
    public void saveModule(@NonNull WeexModule module) {
        $Gson$Preconditions.checkNotNull(module);

        // Observers are notified only when a module with that name is already cached and
        // compareVersion of the new version against the cached one returns 1.
        if (moduleCache.get(module.getModuleName()) != null
                && UiUtils.compareVersion(module.getVersion(), moduleCache.get(module.getModuleName()).getVersion()) == 1) {
            if (isNotifiable(module.getModuleName())) {
                setChanged();
                notifyObservers(module);
            }
        }
        // Both sources are written before moduleCache is replaced, so the comparison above sees
        // the previous copy.
        localSource.saveModule(module);
        remoteSource.saveModule(module);
        moduleCache.put(module.getModuleName(), module);
    }





    /**
     * Callback when modules has been initially loaded.
     *
     * @param modules the modules
     */
    private void onModulesLoaded(HashMap<String, WeexModule> modules) {

    }


}
